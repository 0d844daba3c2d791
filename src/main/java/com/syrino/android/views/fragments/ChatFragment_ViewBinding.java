/*
 * ButterKnife binding for ChatFragment: the constructor looks up each required view in the
 * inflated layout and writes it into the fragment's fields, and unbind sets those fields and its
 * own target reference back to null.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;

public class ChatFragment_ViewBinding implements Unbinder
{
  private ChatFragment target;

  public ChatFragment_ViewBinding(ChatFragment target, View source)
  {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has a
    // different type; mChatButton uses findRequiredView because its field is a plain View.
    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.chat_loading_spinner, "field 'mSpinner'", SpinnerView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", LinearLayout.class);
    target.mChatButton = Utils.findRequiredView(source, R.id.chat_button, "field 'mChatButton'");
  }

  @Override
  public void unbind()
  {
    ChatFragment target = this.target;
    // unbind works only once; target is nulled here, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.mRecyclerView = null;
    target.mSpinner = null;
    target.mEmptyLayout = null;
    target.mChatButton = null;
  }
}
