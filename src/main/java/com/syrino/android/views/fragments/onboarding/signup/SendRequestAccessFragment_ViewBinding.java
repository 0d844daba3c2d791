/*
 * Sets the sent text, spinner and checkmark image fields of a SendRequestAccessFragment from the
 * inflated layout, requiring each id to resolve to a view of the given type, and clears them on
 * unbind. The quoted field names appear in the exception raised when a lookup fails.
 */
package com.syrino.android.views.fragments.onboarding.signup;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class SendRequestAccessFragment_ViewBinding
        implements Unbinder
{
    private SendRequestAccessFragment target;

    public SendRequestAccessFragment_ViewBinding(SendRequestAccessFragment target, View source)
    {
        this.target = target;

        target.mSentTextView = Utils.findRequiredViewAsType(source,
                R.id.sent_textview,
                "field 'mSentTextView'",
                CustomTextView.class);
        target.mSendingSpinner = Utils.findRequiredViewAsType(source,
                R.id.progress_bar,
                "field 'mSendingSpinner'",
                ProgressBar.class);
        target.mCheckmarkImageView = Utils.findRequiredViewAsType(source,
                R.id.checkmark_imageview,
                "field 'mCheckmarkImageView'",
                ImageView.class);
    }

    @Override
    public void unbind()
    {
        SendRequestAccessFragment target = this.target;
        // target is nulled before the fields are cleared, so a second unbind throws instead of
        // touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSentTextView = null;
        target.mSendingSpinner = null;
        target.mCheckmarkImageView = null;
    }
}
