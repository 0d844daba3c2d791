/*
 * Renders a header row with up to three circular avatars beside a title and subtitle, all driven
 * by an AttributionTitleModel. The chosen style sets text appearances, root margins and avatar
 * size in onRenderLayout. onPopulateView shows or hides each text view and avatar from the model's
 * has-checks, fills them, and loads each avatar from a URL sized for the same style. The style and
 * subtitle listener are stored by chainable setters and read at the time the render and populate
 * steps run. A subtitle tap goes to the optional listener, which receives this component.
 */
package com.syrino.android.views.component.content.shared;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.content.shared.AttributionTitleModel;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A version of title component that shows a single or stack of avatars with a formatted title and subtitle
 */
public class AttributionTitleComponent extends BaseComponent<AttributionTitleComponent, AttributionTitleModel>
{
    /**
     * Avatar edge lengths per style: small for the feed styles, medium for the detail styles and
     * large for the member list. Each is used as both width and height and as the size requested
     * from ImgUtil.
     */
    private static final int imageSizeSmall  = ViewHelper.getDimen(R.dimen.pixel_50dp);
    private static final int imageSizeMedium = ViewHelper.getDimen(R.dimen.pixel_60dp);
    private static final int imageSizeLarge  = ViewHelper.getDimen(R.dimen.pixel_64dp);
    /**
     * Applied by updateBorderWidth only when the current user follows the model's member;
     * otherwise the border width is set to 0.
     */
    private static final int borderWidth     = ViewHelper.getDimen(R.dimen.pixel_2dp);

    /**
     * Typed reference to the same model passed to super, so the render and populate steps can call
     * AttributionTitleModel methods on it.
     */
    private AttributionTitleModel             model;
    private MNConsumer<AttributionTitleComponent> subtitleClickListener;
    /**
     * One of the Style constants, read by onRenderLayout, buildImageUrl and isDarkStyle.
     */
    private int                               style;

    @BindView(com.syrino.techaviv.R.id.title_textview)
    CustomTextView mTitleTextView;

    @BindView(R.id.subtitle_textview)
    CustomTextView mSubTitleTextView;

    @BindView(R.id.image_container)
    FrameLayout mImageContainer;

    @BindView(com.facebook.R.id.image)
    AsyncCircularImageView mImageView;

    @BindView(R.id.second_image)
    AsyncCircularImageView mSecondImageView;

    @BindView(R.id.third_image)
    AsyncCircularImageView mThirdImageView;

    /**
     * Available styles for this title component
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Style.FEED_DARK,
             Style.FEED_LIGHT,
             Style.DETAIL_LIGHT,
             Style.DETAIL_DARK,
             Style.DETAIL_LIGHT_NO_MARGINS,
             Style.MEMBER_LIST})
    public @interface Style
    {
        // Code compares these only by name in its switches. A new style needs a distinct int here
        // plus cases in onRenderLayout and buildImageUrl; otherwise it gets small avatars and no
        // text appearance or margin change.
        int FEED_LIGHT = 0;
        int FEED_DARK  = 1;
        int DETAIL_LIGHT = 2;
        int DETAIL_DARK = 3;
        int DETAIL_LIGHT_NO_MARGINS = 5;
        int MEMBER_LIST = 4;
    }

    public AttributionTitleComponent(AttributionTitleModel model)
    {
        super(model);
        this.model = model;
        // Without setStyle the component uses the light feed look with small avatars.
        this.style = Style.FEED_LIGHT;
    }

    /**
     * Sets the style for this component
     */
    public AttributionTitleComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    /**
     * Sets a callback for when the subtitle is clicked
     */
    public AttributionTitleComponent setOnSubtitleClickListener(
        MNConsumer<AttributionTitleComponent> subtitleClickListener)
    {
        this.subtitleClickListener = subtitleClickListener;
        return this;
    }

