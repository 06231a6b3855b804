// Stand-in for Google Mobile Ads, which no registry here serves. It loads no ads: an AdView shows
// a plain placeholder banner.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }
}
