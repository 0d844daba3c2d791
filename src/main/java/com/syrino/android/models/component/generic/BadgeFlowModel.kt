/*
 * Collects BadgeModel entries in insertion order for a flowing badge row. The create method builds
 * a model and fills it in one call, and the mutators return the model for chaining.
 */
package com.syrino.android.models.component.generic

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.view.BadgeModel

class BadgeFlowModel : BaseComponentModel<BadgeFlowModel>()
{
    companion object
    {
        @JvmStatic
        fun create(vararg badges: BadgeModel): BadgeFlowModel
        {
            val model = BadgeFlowModel()
            model.addBadge(*badges)
            return model
        }
    }

    val badges: MutableList<BadgeModel> = ArrayList()

    fun hasBadges(): Boolean =
        this.badges
            .isNotEmpty()

    /**
     * Allows adding of multiple badges at once
     */
    fun addBadge(vararg models: BadgeModel): BadgeFlowModel
    {
        // Passing no badges leaves the list unchanged, and duplicates are kept.
        badges.addAll(models)
        return this
    }

    fun clearBadges(): BadgeFlowModel
    {
        badges.clear()
        return this
    }
}
