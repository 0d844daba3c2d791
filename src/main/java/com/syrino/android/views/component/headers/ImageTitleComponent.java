/*
 * Shows a header made of an image with an optional play icon, an avatar, a badge, a context line
 * and a title, all filled from an ImageTitleModel. onInitializeLayout wires taps on the bound
 * views to four private handlers. Each handler passes the component to its MNConsumer only when
 * that consumer is set and the model reports enabled. onPopulateView copies the model's data into
 * the views and shows or hides the optional ones, while onRenderLayout picks the title's text
 * appearance from the current style. The @BindView fields are assigned by
 * ImageTitleComponent_ViewBinding, so they stay null until that binding runs.
 */
package com.syrino.android.views.component.headers;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.syrino.android.models.component.headers.ImageTitleModel;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.techaviv.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageTitleComponent extends BaseComponent<ImageTitleComponent, ImageTitleModel>
{
    /**
     * Int constants kept only in source, for use with setStyle; in onRenderLayout, 0 and 1 share
     * the grey title appearance and 2 and 3 share the white one.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int LIGHT_COMMUNITY = 0;
        int LIGHT_SPACE     = 1;
        int DARK_COMMUNITY  = 2;
        int DARK_SPACE      = 3;
    }


    //region Fields
    @BindView(R.id.image)         AsyncImageView            mImageView;
    @BindView(R.id.play_button)   ImageView                 mPlayButtonView;
    @BindView(R.id.avatar)        AsyncCircularImageView    mAvatarView;
    @BindView(R.id.badge_layout)  BadgeView                 mBadgeView;
    @BindView(R.id.context)       CustomTextView            mContextView;
    @BindView(R.id.title)         CustomTextView            mTitleView;
    /**
     * The same instance passed to super; the click handlers read isEnabled from it and
     * onPopulateView reads the content.
     */
    private final ImageTitleModel model;
    /**
     * Each listener stays null until its setter is called, and while it is null the matching tap
     * does nothing.
     */
    private MNConsumer<ImageTitleComponent> imageClickListener;
    private MNConsumer<ImageTitleComponent> titleClickListener;
    private MNConsumer<ImageTitleComponent> avatarClickListener;
    private MNConsumer<ImageTitleComponent> tagClickListener;

    /**
     * Defaults to LIGHT_COMMUNITY, so the title gets the grey appearance unless setStyle is
     * called.
     */
    private int style = Style.LIGHT_COMMUNITY;
    //endregion


    //region Constructor
    // -------------------------------------------
    //  Constructor
    // -------------------------------------------

    public ImageTitleComponent(ImageTitleModel model)
    {
        super(model);

        this.model = model;
    }

    //endregion


    //region Listeners
    // -------------------------------------------
    //  Listeners
    // -------------------------------------------

    public ImageTitleComponent setStyle(int style)
    {
        // Stores the style and calls renderLayout at once, returning this so the call can be
        // chained with the listener setters.
        this.style = style;
        renderLayout();
        return this;
    }

    public ImageTitleComponent setImageClickListener(MNConsumer<ImageTitleComponent> listener)
    {
        this.imageClickListener = listener;
        return this;
    }

    public ImageTitleComponent setTitleClickListener(MNConsumer<ImageTitleComponent> listener)
    {
        this.titleClickListener = listener;
        return this;
    }

    public ImageTitleComponent setAvatarClickListener(MNConsumer<ImageTitleComponent> listener)
    {
        this.avatarClickListener = listener;
        return this;
    }

    public ImageTitleComponent setTagClickListener(MNConsumer<ImageTitleComponent> listener)
    {
        this.tagClickListener = listener;
        return this;
    }

    //endregion


    //region Private Layout Methods
    // -------------------------------------------
    //  Private Layout Methods
    // -------------------------------------------

    @Override
    protected void onInitializeLayout(View root)
    {
        // The root's click listener is detached so only the child views wired below react to taps;
        // title and context share one handler, and the badge goes to the tag listener through
        // handleRootClick.
        detachRootViewClickListener();
        ViewHelper.setOnClickToViews(this::onImageClick, mImageView);
        ViewHelper.setOnClickToViews(this::onTitleClick, mTitleView, mContextView);
        ViewHelper.setOnClickToViews(this::onAvatarClick, mAvatarView);
        ViewHelper.setOnClickToViews(this::handleRootClick, mBadgeView);
    }

    private void onImageClick(View view)
    {
        // A disabled model swallows the tap even when a listener is set.
        if (imageClickListener != null && model.isEnabled()) imageClickListener.accept(this);
    }

    private void onTitleClick(View view)
    {
        if (titleClickListener != null && model.isEnabled()) titleClickListener.accept(this);
    }

    private void onAvatarClick(View view)
    {
        if (avatarClickListener != null && model.isEnabled()) avatarClickListener.accept(this);
    }

    private void handleRootClick(View view)
    {
        // Wired to the badge view in onInitializeLayout; reports to the tag listener under the
        // same null and enabled checks as the other handlers.
        if (tagClickListener != null && model.isEnabled()) tagClickListener.accept(this);
    }

    @Override
    protected void onRenderLayout()
    {
        // A style value outside 0 to 3 matches no case and leaves the title's current appearance
        // unchanged.
        switch (style)
        {
            case Style.LIGHT_COMMUNITY:
            case Style.LIGHT_SPACE:
                mTitleView.setTextAppearance(R.style.TextStyle2_Grey1_Bold);
                break;
            case Style.DARK_COMMUNITY:
            case Style.DARK_SPACE:
                mTitleView.setTextAppearance(R.style.TextStyle2_White_Bold);
                break;
        }
    }

    @Override
    protected void onPopulateView()
    {
        // Image, avatar and title are written only when present, so a model without them leaves
        // what the view showed before; play icon, badge and context are shown or hidden on every
        // populate.
        if (model.hasImageUrl())
            mImageView.load(model.getImageUrl());
        ViewHelper.toggleViews(model.hasPlayIcon(), mPlayButtonView);
        if (model.hasAvatarUrl())
            mAvatarView.load(model.getAvatarUrl());
        ViewHelper.toggleViews(model.hasBadge(), mBadgeView);
        // The badge model is set only when the badge view was just made visible; it is skipped
        // when the view is hidden.
        if (model.hasBadge())
            mBadgeView.setBadgeModel(model.getBadge());
        ViewHelper.toggleViews(model.hasContext(), mContextView);
        if (model.hasContext())
            mContextView.setText(model.getContext());
        if (model.hasTitle())
            mTitleView.setText(model.getTitle());
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_image_title;
    }
    //endregion
}
