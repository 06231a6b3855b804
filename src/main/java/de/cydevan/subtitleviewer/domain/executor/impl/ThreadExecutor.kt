/*
 * Runs each interactor on a worker thread from one shared pool and calls its onFinished right
 * after run returns, which resets the interactor's running and canceled flags. One instance is
 * created lazily and reused for the whole process.
 */
package de.cydevan.subtitleviewer.domain.executor.impl

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Executor implementation based on [ThreadPoolExecutor].
 * Provide thread pool management, work queue management and thread creation.
 *
 * Note: This is a singleton class.
 */
class ThreadExecutor private constructor() : Executor {
    private val mThreadPoolExecutor: ThreadPoolExecutor

    init {
        // The work queue is an unbounded LinkedBlockingQueue, so new tasks wait in the queue once
        // 3 core threads are busy. The pool adds threads up to 5 only when the queue rejects a
        // task.
        mThreadPoolExecutor = ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE, KEEP_ALIVE_TIME.toLong(), TIME_UNIT,
                WORK_QUEUE)
    }

    override fun execute(interactor: AbstractInteractor) {
        mThreadPoolExecutor.submit(Runnable {
            interactor.run()
            // Called after run on the same worker thread, so isRunning() stays true for the whole
            // of run.
            interactor.onFinished()
        })
    }

    companion object {

        private val CORE_POOL_SIZE = 3
        private val MAX_POOL_SIZE = 5
        private val KEEP_ALIVE_TIME = 120
        private val TIME_UNIT = TimeUnit.SECONDS

        @Volatile
        private var sThreadExecutor: ThreadExecutor? = null

        private val WORK_QUEUE = LinkedBlockingQueue<Runnable>()

        /**
         * Builds the instance on the first call and returns that same instance on later calls.
         */
        fun getInstance(): Executor {
            if (sThreadExecutor == null) {
                sThreadExecutor = ThreadExecutor()
            }
            return sThreadExecutor as Executor
        }
    }
}
