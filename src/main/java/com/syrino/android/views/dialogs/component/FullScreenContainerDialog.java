/*
 * Hosts a stack of fragments inside a rounded popup that slides in from the bottom and leaves by
 * animating off the top or bottom edge. A drag or fling moves the popup by hand.
 * shouldInterceptTouch decides whether a gesture belongs to the popup or to the fragment's
 * scrolling content, and touchListener then moves the popup and picks between dismissing and
 * springing back. Every dismiss path goes through animateDismiss, which a dirty fragment can veto.
 * A static instance field lets outside code query or dismiss the dialog; it is set in onCreate and
 * cleared when the dismiss animation ends or the dialog is destroyed.
 */
package com.syrino.android.views.dialogs.component;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.json.data.NavigationMenuItemData;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.WebUiFragment;
import com.syrino.android.views.fragments.component.BaseComponentFragment;
import com.syrino.android.views.ui.RoundedRelativeLayout;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

import timber.log.Timber;

/**
 * Full screen container that slides in from the bottom and can be dragged or flung away.
 */
public class FullScreenContainerDialog extends BaseContainerDialog
{
    @BindView(R.id.background)        View             mBackground;
    @BindView(R.id.rounded_popup)     RoundedRelativeLayout mRoundedPopup;
    @BindView(R.id.top_bar_layout)    RelativeLayout   mTopBarLayout;
    @BindView(R.id.container)         FrameLayout      mContainerLayout;
    @BindView(R.id.dropdown_layout)   LinearLayout     mDropdownLayout;

    /**
     * The dialog currently created, or null; the static helpers below treat null as "not showing".
     */
    private static FullScreenContainerDialog instance;
    /**
     * Fragment pushed as the first stack entry in onCreateView; it must be set before the view is
     * created and is cleared on dismiss and destroy.
     */
    private static MBFragment initialFragment;
    /**
     * Static, so the header component outlives a single dialog instance until
     * removeTopBarComponent or a new showTopBarComponent replaces it.
     */
    private static FixedTitleHeaderComponent topBarComponent;

    private GestureDetectorCompat gestureDetector;
    /**
     * Turns a fast vertical fling into a dismiss in the fling's direction, without the distance
     * check that ACTION_UP uses.
     */
    private final GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // The threshold is relative to the device's scaled maximum fling velocity: with a
            // maximum of 8000 px/s, velocityY must exceed 880 px/s to count.
            final int MINIMUM_FLING_VELOCITY = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
            final float FLING_SENSITIVITY = 0.11f;

