package de.cydevan.subtitleviewer.domain.executor

/**
 * The main thread.
 * Used to post the result of a interactor on the main thread.
 * The implementation of this interface should be thread safe
 * so that it can be used from any thread.
 */
interface MainThread {
    /**
     * Interactors post their callback results through here to reach the main thread.
     */
    fun post(runnable: Runnable)
}
