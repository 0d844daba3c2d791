package com.syrino.android.utils

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient

/**
 * No-op helper: every member does nothing and no network plugin is provided.
 */
object FlipperHelper {
  /**
   * Inferred type is Nothing?, so this always reads null.
   */
  @JvmStatic
  val flipperNetworkPlugin = null

  @JvmStatic
  fun setup() {
  }

  @JvmStatic
  fun addNetworkInterceptor(clientBuilder: OkHttpClient.Builder) {
  }
}