    @Override
    protected void onInitializeLayout(View view)
    {
        // handleRootClick is wired to the subtitle view alone, so a subtitle tap is what forwards
        // to subtitleClickListener.
        ViewHelper.setOnClickToViews(this::handleRootClick, mSubTitleTextView);
    }

    private void handleRootClick(View view)
    {
        // With no listener set, the tap does nothing instead of throwing.
        if (subtitleClickListener != null)
        {
            subtitleClickListener.accept(this);
        }
    }

    @Override
    protected void onRenderLayout()
    {
        // These are the feed-style defaults, and the cases below override them. The dimensions are
        // read again on every render.
        int imageSize = imageSizeSmall;
        int topMargin = ViewHelper.getDimen(R.dimen.pixel_10dp);
        int spacing = ViewHelper.getDimen(R.dimen.pixel_20dp);

        // Example: DETAIL_DARK gives white title text, medium avatars and spacing as the third
        // margin argument. FEED_LIGHT keeps small avatars and passes topMargin there instead.
        switch (style)
        {
            case Style.FEED_LIGHT:
            {
                mTitleTextView.setTextAppearance(R.style.TextStyle3_Grey1_Bold);
                mSubTitleTextView.setTextAppearance(R.style.TextStyle4_Grey4_Regular);
                ViewHelper.alterMargins(getRootView(), spacing, spacing, topMargin, 0);
                break;
            }
            case Style.FEED_DARK:
            {
                mTitleTextView.setTextAppearance(R.style.TextStyle3_White_Bold);
                mSubTitleTextView.setTextAppearance(R.style.TextStyle4_White_Alpha80_Regular);
                ViewHelper.alterMargins(getRootView(), spacing, spacing, topMargin, 0);
                break;
            }
            case Style.DETAIL_DARK:
            {
                mTitleTextView.setTextAppearance(R.style.TextStyle3_White_Bold);
                mSubTitleTextView.setTextAppearance(R.style.TextStyle4_White_Alpha80_Regular);
                imageSize = imageSizeMedium;
                ViewHelper.alterMargins(getRootView(), spacing, spacing, spacing, 0);
                break;
            }
            case Style.MEMBER_LIST:
            {
                mTitleTextView.setTextAppearance(R.style.TextStyle3_Black_Bold);
                mSubTitleTextView.setTextAppearance(R.style.TextStyle5_Grey5_Medium_AllCaps);
                imageSize = imageSizeLarge;
                topMargin = ViewHelper.getDimen(R.dimen.pixel_10dp);
                // Member list is the only style that passes a nonzero fourth margin argument,
                // reusing topMargin for it.
                ViewHelper.alterMargins(getRootView(), spacing, spacing, topMargin, topMargin);
                break;
            }
            case Style.DETAIL_LIGHT_NO_MARGINS:
            case Style.DETAIL_LIGHT:
            {
                mTitleTextView.setTextAppearance(R.style.TextStyle2_Grey1_Bold);
                mSubTitleTextView.setTextAppearance(R.style.TextStyle4_Grey4_Regular);
                imageSize = imageSizeMedium;
                // The two detail-light styles share text and avatar size and differ only in
                // margins: NO_MARGINS passes 0 for all four arguments.
                if (style == Style.DETAIL_LIGHT_NO_MARGINS)
                {
                    ViewHelper.alterMargins(getRootView(), 0, 0, 0, 0);
                }
                else
                {
                    ViewHelper.alterMargins(getRootView(), spacing, spacing, spacing, 0);
                }
                break;
            }
        }

        // Each avatar is resized and bordered only when the model has it. Border colour is
        // white_alpha60 for the styles isDarkStyle returns true for, and grey_5 otherwise.
        if (model.hasImage())
        {
            ViewHelper.alterViewDimensions(mImageView, imageSize, imageSize);
            mImageView.setBorderOverlay(true);
            mImageView.setBorderColor(ViewHelper.getColor(isDarkStyle() ? R.color.white_alpha60 : R.color.grey_5));
        }

        if (model.hasSecondImage())
        {
            ViewHelper.alterViewDimensions(mSecondImageView, imageSize, imageSize);
            mSecondImageView.setBorderOverlay(true);
            mSecondImageView.setBorderColor(ViewHelper.getColor(isDarkStyle() ? R.color.white_alpha60 : R.color.grey_5));
        }

        if (model.hasThirdImage())
        {
            ViewHelper.alterViewDimensions(mThirdImageView, imageSize, imageSize);
            mThirdImageView.setBorderOverlay(true);
            mThirdImageView.setBorderColor(ViewHelper.getColor(isDarkStyle() ? R.color.white_alpha60 : R.color.grey_5));
        }
    }

