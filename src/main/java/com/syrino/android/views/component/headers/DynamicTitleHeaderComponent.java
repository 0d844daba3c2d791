/*
 * Works through three overridden hooks: onInitializeLayout looks up the child views and wires
 * their clicks, onRenderLayout applies the corner style to the root view, and onPopulateView
 * copies the model into the views and applies the background style. The style fields and click
 * listeners are set through chained setters, each returning this. Every click handler first checks
 * the model's enabled flag, so a disabled model leaves all taps without effect.
 */
package com.syrino.android.views.component.headers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.component.headers.DynamicTitleHeaderModel;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.utils.ViewHelper;

/**
 * Large header of a space or community: a header image (with a play icon when it has a video),
 * the avatar, context line, title and privacy badge on a coloured bar, and left and right icon
 * buttons. It scrolls with the body of a DynamicComponentFragment.
 */
public class DynamicTitleHeaderComponent extends BaseComponent<DynamicTitleHeaderComponent, DynamicTitleHeaderModel>
{
    /**
     * Only the value 1 is acted on for either style; any other value takes the default branch.
     */
    private int cornerStyle     = 0;
    private int backgroundStyle = 0;

    private AsyncImageView         mHeaderImageView;
    private ImageView              mPlayIconView;
    private AsyncCircularImageView mAvatarView;
    private TextView               mContextView;
    private TextView               mTitleView;
    private BadgeView              mBadgeView;
    private View                   mBarLayout;
    private ImageView              mLeftButtonView;
    private ImageView              mRightButtonView;

    /**
     * Both listeners stay null until set. A null listener means taps on its views are ignored.
     * Each receives this component.
     */
    private MNConsumer<DynamicTitleHeaderComponent> imageClickListener;
    private MNConsumer<DynamicTitleHeaderComponent> rightButtonClickListener;

    public DynamicTitleHeaderComponent(DynamicTitleHeaderModel model)
    {
        super(model);
    }

    public DynamicTitleHeaderComponent setImageClickListener(MNConsumer<DynamicTitleHeaderComponent> listener)
    {
        this.imageClickListener = listener;
        return this;
    }

    public DynamicTitleHeaderComponent setRightButtonOnClickListener(MNConsumer<DynamicTitleHeaderComponent> listener)
    {
        this.rightButtonClickListener = listener;
        return this;
    }

    /**
     * Corner style 1 rounds the header's top corners.
     */
    public DynamicTitleHeaderComponent setCornerStyle(int cornerStyle)
    {
        this.cornerStyle = cornerStyle;
        return this;
    }

    /**
     * Style 0 paints the title bar in the model's bar colour with white text; style 1 keeps the
     * bar white with dark text, for headers above white content.
     */
    public DynamicTitleHeaderComponent setBackgroundStyle(int backgroundStyle)
    {
        this.backgroundStyle = backgroundStyle;
        return this;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_dynamic_title_header;
    }

    @Override
    protected void onInitializeLayout(View rootView)
    {
        detachRootViewClickListener();

        mHeaderImageView = rootView.findViewById(R.id.header_image);
        mPlayIconView = rootView.findViewById(R.id.play_button);
        mAvatarView = rootView.findViewById(R.id.avatar_image);
        mContextView = rootView.findViewById(R.id.context_textview);
        mTitleView = rootView.findViewById(R.id.title_textview);
        mBadgeView = rootView.findViewById(R.id.badge_view);
        mBarLayout = rootView.findViewById(R.id.bar_layout);
        mLeftButtonView = rootView.findViewById(R.id.left_button);
        mRightButtonView = rootView.findViewById(R.id.right_button);

        // The header image and the play icon share one handler, so a tap on either reaches
        // imageClickListener.
        ViewHelper.setOnClickToViews(v -> onImageClicked(), mHeaderImageView, mPlayIconView);
        ViewHelper.setOnClickToViews(v -> onLeftButtonClicked(), mLeftButtonView);
        ViewHelper.setOnClickToViews(v -> onRightButtonClicked(), mRightButtonView);
    }

    @Override
    protected void onRenderLayout()
    {
        if (cornerStyle == 1)
        {
            // This drawable replaces the root view's background, and the else branch clears it.
            // Setting the style back to 0 and rendering again therefore removes the rounded
            // corners.
            getRootView().setBackground(ViewHelper.getDrawable(R.drawable.rounded_top_rectangle_10dp_fill));
        }
        else
        {
            getRootView().setBackground(null);
        }
    }

    @Override
    protected void onPopulateView()
    {
        DynamicTitleHeaderModel model = getModel();

        // The image is loaded only when the model has a URL, the same check that toggles the view.
        ViewHelper.toggleViews(model.hasImageUrl(), mHeaderImageView);
        if (model.hasImageUrl())
        {
            mHeaderImageView.load(model.getImageUrl());
        }
        ViewHelper.toggleViews(model.hasPlayIcon(), mPlayIconView);

        ViewHelper.toggleViews(model.hasAvatarUrl(), mAvatarView);
        if (model.hasAvatarUrl())
        {
            mAvatarView.load(model.getAvatarUrl());
        }

        ViewHelper.toggleViews(model.hasContext(), mContextView);
        // The text is set even when hasContext is false, so the view never keeps the text of an
        // earlier model.
        mContextView.setText(model.getContext());
        mTitleView.setText(model.getTitle());

        ViewHelper.toggleViews(model.hasBadge(), mBadgeView);
        if (model.hasBadge())
        {
            mBadgeView.setBadgeModel(model.getBadge());
        }

        // With style 1 the bar is white, the title grey_1 and the context line grey_4, whatever
        // bar colour the model has.
        if (backgroundStyle == 1)
        {
            mBarLayout.setBackgroundColor(ViewHelper.getColor(R.color.white));
            mTitleView.setTextColor(ViewHelper.getColor(R.color.grey_1));
            mContextView.setTextColor(ViewHelper.getColor(R.color.grey_4));
        }
        else
        {
            // Without a bar colour the bar keeps the background it already had, while the text
            // still turns white.
            if (model.hasBarColor())
            {
                mBarLayout.setBackgroundColor(model.getBarColor());
            }
            mTitleView.setTextColor(ViewHelper.getColor(R.color.white));
            mContextView.setTextColor(ViewHelper.getColor(R.color.white_alpha80));
        }

        // Each side button gets its icon resource only when the model has one.
        ViewHelper.toggleViews(model.hasLeftIcon(), mLeftButtonView);
        if (model.hasLeftIcon())
        {
            mLeftButtonView.setImageResource(model.getLeftIconResId());
        }

        ViewHelper.toggleViews(model.hasRightIcon(), mRightButtonView);
        if (model.hasRightIcon())
        {
            mRightButtonView.setImageResource(model.getRightIconResId());
        }
    }

    private void onImageClicked()
    {
        // The listener is called only while the model is enabled.
        if (imageClickListener != null && getModel().isEnabled())
        {
            imageClickListener.accept(this);
        }
    }

    /**
     * Screens reachable from the drawer open the drawer; every other screen goes back.
     */
    private void onLeftButtonClicked()
    {
        if (!getModel().isEnabled())
        {
            return;
        }

        // The model's fragment class decides which action applies.
        if (FragmentNavigator.isDrawerAccess(getModel().getFragmentClass()))
        {
            MBApplication.getMainActivity().openDrawer(true);
        }
        else
        {
            FragmentNavigator.handleBackPressed();
        }
    }

    private void onRightButtonClicked()
    {
        if (rightButtonClickListener != null && getModel().isEnabled())
        {
            rightButtonClickListener.accept(this);
        }
    }
}
