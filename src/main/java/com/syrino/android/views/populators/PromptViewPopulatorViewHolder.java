/*
 * Holds the views of a prompt card in public fields so callers can reach them without repeated
 * lookups. The constructor resolves them once from the given layout. Some ids are searched across
 * the whole layout, others only inside a container found earlier, such as the prompt, profile
 * builder, members list or small builder layouts. Because of this scoping, each container field
 * must be assigned before the lookups that search inside it, and those ids must stay nested where
 * the code searches for them.
 */
package com.syrino.android.views.populators;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.views.ui.AnimatedRecyclerView;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;

public class PromptViewPopulatorViewHolder
{
	/**
	 * The constructor's casts assume each id names a view of the declared class; a mismatch throws
	 * ClassCastException when the holder is built.
	 */
	public RelativeLayout          mParentLayout;
	public RelativeLayout          mPromptLayout;
	/**
	 * The full-size and small profile builders each have a separate content layout and complete
	 * layout.
	 */
	public FrameLayout             mProfileBuilderLayout;
	public ImageView               mProfilebuilderDismissButton;
	public LinearLayout            mProfileBuilderContentLayout;
	public LinearLayout            mProfileBuilderCompleteLayout;
	public FrameLayout             mSmallProfileBuilderLayout;
	public LinearLayout            mSmallProfileBuilderContentLayout;
	public LinearLayout            mSmallProfileBuilderCompleteLayout;

	public FrameLayout             mImageViewLayout;
	public ImageView               mIconImageViewBorder;
	public ImageView               mIconImageView;
	public CustomTextView          mBuilderTextView;
	public CustomTextView          mBuilderSecondaryTextView;
	public FrameLayout             mMembersRecyclerViewLayout;
	public AnimatedRecyclerView    mMembersRecyclerView;
	public ImageView               mMembersScrollLeftImageView;
	public ImageView               mMembersScrollRightImageView;
	public CustomTextView          mPrimaryButtonTextView;
	public CustomButton            mSecondaryButton;
	public RelativeLayout          mBuilderCompleteImageLayout;
	public CustomTextView          mBuilderCompletePrimaryTextView;
	public CustomTextView          mBuilderCompleteSecondaryTextView;
	public CustomTextView          mNextButtonTextView;
	public FrameLayout             mCardDarkLayer;

	public CustomTextView          mSmallBuilderContentTextView;
	public ImageView               mSmallBuilderContentImageView;
	public RelativeLayout          mSmallBuilderCompleteImageView;
	public CustomTextView          mSmallBuilderCompleteTextView;
	public ImageView               mSmallBuilderNextPromptButton;
	public MBRecyclerView          mAdvertisementRecyclerView;
	public RelativeLayout          mDiscoveryPromptLayout;

	public PromptViewPopulatorViewHolder(RelativeLayout layout)
	{
		mParentLayout = layout;
		// These containers are searched across the whole layout; mPromptLayout and the builder
		// layouts then become the scopes for the later lookups.
		mPromptLayout = (RelativeLayout) layout.findViewById(R.id.prompt_layout);
		mProfileBuilderLayout = (FrameLayout) layout.findViewById(R.id.profile_builder_layout);
		// Searched only inside mProfileBuilderLayout, so the dismiss button must be a descendant
		// of it.
		mProfilebuilderDismissButton = (ImageView) mProfileBuilderLayout.findViewById(R.id.builder_dismiss_prompt_button);
		mProfileBuilderContentLayout = (LinearLayout) layout.findViewById(R.id.profile_builder_content_layout);
		mProfileBuilderCompleteLayout = (LinearLayout) layout.findViewById(R.id.profile_builder_complete_layout);
		mSmallProfileBuilderLayout = (FrameLayout) layout.findViewById(R.id.small_profile_builder_layout);
		mSmallProfileBuilderContentLayout = (LinearLayout) layout.findViewById(R.id.small_profile_builder_content_layout);
		mSmallProfileBuilderCompleteLayout = (LinearLayout) layout.findViewById(R.id.small_profile_builder_complete_layout);

		mImageViewLayout = (FrameLayout) mPromptLayout.findViewById(R.id.imageview_layout);
		mIconImageViewBorder = (ImageView) mPromptLayout.findViewById(R.id.icon_imageview_border);
		mIconImageView = (ImageView) mPromptLayout.findViewById(R.id.icon_imageview);
		mBuilderTextView = (CustomTextView) mPromptLayout.findViewById(R.id.builder_textview);
		mBuilderSecondaryTextView = (CustomTextView) mPromptLayout.findViewById(R.id.builder_secondary_textview);
		mMembersRecyclerViewLayout = (FrameLayout) mPromptLayout.findViewById(R.id.members_recycler_view_layout);
		// The scroll arrows are searched inside mMembersRecyclerViewLayout, while the recycler
		// view itself is searched across the wider prompt layout.
		mMembersScrollLeftImageView = (ImageView) mMembersRecyclerViewLayout.findViewById(R.id.members_scroll_left_imageview);
		mMembersRecyclerView = (AnimatedRecyclerView) mPromptLayout.findViewById(R.id.members_recycler_view);
		mMembersScrollRightImageView = (ImageView) mMembersRecyclerViewLayout.findViewById(R.id.members_scroll_right_imageview);
		mPrimaryButtonTextView = (CustomTextView) mPromptLayout.findViewById(R.id.primary_button);
		mSecondaryButton = (CustomButton) mPromptLayout.findViewById(R.id.secondary_button);
		mBuilderCompleteImageLayout = (RelativeLayout) mPromptLayout.findViewById(R.id.builder_complete_image_view);
		mBuilderCompletePrimaryTextView = (CustomTextView) mPromptLayout.findViewById(R.id.builder_complete_primary_text_view);
		mBuilderCompleteSecondaryTextView = (CustomTextView) mPromptLayout.findViewById(R.id.builder_complete_secondary_text_view);
		mNextButtonTextView = (CustomTextView) mPromptLayout.findViewById(R.id.next_button);

		// These use mSmallProfileBuilderLayout, and the next-prompt button the narrower
		// mSmallProfileBuilderCompleteLayout, so both fields must already be set.
		mSmallBuilderContentTextView = (CustomTextView) mSmallProfileBuilderLayout.findViewById(R.id.small_builder_content_text_view);
		mSmallBuilderContentImageView = (ImageView) mSmallProfileBuilderLayout.findViewById(R.id.small_builder_content_image_view);
		mSmallBuilderCompleteImageView = (RelativeLayout) mSmallProfileBuilderLayout.findViewById(R.id.small_builder_complete_image_view);
		mSmallBuilderCompleteTextView = (CustomTextView) mSmallProfileBuilderLayout.findViewById(R.id.small_builder_complete_text_view);
		mSmallBuilderNextPromptButton = (ImageView) mSmallProfileBuilderCompleteLayout.findViewById(R.id.small_builder_next_prompt);
		// The advertisement recycler and discovery prompt are searched across the whole layout;
		// mParentLayout is the same object as layout.
		mAdvertisementRecyclerView = (MBRecyclerView) layout.findViewById(R.id.advertisement_prompt_recyclerview);
		mDiscoveryPromptLayout = (RelativeLayout) mParentLayout.findViewById(R.id.discovery_prompt_layout);
	}
}
