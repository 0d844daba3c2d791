/*
 * Connects a BottomBarView to its child views. Each field is looked up by id under the given root
 * and assigned directly, and the five clickable views get listeners that call the matching handler
 * on the bar. The clickable views are also kept here, so unbind can remove their listeners after
 * nulling the bar's fields. A binding is used once: unbind throws if it is called again.
 */
package com.syrino.android.views.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;

public class BottomBarView_ViewBinding implements Unbinder
{
    /**
     * Cleared by unbind; null marks a released binding.
     */
    private BottomBarView target;

    /**
     * Kept only so unbind can detach the listeners, because the bar's own fields are nulled first
     * and can no longer be used for that.
     */
    private View backButtonView;
    private View actionButtonLayoutView;
    private View fbButtonView;
    private View linkedInButtonView;
    private View nextLayoutView;

    public BottomBarView_ViewBinding (BottomBarView target)
    {
        // Searches the bar itself, which holds the inflated children directly.
        this(target, target);
    }

    public BottomBarView_ViewBinding (final BottomBarView target, View view)
    {
        this.target = target;

        target.mProgressBarContainer = Utils.findRequiredViewAsType(view, R.id.progress_bar_container, "field 'mProgressBarContainer'", FrameLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        // Views with a click handler are looked up untyped first, so the same reference can
        // receive the listener, and are then cast to the field's type. The description names both
        // field and method for the error message.
        View view1 = Utils.findRequiredView(view, com.syrino.techaviv.R.id.back_button, "field 'mBackButton' and method 'onBackClicked'");
        // The back button id comes from the other R class, matching the id used in BottomBarView.
        target.mBackButton = Utils.castView(view1, com.syrino.techaviv.R.id.back_button, "field 'mBackButton'", ImageView.class);
        backButtonView = view1;
        // The debouncing listener ignores a click that arrives right after another debounced
        // click. Otherwise it forwards to the bar's package-private handler, which runs the stored
        // action if one is set.
        view1.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick (View v)
            {
                target.onBackClicked();
            }
        });

        View view2 = Utils.findRequiredView(view, R.id.action_button_layout, "field 'mActionButtonLayout' and method 'onActionClicked'");
        target.mActionButtonLayout = Utils.castView(view2, R.id.action_button_layout, "field 'mActionButtonLayout'", LinearLayout.class);
        actionButtonLayoutView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick (View v)
            {
                target.onActionClicked();
            }
        });

        // Views without handlers are looked up and cast in one step.
        target.mActionButton = Utils.findRequiredViewAsType(view, R.id.action_button, "field 'mActionButton'", CustomTextView.class);
        target.mRetryButton = Utils.findRequiredViewAsType(view, R.id.retry_button, "field 'mRetryButton'", FrameLayout.class);
        target.mRetryImage = Utils.findRequiredViewAsType(view, R.id.retry_image, "field 'mRetryImage'", ImageView.class);
        target.mRetryProgressBar = Utils.findRequiredViewAsType(view, R.id.retry_progress_bar, "field 'mRetryProgressBar'", ProgressBar.class);
        target.mSocialNetworksLayout = Utils.findRequiredViewAsType(view, R.id.social_networks_layout, "field 'mSocialNetworksLayout'", LinearLayout.class);
        View view3 = Utils.findRequiredView(view, R.id.fb_button, "field 'mFBButton' and method 'onFacebookClicked'");
        target.mFBButton = Utils.castView(view3, R.id.fb_button, "field 'mFBButton'", ImageView.class);
        fbButtonView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick (View v)
            {
                target.onFacebookClicked();
            }
        });

        View view4 = Utils.findRequiredView(view, R.id.linkedin_button, "field 'mLinkedInButton' and method 'onLinkedInClicked'");
        target.mLinkedInButton = Utils.castView(view4, R.id.linkedin_button, "field 'mLinkedInButton'", ImageView.class);
        linkedInButtonView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick (View v)
            {
                target.onLinkedInClicked();
            }
        });

        View view5 = Utils.findRequiredView(view, R.id.next_layout, "field 'mNextLayout' and method 'onNextClicked'");
        target.mNextLayout = Utils.castView(view5, R.id.next_layout, "field 'mNextLayout'", FrameLayout.class);
        nextLayoutView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick (View v)
            {
                target.onNextClicked();
            }
        });

        target.mNextButton = Utils.findRequiredViewAsType(view, R.id.next_button, "field 'mNextButton'", CustomTextView.class);
        target.mLoadingSpinner = Utils.findRequiredViewAsType(view, R.id.loading_spinner, "field 'mLoadingSpinner'", ProgressBar.class);
    }

    @Override
    public void unbind ()
    {
        BottomBarView target = this.target;
        // A second unbind throws, so the owner must drop its reference after unbinding, as
        // BottomBarView does by setting unbinder to null.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mProgressBarContainer = null;
        target.mProgressBar = null;
        target.mBackButton = null;
        target.mActionButtonLayout = null;
        target.mActionButton = null;
        target.mRetryButton = null;
        target.mRetryImage = null;
        target.mRetryProgressBar = null;
        target.mSocialNetworksLayout = null;
        target.mFBButton = null;
        target.mLinkedInButton = null;
        target.mNextLayout = null;
        target.mNextButton = null;
        target.mLoadingSpinner = null;

        // Listeners are removed through the references saved at bind time, since the bar's fields
        // were nulled above. This also drops the anonymous listeners' hold on the bar.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        actionButtonLayoutView.setOnClickListener(null);
        actionButtonLayoutView = null;
        fbButtonView.setOnClickListener(null);
        fbButtonView = null;
        linkedInButtonView.setOnClickListener(null);
        linkedInButtonView = null;
        nextLayoutView.setOnClickListener(null);
        nextLayoutView = null;
    }
}
