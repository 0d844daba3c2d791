/*
 * Empty open root class that FeedCardModel, and through it every card model here, extends.
 */
package com.syrino.android.models.data.cards

open class BaseCardModel(
)
