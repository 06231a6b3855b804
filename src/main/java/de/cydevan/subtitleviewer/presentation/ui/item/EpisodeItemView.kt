/*
 * Renders one episode row with a numbered title, a plot text and an expand button. bind copies the
 * Episode into the injected views and sends clicks to a Listener along with the row index. The
 * expand button flips isExpanded on the Episode model itself and calls onLayoutChanged. The plot
 * visibility and icon change only when bind runs again.
 */
package de.cydevan.subtitleviewer.presentation.ui.item

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.presentation.ui.model.Episode
import java.util.Locale
import org.androidannotations.annotations.EViewGroup
import org.androidannotations.annotations.ViewById

@EViewGroup(R.layout.item_episode)
open class EpisodeItemView(context: Context) : RelativeLayout(context) {

    @ViewById lateinit var title: TextView
    @ViewById lateinit var root: View
    @ViewById lateinit var buttonExpand: ImageButton
    @ViewById lateinit var plot: TextView

    fun bind(index: Int, episode: Episode, listener: Listener) {
        // episode.episode must be non-null here and below, or !! throws. For example, number 3
        // with name "Pilot" gives "3. Pilot", with digits in the default locale.
        title.text = String.format(
            Locale.getDefault(),
            "%d. %s",
            episode.episode!!.number,
            episode.episode!!.name
        )

        // The expanded state lives on the data rather than the view, so it is read back on the
        // next bind.
        buttonExpand.setOnClickListener {
            episode.isExpanded = !episode.isExpanded
            listener.onLayoutChanged(index)
        }

        root.setOnClickListener { listener.onClicked(index) }
        plot.text = episode.episode!!.plot
        // GONE takes the plot out of the layout, so a collapsed row uses no space for it.
        plot.visibility = if (episode.isExpanded) VISIBLE else GONE
        buttonExpand.setImageResource(
            if (episode.isExpanded)
                R.drawable.ic_expand_less_black_24dp
            else
                R.drawable.ic_expand_more_black_24dp
        )
    }

    interface Listener {
        fun onClicked(index: Int)
        fun onLayoutChanged(index: Int)
    }
}
