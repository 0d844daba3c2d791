/*
 * Renders a preview card for a post. The card has a cover image, a title, content, an optional
 * title icon, up to three attribution avatars and a progress bar, shown in one of four styles:
 * locked, unlocked, in progress or complete. determineStyleForCourse maps a course's lock and
 * progress state to a style, which callers pass to setStyle. onRenderLayout resets colours and
 * image filters, then applies the style: it dims and desaturates for locked, or restores full
 * colour and sets up the progress bar for the others. onPopulateView fills content from the model.
 * The style field is also read by onPopulateView, shouldInvokeOnClick and onShowSpinner.
 */
package com.syrino.android.views.component.content.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.content.detail.PostPreviewCardModel;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import timber.log.Timber;

public class PostPreviewCardComponent extends BaseComponent<PostPreviewCardComponent, PostPreviewCardModel> {
    /**
     * The fields are assigned by PostPreviewCardComponent_ViewBinding. mAttributionLayout is bound
     * but is not read by this class's methods.
     */
    @BindView(R.id.lock_icon)                          ImageView              mLockIcon;
    @BindView(com.syrino.techaviv.R.id.spinner)    SpinnerView            mSpinner;

    @BindView(com.facebook.R.id.image)                 AsyncRoundedImageView  mImageView;
    @BindView(R.id.play_button)                        ImageView              mPlayButton;
    @BindView(R.id.progress_bar)                       ProgressBar            mProgressBar;

    @BindView(R.id.title_icon)                         ImageView              mTitleIcon;
    @BindView(R.id.title_text)                         CustomTextView         mTitleText;
    @BindView(R.id.content_text)                       CustomTextView         mContentText;

    @BindView(R.id.attribution_layout)                 LinearLayout           mAttributionLayout;
    @BindView(R.id.attribution_imageview_1)            AsyncCircularImageView mAttributionImage1;
    @BindView(R.id.attribution_imageview_2)            AsyncCircularImageView mAttributionImage2;
    @BindView(R.id.attribution_imageview_3)            AsyncCircularImageView mAttributionImage3;
    @BindView(R.id.attribution_text)                   CustomTextView         mAttributionText;

    /**
     * SOURCE-retained int constants. The numbering differs from the navigation card's Style: here
     * LOCKED is 0 and COMPLETE is 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {
        int COMPLETE = 3;
        int IN_PROGRESS = 2;
        int LOCKED = 0;
        int UNLOCKED = 1;
    }

    private PostPreviewCardModel model;
    private @Style int style;

    /**
     * Encapsulates the logic to determine the <code>PostPreviewCardComponent.Style</code> to display
     * for a <code>Course</code> given the conversationId and userId of a specific <code>Module</code> within that <code>Course</code>
     * @param conversationId The conversationId of the Course
     * @param userId The userId of a Module
     * @return <code>LOCKED</code> if the course is locked for the current member, <code>IN_PROGRESS</code> if the module has progress above zero,
     * <code>COMPLETE</code> if the user has completed the module, <code>UNLOCKED</code> otherwise
     */
    public static @Style int determineStyleForCourse(long conversationId, long userId)
    {
        // Order matters: locked wins first. Then progress short of completion decides between
        // IN_PROGRESS and UNLOCKED, and a completed module gives COMPLETE. For example, progress 0
        // gives UNLOCKED.
        if (CourseHelper.isLocked(conversationId, userId))
        {
            return Style.LOCKED;
        }

        if (CourseHelper.hasProgress(conversationId, userId) && !CourseHelper.isCompleted(conversationId, userId))
        {
            return CourseHelper.getProgress(conversationId, userId) > 0 ?
                    Style.IN_PROGRESS : Style.UNLOCKED;
        }

        // Reached when there is no progress or the module is completed. A completed module gives
        // COMPLETE whether or not progress exists.
        if (CourseHelper.isCompleted(conversationId, userId))
        {
            return Style.COMPLETE;
        }

        // Reached only when there is no progress record and the module is not completed. It logs
        // at debug level and falls back to UNLOCKED.
        Timber.d("Could not determine style due to ambiguous course progress");
        return Style.UNLOCKED;
    }

    // -- View Lifecycle --- ------------------------------------------------------------------------------------------

