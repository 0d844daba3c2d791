/*
 * A shared, stateless click handler that opens the terms of use link from AppConfigHelper in a
 * browser through AppUtil when its text is tapped.
 */
package com.syrino.android.views.component.composite

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.generic.TextComponent

internal object TermsClickListener : MNConsumer<TextComponent> {
    override fun acceptThrows(it: TextComponent) {
        AppUtil.launchBrowser(AppConfigHelper.getTermsOfUseLink())
    }
}
