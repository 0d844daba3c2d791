/*
 * Forwards a tap on one badge, with that badge's model, to the flow component's callback, but only
 * while the flow model is enabled.
 */
package com.syrino.android.views.component.generic

import android.view.View

import com.syrino.android.models.component.generic.BadgeFlowModel
import com.syrino.android.models.view.BadgeModel

internal class BadgeClickListener(
    private val badge: BadgeModel,
    private val component: BadgeFlowComponent
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!(component.model as BadgeFlowModel).isEnabled) return
        component.onBadgeClickListener?.accept(badge)
    }
}
