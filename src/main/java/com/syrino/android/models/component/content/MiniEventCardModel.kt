/*
 * Holds one Event for a mini event card; it starts as Event.EMPTY, and setEvent replaces it and
 * returns the model for chaining.
 */
package com.syrino.android.models.component.content

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.Event

class MiniEventCardModel : BaseComponentModel<MiniEventCardModel>() {
    var event: Event = Event.EMPTY
        private set

    fun setEvent(event: Event): MiniEventCardModel {
        this.event = event
        return this
    }
}
