/*
 * Defines integer codes for card kinds, numbered 0 to 6, with 0 reserved for an unimplemented
 * card.
 */
package com.syrino.android.models.constants

@Retention(AnnotationRetention.SOURCE)
annotation class CardType
{
    companion object
    {
        const val UNIMPLEMENTED = 0
        const val QUICK_POST = 1
        const val ADVERTISEMENT_PROMPT = 2
        const val DISCOVERY_PROMPT = 3
        const val POLL_MULTIPLE_CHOICE = 4
        const val POLL_HOT_COLD = 5
        const val POLL_PERCENTAGE = 6
    }
}
