/*
 * A bottom bar with a thin progress strip, a back button, either one action button (with retry and
 * loading states) or Facebook and LinkedIn buttons, and a next button with a loading spinner. init
 * inflates the layout, binds the views, then applies the XML attributes through the same public
 * show, enable and setter methods that callers use later. Clicks reach the @OnClick handlers,
 * which forward to whichever MNAction was set; back defaults to the main activity's back press.
 * The next label's text and colour are derived from the clickable state and the stored
 * nextButtonText, so every change to either goes through updateNextButtonText.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

public class BottomBarView extends LinearLayout
{
    /**
     * Read once and shared by all instances; it hides the next label under the spinner without
     * changing the stored text.
     */
    private static final int transparentColor = ViewHelper.getColor(R.color.transparent);
    /**
     * Holds the current binding. It is null while detached, and onAttachedToWindow uses that to
     * decide whether to bind again.
     */
    private Unbinder         unbinder;
    /**
     * The unadorned next label. updateNextButtonText wraps it in the arrow template only while the
     * next button is clickable.
     */
    private String           nextButtonText;

    @BindView(R.id.retry_progress_bar)    protected ProgressBar      mRetryProgressBar;
    @BindView(R.id.retry_image)           protected ImageView        mRetryImage;
    @BindView(R.id.retry_button)          protected FrameLayout      mRetryButton;
    @BindView(R.id.loading_spinner)       protected ProgressBar      mLoadingSpinner;
    /**
     * The clickable container for the action. mActionButton is only the text inside it, and the
     * two are shown and hidden separately.
     */
    @BindView(R.id.action_button_layout)  LinearLayout               mActionButtonLayout;
    @BindView(R.id.action_button)         protected CustomTextView   mActionButton;
    @BindView(R.id.progress_bar_container)protected FrameLayout      mProgressBarContainer;
    @BindView(R.id.progress_bar)          protected ProgressBar      mProgressBar;
    @BindView(R.id.social_networks_layout)protected LinearLayout     mSocialNetworksLayout;
    @BindView(R.id.fb_button)             protected ImageView        mFBButton;
    @BindView(R.id.linkedin_button)       protected ImageView        mLinkedInButton;
    /**
     * This id comes from com.syrino.techaviv.R, not the app R, and the binding class looks it
     * up the same way.
     */
    @BindView(com.syrino.techaviv.R.id.back_button) protected ImageView mBackButton;
    /**
     * The clickable area for next. Its clickable flag is the next button's enabled state, while
     * mNextButton only shows the text.
     */
    @BindView(R.id.next_layout)           protected FrameLayout      mNextLayout;
    @BindView(R.id.next_button)           protected CustomTextView   mNextButton;

    //Click Listener variables
    private MNAction backClickAction;
    private MNAction actionClickAction;
    private MNAction facebookClickAction;
    private MNAction linkedInClickAction;
    private MNAction nextClickAction;

    // Button states that we want to save before swapping out social and next buttons
    // so that we can reset them to what the previous state was
    private boolean fbWasEnabled       = false;
    /**
     * These three are written only when the spinner is shown and read back only when it is hidden,
     * both in showLoadingNextButton.
     */
    private boolean linkedInWasEnabled = false;
    private boolean nextWasEnabled     = true;

    @OnClick(com.syrino.techaviv.R.id.back_button)
    void onBackClicked ()
    {
        // With no action set, a click does nothing; the same null check guards each handler below.
        if (backClickAction != null)
        {
            backClickAction.run();
        }
    }

    @OnClick(R.id.action_button_layout)
    void onActionClicked ()
    {
        if (actionClickAction != null)
        {
            actionClickAction.run();
        }
    }

    @OnClick(R.id.fb_button)
    void onFacebookClicked ()
    {
        if (facebookClickAction != null)
        {
            facebookClickAction.run();
        }
    }

    @OnClick(R.id.linkedin_button)
    void onLinkedInClicked ()
    {
        if (linkedInClickAction != null)
        {
            linkedInClickAction.run();
        }
    }

    @OnClick(R.id.next_layout)
    void onNextClicked ()
    {
        if (nextClickAction != null)
        {
            nextClickAction.run();
        }
    }

    public void setOnBackClickListener (MNAction action)
    {
        // Replaces the default back behaviour set in init. Passing null makes back clicks do
        // nothing.
        backClickAction = action;
    }

    public void setOnActionClickListener (MNAction action)
    {
        actionClickAction = action;
    }

    public void setOnFacebookClickListener (MNAction action)
    {
        facebookClickAction = action;
    }

    public void setOnLinkedInClickListener (MNAction action)
    {
        linkedInClickAction = action;
    }

    public void setOnNextClickListener (MNAction action)
    {
        nextClickAction = action;
    }

    /**
     * Views are bound in init and unbound on detachment; they are bound again when the view is
     * attached again.
     */
    @Override
    protected void onAttachedToWindow ()
    {
        super.onAttachedToWindow();
        // init has already bound the views, so this binds only after a detach has cleared
        // unbinder.
        if (unbinder == null)
        {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow ()
    {
        super.onDetachedFromWindow();
        // Every bound view field is null from here until the next attach, so the show, enable and
        // set methods need the view attached.
        unbinder.unbind();
        unbinder = null;
    }

    public BottomBarView (Context context)
    {
        this(context, null);
    }

    public BottomBarView (Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BottomBarView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0, 0);
    }

    public BottomBarView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // Inflating with this as root adds the layout's children directly to this LinearLayout, so
        // binding against the returned view finds them.
        View view = inflate(context, R.layout.bottom_bar_layout, this);
        unbinder = ButterKnife.bind(this, view);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBarView, defStyleAttr, defStyleRes);
        // Attributes are applied through the public methods, so the views must already be bound.
        // The defaults are progress 0, back shown and enabled, social buttons hidden, and next
        // shown and enabled.
        setProgress(a.getInt(R.styleable.BottomBarView_progressStep, 0));
        showBackButton(a.getBoolean(R.styleable.BottomBarView_showBackButton, true));

        showFacebookButton(a.getBoolean(R.styleable.BottomBarView_showFacebookButton, false));
        showLinkedInButton(a.getBoolean(R.styleable.BottomBarView_showLinkedInButton, false));
        showNextButton(a.getBoolean(R.styleable.BottomBarView_showNextButton, true));

        enableBackButton(a.getBoolean(R.styleable.BottomBarView_enableBackButton, true));
        enableNextButton(a.getBoolean(R.styleable.BottomBarView_enableNextButton, true));

        String nextText = a.getString(R.styleable.BottomBarView_nextButtonText);
        // An absent attribute falls back to the next string resource. Either way, the label is
        // computed here for the enabled state set just above.
        if (nextText != null) {
            setNextButtonText(nextText);
        } else {
            setNextButtonText(R.string.next);
        }

        a.recycle();

        GeneralViewPopulator.populateSpinner(mLoadingSpinner, R.color.white);
        GeneralViewPopulator.populateSpinner(mRetryProgressBar, R.color.grey_7);


        // Default back action; setOnBackClickListener overwrites it.
        backClickAction = () -> goBack();
    }

    private static void goBack ()
    {
        MBApplication.getMainActivity().onBackPressed();
    }

    public void setProgress (int progress)
    {
        ViewHelper.showViews(mProgressBarContainer);
        // progress is a percentage of screen width. For example, progress 25 on a 1080-pixel
        // screen gives 0.25 × 1080 = 270 px wide and 4dp tall. The float cast keeps 25/100 from
        // becoming 0, and values over 100 make the strip wider than the screen.
        float percentage = (float) progress / 100;
        int progressWidth = (int) (percentage * Config.getScreenWidth());
        ViewGroup.LayoutParams params = ViewHelper.getViewLayoutParams(mProgressBar, progressWidth, ViewHelper.getDimen(R.dimen.pixel_4dp));
        mProgressBar.setLayoutParams(params);
    }

    public void showBackButton (boolean isVisible)
    {
        ViewHelper.toggleViews(isVisible, mBackButton);
    }

    public void showActionButton (boolean isVisible)
    {
        // The action and social buttons are alternatives. Showing the action removes the social
        // layout, and showing either social button removes the action text.
        if (isVisible)
        {
            ViewHelper.removeViews(mSocialNetworksLayout);
            ColorPainter.paint(mActionButtonLayout.getBackground(), R.color.white_alpha10);
            AnimationHelper.fadeInSetup(mActionButtonLayout);
            AnimationHelper.fadeInSetup(mActionButton);
            ViewHelper.showViews(mActionButtonLayout, mActionButton);
            AnimationHelper.fadeIn(mActionButtonLayout);
            AnimationHelper.fadeIn(mActionButton);
        }
        else
        {
            // Hiding fades out only the text. The layout keeps its visibility, so
            // showActionButtonLoading and showActionRetryButton still act afterwards.
            AnimationHelper.fadeOut(mActionButton);
        }
    }

    public void showActionButtonLoading (boolean isLoading)
    {
        // Does nothing unless the action layout is visible. Loading shows the retry container with
        // its spinner, removes its image and moves the text left; ending loading re-centres the
        // text and removes the whole container.
        if (ViewHelper.isViewVisible(mActionButtonLayout))
        {
            if (isLoading)
            {
                mActionButton.setGravity(Gravity.LEFT);
                ViewHelper.showViews(mRetryButton, mRetryProgressBar);
                ViewHelper.removeViews(mRetryImage);
            }
            else
            {
                mActionButton.setGravity(Gravity.CENTER);
                ViewHelper.removeViews(mRetryButton);
            }
        }
    }

    public void showActionRetryButton (boolean showRetry)
    {
        // Mirrors showActionButtonLoading, except the retry container shows the image instead of
        // the spinner. Hiding removes the container, whichever of the two it held.
        if (ViewHelper.isViewVisible(mActionButtonLayout))
        {
            if (showRetry)
            {
                mActionButton.setGravity(Gravity.LEFT);
                ViewHelper.removeViews(mRetryProgressBar);
                ViewHelper.showViews(mRetryButton, mRetryImage);
            }
            else
            {
                mActionButton.setGravity(Gravity.CENTER);
                ViewHelper.removeViews(mRetryButton);
            }
        }
    }

    public void showFacebookButton (boolean isVisible)
    {
        // Hiding affects only this button. The social layout stays shown and the action text stays
        // removed.
        if (isVisible)
        {
            ViewHelper.removeViews(mActionButton);
            ViewHelper.showViews(mSocialNetworksLayout);
        }

        ViewHelper.toggleViews(isVisible, mFBButton);
    }

    public void showLinkedInButton (boolean isVisible)
    {
        if (isVisible)
        {
            ViewHelper.removeViews(mActionButton);
            ViewHelper.showViews(mSocialNetworksLayout);
        }

        ViewHelper.toggleViews(isVisible, mLinkedInButton);
    }

    public void showNextButton (boolean isVisible)
    {
        // Sets only visibility; whether it responds is set separately by enableNextButton on
        // mNextLayout.
        ViewHelper.toggleViews(isVisible, mNextButton);
    }

    public void enableBackButton (boolean enable)
    {
        // Disabling keeps the button visible and dims it. Clicks are no longer delivered because
        // the view is not clickable.
        if (enable)
        {
            mBackButton.setClickable(true);
            ColorPainter.paint(mBackButton, R.color.white);
        }
        else
        {
            mBackButton.setClickable(false);
            ColorPainter.paint(mBackButton, R.color.white_alpha20);
        }
    }

    public void enableNextButton (boolean enable)
    {
        if (enable)
        {
            // The clickable flag is what isNextButtonEnabled reads, so it must be set before
            // updateNextButtonText derives the label from it.
            mNextLayout.setClickable(true);
            updateNextButtonText();
        }
        else
        {
            mNextLayout.setClickable(false);
            updateNextButtonText();
        }
    }

    public void setActionButtonText (int stringResource)
    {
        setActionButtonText(StringUtil.getString(stringResource));
    }

    public void setActionButtonText (String buttonText)
    {
        mActionButton.setText(buttonText);
    }

    public void setNextButtonText (int stringResourceId)
    {
        setNextButtonText(StringUtil.getString(stringResourceId));
    }

    public void setNextButtonText (String nextText)
    {
        // Setting text while loading also resets its colour, which makes the label visible over
        // the spinner.
        nextButtonText = nextText;
        updateNextButtonText();
    }

    public void showLoadingNextButton (boolean showLoading)
    {
        // The isNextButtonLoading checks make a repeated call with the same value do nothing. This
        // stops a second show from overwriting the saved states with the loading ones.
        if (showLoading && !isNextButtonLoading())
        {
            // Social buttons count as enabled when visible, and next counts as enabled when its
            // layout is clickable.
            fbWasEnabled = isFbButtonEnabled();
            linkedInWasEnabled = isLinkedInButtonEnabled();
            nextWasEnabled = isNextButtonEnabled();

            showFacebookButton(false);
            showLinkedInButton(false);
            // enableNextButton sets the dimmed colour, so the transparent colour is applied after
            // it to hide the label.
            enableNextButton(false);

            mNextButton.setTextColor(transparentColor);
            ViewHelper.showViews(mLoadingSpinner);
        }
        else if (!showLoading && isNextButtonLoading())
        {
            showFacebookButton(fbWasEnabled);
            showLinkedInButton(linkedInWasEnabled);
            // Restoring next calls updateNextButtonText, which puts back a visible colour; the
            // final call below does the same once the spinner is gone.
            enableNextButton(nextWasEnabled);

            ViewHelper.removeViews(mLoadingSpinner);

            updateNextButtonText();
        }
    }

    public boolean isFbButtonEnabled()
    {
        return ViewHelper.isViewVisible(mFBButton);
    }

    public boolean isLinkedInButtonEnabled ()
    {
        return ViewHelper.isViewVisible(mLinkedInButton);
    }

    public boolean isNextButtonEnabled ()
    {
        return mNextLayout.isClickable();
    }

    public boolean isNextButtonLoading ()
    {
        return ViewHelper.isViewVisible(mLoadingSpinner);
    }

    private void updateNextButtonText ()
    {
        // When enabled, the text is placed in the arrow template and shown in white. When
        // disabled, it is shown as plain text in dimmed white.
        if (isNextButtonEnabled())
        {
            mNextButton.setText(StringUtil.getStringTemplate(R.string.x_arrow_template, nextButtonText));
            mNextButton.setTextColor(ViewHelper.getColor(R.color.white));
        }
        else
        {
            mNextButton.setText(nextButtonText);
            mNextButton.setTextColor(ViewHelper.getColor(R.color.white_alpha20));
        }
    }
}
