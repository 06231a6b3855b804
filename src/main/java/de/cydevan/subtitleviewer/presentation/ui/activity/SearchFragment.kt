/*
 * Runs a search screen that asks the presenter for suggestions as the user types and shows each
 * result in a grid. Text changes and the keyboard's Go action are passed to the presenter. The
 * presenter answers through the View callbacks: it toggles the progress bar, adds suggestions one
 * at a time, reports empty results or errors, and opens the movie or series detail screen. The
 * adapter's click listener is registered once the bean is injected, while the presenter is only
 * created in init after the views are bound.
 */
package de.cydevan.subtitleviewer.presentation.ui.activity

import android.content.Context
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.cydevan.subtitleviewer.Application
import de.cydevan.subtitleviewer.R
import de.cydevan.subtitleviewer.domain.model.Detailable
import de.cydevan.subtitleviewer.domain.model.Suggestion
import de.cydevan.subtitleviewer.presentation.presenters.SearchPresenter
import de.cydevan.subtitleviewer.presentation.presenters.SearchPresenter.View.Companion.MAX_COLUMNS
import de.cydevan.subtitleviewer.presentation.presenters.SearchPresenter.View.Companion.MIN_COLUMNS
import de.cydevan.subtitleviewer.presentation.presenters.impl.SearchPresenterImpl
import de.cydevan.subtitleviewer.presentation.ui.adapter.SuggestionAdapter
import de.cydevan.subtitleviewer.presentation.ui.fragment.TopLevelFragment
import de.cydevan.subtitleviewer.presentation.ui.util.ErrorDialog
import de.cydevan.subtitleviewer.storage.MovieAndSeriesRepositoryImpl
import de.cydevan.subtitleviewer.domain.executor.impl.ThreadExecutor
import de.cydevan.subtitleviewer.threading.MainThreadImpl
import org.androidannotations.annotations.AfterInject
import org.androidannotations.annotations.AfterTextChange
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.ViewById
import kotlin.math.max
import kotlin.math.min

@EFragment(R.layout.fragment_search)
open class SearchFragment : TopLevelFragment(), SearchPresenter.View, TextView.OnEditorActionListener, SuggestionAdapter.SuggestionClickListener {

    @ViewById(R.id.search_input)
    lateinit var searchInput: EditText

    @ViewById(R.id.suggest_list)
    lateinit var suggestionList: RecyclerView

    @ViewById(R.id.progress_bar)
    lateinit var progressBar: ProgressBar

    @ViewById(R.id.no_suggestions)
    lateinit var noResults: TextView

    @Bean
    lateinit var suggestionAdapter: SuggestionAdapter

    private lateinit var presenter: SearchPresenter

    /**
     * Runs after every edit of the search field, once the views are bound.
     */
    @AfterTextChange(R.id.search_input)
    fun onEdit(input: Editable) {
        // Old suggestions and the no-results message are cleared first, so results for the new
        // text start from an empty list and are added through showSuggestion.
        suggestionAdapter.clear()
        noResults.visibility = View.GONE
        presenter.onQueryInputChange(input.toString())
    }

    @AfterViews
    override fun init() {
        super.init()
        // For example, 411dp gives 411 / 200 = 2.055, which rounds to 2, and 700dp gives 3.5,
        // which rounds to 4, before clamping.
        val screenWidthDp = resources.configuration.screenWidthDp
        // Roughly one column per 200dp of screen width, clamped to the allowed range
        val numberOfColumns = min(MAX_COLUMNS, max(MIN_COLUMNS, 
            Math.round(screenWidthDp / 200.0f)))

        suggestionList.layoutManager = GridLayoutManager(context, numberOfColumns)
        suggestionList.adapter = suggestionAdapter
        suggestionList.itemAnimator = DefaultItemAnimator()
        searchInput.setOnEditorActionListener(this)
        // The presenter gets this fragment as its view and a repository built on the app's cache
        // directory, so it can only call back once the views here exist.
        presenter = SearchPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(),
            MovieAndSeriesRepositoryImpl(context!!.cacheDir), this)
    }

    @AfterInject
    fun registerListener() {
        // Runs once the adapter bean is injected, so clicks are routed here before the adapter is
        // attached to the list in init.
        suggestionAdapter.setClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this view so the presenter stops calling back into a destroyed fragment.
        presenter.detachView()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showError(message: String) {
        // The context is null when the fragment is not attached, and then no dialog is shown.
        val ctx = context
        if (ctx != null) {
            ErrorDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun showSuggestion(suggestion: Suggestion) {
        suggestionAdapter.add(suggestion)
    }

    override fun showNoResults(query: String) {
        // The query is inserted into the string resource, so the user sees which text found
        // nothing.
        noResults.text = getString(R.string.no_suggestion_results, query)
        noResults.visibility = View.VISIBLE
    }

    override fun openMovieDetails(detailable: Detailable) {
        SubtitleableDetailActivity_.intent(this)
            .detailable(detailable)
            .start()
    }

    override fun openSeriesDetails(detailable: Detailable) {
        SeriesDetailActivity_.intent(this).detailable(detailable).start()
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Go action is handled: it starts the search, hides the keyboard with the field's
        // window token and returns true to consume the event; other actions return false so the
        // default handling still applies.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            presenter.onSearchButtonClicked()
            val inputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
            return true
        }
        return false
    }

    override fun onSuggestionSelected(suggestion: Suggestion) {
        // The suggestion's name is logged before the presenter decides which detail screen to
        // open.
        Application.analytics.click(this, "suggestion selected: " + suggestion.name)
        presenter.onSuggestionSelected(suggestion)
    }
}
