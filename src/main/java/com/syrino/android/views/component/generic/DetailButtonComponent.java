/*
 * A row button showing content text with an optional title, info badge and left and right icons.
 * While loading, a spinner replaces the right icon. onRenderLayout tints the spinner and colours
 * the content text by style. onPopulateView hides each optional view the model lacks and fills the
 * rest. setStyle only stores the value, which applies at the next render.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.DetailButtonModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DetailButtonComponent
    extends BaseComponent<DetailButtonComponent, DetailButtonModel>
{
    /**
     * Values accepted by setStyle. Any other value leaves the content text colour as inflated,
     * since the switch in onRenderLayout has no default.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int COLOR_C25 = 0;
        int COLOR_COMMUNITY = 1;
    }

    @BindView(com.syrino.techaviv.R.id.title_textview) protected CustomTextView mTitleTextView;
    @BindView(R.id.left_icon_imageview) protected ImageView mLeftIconImageView;
    @BindView(R.id.content_textview) protected CustomTextView mContentTextView;
    @BindView(R.id.info_layout) protected FrameLayout mInfoLayout;
    @BindView(R.id.info_textview) protected CustomTextView mInfoTextView;
    @BindView(R.id.right_icon_imageview) protected ImageView mRightIconImageView;
    @BindView(R.id.progress_bar) ProgressBar mProgress;

    private DetailButtonModel detailButtonModel;

    @Style
    private int style;

    public DetailButtonComponent(DetailButtonModel model)
    {
        super(model);

        this.detailButtonModel = model;
        this.style = Style.COLOR_C25;
    }

    public DetailButtonComponent setStyle(@Style int style)
    {
        this.style = style;
        return this;
    }

    @Override
    protected void onInitializeLayout(View view)
    {

    }

    @Override
    protected void onRenderLayout()
    {
        GeneralViewPopulator.populateSpinner(this.mProgress, R.color.grey_1);

        switch (this.style)
        {
            case Style.COLOR_C25:
                this.mContentTextView.setTextColor(ViewHelper.getColor(R.color.color_25));
                break;
            case Style.COLOR_COMMUNITY:
                this.mContentTextView.setTextColor(Community.current().getSecondaryColor());
                break;
        }
    }

    @Override
    protected void onPopulateView()
    {
        // Visibility is set before filling, so a view the model no longer has is hidden even
        // though its earlier text or image stays assigned.
        ViewHelper.toggleViews(this.detailButtonModel.hasTitleText(), this.mTitleTextView);
        ViewHelper.toggleViews(this.detailButtonModel.hasInfoText(), this.mInfoLayout);
        ViewHelper.toggleViews(this.detailButtonModel.hasLeftIcon(), this.mLeftIconImageView);
        ViewHelper.toggleViews(this.detailButtonModel.hasRightIcon(), this.mRightIconImageView);

        if (this.detailButtonModel.hasTitleText())
            mTitleTextView.setText(this.detailButtonModel.getTitleText());

        // Content text is set whether or not the model has any, unlike the optional parts.
        mContentTextView.setText(this.detailButtonModel.getContentText());

        if (this.detailButtonModel.hasInfoText())
        {
            this.mInfoTextView.setText(this.detailButtonModel.getInfoText());
            // Colours are compared as ints, so only an exact transparent value takes this branch.
            // With no visible background the info text turns grey_5. Any other colour is painted
            // onto the layout's background and the text is white.
            if (this.detailButtonModel.getInfoTextBackgroundColor() == ViewHelper.getColor(R.color.transparent))
            {
                ColorPainter.paintColor(this.mInfoLayout.getBackground(), ViewHelper.getColor(R.color.transparent));
                this.mInfoTextView.setTextColor(ViewHelper.getColor(R.color.grey_5));
            }
            else
            {
                ColorPainter.paintColor(this.mInfoLayout.getBackground(), this.detailButtonModel.getInfoTextBackgroundColor());
                this.mInfoTextView.setTextColor(ViewHelper.getColor(R.color.white));
            }
        }

        if (this.detailButtonModel.hasLeftIcon())
        {
            this.mLeftIconImageView.setImageResource(this.detailButtonModel.getLeftIconResId());
        }

        if (this.detailButtonModel.hasRightIcon())
        {
            this.mRightIconImageView.setImageResource(this.detailButtonModel.getRightIconResId());
        }
    }

    @Override
    protected void onShowSpinner(Boolean showSpinner)
    {
        super.onShowSpinner(showSpinner);

        ViewHelper.toggleViews(showSpinner, this.mProgress);
        // Hiding the spinner here would show the right icon even when the model has none.
        // Repopulating afterwards restores visibility from the model.
        ViewHelper.toggleViews(!showSpinner, this.mRightIconImageView);

        if (!showSpinner)
        {
            onPopulateView();
        }
    }

    @Override
    protected int getLayoutResource() { return R.layout.component_detail_button; }
}
