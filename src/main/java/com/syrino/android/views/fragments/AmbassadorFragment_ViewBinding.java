/*
 * Connects an AmbassadorFragment's view fields to views found by id inside a source view, attaches
 * click handlers, and releases both on unbind. The constructor looks up every required view, casts
 * it to the field's declared type, and hooks the copy and share buttons to the fragment's
 * copyToClipboard and invite methods through debouncing listeners. The two button views are also
 * kept in this object's own fields so unbind can detach their listeners after the fragment's
 * fields are nulled. unbind works once; a second call throws because target has already been set
 * to null.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;

public class AmbassadorFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and doubles as the flag that tells unbind whether the
   * bindings are still live.
   */
  private AmbassadorFragment target;

  /**
   * Holds the copy button outside the fragment so its click listener can still be removed after
   * mAmbassadorCodeLinkCopyButton is nulled.
   */
  private View viewCopyButton;

  private View viewShareButton;

  public AmbassadorFragment_ViewBinding(final AmbassadorFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class, and the quoted text names the field in that error.
    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mHeaderLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'mHeaderLayout'", LinearLayout.class);
    target.mMedalImage = Utils.findRequiredViewAsType(source, R.id.header_medal, "field 'mMedalImage'", AsyncImageView.class);
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", CustomTextView.class);
    target.mHeaderSubtitle = Utils.findRequiredViewAsType(source, R.id.header_subtitle, "field 'mHeaderSubtitle'", CustomTextView.class);
    target.mHeaderProgress = Utils.findRequiredViewAsType(source, R.id.header_progress, "field 'mHeaderProgress'", ProgressBar.class);
    target.mRewardsLayout = Utils.findRequiredViewAsType(source, R.id.rewards_layout, "field 'mRewardsLayout'", LinearLayout.class);
    target.mRewardsCollapsedLayout = Utils.findRequiredViewAsType(source, R.id.rewards_collapsed_layout, "field 'mRewardsCollapsedLayout'", LinearLayout.class);
    target.mRewardsTitle = Utils.findRequiredViewAsType(source, R.id.rewards_title, "field 'mRewardsTitle'", CustomTextView.class);
    target.mRewardsIcon = Utils.findRequiredViewAsType(source, R.id.rewards_icon, "field 'mRewardsIcon'", ImageView.class);
    target.mRewardsSubtitle = Utils.findRequiredViewAsType(source, R.id.rewards_subtitle, "field 'mRewardsSubtitle'", CustomTextView.class);
    target.mMemberInfoLayout = Utils.findRequiredViewAsType(source, R.id.member_info_layout, "field 'mMemberInfoLayout'", ConstraintLayout.class);
    target.mReferredMembersCountTextView = Utils.findRequiredViewAsType(source, R.id.referred_members_count_text_view, "field 'mReferredMembersCountTextView'", CustomTextView.class);
    target.mReferredMembersTextView = Utils.findRequiredViewAsType(source, R.id.referred_members_text_view, "field 'mReferredMembersTextView'", CustomTextView.class);
    target.mMembersToNextLevelCountTextView = Utils.findRequiredViewAsType(source, R.id.members_to_next_level_count_text_view, "field 'mMembersToNextLevelCountTextView'", CustomTextView.class);
    target.mMembersToNextLevelTextView = Utils.findRequiredViewAsType(source, R.id.members_to_next_level_text_view, "field 'mMembersToNextLevelTextView'", CustomTextView.class);
    target.mAmbassadorCodeLayout = Utils.findRequiredViewAsType(source, R.id.ambassador_code_layout, "field 'mAmbassadorCodeLayout'", LinearLayout.class);
    target.mAmbassadorCodeTitle = Utils.findRequiredViewAsType(source, R.id.ambassador_code_title, "field 'mAmbassadorCodeTitle'", CustomTextView.class);
    target.mAmbassadorCodeSubtitle = Utils.findRequiredViewAsType(source, R.id.ambassador_code_subtitle, "field 'mAmbassadorCodeSubtitle'", CustomTextView.class);
    target.mAmbassadorCodeLink = Utils.findRequiredViewAsType(source, R.id.ambassador_code_link, "field 'mAmbassadorCodeLink'", CustomTextView.class);
    // The raw View is fetched first because the same view serves as both a typed field and a click
    // target, so the description names both the field and the handler method.
    view = Utils.findRequiredView(source, R.id.ambassador_code_link_copy_button, "field 'mAmbassadorCodeLinkCopyButton' and method 'copyToClipboard'");
    target.mAmbassadorCodeLinkCopyButton = Utils.castView(view, R.id.ambassador_code_link_copy_button, "field 'mAmbassadorCodeLinkCopyButton'", CustomTextView.class);
    viewCopyButton = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a fast double tap calls copyToClipboard once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Uses the final constructor parameter, not this.target, so the call does not depend on
        // unbind state; unbind removes this listener instead.
        target.copyToClipboard();
      }
    });
    target.mAmbassadorCodeLinkLayout = Utils.findRequiredViewAsType(source, R.id.ambassador_code_link_layout, "field 'mAmbassadorCodeLinkLayout'", LinearLayout.class);
    target.mShareTitle = Utils.findRequiredViewAsType(source, R.id.share_title, "field 'mShareTitle'", CustomTextView.class);
    // Same pattern as the copy button: a field plus a debounced click that calls invite.
    view = Utils.findRequiredView(source, R.id.share_button, "field 'mShareButton' and method 'invite'");
    target.mShareButton = Utils.castView(view, R.id.share_button, "field 'mShareButton'", CustomTextView.class);
    viewShareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.invite();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the fields can still be cleared after this.target is nulled.
    AmbassadorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling before clearing the fields makes any later unbind call fail at the check above.
    this.target = null;

    // Dropping every view reference means the fragment no longer keeps the old view hierarchy
    // reachable once the bindings are cleared.
    target.mTopBarLayout = null;
    target.mScrollView = null;
    target.mHeaderLayout = null;
    target.mMedalImage = null;
    target.mHeaderTitle = null;
    target.mHeaderSubtitle = null;
    target.mHeaderProgress = null;
    target.mRewardsLayout = null;
    target.mRewardsCollapsedLayout = null;
    target.mRewardsTitle = null;
    target.mRewardsIcon = null;
    target.mRewardsSubtitle = null;
    target.mMemberInfoLayout = null;
    target.mReferredMembersCountTextView = null;
    target.mReferredMembersTextView = null;
    target.mMembersToNextLevelCountTextView = null;
    target.mMembersToNextLevelTextView = null;
    target.mAmbassadorCodeLayout = null;
    target.mAmbassadorCodeTitle = null;
    target.mAmbassadorCodeSubtitle = null;
    target.mAmbassadorCodeLink = null;
    target.mAmbassadorCodeLinkCopyButton = null;
    target.mAmbassadorCodeLinkLayout = null;
    target.mShareTitle = null;
    target.mShareButton = null;

    // Without removing the listeners, the buttons would still reach the fragment through the
    // anonymous listener classes.
    viewCopyButton.setOnClickListener(null);
    viewCopyButton = null;
    viewShareButton.setOnClickListener(null);
    viewShareButton = null;
  }
}
