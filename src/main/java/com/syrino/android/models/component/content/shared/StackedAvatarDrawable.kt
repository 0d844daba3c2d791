package com.syrino.android.models.component.content.shared

/**
 * Source-only marker for the border style codes of the avatars in a stack.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class StackedAvatarDrawable
