// Stand-in for Google Play Billing (the 1.x API), which no registry here serves. The store sells
// nothing: it holds no purchases, and every purchase flow ends without one.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponse {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val ITEM_UNAVAILABLE = 4
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun build() = BillingClient(listener)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        mainHandler.post { listener.onBillingSetupFinished(BillingResponse.OK) }
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResponse.OK, ownedPurchases.toList())

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        mainHandler.post { listener?.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null) }
        return BillingResponse.OK
    }

    companion object {
        /**
         * What this device owns. The store sells nothing, so it stays empty; only a test adds to it.
         */
        val ownedPurchases: MutableList<Purchase> = ArrayList()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
