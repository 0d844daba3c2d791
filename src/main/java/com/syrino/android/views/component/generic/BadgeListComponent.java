/*
 * Renders the model's badges as a horizontal row. Each population clears the container, then adds
 * one BadgeView and one fixed-width Space for every badge. A click on a badge reaches the listener
 * from setOnBadgeClickListener only if the model reports enabled and a listener is set.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.BadgeListModel;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomHorizontalScrollView;
import com.syrino.android.views.utils.ViewHelper;

public class BadgeListComponent
    extends BaseComponent<BadgeListComponent, BadgeListModel>
{
    /**
     * Pixel width read once when the class is initialized. A spacer of this width follows every
     * badge, including the last one.
     */
    public static final int BADGE_RIGHT_SPACE_WIDTH = ViewHelper.getDimen(R.dimen.pixel_7dp);

    @BindView(R.id.badge_scroll_view) CustomHorizontalScrollView mScrollView;
    @BindView(com.syrino.techaviv.R.id.badge_container) LinearLayout mBadgeContainer;

    /**
     * Same model instance handed to the superclass; held with its concrete type so getBadges and
     * isEnabled can be called.
     */
    private BadgeListModel badgeListModel;
    private MNConsumer<BadgeModel> badgeClickListener;

    public BadgeListComponent(BadgeListModel model)
    {
        super(model);
        this.badgeListModel = model;
    }

    /**
     * Returns this so it can be chained after the constructor. The listener is read at click time,
     * so setting it after population still takes effect.
     */
    public BadgeListComponent setOnBadgeClickListener(MNConsumer<BadgeModel> listener)
    {
        this.badgeClickListener = listener;
        return this;
    }

    @Override
    protected void onInitializeLayout(View view)
    {

    }

    @Override
    protected void onRenderLayout()
    {

    }

    @Override
    protected void onPopulateView()
    {
        // Clearing first makes population repeatable; without it each call would append another
        // copy of every badge and spacer. Example: two badges always give four children (badge,
        // space, badge, space).
        mBadgeContainer.removeAllViews();

        for (BadgeModel badgeModel : this.badgeListModel.getBadges())
        {
            BadgeView badgeView = new BadgeView(mBadgeContainer.getContext());
            badgeView.setBadgeModel(badgeModel);
            badgeView.setOnClickListener(view -> onBadgeClicked(badgeModel, view));
            mBadgeContainer.addView(badgeView);

            Space space = new Space((mBadgeContainer.getContext()));
            space.setMinimumWidth(BADGE_RIGHT_SPACE_WIDTH);
            mBadgeContainer.addView(space);
        }
    }

    /**
     * Enabled state is checked on every click, so disabling the model blocks callbacks without
     * rebuilding the views. With no listener, a click does nothing.
     */
    private void onBadgeClicked(BadgeModel badgeModel, View view)
    {
        if (this.badgeListModel.isEnabled() && this.badgeClickListener != null)
        {
            this.badgeClickListener.accept(badgeModel);
        }
    }

    @Override
    protected int getLayoutResource() { return R.layout.component_badge_list; }
}
