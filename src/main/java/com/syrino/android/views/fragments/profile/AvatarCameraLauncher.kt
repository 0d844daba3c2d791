/*
 * Opens the avatar camera screen when handed a true permission result and does nothing on false;
 * the screen is told not to save on the server itself.
 */
package com.syrino.android.views.fragments.profile

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.AvatarCameraFragment
import com.syrino.android.views.navigation.FragmentNavigator

internal object AvatarCameraLauncher : MNConsumer<Boolean> {
  override fun acceptThrows(allowed: Boolean) {
    launchAvatarCamera(allowed)
  }

  fun launchAvatarCamera(allowed: Boolean) {
    if (allowed) {
      val fragment = AvatarCameraFragment()
      fragment.saveOnServer = false
      FragmentNavigator.showFragment(fragment)
    }
  }
}
