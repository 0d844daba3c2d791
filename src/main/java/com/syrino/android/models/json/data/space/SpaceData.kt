package com.syrino.android.models.json.data.space

import com.google.gson.annotations.SerializedName
import com.syrino.android.models.json.data.FeedQueryEntry
import com.syrino.android.models.json.data.JsonData

/**
 * What every space carries: its identity, its texts and the filters and sorts of its feed. Gson
 * builds it through the no-arg constructor, so each initializer is the value kept when its key is
 * missing.
 */
open class SpaceData : JsonData()
{
    // region Members
    @JvmField
    @SerializedName("id")
    var id: Long = -1

    @JvmField
    @SerializedName("name")
    var name: String = ""

    @JvmField
    @SerializedName("color")
    var color: String = ""

    @JvmField
    @SerializedName("description")
    var description: String = ""

    @JvmField
    @SerializedName("location")
    var location: String = ""

    @JvmField
    @SerializedName("last_activity_at")
    var lastActivityAt: String = ""

    @JvmField
    @SerializedName("updated_at")
    var updatedAt: String = ""

    @JvmField
    @SerializedName("feed_filters")
    var feedFilters: List<FeedQueryEntry> = ArrayList()

    @JvmField
    @SerializedName("feed_sorts")
    var feedSorts: List<FeedQueryEntry> = ArrayList()

    /**
     * The id of the entry of feedSorts that the feed starts with.
     */
    @JvmField
    @SerializedName("default_sort_id")
    var defaultSortId: String = ""
    // endregion

    /**
     * Any negative id, including the -1 default, means no space was parsed.
     */
    override fun isEmpty(): Boolean = id < 0
}
