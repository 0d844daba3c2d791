/*
 * Sets the gap between the count label and its icon.
 */
@file:JvmName("IconWithCountViewKt")

package com.syrino.android.views.ui

import com.syrino.android.R
import com.syrino.android.views.utils.ViewHelper

val TEXT_MARGIN = ViewHelper.getDimen(R.dimen.pixel_7dp)
