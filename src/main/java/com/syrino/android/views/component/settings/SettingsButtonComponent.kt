/*
 * Builds a settings row with a label, up to three stacked avatars, an optional badge and an icon
 * that a spinner replaces while busy. A companion factory fills a SettingsButtonModel.
 * onInitializeLayout sets up the avatar stack and colours, onPopulateView copies model data into
 * the views, and onShowSpinner swaps the icon for the spinner.
 */
package com.syrino.android.views.component.settings

import android.view.View
import android.widget.ImageView

import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.BadgeView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.SpinnerView
import com.syrino.android.views.ui.StackedAvatarView
import com.syrino.android.views.utils.ViewHelper

class SettingsButtonComponent(model: SettingsButtonModel) :
    BaseComponent<SettingsButtonComponent, SettingsButtonModel>(model) {
    //region CONSTRUCTION
    companion object {
        /**
         * The two factories differ only in how the label is given: literal text or a string
         * resource id.
         */
        fun create(label: String, avatars: ArrayList<AvatarItem>): SettingsButtonComponent {
            return SettingsButtonComponent(
                SettingsButtonModel()
                    .setLabel(label)
                    .setAvatars(avatars)
            )
        }

        fun create(labelId: Int, avatars: ArrayList<AvatarItem>): SettingsButtonComponent {
            return SettingsButtonComponent(
                SettingsButtonModel()
                    .setLabel(labelId)
                    .setAvatars(avatars)
            )
        }
    }
    //endregion

    //region LIFECYCLE
    override fun onInitializeLayout(view: View) {
        // The avatar stack is configured here rather than in onPopulateView, so each later
        // setAvatars call fills a stack already capped at three items, with layout 2 and a 32dp
        // size.
        rootView.findViewById<StackedAvatarView>(R.id.avatars).maxItemCount = 3
        rootView.findViewById<StackedAvatarView>(R.id.avatars).layout = 2
        rootView.findViewById<StackedAvatarView>(R.id.avatars).size = R.dimen.pixel_32dp
        rootView.findViewById<ImageView>(R.id.icon).paint(R.color.grey_5)
        rootView.findViewById<View>(R.id.divider).setBackgroundColor(ViewHelper.getColor(R.color.grey_6))
    }

    override fun getLayoutResource(): Int = R.layout.component_settings_button

    override fun onRenderLayout() {}

    override fun onPopulateView() {
        // Visibility follows hasAvatars() on every populate, but setAvatars is only called when
        // avatars exist, so a hidden stack can keep its previous avatars.
        rootView.findViewById<StackedAvatarView>(R.id.avatars).visible(model.hasAvatars())
        if (model.hasAvatars()) {
            rootView.findViewById<StackedAvatarView>(R.id.avatars).setAvatars(model.getAvatars())
        }

        // There is no else branch, so when the model has no label the view keeps whatever text it
        // already had.
        if (model.hasLabel()) {
            val view = rootView.findViewById<CustomTextView>(R.id.label)
            view.text = model.getLabel()
        }

        // Badge data is set before the badge is shown, and the badge view is hidden whenever the
        // model has no badge.
        if (model.hasBadge()) {
            rootView.findViewById<BadgeView>(R.id.badge).setBadgeModel(model.getBadge())
            rootView.findViewById<BadgeView>(R.id.badge).visible()
        }
        else
        {
            rootView.findViewById<BadgeView>(R.id.badge).gone()
        }
    }

    /**
     * The icon and spinner take opposite visibility from busy: busy=true hides the icon and shows
     * the spinner in its place.
     */
    protected override fun onShowSpinner(busy: Boolean) {
        rootView.findViewById<ImageView>(R.id.icon).visible(!busy)
        rootView.findViewById<SpinnerView>(R.id.spinner).visible(busy)
    }
    //endregion
}
