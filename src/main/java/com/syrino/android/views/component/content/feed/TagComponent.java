/*
 * Shows a model's tags as a horizontal row of badges, each followed by a fixed-width space, and
 * forwards badge taps to an optional listener. The setters only store the dark-background flag,
 * composer mode and listener, then return this. They take effect when onPopulateView next rebuilds
 * the row. Composer mode changes which tags pass the filter and marks some tag types as space
 * placeholders.
 */
package com.syrino.android.views.component.content.feed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.content.feed.TagComponentModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomHorizontalScrollView;
import com.syrino.android.views.utils.ViewHelper;

public class TagComponent extends BaseComponent<TagComponent, TagComponentModel>
{
    /**
     * The gap after each badge, resolved once when the class initializes and shared by all
     * instances.
     */
    public static final int TAG_RIGHT_SPACE_WIDTH =
            ViewHelper.getDimen(R.dimen.pixel_7dp);

    @BindView(R.id.tag_scroll_view) CustomHorizontalScrollView mScrollView;
    @BindView(R.id.tag_container) LinearLayout mTagContainer;

    private TagComponentModel tagModel;
    private boolean darkBackground;
    private boolean composerModeEnabled;
    private MNConsumer<Tag> tagClickListener;

    public TagComponent(TagComponentModel model)
    {
        super(model);
        tagModel = model;
    }

    public TagComponent setDarkBackground(boolean darkBackground)
    {
        this.darkBackground = darkBackground;
        return this;
    }

    public TagComponent setOnTagClickListener(MNConsumer<Tag> listener)
    {
        this.tagClickListener = listener;
        return this;
    }

    public TagComponent setComposerModeEnabled(boolean enabled)
    {
        this.composerModeEnabled = enabled;
        return this;
    }

    @Override
    protected void onInitializeLayout(View view) { }

    @Override
    protected void onRenderLayout() { }

    @Override
    protected void onPopulateView()
    {
        // Old badges are cleared first, so repeated populate calls rebuild the row instead of
        // appending duplicates.
        mTagContainer.removeAllViews();
        for (Tag tag : tagModel.getTags())
        {
            // Invisible tags are always skipped; tags where shouldSkipUploadTag holds are skipped
            // only outside composer mode.
            if (!tag.isVisible() || (!composerModeEnabled && tag.shouldSkipUploadTag()))
            {
                continue;
            }

            // In composer mode, network tags are only shown when either community feature 120 or 121 is enabled
            if (composerModeEnabled && tag.isType("Network"))
            {
                boolean networkTagsFlag = Community.current().isFeatureEnabled(120);
                boolean newNetworkTagsFlag = Community.current().isFeatureEnabled(121);

                if (!networkTagsFlag && !newNetworkTagsFlag)
                {
                    continue;
                }
            }

            if (tag.isAnyOfTypes("Network", "Course", "Circle"))
            {
                // Mutates the tag object held by the model: true in composer mode and false
                // otherwise, for these three types only.
                tag.setIsSpacePlaceholderTag(composerModeEnabled);
            }

            BadgeView badgeView;
            BadgeModel badgeModel;
            badgeModel = BadgeModel.createFromTag(tag, 0, darkBackground, 1);
            badgeView = new BadgeView(mTagContainer.getContext());
            badgeView.setBadgeModel(badgeModel);
            // The enabled flag and listener are read when a tap happens, so changing them after
            // populate also affects badges already shown.
            badgeView.setOnClickListener(view -> onTagClicked(tag, view));
            mTagContainer.addView(badgeView);

            // A space follows every badge, including the last, so the row ends with a trailing
            // gap.
            Space mRightSpace = new Space(mTagContainer.getContext());
            mRightSpace.setMinimumWidth(TAG_RIGHT_SPACE_WIDTH);
            mTagContainer.addView(mRightSpace);
        }
    }

    private void onTagClicked(Tag tag, View view)
    {
        // Taps are ignored when the model is disabled or no listener has been set.
        if (tagModel.isEnabled() && tagClickListener != null)
        {
            tagClickListener.accept(tag);
        }
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_tag;
    }
}
