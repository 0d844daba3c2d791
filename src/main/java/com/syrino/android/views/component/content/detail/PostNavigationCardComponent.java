/*
 * Renders a navigation card for a post in one of four styles. The styles cross locked or unlocked
 * with narrow or wide. Callers can get a style from determineStyleForCourse, which checks the
 * course's lock state, and pass it to setStyle. onRenderLayout turns that style into padding,
 * image tint, text colours and the trailing icon. onPopulateView fills the texts and the image
 * from the model and hides the parts the model lacks. The style field is also read by
 * shouldInvokeOnClick, so a locked card both looks dimmed and ignores clicks, while onShowSpinner
 * swaps the trailing icon for a spinner during loading.
 */
package com.syrino.android.views.component.content.detail;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.content.detail.PostNavigationCardModel;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PostNavigationCardComponent extends BaseComponent<PostNavigationCardComponent, PostNavigationCardModel>
{
    /**
     * Each field is assigned by PostNavigationCardComponent_ViewBinding from the inflated layout.
     * The ids come from three different R classes, so the layout must define all of them.
     */
    @BindView(R.id.action_title)                             CustomTextView         mActionTitle;
    @BindView(com.facebook.R.id.image)                       AsyncRoundedImageView  mImageView;
    @BindView(com.syrino.techaviv.R.id.context_title)    CustomTextView         mContextTitle;
    @BindView(R.id.post_title)                               CustomTextView         mPostTitle;
    @BindView(com.syrino.techaviv.R.id.spinner)          SpinnerView            mSpinner;
    @BindView(R.id.right_icon_imageview)                     ImageView              mRightIcon;

    /**
     * SOURCE retention means these ints only guide annotation checks on style parameters and
     * fields. Unlocked styles are 0 and 1, locked styles are 2 and 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int LOCKED_NARROW = 2;
        int LOCKED_WIDE = 3;
        int UNLOCKED_NARROW = 0;
        int UNLOCKED_WIDE = 1;
    }

    /**
     * The model is kept here as well as being passed to super, so that onPopulateView can read it
     * with its concrete type.
     */
    private PostNavigationCardModel model;
    private @Style int style;

    /**
     * The lock check picks locked or unlocked, and the wide flag picks the width. For example, a
     * locked course with wide true gives LOCKED_WIDE (3), and an unlocked one with wide false
     * gives UNLOCKED_NARROW (0).
     */
    public static @Style int determineStyleForCourse(long conversationId, long userId, boolean wide)
    {
        if (CourseHelper.isLocked(conversationId, userId))
        {
            return wide ? Style.LOCKED_WIDE : Style.LOCKED_NARROW;
        }
        return wide ? Style.UNLOCKED_WIDE : Style.UNLOCKED_NARROW;
    }

    /**
     * Narrow-only variant of #determineStyleForCourse(long, long, boolean)
     * @param conversationId The conversation ID of the course
     * @param userId The user ID of the module
     * @return <code>LOCKED_NARROW</code> if the course is locked for the current member, <code>UNLOCKED_NARROW</code> otherwise
     */
    public static @Style int determineStyleForCourse(long conversationId, long userId)
    {
        if (CourseHelper.isLocked(conversationId, userId))
        {
            return Style.LOCKED_NARROW;
        }
        return Style.UNLOCKED_NARROW;
    }

    // -- View Lifecycle --- ------------------------------------------------------------------------------------------

    public PostNavigationCardComponent(PostNavigationCardModel model)
    {
        super(model);
        this.model = model;
        // Until setStyle is called, the card renders as unlocked and narrow and accepts clicks.
        this.style = Style.UNLOCKED_NARROW;
    }

    /**
     * Only stores the value, returning this for chaining. The look changes the next time
     * onRenderLayout runs, while clicks read the new value at once.
     */
    public PostNavigationCardComponent setStyle(@Style int newStyle)
    {
        this.style = newStyle;
        return this;
    }

    // -- Clicks --- --------------------------------------------------------------------------------------------------

    @Override
    protected boolean shouldInvokeOnClick()
    {
        // Only the two locked styles block clicks. Any other int, including one outside the four
        // constants, lets clicks through.
        return this.style != Style.LOCKED_NARROW && this.style != Style.LOCKED_WIDE;
    }

    // -- Core --- ----------------------------------------------------------------------------------------------------

    @Override
    protected void onRenderLayout()
    {
        // A value outside the four constants matches no case. It leaves padding, tint and icon as
        // they were, and only the white paint below still runs.
        switch (this.style)
        {
            case Style.UNLOCKED_NARROW:
            case Style.UNLOCKED_WIDE:
            {
                // Wide styles take the 10dp dimension off the 30dp one on each side, so a wide
                // card gets about 20dp of horizontal padding against 30dp for a narrow one. The
                // current top and bottom padding are kept.
                int horizontalPadding = ViewHelper.getDimen(R.dimen.pixel_30dp);
                if (this.style == Style.UNLOCKED_WIDE)
                {
                    horizontalPadding -= ViewHelper.getDimen(R.dimen.pixel_10dp);
                }
                View rootView = getRootView();
                rootView.setPadding(horizontalPadding, rootView.getPaddingTop(),
                        horizontalPadding, rootView.getPaddingBottom());

                // Clears any saturation filter and reduced alpha left by an earlier locked render,
                // so switching a card from locked to unlocked restores the full-colour image.
                ColorPainter.clearColorFilters(mImageView);
                mImageView.setAlpha(1f);
                mPostTitle.setTextColor(ViewHelper.getColor(R.color.white));
                mContextTitle.setTextColor(ViewHelper.getColor(R.color.grey_4));
                mRightIcon.setImageDrawable(ViewHelper.getDrawable(R.drawable.chevron_forward_16));
                break;
            }
            case Style.LOCKED_NARROW:
            case Style.LOCKED_WIDE:
            {
                int horizontalPadding = ViewHelper.getDimen(R.dimen.pixel_30dp);
                if (this.style == Style.LOCKED_WIDE)
                {
                    horizontalPadding -= ViewHelper.getDimen(R.dimen.pixel_10dp);
                }
                View rootView = getRootView();
                rootView.setPadding(horizontalPadding, rootView.getPaddingTop(),
                        horizontalPadding, rootView.getPaddingBottom());

                // Locked cards show the image in greyscale (saturation 0) at 40% opacity, give the
                // post title a dimmer grey, and replace the chevron with a lock.
                ColorPainter.setSaturation(mImageView, 0f);
                mImageView.setAlpha(0.4f);
                mPostTitle.setTextColor(ViewHelper.getColor(R.color.grey_3));
                mContextTitle.setTextColor(ViewHelper.getColor(R.color.grey_4));
                mRightIcon.setImageDrawable(ViewHelper.getDrawable(R.drawable.lock_fill_24));
                break;
            }
        }
        // Runs after either branch, so whichever icon was just set is tinted white.
        ColorPainter.paint(mRightIcon, R.color.white);
    }

    @Override
    protected void onPopulateView()
    {
        // Each optional part is shown only when the model has it, and its value is set only then,
        // so an absent value is never written to a view.
        ViewHelper.toggleViews(model.hasActionTitle(), mActionTitle);
        if (model.hasActionTitle()) mActionTitle.setTextAsHtml(model.getActionTitle());

        ViewHelper.toggleViews(model.hasContextTitle(), mContextTitle);
        if (model.hasContextTitle()) mContextTitle.setText(model.getContextTitle());

        ViewHelper.toggleViews(model.hasPostTitle(), mPostTitle);
        if (model.hasPostTitle()) mPostTitle.setText(model.getPostTitle());

        ViewHelper.toggleViews(model.hasImageUrl(), mImageView);
        if (model.hasImageUrl())
        {
            // The image is requested at the 360dp by 120dp dimensions of the card image.
            mImageView.load(ImgUtil.generateImagePath(model.getImageUrl(),
                                                      ViewHelper.getDimen(R.dimen.pixel_360dp),
                                                      ViewHelper.getDimen(R.dimen.pixel_120dp),
                                                      3));
        }
    }

    @Override
    protected void onShowSpinner(Boolean showSpinner)
    {
        // While loading, the spinner takes the right icon's place; when loading ends, the icon
        // comes back and the spinner hides.
        super.onShowSpinner(showSpinner);

        ViewHelper.toggleViews(showSpinner, mSpinner);
        ViewHelper.toggleViews(!showSpinner, mRightIcon);
    }

    // -- Resources --- -----------------------------------------------------------------------------------------------

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_post_navigation_card;
    }

    @Override
    protected void onInitializeLayout(View v)
    {
    }
}
