package de.cydevan.subtitleviewer.threading

import android.os.Handler
import android.os.Looper

import de.cydevan.subtitleviewer.domain.executor.MainThread

/**
 * This class makes sure that the runnable we provide will be run on the main UI thread.
 */
class MainThreadImpl private constructor() : MainThread {
    /**
     * Bound to the main looper, so runnables run on the UI thread whichever thread posts them.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    override fun post(runnable: Runnable) {
        mHandler.post(runnable)
    }

    companion object {
        private var sMainThread: MainThread? = null

        /**
         * Created on first use and reused afterwards.
         */
        fun getInstance(): MainThread {
            if (sMainThread == null) {
                sMainThread = MainThreadImpl()
            }

            return sMainThread!!
        }
    }
}