            if(Math.abs(velocityY) / MINIMUM_FLING_VELOCITY > FLING_SENSITIVITY)
            {
                // When the detector gives no down event, the raw Y recorded on ACTION_DOWN in
                // shouldInterceptTouch is used as the start instead.
                float start = (e1 == null) ? touchStartY : e1.getRawY();
                // Direction 1 means the finger ended above where it started, so the popup leaves
                // through the top; -1 leaves through the bottom.
                int flingDirection = e2.getRawY() < start ? 1 : -1;
                animateDismiss(flingDirection);
                return true;
            }
            return false;
        }
    };

    /**
     * Resting Y of the popup, read in onStart; drags start from it and animateBackToPosition
     * returns to it.
     */
    private float topMargin;
    /**
     * Raw Y of the last ACTION_DOWN, used only as a fallback fling start.
     */
    private float touchStartY;
    /**
     * Raw Y of the previous touch event; each move shifts the popup by the difference from it.
     */
    private float lastTouchY;


    /**
     * Receives events only after shouldInterceptTouch has claimed the gesture. It consumes every
     * event once the fragment can navigate, so the fragment sees none of the drag.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            //Intercept the fling if necessary
            if(gestureDetector.onTouchEvent(event))
                return true;

            //Disable moving if the current fragment can't navigate
            if(getCurrentFragment() == null || !getCurrentFragment().canNavigate())
                return false;

            switch(event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                {
                    float newY;
                    // The popup follows the finger by the raw-Y delta since the last event, so its
                    // offset from the finger stays constant during the drag.
                    float diffY = event.getRawY() - lastTouchY;

                    newY = v.getY() + diffY;

                    // At rest the popup moves exactly one pixel in the drag direction instead of
                    // the full delta; later moves use the full delta because lastTouchY is updated
                    // below.
                    if(v.getY() == topMargin)
                        newY = v.getY() + (diffY > 0 ? 1 : -1); //Kickstart scroll

                    v.setY(newY);
                    v.invalidate();
                    updateBackgroundAlpha();

                    lastTouchY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    // Progress is the fraction of the popup's height it has moved away from Y = 0
                    // in either direction, e.g. height 1000 and Y = -700 gives 0.7, and Y = 300
                    // gives 0.3.
                    float progress = (v.getY() < 0)
                            ? 1f - ((v.getY() + mRoundedPopup.getHeight()) / (float) mRoundedPopup.getHeight())
                            : v.getY() / (float) mRoundedPopup.getHeight();

                    // A drag past 60% of the height dismisses in the direction it went (upward
                    // when Y is negative); any shorter drag springs back to topMargin.
                    if(progress > 0.6f)
                    {
                        int dir = v.getY() < 0 ? 1 : -1;
                        animateDismiss(dir);
                    }
                    else
                        animateBackToPosition();
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };

    public static boolean isShowing() { return instance != null; }
    /**
     * True only while an instance exists and its fragment back stack has entries.
     */
    public static boolean hasBackstack() { return isShowing() && !instance.isBackStackEmpty(); }

    //region - Public Static Methods for outsiders
    public static boolean isCurrentFragment(MBFragment fragment)
    {
        // Returns true when no dialog is showing, so callers treat any fragment as current in that
        // case.
        return !isShowing() || instance.getCurrentFragment() == fragment;
    }

    public static void setInitialFragment(MBFragment initialFragment)
    {
        FullScreenContainerDialog.initialFragment = initialFragment;
    }

    public static FullScreenContainerDialog getInstance()
    {
        return instance;
    }

    /**
     * Hides the dialog if it's showing
     */
    public static void dismissIfShowing()
    {
        if(isShowing())
        {
            // Goes through the overridden dismiss, so the popup animates out and a dirty fragment
            // can still keep it open.
            instance.dismiss();
        }
    }

    /**
     * Hides the dialog if it's showing and ignores dirty override
     */
    public static void forceDismissIfShowing()
    {
        if(isShowing())
        {
            // Re-enables dismiss first so the isDismissEnabled check in animateDismiss passes; the
            // dirty-fragment check in animateDismiss still runs before that check.
            instance.enableDismiss(true);
            instance.dismiss();
        }
    }

    /**
     * Hides the dialog if it's showing
     */
    public static void dismissIfShowing(boolean andSetInstanceToNull)
    {
        if(isShowing())
        {
            // The dismiss only starts an animation, so clearing instance right after makes
            // isShowing false while the popup is still animating out.
            instance.dismiss();
            if(andSetInstanceToNull)
                instance = null;
        }
    }

    /**
     * Sets the FullScreenContainerDialog's instance to null to be destroyed by the system,
     * does not hide the dialog instantly.
     */
    public static void markForDismiss()
    {
        if(isShowing())
            instance = null;
    }

    public static void setTopBarComponent(FixedTitleHeaderComponent headerComponent)
    {
        // Has no effect when no dialog is showing; the header is not stored for a later dialog.
        if(isShowing())
            instance.showTopBarComponent(headerComponent);
    }

    //endregion

    private void onHitTest(Boolean hit)
    {
        // A touch outside the rounded popup starts the dismiss. Unless a dirty fragment cancels
        // it, disabling dismiss afterwards blocks further dismiss calls until removeAndDismiss
        // re-enables it.
        if(!hit)
        {
            MBFragment currentFragment = getCurrentFragment();
            boolean cancelled = currentFragment != null && currentFragment.isDirty();
            dismiss();
            if(!cancelled)
                enableDismiss(false);
        }
    }

    //region - Lifecycle Methods
    @Override
    public void onStart()
    {
        superOnStart();
        // The hit test reports whether a touch landed inside the rounded popup, which onHitTest
        // uses to dismiss on taps in the surrounding area.
        ViewHelper.setTouchHitTest(getView(), mRoundedPopup, this::onHitTest);

        // Captured once the view exists so the resting position matches the laid-out popup.
        topMargin = ViewHelper.getTopMargin(mRoundedPopup);
        // Created here because the fling listener needs a context; touchListener calls it on every
        // event, so it must exist before onResume attaches that listener.
        gestureDetector = new GestureDetectorCompat(getContext(), flingListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sets instance as soon as the dialog is created, before any view exists, so the static
        // helpers see it immediately.
        setStyle(STYLE_NORMAL, R.style.TranslucentDialog_FullScreenContainerDialog);
        instance = this;
    }

    @Override
    public BaseComponentFragment onCreateInitialContainer() { return null; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.container_full_screen_dialog, container, false);

        mUnbinder = ButterKnife.bind(this, v);
        // Resizes the window when the soft keyboard opens so that fragment content stays above the
        // keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if(initialFragment != null)
        {
            // The initial fragment is pushed as poppable with a transition value of 0, and the
            // popup itself supplies the entry motion below.
            pushFragment(initialFragment, true, 0);

            AppUtil.hideKeyboard();

            // The popup is hidden before the 200 ms slide-in so it does not appear at its final
            // place first.
            ViewHelper.hideViews(mRoundedPopup);
            AnimationHelper.runAnimation(mRoundedPopup, RxUtil.getEmptyAction(), R.anim.slide_in_bottom, 200 );
        }

        return v;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Both listeners are attached only while resumed and removed again in onPause, so touches
        // after pausing do not move the popup.
        mRoundedPopup.setOnInterceptTouchListener(this::shouldInterceptTouch);
        mRoundedPopup.setOnTouchListener(touchListener);
    }

    /**
     * Called for each touch inside the popup; returning true hands the rest of the gesture to
     * touchListener instead of the fragment's own views.
     */
    private boolean shouldInterceptTouch(MotionEvent event)
    {
        MBFragment currentFragment = getCurrentFragment();

        //Do not interfere with the event if dismiss disabled
        if(!isDismissEnabled())
            return false;

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Both the drag baseline and the fling fallback start are reset on every new
                // touch.
                lastTouchY = event.getRawY();
                touchStartY = lastTouchY;
                return false;
            case MotionEvent.ACTION_MOVE:
            {
                //Only accept new touch event if moved 15px
                if(Math.abs(event.getRawY() - lastTouchY) < 15)
                    return false;

                //Do nothing if no fragment/can't navigate
                if(currentFragment == null || !currentFragment.canNavigate())
                    return false;

                boolean shouldIntercept;
                // 1 means the finger is moving up, -1 means down.
                int dir = event.getRawY() < lastTouchY ? 1 : -1;

                // The popup takes the gesture only when the fragment allows swipe-to-dismiss and
                // its content cannot scroll further in the drag direction, e.g. a downward drag on
                // content already scrolled to its top.
                shouldIntercept = currentFragment.canSwipeToDismiss()
                        && ((dir == -1 && !currentFragment.canScrollUp())
                        || (dir == 1 && !currentFragment.canScrollDown()));

                return shouldIntercept;
            }
            case MotionEvent.ACTION_UP:
                return false;
        }
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mRoundedPopup.setOnInterceptTouchListener(null);
        mRoundedPopup.setOnTouchListener(null);
    }

    @Override
    public void onDestroy()
    {
        // Clears both static references before the base class tears down, so isShowing returns
        // false from here on.
        instance = null;
        initialFragment = null;

        super.onDestroy();
    }

    @Override
    public void dismiss()
    {
        // Every dismiss, including those from the base class and the static helpers, animates out
        // through the bottom and passes the dirty and dismiss-enabled checks.
        animateDismiss(-1);
    }

    @Override
    public void onBackPressed()
    {
        // With the back button disabled the press is ignored entirely.
        if( !mEnableBackButton )
            return;

        // A web fragment handles back itself, so the container does not pop it or close.
        if(getCurrentFragment() != null && getCurrentFragment() instanceof WebUiFragment)
            ((WebUiFragment)getCurrentFragment()).onBackPressed();
        else
            super.onBackPressed();
    }
    //endregion

    /** region Fragment Pushing */

    @Override
    public void pushFragment(MBFragment mbFragment, boolean canPop, int enterTransition)
    {
        // The host is attached before the base class pushes the fragment, so the fragment already
        // refers to this container when it is added.
        if (mbFragment instanceof BaseComponentFragment)
            ((BaseComponentFragment) mbFragment).attachContainerHost(this);

        super.pushFragment(mbFragment, canPop, enterTransition);
    }

    @Override
    public void pushFragment(MBFragment mbFragment, boolean canPop, int enterTransition, boolean showDefaultTransition)
    {
        if (mbFragment instanceof BaseComponentFragment)
            ((BaseComponentFragment) mbFragment).attachContainerHost(this);

        super.pushFragment(mbFragment, canPop, enterTransition, showDefaultTransition);
    }
    /** endregion */

    /** region - Top Bar controls */

    public void removeTopBarComponent()
    {
        topBarComponent = null;
        // Clears the static header reference along with the views in the top bar layout.
        ViewHelper.removeViews(mTopBarLayout);
    }

    public FixedTitleHeaderComponent getTopBarComponent()
    {
        return topBarComponent;
    }

    public void setupDropDownMenu(LayoutInflater inflater, int dropDownBackgroundColor, List<NavigationMenuItemData> menuItemDataList)
    {
        // A null or empty list leaves any existing menu items in place.
        if(menuItemDataList == null || menuItemDataList.isEmpty())
            return;

        // Existing items are cleared first, so repeated calls replace the menu instead of
        // appending to it.
        mDropdownLayout.removeAllViews();
        mDropdownLayout.setBackgroundColor(dropDownBackgroundColor);

        for(NavigationMenuItemData currMenuData : menuItemDataList)
        {
            ButtonModel buttonModel = new ButtonModel().setTitle(currMenuData.name);

            ButtonComponent menuButton = new ButtonComponent(buttonModel)
                                            .setStyle(402)
                                            .setOnClickListener((b) -> navigateFromMenuItem(buttonModel, currMenuData, b));

            View rootView = menuButton.createView(inflater, mDropdownLayout, null);
            mDropdownLayout.addView(rootView);

            menuButton.renderAndPopulate();
        }
    }

    // region - Menu Navigation

    private static void navigateFromMenuItem(ButtonModel model, NavigationMenuItemData itemData, ButtonComponent button)
    {
        // The button stays busy until DeepLinkManager calls back with success or failure, and both
        // callbacks return it to idle.
        model.markBusy();

        DeepLinkManager.handleLink(itemData.url,
                () -> onNavigationSuccess(model),
                e -> onNavigationFailure(model, e));
    }

    private static void onNavigationSuccess(ButtonModel model)
    {
        Timber.d("Navigation Success");
        model.markIdle();
    }

    private static void onNavigationFailure(ButtonModel model, CommandError e)
    {
        Timber.d("Navigation Failure: %s", e.getMessage());
        model.markIdle();
    }

    // endregion

    public void showDropDownMenu()
    {
        ViewHelper.showViews(mDropdownLayout);
    }

    public void hideDropDownMenu()
    {
        ViewHelper.removeViews(mDropdownLayout);
    }

    public boolean isDropDownOpened()
    {
        return ViewHelper.isViewVisible(mDropdownLayout);
    }

    public void setTopBarOverContainer(boolean enable)
    {
        // The cast assumes the container's parent is a RelativeLayout, since BELOW is a
        // RelativeLayout rule.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContainerLayout.getLayoutParams();

        if(enable)
        {
            // Without the BELOW rule the container is laid out from the top of its parent, so the
            // top bar overlaps it.
            layoutParams.removeRule(RelativeLayout.BELOW);
        }
        else
        {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.top_bar_layout);
        }

        // Setting the params again is what requests a new layout with the changed rule.
        mContainerLayout.setLayoutParams(layoutParams);
    }

    /** endregion */

    private void animateDismiss(int direction)
    {
        MBFragment currentFragment = getCurrentFragment();

        // A dirty fragment blocks dismissal: its listener runs if present and the popup springs
        // back, regardless of direction or dismiss state.
        if(currentFragment != null && currentFragment.isDirty())
        {
            if(currentFragment.hasDirtyListener())
                currentFragment.getDirtyListener().run();

            animateBackToPosition();
            return;
        }

        // With dismiss disabled, nothing happens and the popup stays where it was dragged.
        if(isDismissEnabled())
        {
            @AnimRes int animation = direction == 1 ? R.anim.slide_out_top : R.anim.slide_out_bottom;
            // removeAndDismiss runs only when the 200 ms slide-out completes, so the real
            // dismissal follows the animation.
            AnimationHelper.runAnimation(mRoundedPopup, this::removeAndDismiss, animation, 200);
        }
    }

    private void removeAndDismiss()
    {
        ViewHelper.removeViews(mRoundedPopup);
        // Dismiss is re-enabled here because onHitTest may have disabled it when this dismissal
        // started.
        enableDismiss(true); //Re-enable dismiss
        instance = null;
        initialFragment = null;
        // The overridden dismiss would loop back into animateDismiss, so the base class dismiss is
        // used directly.
        superDismiss();
    }

    private void updateBackgroundAlpha()
    {
        final float BACKGROUND_DEFAULT_ALPHA = 0f;
        final float BACKGROUND_ALPHA_RANGE = 1f;

        // Same progress measure as on ACTION_UP: the fraction of the popup height moved away from
        // Y = 0.
        float currentProgress = (mRoundedPopup.getY() < 0)
                ? 1f - ((mRoundedPopup.getY() + mRoundedPopup.getHeight()) / (float) mRoundedPopup.getHeight())
                : mRoundedPopup.getY() / (float) mRoundedPopup.getHeight();
        // The background fades linearly with progress, e.g. progress 0.3 gives alpha 0.7, and at
        // progress 1 it is fully transparent.
        float alpha = BACKGROUND_DEFAULT_ALPHA + ((1 - currentProgress) * BACKGROUND_ALPHA_RANGE);

        mBackground.setAlpha(alpha);
    }

    private void animateBackToPosition()
    {
        // Animates the popup's y property back to the resting topMargin over 300 ms; the
        // background alpha is not animated along with it.
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("y", topMargin);
        ObjectAnimator animY = ObjectAnimator.ofPropertyValuesHolder(mRoundedPopup, holderY);
        animY.setInterpolator(new AccelerateDecelerateInterpolator());
        animY.setDuration(300);
        animY.start();
    }

    private void showTopBarComponent(FixedTitleHeaderComponent headerComponent)
    {
        topBarComponent = headerComponent;

        // The component is bound to the top bar layout before it renders, so it draws into that
        // layout.
        topBarComponent.attachRootView(mTopBarLayout, getLayoutInflater());
        topBarComponent.renderAndPopulate();

        ViewHelper.showViews(mTopBarLayout);
        // Showing a new header also hides any open drop-down menu.
        ViewHelper.removeViews(mDropdownLayout);
    }
}
