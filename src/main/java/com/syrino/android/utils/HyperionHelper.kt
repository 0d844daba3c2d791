/*
 * Exposes a static setup entry point whose body does nothing.
 */
package com.syrino.android.utils

class HyperionHelper {
  companion object {
    @JvmStatic
    fun setup() {
    }
  }
}
