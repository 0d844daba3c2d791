/*
 * Wraps level data read-only, with each property reading the wrapped object again on every access.
 */
package com.syrino.android.models.data

import android.graphics.Color
import com.syrino.android.models.json.data.AmbassadorLevelData

class AmbassadorLevel(private val data: AmbassadorLevelData)
{
    val name: String get() = this.data.name
    val headerImageUrl: String get() = this.data.headerImageUrl
    val medalImageUrl: String get() = this.data.medalImageUrl
    val backgroundColorString: String get() = this.data.backgroundColor
    /**
     * Parsed with Color.parseColor on every read, which throws IllegalArgumentException for a
     * string it cannot parse; backgroundColorString returns the raw text instead.
     */
    val backgroundColor: Int get() = Color.parseColor(this.data.backgroundColor)
    val minimumReferral: Int get() = this.data.minimumReferral
    val isEmpty: Boolean get() = this.data.isEmpty()

    companion object
    {
        // Wraps default-constructed data; isEmpty reports whatever that data's isEmpty returns.
        fun empty() = AmbassadorLevel(AmbassadorLevelData())
    }
}
