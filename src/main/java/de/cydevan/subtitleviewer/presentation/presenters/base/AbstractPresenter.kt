/*
 * Base for presenters, holding the Executor and MainThread that subclasses pass on to interactors,
 * as SearchPresenterImpl does when it builds its suggestion lookup.
 */
package de.cydevan.subtitleviewer.presentation.presenters.base

import de.cydevan.subtitleviewer.domain.executor.Executor
import de.cydevan.subtitleviewer.domain.executor.MainThread

abstract class AbstractPresenter constructor(executor: Executor, mainThread: MainThread) {
    protected var executor: Executor
    protected var mainThread: MainThread

    init {
        this.executor = executor
        this.mainThread = mainThread
    }
}
