/*
 * Shows a suggestion's title with its year and, if allowed, a poster image loaded with Glide. Each
 * bind reads the default shared preferences to check whether posters may be downloaded. If the
 * preference has never been set, downloading counts as allowed.
 */
package de.cydevan.subtitleviewer.presentation.ui.item

import android.content.Context
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.model.Suggestion
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.ViewById

@EViewGroup(R.layout.item_suggestion)
open class SuggestionItemView(context: Context) : RelativeLayout(context) {

    @ViewById lateinit var title: TextView
    @ViewById lateinit var poster: ImageView

    fun bind(suggestion: Suggestion) {
        val context = poster.context
        // For example, name "Heat" with year 1995 gives "Heat (1995)", and a null year prints as
        // "(null)".
        title.text = String.format(
            "%s %s",
            suggestion.name,
            String.format(
                "(%s)",
                suggestion.year
            )
        )
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        if (sharedPreferences.getBoolean(context.getString(R.string.preference_download_posters_key),true)) {
            // The thumbnail URL is preferred over the full poster URL. If neither is set, the
            // image is cleared.
            when {
                suggestion.posterThumbnailUrl != null -> {
                    Glide.with(context).load(suggestion.posterThumbnailUrl).into(poster)
                }
                suggestion.posterUrl != null -> {
                    Glide.with(context).load(suggestion.posterUrl).into(poster)
                }
                else -> {
                    poster.setImageDrawable(null)
                }
            }
        } else {
            // The image is cleared so that a poster loaded for an earlier suggestion does not stay
            // on screen.
            poster.setImageDrawable(null)
        }
    }
}
