package de.cydevan.subtitleviewer.domain.interactors.base

/**
 * Abstract type used to represent interactors. This interface contains all basic and common
 * functionalities of any interactor.
 */
interface Interactor {
    /**
     * Starts the work; results arrive later through the interactor's callback.
     */
    fun execute()
}
