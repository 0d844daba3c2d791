/*
 * Shows a PrefixedStackedAvatarView built from a StackedAvatarModel, in two passes over the same
 * child view. onRenderLayout places the view inside its FrameLayout parent using the stored
 * alignment, then copies size, spacing and layout. onPopulateView copies the item limits and the
 * avatar list, and loads a leading avatar URL when one exists. setAlignment only stores the value,
 * so it has an effect only when onRenderLayout next runs.
 */
package com.syrino.android.views.component.content.shared

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

import com.syrino.android.R
import com.syrino.android.models.component.content.shared.StackedAvatarModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.HorizontalAlignableComponent
import com.syrino.android.views.ui.PrefixedStackedAvatarView

class StackedAvatarComponent(
    model: StackedAvatarModel,
) : BaseComponent<StackedAvatarComponent, StackedAvatarModel>(model),
    HorizontalAlignableComponent<StackedAvatarComponent> {

    @LayoutRes
    override fun getLayoutResource(): Int =
        R.layout.component_stacked_avatar

    /**
     * Defaults to 0, which falls into the left-aligned branch below.
     */
    private var alignment = 0

    override fun onInitializeLayout(view: View) {
    }

    override fun onRenderLayout() {
        val stackedAvatarView = rootView.findViewById<PrefixedStackedAvatarView>(R.id.stacked_avatar)

        // The cast requires the view's parent to be a FrameLayout; any other parent throws
        // ClassCastException here.
        val layoutParams = stackedAvatarView.layoutParams as FrameLayout.LayoutParams
        // 1 centers, 2 aligns right, anything else aligns left
        layoutParams.gravity = when (alignment) {
            1 -> Gravity.CENTER
            2 -> Gravity.RIGHT
            else -> Gravity.LEFT
        }

        // Assigning the params back makes the view request a new layout, so the changed gravity is
        // applied.
        stackedAvatarView.layoutParams = layoutParams

        stackedAvatarView.size = model.size
        stackedAvatarView.spacing = model.spacing
        stackedAvatarView.layout = model.layout
    }

    override fun onPopulateView() {
        val stackedAvatarView = rootView.findViewById<PrefixedStackedAvatarView>(R.id.stacked_avatar)

        stackedAvatarView.maxItemCount = model.maxItemCount
        stackedAvatarView.originalAvatarCount = model.originalAvatarCount
        stackedAvatarView.setAvatars(model.avatars)

        // The !! relies on hasLeadingAvatar being true only when leadingAvatar is set.
        if (model.hasLeadingAvatar()) stackedAvatarView.loadLeadingAvatar(model.leadingAvatar!!.avatarUrl)
    }

    /**
     * Returns this for chaining and does not re-render.
     */
    override fun setAlignment(alignment: Int): StackedAvatarComponent {
        this.alignment = alignment
        return this
    }
}
