package com.syrino.android.presenters.link

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Marks a function as the handler for the deep link given in [value].
 */
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
)
/**
 * Runtime retention keeps the link value and flag readable by reflection while the app runs.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class MNDeepLink(
    val value: String,
    /**
     * Whether the app has to be ready before this handler runs. Default is true.
     */
    val requireAppReady: Boolean = true,
)
