/*
 * Shows the shared details of one Detailable received as an intent extra and leaves
 * screen-specific work to subclasses. After view binding, initDetails installs the toolbar, fills
 * the fields through showDetails, then lets banner layouts draw behind the status bar. showDetails
 * chooses an image path by what the layout contains, either a banner in an app bar or a poster
 * beside a scroll view, and downloads only when the poster preference allows. It finishes with the
 * abstract afterViews hook, while the BaseView methods toggle a progress view and show error
 * dialogs.
 */
package de.cydevan.subtitleviewer.presentation.ui.activity

import android.graphics.drawable.Drawable
import android.os.Build
import android.preference.PreferenceManager
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.model.Detailable
import de.cydevan.subtitleviewer.presentation.ui.BaseView
import de.cydevan.subtitleviewer.presentation.ui.util.ErrorDialog
import de.cydevan.subtitleviewer.presentation.ui.util.TextUtils

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@EActivity
abstract class DetailActivity : AppCompatActivity(), BaseView {

    @ViewById lateinit var toolbar: Toolbar

    @ViewById lateinit var title: TextView
    @ViewById lateinit var year: TextView
    @ViewById lateinit var yearLabel: TextView
    @ViewById lateinit var rating: TextView
    @ViewById lateinit var ratingLabel: TextView
    @ViewById lateinit var runtime: TextView
    @ViewById lateinit var runtimeLabel: TextView
    @ViewById lateinit var plot: TextView

    @ViewById lateinit var playButton: FloatingActionButton

    @ViewById lateinit var progressBar: View

    /**
     * Injected from the launching intent's extras; initDetails reads it, so it has to be present
     * by the time the views are bound.
     */
    @Extra lateinit var detailable: Detailable

    /**
     * Hook for subclasses, called last in showDetails with the same detailable, after the shared
     * text fields and any image request are set up.
     */
    internal abstract fun afterViews(detailable: Detailable)

    @AfterViews
    internal fun initDetails() {
        // The toolbar has to become the support action bar before the home and up flags below can
        // be set on it.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        showDetails(detailable)

        // the banner layout is drawn behind a translucent status bar
        if (findViewById<ImageView>(R.id.banner) != null) {
            // These layout flags let content extend under the status bar, and only layouts that
            // contain a banner view get them.
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // statusBarColor exists only from Lollipop on, so older devices keep their default bar
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.translucent_scrim)
            }
        }
    }

    private fun showDetails(detailable: Detailable) {
        // Images are downloaded unless the user turned the poster preference off; an unset
        // preference counts as on.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.preference_download_posters_key), true)) {
            // The banner path needs both the image view and the app bar; otherwise the poster path
            // is tried, and a layout with neither loads no image.
            if (findViewById<ImageView>(R.id.banner) != null && findViewById<AppBarLayout>(R.id.appBarLayout) != null) {
                Glide.with(this)
                        .setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.transparent_placeholder))
                        .load(detailable.bannerUrl)
                        .apply(RequestOptions().fitCenter())
                        .transition(GenericTransitionOptions.with(R.anim.zoom_out))
                        .listener(object : RequestListener<Drawable> {
                            // A failed banner collapses the app bar so no empty header stays open;
                            // returning false still lets Glide apply its own failure handling to
                            // the target.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                val layout = findViewById<AppBarLayout>(R.id.appBarLayout)!!
                                layout.setExpanded(false)
                                return false
                            }

                            // Returning false leaves displaying the image, with the zoom_out
                            // transition, to Glide.
                            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                return false
                            }
                        }).into(findViewById<ImageView>(R.id.banner)!!)
            } else if (findViewById<ImageView>(R.id.poster) != null && findViewById<ScrollView>(R.id.scrollView) != null) {
                Glide.with(this)
                        .load(detailable.posterUrl)
                        .apply(RequestOptions().fitCenter())
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                // Once the poster is ready, the poster and the scroll view slide
                                // in together, so image and text appear at the same time.
                                findViewById<ImageView>(R.id.poster)!!.startAnimation(AnimationUtils.loadAnimation(this@DetailActivity, android.R.anim.slide_in_left))
                                findViewById<ScrollView>(R.id.scrollView)!!.startAnimation(AnimationUtils.loadAnimation(this@DetailActivity, android.R.anim.slide_in_left))
                                return false
                            }
                        }).into(findViewById<ImageView>(R.id.poster)!!)
            }
        } else if (findViewById<ImageView>(R.id.banner) != null) {
            // With downloads off, the banner header is collapsed straight away, and the banner
            // request below only gets the transparent placeholder as its default option.
            val layout = findViewById<AppBarLayout>(R.id.appBarLayout)!!
            layout.setExpanded(false)
            Glide.with(this)
                    .setDefaultRequestOptions(RequestOptions().placeholder(R.drawable.transparent_placeholder))
                    .load("")
                    .into(findViewById<ImageView>(R.id.banner)!!)
        }

        title.text = detailable.name
        // Each optional value goes to TextUtils.setTextOrHide together with its label view, so
        // value and label are handled as a pair.
        TextUtils.setTextOrHide(year, detailable.year, yearLabel)
        TextUtils.setTextOrHide(rating, detailable.rating, ratingLabel)
        TextUtils.setTextOrHide(runtime, detailable.runtime, runtimeLabel)
        plot.text = detailable.plot

        // Runs after the shared fields are filled, so subclass code can rely on them or overwrite
        // them.
        afterViews(detailable)
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // GONE rather than INVISIBLE, so the progress view frees its layout space while hidden.
        progressBar.visibility = View.GONE
    }

    override fun showError(message: String) {
        // No dialog is shown on an activity that is already finishing, since its window is going
        // away.
        if (isFinishing) {
            return
        }
        ErrorDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
