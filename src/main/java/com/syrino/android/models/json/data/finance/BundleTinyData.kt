/*
 * Smallest bundle model filled by Gson, holding the id, name, external flag and avatar URLs.
 */
package com.syrino.android.models.json.data.finance

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.JsonData

/**
 * The smallest amount of data about a bundle
 */
open class BundleTinyData : JsonData()
{
    @SerializedName("external")
    var external = false

    @SerializedName("id")
    var id = -1L

    @SerializedName("name")
    var name = ""

    @SerializedName("avatar_urls")
    var avatarUrls : ArrayList<String> = ArrayList()

    /**
     * Any negative id, including the default -1, marks the model as empty.
     */
    override fun isEmpty(): Boolean =
        this.id < 0
}
