// Stand-in for Google Play Billing's BillingFlowParams (see BillingClient.kt).
package com.android.billingclient.api

/**
 * Keeps just a sku and a type, fewer options than Play Billing's.
 */
class BillingFlowParams private constructor(val sku: String?, val skuType: String?) {
    class Builder internal constructor() {
        private var sku: String? = null
        private var skuType: String? = null

        fun setSku(sku: String) = apply { this.sku = sku }

        fun setType(skuType: String) = apply { this.skuType = skuType }

        fun build() = BillingFlowParams(sku, skuType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
