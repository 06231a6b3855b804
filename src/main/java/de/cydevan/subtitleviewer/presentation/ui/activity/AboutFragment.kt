/*
 * Shows the about text, an HTML string resource, in a WebView once the fragment's views are bound.
 */
package de.cydevan.subtitleviewer.presentation.ui.activity

import android.webkit.WebView

import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.presentation.ui.fragment.TopLevelFragment

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.ViewById

@EFragment(R.layout.fragment_about)
open class AboutFragment : TopLevelFragment() {
    @ViewById lateinit var webView: WebView

    @AfterViews
    internal fun onInit() {
        webView.setBackgroundColor(0) // transparent
        // The string is rendered as UTF-8 HTML, not plain text, so its markup takes effect.
        webView.loadData(getString(R.string.about_content), "text/html", "utf-8")
    }
}