    @Override
    protected void onPopulateView()
    {
        // All five views follow the model's has-checks on every populate. Text and images are set
        // only for parts that exist, so a view toggled off keeps whatever content it last had.
        ViewHelper.toggleViews(model.hasTitleText(), mTitleTextView);
        ViewHelper.toggleViews(model.hasSubTitleText(), mSubTitleTextView);
        ViewHelper.toggleViews(model.hasImage(), mImageView);
        ViewHelper.toggleViews(model.hasSecondImage(), mSecondImageView);
        ViewHelper.toggleViews(model.hasThirdImage(), mThirdImageView);

        if (model.hasTitleText())
        {
            mTitleTextView.setText(model.getTitleText());
        }
        if (model.hasSubTitleText())
        {
            mSubTitleTextView.setText(model.getSubTitleText());
        }
        if (model.hasImage())
        {
            // Each loaded avatar gets a URL sized for the current style, low elevation, and a
            // border width from the follow check.
            mImageView.load(buildImageUrl(model.getImageUrl()));
            ViewHelper.setElevation(mImageView, ViewHelper.LOW_ELEVATION);
            updateBorderWidth(mImageView);
        }
        if (model.hasSecondImage())
        {
            mSecondImageView.load(buildImageUrl(model.getSecondImageUrl()));
            ViewHelper.setElevation(mSecondImageView, ViewHelper.LOW_ELEVATION);
            updateBorderWidth(mSecondImageView);
        }
        if (model.hasThirdImage())
        {
            mThirdImageView.load(buildImageUrl(model.getThirdImage()));
            ViewHelper.setElevation(mThirdImageView, ViewHelper.LOW_ELEVATION);
            updateBorderWidth(mThirdImageView);
        }
    }

    /**
     * Maps the style to the same edge length onRenderLayout uses and asks ImgUtil for a path of
     * that size. Example: MEMBER_LIST picks imageSizeLarge, so width and height are both the 64dp
     * dimension in pixels with 3 as the last argument. FEED_DARK has no case and keeps
     * imageSizeSmall.
     */
    private String buildImageUrl(String imageUri)
    {
        int imageSize = imageSizeSmall;
        switch (style)
        {
            case Style.DETAIL_LIGHT:
            case Style.DETAIL_LIGHT_NO_MARGINS:
            case Style.DETAIL_DARK:
            {
                imageSize = imageSizeMedium;
                break;
            }
            case Style.MEMBER_LIST:
            {
                imageSize = imageSizeLarge;
                break;
            }
        }
        return ImgUtil.generateImagePath(imageUri, imageSize, imageSize, 3);
    }

    private boolean isDarkStyle()
    {
        // FEED_DARK, DETAIL_DARK and MEMBER_LIST select the white_alpha60 border; FEED_LIGHT and
        // both detail-light styles get grey_5.
        return style == Style.FEED_DARK || style == Style.DETAIL_DARK || style == Style.MEMBER_LIST;
    }

    private void updateBorderWidth(AsyncCircularImageView imageView)
    {
        // User.current() is asked on every populate, so a change in follow state shows up the next
        // time the view is populated.
        imageView.setBorderWidth(User.current().hasFollowedMember(model.getMemberObject()) ? borderWidth : 0);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_attribution_title;
    }
}
