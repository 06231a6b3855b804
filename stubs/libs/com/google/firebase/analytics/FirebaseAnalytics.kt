// Stand-in for Firebase Analytics, which no registry here serves: it writes each event with its
// parameters to the log (tag FirebaseAnalytics), so that the events can be seen.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    object Param {
        const val ITEM_NAME = "item_name"
    }

    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.sorted()?.joinToString(", ") { "$it=${params.get(it)}" }
        Log.i(TAG, "$name {$values}")
    }

    companion object {
        const val TAG = "FirebaseAnalytics"

        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
