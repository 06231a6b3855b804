/*
 * A top-level fragment that gives the settings screen the shared toolbar and, once its views
 * exist, adds a PreferenceFragment into its container through the child fragment manager.
 */
package de.cydevan.subtitleviewer.presentation.ui.fragment

import de.cydevan.subtitleviewer.R

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment

@EFragment(R.layout.fragment_preference)
open class PreferenceFragmentWrapper: TopLevelFragment() {

    @AfterViews
    internal fun onInit() {
        childFragmentManager.beginTransaction()
                .add(R.id.container, PreferenceFragment())
                .commit()
    }

}
