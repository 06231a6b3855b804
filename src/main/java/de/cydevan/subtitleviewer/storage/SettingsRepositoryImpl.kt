/*
 * Stores user settings in the default SharedPreferences, with some keys taken from string
 * resources and others fixed. Reads fall back to defaults when a key is absent, and the language
 * getter saves the system language on first use. Speed and selected subtitle index are remembered
 * for one item only. Each setter overwrites both the stored id and the value, and the getters
 * return the value only when the requested id matches.
 */
package de.cydevan.subtitleviewer.storage

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Subtitleable
import de.cydevan.subtitleviewer.domain.repository.SettingsRepository
import java.util.Date
import java.util.Locale
import java.util.MissingResourceException

class SettingsRepositoryImpl(context: Context) : SettingsRepository {
  private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
  private val KEY_LANGUAGE: String = context.getString(R.string.preference_language_key)
  private val KEY_AUTOMATIC_PAUSING: String =
      context.getString(R.string.preference_automatic_pausing_key)
  private val KEY_SHOW_PREVIOUS_SUBS: String =
      context.getString(R.string.preference_show_previous_subs_key)
  private val KEY_SHOW_FUTURE_SUBS: String =
      context.getString(R.string.preference_show_future_subs_key)
  private val KEY_SMOOTH_SCROLL: String =
      context.getString(R.string.preference_smooth_scroll_key)
  private val KEY_TTS: String =
      context.getString(R.string.preference_tts_key)
  private val KEY_BRIGHTNESS = "brightness"
  private val KEY_FONT_SIZE = "font_size"
  /**
   * A format pattern in which the permission's enum name fills %s, so each permission gets its own
   * flag.
   */
  private val KEY_PERMISSION_INFO_CONFIRMED = "permission_%s_info_confirmed"
  private val KEY_CURRENT_SPEED_SUBTITLE_ID =
      "current_speed_subtitle_id"
  private val KEY_CURRENT_SPEED = "current_speed"
  private val KEY_SELECTED_SUBTITLE_INDEX_ID = "selected_subtitle_index_id"
  private val KEY_SELECTED_SUBTITLE_INDEX = "selected_subtitle_index"
  private val KEY_ADS_REMOVED_UNTIL = "ads_removed_until"

  /**
   * With no stored name, or a name with no matching Language, the system language is used. It is
   * then saved so later reads agree.
   */
  override val language: Language get() {
    val name = preferences.getString(KEY_LANGUAGE, null)
    if (name != null) {
      val language = Language.getLanguageForName(name)
      if (language != null) {
        return language
      }
    }

    val language = getSystemLanguage()
    preferences.edit().putString(KEY_LANGUAGE, language.name).apply()
    return language
  }

  override val automaticPausing: Boolean get() {
    return preferences.getBoolean(KEY_AUTOMATIC_PAUSING, false)
  }

  override val showPreviousSubs: Boolean get() {
    return preferences.getBoolean(KEY_SHOW_PREVIOUS_SUBS, true)
  }

  override val showFutureSubs: Boolean get() {
    return preferences.getBoolean(KEY_SHOW_FUTURE_SUBS, false)
  }

  override val smoothScroll: Boolean get() {
    return preferences.getBoolean(KEY_SMOOTH_SCROLL, true)
  }

  override val tts: Boolean get() {
    return preferences.getBoolean(KEY_TTS, false)
  }

  override var brightness: Float
    get() {
    var brightness = SettingsRepository.DEFAULT_BRIGHTNESS
    try {
      // getFloat throws ClassCastException if the key holds another type; the default is kept and
      // the error is logged.
      brightness = preferences.getFloat(KEY_BRIGHTNESS, SettingsRepository.DEFAULT_BRIGHTNESS)
    } catch (e: ClassCastException) {
      Application.analytics.exception(e)
    }

    return brightness
  }
    set(brightness) {
    preferences.edit().putFloat(KEY_BRIGHTNESS, brightness).apply()
  }

