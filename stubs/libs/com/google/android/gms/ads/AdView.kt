// Stand-in for Google Mobile Ads' AdView (see MobileAds.kt): loadAd shows a placeholder banner.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun loadAd(request: AdRequest) {
        text = BANNER_TEXT
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(255, 214, 0))
    }

    companion object {
        const val BANNER_TEXT = "Advertisement"
    }
}