    public PostPreviewCardComponent(PostPreviewCardModel model)
    {
        super(model);
        this.model = model;
        // Until setStyle is called, the card renders as unlocked and accepts clicks.
        this.style = Style.UNLOCKED;
    }

    public PostPreviewCardComponent setStyle(@Style int newStyle)
    {
        this.style = newStyle;
        return this;
    }

    // -- Clicks --- --------------------------------------------------------------------------------------------------

    @Override
    protected boolean shouldInvokeOnClick()
    {
        // Only LOCKED blocks clicks; every other value, including one outside the constants,
        // allows them.
        return this.style != Style.LOCKED;
    }

    // -- Core --- ----------------------------------------------------------------------------------------------------

    @Override
    protected void onRenderLayout()
    {
        // Text colours are set to their base values before the switch, so every style starts from
        // the same state and only the locked branch overrides them.
        mTitleText.setTextColor(ViewHelper.getColor(R.color.grey_1));
        mContentText.setTextColor(ViewHelper.getColor(R.color.grey_4));
        mAttributionText.setTextColor(ViewHelper.getColor(R.color.grey_1));

        // Reset image states
        mImageView.setAlpha(1f);
        mImageView.setColorFilter(null);
        mTitleIcon.setColorFilter(null);
        mAttributionImage1.setColorFilter(null);
        mAttributionImage2.setColorFilter(null);
        mAttributionImage3.setColorFilter(null);

        switch (this.style)
        {
            case Style.UNLOCKED:
            {
                // Unlocked hides both the lock icon and the progress bar, and restores full-colour
                // images.
                ViewHelper.removeViews(mLockIcon, mProgressBar);
                registerHandlers();
            }
            break;
            case Style.LOCKED:
            {
                // Locked shows a white lock and removes the progress bar. It greys all three texts
                // and sets the five images to 60% alpha with zero saturation.
                ViewHelper.showViews(mLockIcon);
                ViewHelper.removeViews(mProgressBar);

                ColorPainter.paint(mLockIcon, R.color.white);

                mTitleText.setTextColor(ViewHelper.getColor(R.color.grey_5));
                mContentText.setTextColor(ViewHelper.getColor(R.color.grey_5));
                mAttributionText.setTextColor(ViewHelper.getColor(R.color.grey_5));

                AnimationHelper.setAlpha(0.6f, mImageView, mTitleIcon,
                        mAttributionImage1, mAttributionImage2, mAttributionImage3);
                ColorPainter.setSaturations(0f, mImageView, mTitleIcon,
                        mAttributionImage1, mAttributionImage2, mAttributionImage3);
            }
            break;
            case Style.IN_PROGRESS:
            {
                ViewHelper.removeViews(mLockIcon);
                registerHandlers();
                // The progress bar appears only when the model has progress. A value of exactly
                // 100 gets the complete drawable, and any other value gets the regular one.
                if (model.hasProgress())
                {
                    ViewHelper.showViews(mProgressBar);
                    if (model.getProgress() == 100)
                    {
                        mProgressBar.setProgressDrawable(ViewHelper.getDrawable(R.drawable.rounded_left_vertical_progress_bar_6dp_complete));
                    }
                    else
                    {
                        mProgressBar.setProgressDrawable(ViewHelper.getDrawable(R.drawable.rounded_left_vertical_progress_bar_6dp));
                    }
                }
                else
                {
                    ViewHelper.removeViews(mProgressBar);
                }
            }
            break;
            case Style.COMPLETE:
            {
                // Complete always shows a full bar at 100 with the complete drawable, whatever
                // progress the model reports.
                ViewHelper.showViews(mProgressBar);
                ViewHelper.removeViews(mLockIcon);
                registerHandlers();
                mProgressBar.setProgressDrawable(ViewHelper.getDrawable(R.drawable.rounded_left_vertical_progress_bar_6dp_complete));
                mProgressBar.setProgress(100);
            }
            break;
        }
    }

