/*
 * Sets up one shared analytics helper when the app process starts and exposes it through
 * Application.analytics. Analytics turns clicks, errors and exceptions into named Firebase events,
 * one Bundle per event, with each string value cut to at most 100 characters. The
 * FirebaseAnalytics handle is static and stays null until init runs, so any event logged before
 * onCreate is silently dropped.
 */
package de.cydevan.subtitleviewer

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics

class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()

        // Must run before any event is logged, because every event method checks the shared handle
        // set here and does nothing while it is null.
        analytics.init(this)
    }

    class Analytics {
        companion object {
            /** Maximum length of a logged parameter value. */
            private const val PARAMETER_MAX_LENGTH = 100

            /**
             * Lives in the companion object, so every Analytics instance shares this handle, not
             * only the one held in Application.analytics.
             */
            private var firebaseAnalytics: FirebaseAnalytics? = null
        }

        internal fun init(context: Context) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }

        fun click(context: Any, item: String) {
            firebaseAnalytics?.let { firebaseAnalytics ->
                val bundle = Bundle()
                // Logs the class name of the passed object, not its string form, e.g. an activity
                // instance gives its fully qualified class name.
                bundle.putString("context", trimToMaxLength(context::class.java.name))
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, trimToMaxLength(item))
                firebaseAnalytics.logEvent("Click", bundle)
            }
        }

        fun error(content: String) {
            firebaseAnalytics?.let { firebaseAnalytics ->
                val bundle = Bundle()
                bundle.putString("content", trimToMaxLength(content))
                firebaseAnalytics.logEvent("Error", bundle)
            }
        }

        fun exception(e: Exception) {
            firebaseAnalytics?.let { firebaseAnalytics ->
                val bundle = Bundle()
                bundle.putString("ClassName", trimToMaxLength(e::class.java.name))
                bundle.putString("Message", trimToMaxLength(e.message))
                bundle.putString("LocalizedMessage", trimToMaxLength(e.localizedMessage))
                // The full stack trace is usually longer than the limit, so only its first 100
                // characters reach the event.
                bundle.putString("StackTrace", trimToMaxLength(Log.getStackTraceString(e)))
                firebaseAnalytics.logEvent("Exception", bundle)
            }
        }

        /**
         * Null passes through as null; a 150-character value keeps only characters 0 to 99, and
         * shorter values are returned unchanged.
         */
        private fun trimToMaxLength(string: String?): String? {
            if (string == null) {
                return null
            } else if (string.length > PARAMETER_MAX_LENGTH) {
                return string.substring(0, PARAMETER_MAX_LENGTH)
            } else {
                return string
            }
        }
    }

    companion object {
        var analytics: Analytics = Analytics()
    }
}
