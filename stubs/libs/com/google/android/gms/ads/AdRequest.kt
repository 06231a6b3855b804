// Stand-in for Google Mobile Ads' AdRequest (see MobileAds.kt).
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