    @Override
    protected void onPopulateView()
    {
        // The play button's visibility is only updated inside this branch, when the model has an
        // image.
        if (model.hasImageUrl())
        {
            mImageView.load(ImgUtil.generateImagePath(model.getImageUrl(),
                                                      ViewHelper.getDimen(R.dimen.pixel_360dp),
                                                      ViewHelper.getDimen(R.dimen.pixel_120dp),
                                                      3));
            ViewHelper.toggleViews(model.hasPlayButton(), mPlayButton);
        }

        // Skipped for COMPLETE, because onRenderLayout already set that bar to 100. Values from 95
        // to 99 are held at 95, so 97 shows 95, while 100 shows 100 and 40 shows 40.
        if (model.hasProgress() && style != Style.COMPLETE)
        {
            int currentProgress = model.getProgress();
            if (currentProgress >= 95 && currentProgress < 100)
            {
                mProgressBar.setProgress(95);
            }
            else
            {
                mProgressBar.setProgress(model.getProgress());
            }
        }

        // The title is set as HTML with no presence check, unlike the other text parts.
        mTitleText.setTextAsHtml((model.getPostTitle()));

        ViewHelper.removeViews(mContentText);
        ViewHelper.toggleViews(model.hasPostContent(), mContentText);
        if (model.hasPostContent()) mContentText.setText(model.getPostContent());

        ViewHelper.toggleViews(model.hasTitleIcon(), mTitleIcon);
        if (model.hasTitleIcon()) mTitleIcon.setImageDrawable(ViewHelper.getDrawable(model.getTitleIconResId()));

        if (model.hasAttributionAvatarUrls())
        {
            List<String> imagePaths = model.getAttributionAvatarUrls();
            // All three avatars are hidden first, and the cases then fall through on purpose. A
            // count of 3 shows avatars 3, 2 and 1; a count of 2 shows 2 and 1. A list of five URLs
            // still shows only the first three, and an empty list reaches default and leaves all
            // three hidden.
            ViewHelper.removeViews(mAttributionImage1, mAttributionImage2, mAttributionImage3);
            switch (Math.min(3, imagePaths.size()))
            {
                case 3:
                    ViewHelper.showViews(mAttributionImage3);
                    mAttributionImage3.load(getAttributionImagePath(imagePaths.get(2)));
                    ViewHelper.setElevation(mAttributionImage3, ViewHelper.LOW_ELEVATION);
                case 2:
                    ViewHelper.showViews(mAttributionImage2);
                    mAttributionImage2.load(getAttributionImagePath(imagePaths.get(1)));
                    ViewHelper.setElevation(mAttributionImage2, ViewHelper.LOW_ELEVATION);
                case 1:
                    ViewHelper.showViews(mAttributionImage1);
                    mAttributionImage1.load(getAttributionImagePath(imagePaths.get(0)));
                    ViewHelper.setElevation(mAttributionImage1, ViewHelper.LOW_ELEVATION);
                default:
                    break;
            }
        }

        // The attribution text is set on every populate, whatever the model holds.
        mAttributionText.setText(model.getAttributionText());
    }

    @Override
    protected void onShowSpinner(Boolean showSpinner)
    {
        super.onShowSpinner(showSpinner);

        ViewHelper.toggleViews(showSpinner, mSpinner);
        // While loading, the spinner replaces the lock icon. When loading ends, the lock returns
        // only if the style is LOCKED.
        ViewHelper.toggleViews(!showSpinner && style == Style.LOCKED, mLockIcon);
    }

    // -- Helpers --- -------------------------------------------------------------------------------------------------

    private void registerHandlers()
    {
        ColorPainter.clearColorFilters(mImageView, mTitleIcon,
                mAttributionImage1, mAttributionImage2, mAttributionImage3);
        AnimationHelper.setMaxAlpha(mImageView, mTitleIcon,
                mAttributionImage1, mAttributionImage2, mAttributionImage3);
    }

    /**
     * Avatar images are requested at the 20dp dimension in both width and height.
     */
    private String getAttributionImagePath(String path)
    {
        return ImgUtil.generateImagePath(path, ViewHelper.getDimen(R.dimen.pixel_20dp),
                ViewHelper.getDimen(R.dimen.pixel_20dp), 3);
    }

    // -- Resources --- -----------------------------------------------------------------------------------------------

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_post_preview_card;
    }

    @Override
    protected void onInitializeLayout(View v)
    {
    }
}
