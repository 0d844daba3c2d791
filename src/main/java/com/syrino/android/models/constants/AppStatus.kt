package com.syrino.android.models.constants

import androidx.annotation.IntDef

/**
 * These are the possible values that represent the stages of the
 * application's life cycle during the startup process
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(
    AppStatus.DEAD,
    AppStatus.INITIALIZE,
    AppStatus.LAUNCH,
    AppStatus.ONBOARDING,
    AppStatus.READY
)
/**
 * Values ascend in startup order, from DEAD at 0 to READY at 4, and are plain Ints at runtime.
 */
annotation class AppStatus {
    companion object {
        const val DEAD = 0
        const val INITIALIZE = 1
        const val LAUNCH = 2
        const val ONBOARDING = 3
        const val READY = 4
    }
}
