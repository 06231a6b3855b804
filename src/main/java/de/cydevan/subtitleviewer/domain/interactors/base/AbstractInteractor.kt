/*
 * execute marks the interactor running and hands it to the executor, which calls run on a worker
 * thread and then onFinished. The flags are volatile, so isRunning() can be read from any thread.
 */
package de.cydevan.subtitleviewer.domain.interactors.base

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread

/**
 * This abstract class performs basic threading operations and executes an interactor.
 */
abstract class AbstractInteractor protected constructor(private val threadExecutor: Executor,
                                                        protected var mainThread: MainThread) : Interactor {

    @Volatile
    private var isRunning: Boolean = false

    @Volatile
    private var isCanceled: Boolean = false

    fun isRunning(): Boolean {
        return isRunning
    }

    /**
     * Clears isRunning at once, so isRunning() reports false even before the work on the worker
     * thread ends.
     */
    protected open fun cancel() {
        isCanceled = true
        isRunning = false
    }

    fun onFinished() {
        isRunning = false
        isCanceled = false
    }

    override fun execute() {
        // Set before the handoff, so isRunning() is already true when execute returns.
        isRunning = true
        threadExecutor.execute(this)
    }

    abstract fun run()
}
