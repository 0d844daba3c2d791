/*
 * Connects a SignUpNameFragment to its inflated layout. The constructor finds each required view
 * by id, casts it and assigns it to the matching fragment field, and the avatar image also gets a
 * click listener that calls goToCamera. unbind reverses this by nulling every field and detaching
 * that listener, and may run only once per binding.
 */
package com.syrino.android.views.fragments.onboarding.signup;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.FieldEditText;

import de.hdodenhof.circleimageview.CircleImageView;

public class SignUpNameFragment_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private SignUpNameFragment target;
    /**
     * Kept so unbind can remove the click listener set on the avatar view.
     */
    private View avatarImageView;

    public SignUpNameFragment_ViewBinding(final SignUpNameFragment target, View source)
    {
        this.target = target;

        // Each lookup throws if the view is missing or of another type, naming the field in the
        // message, so a layout that lacks one of these ids fails at bind time.
        target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", RelativeLayout.class);
        target.mNetworkAvatar = Utils.findRequiredViewAsType(source, R.id.network_avatar, "field 'mNetworkAvatar'", AsyncCircularImageView.class);
        target.mTitleButton = Utils.findRequiredViewAsType(source, R.id.title_button, "field 'mTitleButton'", CustomTextView.class);
        target.mInfoTopSpace = Utils.findRequiredViewAsType(source, R.id.info_top_space, "field 'mInfoTopSpace'", Space.class);
        // This id comes from a different R class than the other bindings.
        target.mTitleTextView = Utils.findRequiredViewAsType(source, com.syrino.techaviv.R.id.title_textview, "field 'mTitleTextView'", CustomTextView.class);
        target.mProfileLayout = Utils.findRequiredViewAsType(source, R.id.profile_layout, "field 'mProfileLayout'", RelativeLayout.class);
        target.mFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.first_name_edittext, "field 'mFirstNameEditText'", FieldEditText.class);
        target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.last_name_edittext, "field 'mLastNameEditText'", FieldEditText.class);

        // The avatar view is looked up once and serves both the field and the goToCamera click
        // binding, so the description names both.
        View view = Utils.findRequiredView(source, R.id.avatar_image_view, "field 'mAvatarImage' and method 'goToCamera'");
        target.mAvatarImage = Utils.castView(view, R.id.avatar_image_view, "field 'mAvatarImage'", CircleImageView.class);
        avatarImageView = view;
        // The debouncing listener ignores clicks that follow too closely on one already handled,
        // so a quick double tap does not request the camera twice.
        view.setOnClickListener(new DebouncingOnClickListener()
                                {
                                    @Override
                                    public void doClick(View clicked)
                                    {
                                        target.goToCamera();
                                    }
                                });
        target.mSocialNetworksLayout = Utils.findRequiredViewAsType(source, R.id.social_networks_layout, "field 'mSocialNetworksLayout'", RelativeLayout.class);
        target.mFacebookIcon = Utils.findRequiredViewAsType(source, R.id.fb_button, "field 'mFacebookIcon'", ImageView.class);
        target.mLinkedInIcon = Utils.findRequiredViewAsType(source, R.id.linkedin_button, "field 'mLinkedInIcon'", ImageView.class);
        target.mTermsLayout = Utils.findRequiredViewAsType(source, R.id.terms_layout, "field 'mTermsLayout'", FrameLayout.class);
        target.mTermsTextView = Utils.findRequiredViewAsType(source, R.id.terms_textview, "field 'mTermsTextView'", CustomTextView.class);
        target.mNavBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mNavBar'", BottomBarView.class);
    }

    @Override
    public void unbind()
    {
        SignUpNameFragment target = this.target;
        // The target is cleared before the fields so a repeated call fails here instead of nulling
        // an already cleared fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleLayout = null;
        target.mNetworkAvatar = null;
        target.mTitleButton = null;
        target.mInfoTopSpace = null;
        target.mTitleTextView = null;
        target.mProfileLayout = null;
        target.mFirstNameEditText = null;
        target.mLastNameEditText = null;
        target.mAvatarImage = null;
        target.mSocialNetworksLayout = null;
        target.mFacebookIcon = null;
        target.mLinkedInIcon = null;
        target.mTermsLayout = null;
        target.mTermsTextView = null;
        target.mNavBar = null;

        // Detaching the listener drops the view's reference to the fragment captured by the
        // anonymous class.
        avatarImageView.setOnClickListener(null);
        avatarImageView = null;
    }
}
