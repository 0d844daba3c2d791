@file:JvmName("AppUpdateListener")

package com.syrino.android.contexts.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.syrino.android.presenters.utils.RxUtil

/**
 * Responsibilty of this class is to renew the firebase token.
 */
class AppUpdateListener : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Both callbacks are no-ops, so the result of the token update and any error are ignored.
        RegistrationIntentService.updateFCMInstallation(RxUtil.getEmptyConsumer(), RxUtil.getEmptyConsumer())
    }
}
