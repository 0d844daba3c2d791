/*
 * Shows an event as a small card with a date tile, the event's date-and-time text and its title.
 * Styling and content are kept apart. onRenderLayout paints the card white and colors the date
 * tile and date text from the current community. onPopulateView fills the tile and both texts from
 * the model's event. The companion create wraps an Event in a MiniEventCardModel, so callers don't
 * have to build the model themselves.
 */
package com.syrino.android.views.component.content

import android.view.View
import android.widget.RelativeLayout

import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.models.component.content.MiniEventCardModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.Event
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.DateTileView

class MiniEventCardComponent(model: MiniEventCardModel) : BaseComponent<MiniEventCardComponent, MiniEventCardModel>(model) {

    override fun getLayoutResource(): Int = R.layout.component_mini_event_card

    override fun onInitializeLayout(view: View) { }

    override fun onRenderLayout() {
        val eventCard = rootView.findViewById<RelativeLayout>(R.id.event_card)
        eventCard.background.paint(R.color.white)

        val dateTile = rootView.findViewById<DateTileView>(R.id.date_tile)
        // The tile color comes from the current community, not from the event, so every card
        // rendered under one community shares it.
        val spaceInfo = SpaceInfo.createFromCurrentCommunity()
        dateTile.setSpaceColor(spaceInfo)

        val eventDate = rootView.findViewById<CustomTextView>(R.id.event_date)
        eventDate.setTextColor(Community.current().secondaryColor)
    }

    override fun onPopulateView() {
        val dateTile = rootView.findViewById<DateTileView>(R.id.date_tile)
        dateTile.populateFromModel(model.event.getDateTileModel(false))

        val eventDate = rootView.findViewById<CustomTextView>(R.id.event_date)
        eventDate.text = model.event.eventDateAndTime

        val eventTitle = rootView.findViewById<CustomTextView>(R.id.event_title)
        eventTitle.text = model.event.title
    }

    companion object {
        fun create(event: Event) : MiniEventCardComponent {
            val model = MiniEventCardModel().setEvent(event)
            return MiniEventCardComponent(model)
        }
    }
}
