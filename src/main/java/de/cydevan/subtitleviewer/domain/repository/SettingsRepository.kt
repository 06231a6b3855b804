/*
 * Declares the user settings the viewer reads. Most are read-only flags, while font size and
 * brightness are writable properties. Per-subtitle speed, the selected subtitle index, ad removal
 * and permission confirmations go through explicit getter and setter methods. The nested enums and
 * constants fix the allowed speeds and the bounds and step sizes for font size and brightness.
 */
package de.cydevan.subtitleviewer.domain.repository

import de.cydevan.subtitleviewer.domain.model.Language
import de.cydevan.subtitleviewer.domain.model.Subtitleable
import java.util.Date

/**
 * Provides an interface to user settings.
 */
interface SettingsRepository {

    val smoothScroll: Boolean

    var fontSize: Int

    var brightness: Float

    val tts: Boolean

    val showPreviousSubs: Boolean

    val showFutureSubs: Boolean

    val automaticPausing: Boolean

    val shouldShowAds: Boolean

    val language: Language?

    fun getCurrentSpeed(subtitleId: String): Speed

    fun setCurrentSpeed(subtitleId: String, speed: Speed)

    fun getSelectedSubtitleIndex(subtitleable: Subtitleable): Int?

    fun setSelectedSubtitleIndex(subtitleable: Subtitleable, index: Int)

    fun setAdsRemovedUntilDate(date: Date)

    fun getPermissionInfoConfirmed(permission: Permission): Boolean

    fun setPermissionInfoConfirmed(permission: Permission)

    // Factors convert between the 23.976 and 25 fps frame rates
    enum class Speed(val factor: Float) {
        // Slower is 25 / 23.976 and Faster is 23.976 / 25, so the two factors multiply to 1 and
        // cancel each other out.
        Slower(1.0427094f),
        Normal(1.0f),
        Faster(0.95904f)
    }

    enum class Permission {
        ReadStorage,
        WriteStorage
    }

    companion object {

        const val FRAME_RATE_LOW = 23.976f
        const val FRAME_RATE_HIGH = 25.0f

        const val MINIMUM_FONT_SIZE = 1f
        const val DEFAULT_FONT_SIZE = 12

        const val DEFAULT_BRIGHTNESS = 1f
        const val MINIMUM_BRIGHTNESS = 0.1f
        const val MAXIMUM_BRIGHTNESS = 1f
        const val BRIGHTNESS_STEP = 0.1f
    }
}
