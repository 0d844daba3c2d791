/*
 * Full bundle detail model that Gson fills by the serialized field names. It adds purchase
 * availability, description, hosts, benefits and header media to the thinner bundle layers, plus a
 * few checks derived from them.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.HeaderVideoData

/**
 * A [BundleThinData] model with detailed data.
 */
open class BundleData : BundleThinData()
{
    @SerializedName("can_buy")
    var canBuy = false

    @SerializedName("description")
    var description = ""

    @SerializedName("hosts_display_name")
    var hostsDisplayName = ""

    @SerializedName("benefits")
    var benefits: ArrayList<String> = ArrayList()

    @SerializedName("product_types")
    var productTypes: ArrayList<String> = ArrayList()

    @SerializedName("header_image_url")
    var headerImageUrl = ""

    @SerializedName("header_video")
    var headerVideo = HeaderVideoData()

    /**
     * Product type checks match the exact, case-sensitive strings "Circle" and "Course".
     */
    fun hasGroupProducts()   = productTypes.contains("Circle")
    fun hasCourseProducts()  = productTypes.contains("Course")
    fun hasHeaderVideo()     = !headerVideo.isEmpty()

    /**
     * Free status follows only the first plan, and a bundle with no plans counts as not free.
     */
    open val isFree get() = if (!plans.isEmpty()) plans.first().isFree else false
}
