/*
 * Open Gson model of a payment response: whether further action is required, the confirmation
 * method, intent type and client secret, the payment method, and the bundle and plan it concerns.
 */
package com.syrino.android.models.json.data

import com.google.gson.annotations.SerializedName

open class PaymentResponseData : JsonData() {
  @SerializedName("requires_action") @JvmField var requiresAction = false
  @SerializedName("confirmation_method") @JvmField var confirmationMethod = "automatic"
  @SerializedName("intent_client_secret") @JvmField var clientSecret = ""
  @SerializedName("intent_type") @JvmField var intentType = "setup_intent"
  @SerializedName("payment_method_id") @JvmField var paymentMethodId = ""
  @SerializedName("bundle_id") @JvmField var bundleId = DEFAULT_LONG
  @SerializedName("plan_id") @JvmField var planId = DEFAULT_LONG

  override fun isEmpty() = bundleId != DEFAULT_LONG && planId != DEFAULT_LONG
}
