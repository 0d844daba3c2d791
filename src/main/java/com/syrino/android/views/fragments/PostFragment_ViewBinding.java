/*
 * Connects PostFragment to its inflated layout with ButterKnife. The constructor finds each
 * required view by id and stores it in the matching fragment field, failing fast if a view is
 * missing or has the wrong type. It then wires four click targets: the photo and tag button
 * layouts, the switch-to-cropped tip button, and the file button layout, each through a debouncing
 * listener that drops rapid repeat clicks. It also attaches a text watcher that passes the content
 * editor's text to onTextChanged after every edit. unbind reverses all of this once, nulling the
 * fields, removing the listeners and the watcher, and throwing if called again.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.IconView;

public class PostFragment_ViewBinding implements Unbinder {
  private PostFragment target;

  /**
   * These private view references let unbind detach the listeners without depending on the
   * fragment's fields, which unbind nulls first.
   */
  private View photoButtonLayoutView;

  private View fileButtonLayoutView;

  private View tagButtonLayoutView;

  private View switchToCroppedButtonView;

  /**
   * The watcher instance is kept because removeTextChangedListener needs the same object that was
   * added.
   */
  private TextWatcher contentEditTextWatcher;

  private View contentEditTextView;

  public PostFragment_ViewBinding(final PostFragment target, View source) {
    this.target = target;

    View view;
    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    // This view is both stored in a field and given a click handler, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.photo_button_layout, "field 'mPhotoButtonLayout' and method 'addPhoto'");
    target.mPhotoButtonLayout = Utils.castView(view, R.id.photo_button_layout, "field 'mPhotoButtonLayout'", FrameLayout.class);
    photoButtonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPhoto();
      }
    });
    target.mPhotoButton = Utils.findRequiredViewAsType(source, R.id.photo_button, "field 'mPhotoButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tag_button_layout, "field 'mTagButtonLayout' and method 'addTag'");
    target.mTagButtonLayout = Utils.castView(view, R.id.tag_button_layout, "field 'mTagButtonLayout'", FrameLayout.class);
    tagButtonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addTag();
      }
    });
    target.mTagButton = Utils.findRequiredViewAsType(source, R.id.tag_button, "field 'mTagButton'", ImageView.class);
    target.mFileButton = Utils.findRequiredViewAsType(source, R.id.file_button, "field 'mFileButton'", ImageView.class);
    target.mCardLayout = Utils.findRequiredViewAsType(source, R.id.card_layout, "field 'mCardLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tip_switch_to_cropped_button, "field 'mTipSwitchToCroppedButton' and method 'switchImageMode'");
    target.mTipSwitchToCroppedButton = Utils.castView(view, R.id.tip_switch_to_cropped_button, "field 'mTipSwitchToCroppedButton'", IconView.class);
    switchToCroppedButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchImageMode();
      }
    });
    target.mTipRemoveBgImageButton = Utils.findRequiredViewAsType(source, R.id.tip_remove_bg_image_button, "field 'mTipRemoveBgImageButton'", IconView.class);
    // Only afterTextChanged forwards anything, and it passes the full Editable, so the fragment
    // sees the finished text after each change.
    view = Utils.findRequiredView(source, R.id.content_edit_text, "field 'mContentEditText' and method 'onTextChanged'");
    target.mContentEditText = Utils.castView(view, R.id.content_edit_text, "field 'mContentEditText'", CustomEditText.class);
    contentEditTextView = view;
    contentEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.onTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(contentEditTextWatcher);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mParentLayout'", RelativeLayout.class);
    target.mLinkSpinner = Utils.findRequiredViewAsType(source, R.id.link_spinner, "field 'mLinkSpinner'", ProgressBar.class);
    target.mMentionsRecyclerview = Utils.findRequiredViewAsType(source, R.id.mentions_recylerview, "field 'mMentionsRecyclerview'", RecyclerView.class);
    target.mMentionsShadow = Utils.findRequiredView(source, R.id.mentions_shadow, "field 'mMentionsShadow'");
    target.mMentionsLayout = Utils.findRequiredViewAsType(source, R.id.mentions_layout, "field 'mMentionsLayout'", LinearLayout.class);
    target.mTipImageView = Utils.findRequiredViewAsType(source, R.id.post_imageview, "field 'mTipImageView'", AsyncImageView.class);
    // The file button layout is bound only for its click and gets no fragment field, unlike the
    // other click targets.
    view = Utils.findRequiredView(source, R.id.file_button_layout, "method 'addFile'");
    fileButtonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addFile();
      }
    });
  }

  @Override
  public void unbind() {
    PostFragment target = this.target;
    // A second unbind throws here, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.mPhotoButtonLayout = null;
    target.mPhotoButton = null;
    target.mTagButtonLayout = null;
    target.mTagButton = null;
    target.mFileButton = null;
    target.mCardLayout = null;
    target.mTipSwitchToCroppedButton = null;
    target.mTipRemoveBgImageButton = null;
    target.mContentEditText = null;
    target.mScrollView = null;
    target.mParentLayout = null;
    target.mLinkSpinner = null;
    target.mMentionsRecyclerview = null;
    target.mMentionsShadow = null;
    target.mMentionsLayout = null;
    target.mTipImageView = null;

    photoButtonLayoutView.setOnClickListener(null);
    photoButtonLayoutView = null;
    tagButtonLayoutView.setOnClickListener(null);
    tagButtonLayoutView = null;
    switchToCroppedButtonView.setOnClickListener(null);
    switchToCroppedButtonView = null;
    ((TextView) contentEditTextView).removeTextChangedListener(contentEditTextWatcher);
    contentEditTextWatcher = null;
    contentEditTextView = null;
    fileButtonLayoutView.setOnClickListener(null);
    fileButtonLayoutView = null;
  }
}
