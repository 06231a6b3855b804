/*
 * Base for screens that own a toolbar. After views are bound, it makes the toolbar the activity's
 * action bar and shows a menu icon as the home indicator. A navigation tap opens the drawer at the
 * start edge. Subclass layouts must contain a view with the toolbar id, and the host must be an
 * AppCompatActivity whose layout has a DrawerLayout with the drawer id.
 */
package de.cydevan.subtitleviewer.presentation.ui.fragment

import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import de.cydevan.subtitleviewer.R

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.ViewById

@EFragment
open class TopLevelFragment: Fragment() {

    @ViewById lateinit var toolbar: Toolbar

    @AfterViews
    open fun init() {
        activity?.apply {
            (this as AppCompatActivity).run {
                setSupportActionBar(toolbar)
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.setHomeButtonEnabled(true)
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp)
            }
        }

        toolbar.setNavigationOnClickListener {
            // The drawer is looked up on every tap, so a tap after detaching throws on the null
            // activity.
            val activity = activity!!
            val drawer = activity.findViewById<View>(R.id.drawer) as DrawerLayout
            drawer.openDrawer(Gravity.START)
        }
    }

}
