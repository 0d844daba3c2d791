package com.syrino.android.views.callbacks;

import android.content.Intent;

/**
 * Called when a dialog or popup fragment is dismissed, with the intent it returns.
 */
public interface OnDialogDismissListener
{
    void onDismiss(Intent data);
}
