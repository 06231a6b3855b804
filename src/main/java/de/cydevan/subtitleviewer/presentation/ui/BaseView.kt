package de.cydevan.subtitleviewer.presentation.ui

/**
 * A base view that provides the methods to show or hide a progress indicator and to show an error
 * message.
 */
interface BaseView {
    /**
     * Shows the progress indicator.
     */
    fun showProgress()

    /**
     * Hides the progress indicator.
     */
    fun hideProgress()

    /**
     * Shows an error message.
     *
     * @param message The error message
     */
    fun showError(message: String)
}
