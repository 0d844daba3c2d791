/*
 * Resolves the colours used by DiscoveryBottomView.setStyle once, when these file-level properties
 * are first initialised; every strip then shares the same values.
 */
@file:JvmName("DiscoveryBottomViewKt")

package com.syrino.android.views.ui

import com.syrino.android.R
import com.syrino.android.extensions.getColor
import com.syrino.android.views.utils.ViewHelper

internal val transparentColor = ViewHelper.getColor(R.color.transparent)
internal val whiteOverlayColor = R.color.white_alpha20.getColor()
internal val grey8Color = R.color.grey_8.getColor()
internal val grey5OverlayColor = R.color.grey_5_alpha10.getColor()
internal val grey5Color = R.color.grey_5.getColor()
