/*
 * Connects MessageFragment to its layout: it finds the seven bound views, routes post and camera
 * clicks to sendTextMessage and camButtonOnClick, and forwards each finished edit of the message
 * field to onTextChanged. unbind later nulls the fragment's fields and detaches every listener it
 * added. It keeps its own references to the views that carry listeners so it can detach them after
 * the fragment's fields are cleared.
 */
package com.syrino.android.views.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.CustomVerticalScrollView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;

public class MessageFragment_ViewBinding implements Unbinder
{
  private MessageFragment target;

  /**
   * Kept so unbind can remove listeners after the fragment's fields have been nulled.
   */
  private View postButtonView;
  private TextWatcher messageEditTextTextWatcher;
  private View messageEditTextView;
  private View camButtonView;

  public MessageFragment_ViewBinding(final MessageFragment target, View source)
  {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
    target.mInputScroll = Utils.findRequiredViewAsType(source, R.id.input_scroll, "field 'mInputScroll'", CustomVerticalScrollView.class);
    View view;
    // The view is looked up once and then cast, because the same view serves both the field and
    // the click method.
    view = Utils.findRequiredView(source, R.id.post_button, "field 'mPostButton' and method 'sendTextMessage'");
    target.mPostButton = Utils.castView(view, R.id.post_button, "field 'mPostButton'", CustomTextView.class);
    postButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, which adds to the
    // isSending guard against duplicate sends.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.sendTextMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_edittext, "field 'mMessageEditText' and method 'onTextChanged'");
    target.mMessageEditText = Utils.castView(view, R.id.message_edittext, "field 'mMessageEditText'", CustomEditText.class);
    messageEditTextView = view;
    // Only afterTextChanged forwards to the fragment, which matches the AFTER_TEXT_CHANGED
    // callback on onTextChanged; the other two methods are empty.
    messageEditTextTextWatcher = new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3)
      {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3)
      {
      }

      @Override
      public void afterTextChanged(Editable p0)
      {
        target.onTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(messageEditTextTextWatcher);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", MBRecyclerView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.load_messages_spinner, "field 'mSpinner'", SpinnerView.class);
    view = Utils.findRequiredView(source, R.id.cam_button, "field 'mCamButton' and method 'camButtonOnClick'");
    target.mCamButton = Utils.castView(view, R.id.cam_button, "field 'mCamButton'", ImageView.class);
    camButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.camButtonOnClick();
      }
    });
  }

  /**
   * Throws if called twice. The fragment's fields are nulled first, then the post button, text
   * field and camera button lose their listeners through the references kept here.
   */
  @Override
  public void unbind()
  {
    MessageFragment target = this.target;
    if(target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.mTopBarLayout = null;
    target.mInputScroll = null;
    target.mPostButton = null;
    target.mMessageEditText = null;
    target.mRecyclerView = null;
    target.mSpinner = null;
    target.mCamButton = null;

    postButtonView.setOnClickListener(null);
    postButtonView = null;
    ((TextView) messageEditTextView).removeTextChangedListener(messageEditTextTextWatcher);
    messageEditTextTextWatcher = null;
    messageEditTextView = null;
    camButtonView.setOnClickListener(null);
    camButtonView = null;
  }
}
