/*
 * Fills a FlowLayout with one BadgeView for each badge in the model, so the badges wrap across
 * lines. Each badge gets a BadgeClickListener that keeps its own BadgeModel and holds a reference
 * back to this component. Because that listener reads onBadgeClickListener only when a badge is
 * tapped, the callback can be set before or after the view is populated. If no callback is set,
 * taps are ignored.
 */
package com.syrino.android.views.component.generic

import android.view.View
import androidx.annotation.LayoutRes

import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.setMargins
import com.syrino.android.models.component.generic.BadgeFlowModel
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.BadgeView

import org.apmem.tools.layouts.FlowLayout

class BadgeFlowComponent(model: BadgeFlowModel) :
    BaseComponent<BadgeFlowComponent, BadgeFlowModel>(model) {

    internal var onBadgeClickListener: MNConsumer<BadgeModel>? = null

    @LayoutRes
    override fun getLayoutResource() = R.layout.component_badge_flow

    override fun onInitializeLayout(view: View) {}
    override fun onRenderLayout() {}

    override fun onPopulateView() {
        // Clearing the container first keeps a repeated populate from stacking duplicate badges.
        rootView.findViewById<FlowLayout>(R.id.badge_container).removeAllViews()

        for (badgeModel in model.badges) {
            val badge = BadgeView(rootView.context)
            badge.setBadgeModel(badgeModel)
            badge.setOnClickListener(BadgeClickListener(badgeModel, this))

            val badgeContainer = rootView.findViewById<FlowLayout>(R.id.badge_container)
            badgeContainer.addView(badge)
            // Each badge gets 8dp of top and right margin, which spaces badges both along a line
            // and between wrapped lines.
            badge.setMargins(
                    top = getDimen(R.dimen.pixel_8dp),
                    right = getDimen(R.dimen.pixel_8dp)
            )
        }
    }

    /**
     * Returns this so the call can be chained after create.
     */
    fun setOnBadgeClickListener(listener: MNConsumer<BadgeModel>): BadgeFlowComponent {
        this.onBadgeClickListener = listener
        return this
    }

    companion object {
        fun create(vararg badges: BadgeModel): BadgeFlowComponent {
            return BadgeFlowComponent(BadgeFlowModel.create(*badges))
        }
    }
}
