package de.cydevan.subtitleviewer.domain.executor

import de.cydevan.subtitleviewer.domain.interactors.base.AbstractInteractor

/**
 * The task executor.
 * Used to run interactors to do work. The implementation of this interface should be thread safe
 * so that it can be used from any thread.
 */
interface Executor {
    /**
     * Implementations call run() and then onFinished() on the interactor, off the caller's thread.
     */
    fun execute(interactor: AbstractInteractor)
}
