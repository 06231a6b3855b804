/*
 * Loads the settings screen from XML. It then fills the language list with every language name,
 * used as both the shown label and the stored value. Its default is the language currently held in
 * the settings repository. Finally it places that preference in the search category.
 */
package de.cydevan.subtitleviewer.presentation.ui.fragment

import android.os.Bundle

import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup

import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.storage.SettingsRepositoryImpl

class PreferenceFragment: PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
        initializeLanguagePreference()
    }

    private fun initializeLanguagePreference() {
        // Throws if the XML defines no preference with this key.
        val preference = findPreference<ListPreference>(getString(R.string.preference_language_key))!!
        val languageNames = Language.getAllNames()

        preference.entries = languageNames.toTypedArray()
        // Because labels and values are the same names, the stored setting is the language name
        // itself.
        preference.entryValues = languageNames.toTypedArray()
        preference.setDefaultValue(SettingsRepositoryImpl(this.context!!).language.name)

        // put in search category
        val category = preferenceScreen.findPreference<PreferenceGroup>(getString(R.string.preference_category_search_key))!!
        // remove in case it's already there
        category.removePreference(preference)
        // Re-adding appends the preference as the last entry of the search category.
        category.addPreference(preference)
    }

}
