/*
 * Connects a FeedDetailFragment to the views of its layout and routes their events back to the
 * fragment. The constructor finds each view by id under the root view and assigns it to a fragment
 * field. For six of those views it also attaches click, focus or text listeners that call fragment
 * methods. The binding keeps its own references to those six views so that unbind can detach every
 * listener after it has nulled the fragment's fields. The binding is single-use: once unbind has
 * run, the target is gone and a second call throws.
 */
package com.syrino.android.views.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomListView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.CustomVerticalScrollView;

public class FeedDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how unbind detects that it has
   * already run.
   */
  private FeedDetailFragment target;

  /**
   * These fields hold the views that got listeners, so unbind can reach them after the matching
   * fragment fields are nulled.
   */
  private View contextCancelView;
  private View toggleAttachmentsView;
  private View photoButtonView;
  private View fileButtonView;
  private View commentEditTextView;
  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added; a new
   * watcher would not match.
   */
  private TextWatcher commentTextWatcher;
  private View postButtonView;

  /**
   * Every lookup here is required, so a layout missing any one of these ids, or holding a view of
   * another class, makes the constructor fail.
   */
  public FeedDetailFragment_ViewBinding(final FeedDetailFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: it is found once, cast for the
    // field, saved, then given its listener.
    View view;
    target.mBgImageView = Utils.findRequiredViewAsType(source, R.id.bg_image_view, "field 'mBgImageView'", AsyncImageView.class);
    target.mBgBlurImageView = Utils.findRequiredViewAsType(source, R.id.bg_blur_image_view, "field 'mBgBlurImageView'", AsyncImageView.class);
    // Stored as a plain View with no class check, so any view type at this id is accepted.
    target.mBgBlurImageUnderlay = Utils.findRequiredView(source, R.id.bg_blur_image_underlay, "field 'mBgBlurImageUnderlay'");
    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mBottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'mBottomBarLayout'", LinearLayout.class);
    target.mBottomContextLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_context_layout, "field 'mBottomContextLayout'", RelativeLayout.class);
    target.mBottomContextText = Utils.findRequiredViewAsType(source, R.id.bottom_bar_context_text, "field 'mBottomContextText'", CustomTextView.class);
    // The description names both the field and the handler, so an error for a missing view says
    // which of the two is affected.
    view = Utils.findRequiredView(source, R.id.bottom_bar_context_cancel, "field 'mBottomContextCancel' and method 'onClickContextCancel'");
    // castView checks that the view found above is an ImageView before it is assigned, failing
    // with this field's name if not.
    target.mBottomContextCancel = Utils.castView(view, R.id.bottom_bar_context_cancel, "field 'mBottomContextCancel'", ImageView.class);
    contextCancelView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls
    // onClickContextCancel once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContextCancel();
      }
    });
    target.mAttachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'mAttachmentLayout'", LinearLayout.class);
    // Same pattern as the cancel button: find, cast into the field, keep the view, then forward
    // debounced clicks to the fragment.
    view = Utils.findRequiredView(source, R.id.toggle_attachments_button, "field 'mToggleAttachmentsButton' and method 'onAttachmentsToggle'");
    target.mToggleAttachmentsButton = Utils.castView(view, R.id.toggle_attachments_button, "field 'mToggleAttachmentsButton'", ImageView.class);
    toggleAttachmentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachmentsToggle();
      }
    });
    // The photo and file buttons below follow the same find, cast, store and listen steps, each
    // calling its own fragment method.
    view = Utils.findRequiredView(source, R.id.photo_button, "field 'mPhotoButton' and method 'onClickPhotoButton'");
    target.mPhotoButton = Utils.castView(view, R.id.photo_button, "field 'mPhotoButton'", ImageView.class);
    photoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPhotoButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.file_button, "field 'mFileButton' and method 'onClickFileButton'");
    target.mFileButton = Utils.castView(view, R.id.file_button, "field 'mFileButton'", ImageView.class);
    fileButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFileButton();
      }
    });
    target.mInputScroll = Utils.findRequiredViewAsType(source, R.id.input_scroll, "field 'mInputScroll'", CustomVerticalScrollView.class);
    target.mInputField = Utils.findRequiredViewAsType(source, R.id.input_field, "field 'mInputField'", RelativeLayout.class);
    // This one view gets two listeners, a focus listener and a text watcher, so unbind must remove
    // both.
    view = Utils.findRequiredView(source, R.id.comment_edit_text, "field 'mCommentEditText', method 'onFocusChanged', and method 'onTextChanged'");
    target.mCommentEditText = Utils.castView(view, R.id.comment_edit_text, "field 'mCommentEditText'", CustomEditText.class);
    commentEditTextView = view;
    // Passes the view and the new focus state through unchanged, so the fragment sees every gain
    // and loss of focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChanged(v, hasFocus);
      }
    });
    // Only afterTextChanged forwards to the fragment, handing it the full edited text. The other
    // two callbacks are left empty, so the fragment is not told which range changed.
    commentTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(commentTextWatcher);
    // From here to the post button the views get fields only, with no listeners, so unbind has
    // nothing to detach for them.
    target.mMediaSpinner = Utils.findRequiredViewAsType(source, R.id.media_spinner, "field 'mMediaSpinner'", ProgressBar.class);
    target.mCommentImageLayout = Utils.findRequiredViewAsType(source, R.id.image_layout, "field 'mCommentImageLayout'", RelativeLayout.class);
    target.mCommentImage = Utils.findRequiredViewAsType(source, R.id.image_imageview, "field 'mCommentImage'", AsyncRoundedImageView.class);
    target.mRemoveImageButton = Utils.findRequiredViewAsType(source, R.id.remove_image_button, "field 'mRemoveImageButton'", ImageView.class);
    target.mPreviewLayout = Utils.findRequiredViewAsType(source, R.id.preview_layout, "field 'mPreviewLayout'", RelativeLayout.class);
    target.mPreviewImage = Utils.findRequiredViewAsType(source, R.id.preview_imageview, "field 'mPreviewImage'", AsyncImageView.class);
    target.mPreviewIcon = Utils.findRequiredViewAsType(source, R.id.preview_icon, "field 'mPreviewIcon'", ImageView.class);
    target.mPreviewTextLayout = Utils.findRequiredViewAsType(source, R.id.preview_text_layout, "field 'mPreviewTextLayout'", LinearLayout.class);
    target.mPreviewTitle = Utils.findRequiredViewAsType(source, R.id.preview_title_textview, "field 'mPreviewTitle'", CustomTextView.class);
    target.mPreviewContent = Utils.findRequiredViewAsType(source, R.id.preview_content_textview, "field 'mPreviewContent'", CustomTextView.class);
    target.mPreviewSourceIcon = Utils.findRequiredViewAsType(source, R.id.preview_source_icon, "field 'mPreviewSourceIcon'", AsyncImageView.class);
    target.mPreviewSourceText = Utils.findRequiredViewAsType(source, R.id.preview_source_textview, "field 'mPreviewSourceText'", CustomTextView.class);
    target.mPreviewRemoveButton = Utils.findRequiredViewAsType(source, R.id.preview_remove_button, "field 'mPreviewRemoveButton'", ImageView.class);
    target.mCommentVideoLinkLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mCommentVideoLinkLayout'", RelativeLayout.class);
    target.mCommentVideoLinkImage = Utils.findRequiredViewAsType(source, R.id.video_imageview, "field 'mCommentVideoLinkImage'", AsyncRoundedImageView.class);
    target.mRemoveVideoButton = Utils.findRequiredViewAsType(source, R.id.remove_video_button, "field 'mRemoveVideoButton'", ImageView.class);
    // The post button's field is typed as CustomTextView, but clicks are still debounced and
    // forwarded the same way as on the image buttons.
    view = Utils.findRequiredView(source, R.id.post_button, "field 'mPostButton' and method 'onPostButtonClick'");
    target.mPostButton = Utils.castView(view, R.id.post_button, "field 'mPostButton'", CustomTextView.class);
    postButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPostButtonClick();
      }
    });
    // The remaining lookups only fill fields; the mentions shadow, like the blur underlay, is
    // taken as a plain View without a class check.
    target.mContentListView = Utils.findRequiredViewAsType(source, R.id.content_list_view, "field 'mContentListView'", CustomListView.class);
    target.mMentionsLayout = Utils.findRequiredViewAsType(source, R.id.mentions_layout, "field 'mMentionsLayout'", LinearLayout.class);
    target.mMentionsShadow = Utils.findRequiredView(source, R.id.mentions_shadow, "field 'mMentionsShadow'");
    target.mMentionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.mentions_recylerview, "field 'mMentionsRecyclerView'", RecyclerView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", FrameLayout.class);
    target.mLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'mLoadingSpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field nulled first, so a later call hits the guard
    // below even though this call goes on to use the fragment.
    FeedDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the fragment release its views, and any later use of them
    // fails with a null reference instead of touching views that are no longer bound.
    target.mBgImageView = null;
    target.mBgBlurImageView = null;
    target.mBgBlurImageUnderlay = null;
    target.mTopBarLayout = null;
    target.mBottomBarLayout = null;
    target.mBottomContextLayout = null;
    target.mBottomContextText = null;
    target.mBottomContextCancel = null;
    target.mAttachmentLayout = null;
    target.mToggleAttachmentsButton = null;
    target.mPhotoButton = null;
    target.mFileButton = null;
    target.mInputScroll = null;
    target.mInputField = null;
    target.mCommentEditText = null;
    target.mMediaSpinner = null;
    target.mCommentImageLayout = null;
    target.mCommentImage = null;
    target.mRemoveImageButton = null;
    target.mPreviewLayout = null;
    target.mPreviewImage = null;
    target.mPreviewIcon = null;
    target.mPreviewTextLayout = null;
    target.mPreviewTitle = null;
    target.mPreviewContent = null;
    target.mPreviewSourceIcon = null;
    target.mPreviewSourceText = null;
    target.mPreviewRemoveButton = null;
    target.mCommentVideoLinkLayout = null;
    target.mCommentVideoLinkImage = null;
    target.mRemoveVideoButton = null;
    target.mPostButton = null;
    target.mContentListView = null;
    target.mMentionsLayout = null;
    target.mMentionsShadow = null;
    target.mMentionsRecyclerView = null;
    target.mLoadingLayout = null;
    target.mLoadingSpinner = null;

    // Listeners are removed through the binding's own saved views, because the fragment fields
    // pointing to them were nulled just above.
    contextCancelView.setOnClickListener(null);
    contextCancelView = null;
    toggleAttachmentsView.setOnClickListener(null);
    toggleAttachmentsView = null;
    photoButtonView.setOnClickListener(null);
    photoButtonView = null;
    fileButtonView.setOnClickListener(null);
    fileButtonView = null;
    // The edit text had two listeners, so both the focus listener and the saved text watcher are
    // removed before the references are dropped.
    commentEditTextView.setOnFocusChangeListener(null);
    ((TextView) commentEditTextView).removeTextChangedListener(commentTextWatcher);
    commentTextWatcher = null;
    commentEditTextView = null;
    postButtonView.setOnClickListener(null);
    postButtonView = null;
  }
}
