/*
 * Receives the Boolean result of the join onboarding flow and returns the button that started it
 * to idle; success and failure are handled the same, since the flag is never read.
 */
package com.syrino.android.views.fragments.onboarding.common

import com.syrino.android.models.component.generic.ButtonModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.generic.ButtonComponent

class JoinIdleConsumer(private val button: ButtonComponent) : MNConsumer<Boolean>
{
    @Throws(Throwable::class)
    override fun acceptThrows(o: Boolean)
    {
        onFlowComplete(o)
    }

    fun onFlowComplete(success: Boolean)
    {
        (button.model as ButtonModel).markIdle()
    }
}
