/*
 * Declares a back-navigation callback that receives a result Intent plus a completion action and a
 * consumer for CommandError failures.
 */
package com.syrino.android.views.callbacks;

import android.content.Intent;

import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;

public interface OnFragmentBackListener
{
    void onBack(Intent resultIntent, MNAction callback, MNConsumer<CommandError> errorCallback);
}
