/*
 * Click handler for a price entry's title that runs the entry's titleClickListener and does
 * nothing when the entry has none.
 */
package com.syrino.android.views.component.composite

import com.syrino.android.models.component.composite.PriceBreakdownModel
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.generic.TextComponent

internal class PriceEntryClickListener(private val entry: PriceBreakdownModel.PriceEntry) : MNConsumer<TextComponent> {
    override fun acceptThrows(it: TextComponent) {
        entry.titleClickListener?.run()
    }
}
