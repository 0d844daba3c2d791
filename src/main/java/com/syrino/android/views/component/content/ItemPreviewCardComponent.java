/*
 * Lays out a preview card with avatar, side bar, title, content, info text, a count badge and two
 * badges, all from an ItemPreviewCardModel. onRenderLayout sets text colors from the chosen style
 * and sets the count badge style from whether the model has a number. onPopulateView tags the
 * views, fills each from the model and hides every part the model lacks. setStyle only stores the
 * value, so it shows on the next render.
 */
package com.syrino.android.views.component.content;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.content.ItemPreviewCardModel;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ItemPreviewCardComponent extends BaseComponent<ItemPreviewCardComponent, ItemPreviewCardModel>
{
    /**
     * The same model as given to the base class, kept with its concrete type.
     */
    private final ItemPreviewCardModel model;

    public ItemPreviewCardComponent(ItemPreviewCardModel model)
    {
        super(model);
        this.model = model;
    }

    // region Constants
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int DEFAULT = 1;
        int NO_TITLE = 2;
        int GREYED = 3;
    }
    // endregion

    // region Interface Elements
    @BindView(R.id.indicator_badge)    IndicatorView mIndicatorBadge;
    @BindView(R.id.item_imageview)     AsyncCircularImageView mAvatarImageView;
    @BindView(R.id.sidebar_imageview)  ImageView mSideBarImageView;
    @BindView(com.syrino.techaviv.R.id.title_textview)     CustomTextView mTitleTextView;
    @BindView(R.id.content_textview)   CustomTextView mContentTextView;
    @BindView(R.id.info_textview)      CustomTextView mInfoTextView;
    @BindView(R.id.membership_tag)     BadgeView mMembershipTag;
    @BindView(R.id.info_badge)         BadgeView mInfoBadge;
    // endregion

    private int style = Style.DEFAULT;

    public ItemPreviewCardComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    @Override
    protected void onRenderLayout()
    {
        switch (style)
        {
            case Style.DEFAULT:
                mTitleTextView.setTextColor(ViewHelper.getColor(R.color.grey_1));
                mContentTextView.setTextColor(ViewHelper.getColor(R.color.grey_4));
                break;
            case Style.NO_TITLE:
                mTitleTextView.setTextColor(ViewHelper.getColor(R.color.grey_1));
                mContentTextView.setTextColor(ViewHelper.getColor(R.color.grey_1));
                break;
            case Style.GREYED:
                mTitleTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                mContentTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
                break;
            default:
                break;
        }

        // Badge style is 1 when the model carries a number and 0 otherwise; the count itself is
        // set in onPopulateView.
        if (model.hasIndicatorNumber())
        {
            mIndicatorBadge.setStyle(1);
        }
        else
        {
            mIndicatorBadge.setStyle(0);
        }
    }

    @Override
    protected void onPopulateView()
    {
        getRootView().setTag(model.getDataTag());
        mContentTextView.setTag(model.getDataTag());

        // Unlike the conversation card, there is no fallback image here; the URL goes to load as
        // is.
        mAvatarImageView.load(model.getImageUrl());

        if (model.hasTitle())
        {
            mTitleTextView.setText(model.getTitle());
        }

        ViewHelper.toggleViews(model.hasTitle(), mTitleTextView);

        // Only HTML content gets a click listener on the content view; plain text does not, and
        // HTML wins when both are present.
        if (model.hasContentHtmlText())
        {
            attachViewClickListener(mContentTextView);
            mContentTextView.setTextAsHtml(model.getContentHtmlText());
        }
        else if (model.hasContentText())
        {
            mContentTextView.setText(model.getContentText());
        }

        ViewHelper.toggleViews(model.hasContentText() || model.hasContentHtmlText(), mContentTextView);

        if (model.hasInfoText())
        {
            mInfoTextView.setText(model.getInfoText());
        }

        ViewHelper.toggleViews(model.hasInfoText(), mInfoTextView);

        ViewHelper.toggleViews(model.hasIndicator(), mIndicatorBadge);

        // The count needs both flags, so a visible badge without a number keeps its previous
        // count.
        if (model.hasIndicator() && model.hasIndicatorNumber())
        {
            mIndicatorBadge.setCount(model.getIndicatorNumber());
        }

        // The side bar color is painted only when the side bar is shown; a hidden side bar keeps
        // its last color.
        if (model.hasSideBar())
        {
            ColorPainter.paintColor(mSideBarImageView, model.getSideBarColor());
        }

        ViewHelper.toggleViews(model.hasSideBar(), mSideBarImageView);

        // Each badge gets its model only when present, and its visibility then follows the same
        // flag.
        if (model.hasInfoBadge())
        {
            mInfoBadge.setBadgeModel(model.getInfoBadge());
        }

        ViewHelper.toggleViews(model.hasInfoBadge(), mInfoBadge);

        if (model.hasMembershipBadge())
        {
            mMembershipTag.setBadgeModel(model.getMembershipBadge());
        }

        ViewHelper.toggleViews(model.hasMembershipBadge(), mMembershipTag);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_item_preview_card;
    }

    /**
     * No layout wiring is needed, so the override is empty.
     */
    @Override
    protected void onInitializeLayout(View view) {}
}