  override var fontSize: Int
    get() {
    return preferences.getInt(KEY_FONT_SIZE, SettingsRepository.DEFAULT_FONT_SIZE)
  }
    set(fontSize) {
    preferences.edit().putInt(KEY_FONT_SIZE, fontSize).apply()
  }

  private fun getSystemLanguage(): Language {
    var language: Language = Language.getDefault()
    try {
      // A MissingResourceException raised here also leaves the default language.
      val locale = Locale.getDefault()
      val languageIso639_1 = locale.language
      // An empty language code or one with no matching Language leaves the default language.
      if (languageIso639_1.length > 0) {
        val newLanguage = Language.getLanguageForIso639_1(languageIso639_1)
        if (newLanguage != null)
          language = newLanguage
      }
    } catch (ignored: MissingResourceException) {
    }

    return language
  }

  override fun setPermissionInfoConfirmed(permission: SettingsRepository.Permission) {
    preferences
        .edit()
        .putBoolean(
            String.format(KEY_PERMISSION_INFO_CONFIRMED, permission.name),
            true
        )
        .apply()
  }

  override fun getPermissionInfoConfirmed(permission: SettingsRepository.Permission): Boolean {
    return preferences.getBoolean(
        String.format(KEY_PERMISSION_INFO_CONFIRMED, permission.name),
        false
    )
  }

  /**
   * Setting a speed for another subtitle replaces both the remembered id and the speed.
   */
  override fun setCurrentSpeed(subtitleId: String, speed: SettingsRepository.Speed) {
    preferences
        .edit()
        .putString(KEY_CURRENT_SPEED_SUBTITLE_ID, subtitleId)
        .putInt(KEY_CURRENT_SPEED, speed.ordinal)
        .apply()
  }

  override fun getCurrentSpeed(subtitleId: String): SettingsRepository.Speed {
    if (subtitleId == preferences.getString(KEY_CURRENT_SPEED_SUBTITLE_ID, null)) {
      // The stored value is an ordinal, so the Speed order decides what saved values mean. A
      // missing value gives ordinal 1.
      return SettingsRepository.Speed.values()[preferences.getInt(KEY_CURRENT_SPEED, 1)]
    } else {
      return SettingsRepository.Speed.Normal
    }
  }

  /**
   * Like speed, only one item's index is kept. tmdbId must not be null here.
   */
  override fun setSelectedSubtitleIndex(subtitleable: Subtitleable, index: Int) {
    preferences
        .edit()
        .putInt(KEY_SELECTED_SUBTITLE_INDEX_ID, subtitleable.tmdbId!!)
        .putInt(KEY_SELECTED_SUBTITLE_INDEX, index)
        .apply()
  }

  override fun getSelectedSubtitleIndex(subtitleable: Subtitleable): Int? {
    var index = -1
    // A tmdbId of 0 never matches, since 0 is also the default for a missing saved id. A null id
    // passes this test but fails the check below. Example: with saved id 42 and index 3, item 42
    // gets 3 and item 7 gets null.
    if (subtitleable.tmdbId == null || subtitleable.tmdbId != 0) {
      val id: Int? = subtitleable.tmdbId
      val savedId = preferences.getInt(KEY_SELECTED_SUBTITLE_INDEX_ID, 0)
      if (id != null && id == savedId) {
        index = preferences.getInt(KEY_SELECTED_SUBTITLE_INDEX, -1)
      }
    }
    // Negative values, including the -1 default, become null.
    return if (index >= 0) index else null
  }

  override fun setAdsRemovedUntilDate(date: Date) {
    preferences
        .edit()
        .putLong(KEY_ADS_REMOVED_UNTIL, date.time)
        .apply()
  }

  /**
   * Ads show when no end date was saved or the date lies before now. A date set for tomorrow hides
   * them until then.
   */
  override val shouldShowAds: Boolean get() {
    val today = Date()
    return (!preferences.contains(KEY_ADS_REMOVED_UNTIL)
        // show ad, if date of KEY_ADS_REMOVED_UNTIL lies in past
        || Date(preferences.getLong(KEY_ADS_REMOVED_UNTIL, 0)).before(today))
  }
}
