// Stand-in for Google Play Billing's Purchase (see BillingClient.kt).
package com.android.billingclient.api

class Purchase(val sku: String) {
    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>)
}
