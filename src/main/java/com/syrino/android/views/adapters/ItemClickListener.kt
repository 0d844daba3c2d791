package com.syrino.android.views.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.syrino.android.presenters.callbacks.MNConsumer

internal class ItemClickListener<out T, U>(
    private val consumer: MNConsumer<T>,
    private val adapter: MNAdapter<T, U>,
    private val holder: RecyclerView.ViewHolder) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // Turns the holder's current adapter position back into an items index by removing the header
        // offset.
        val current = holder.adapterPosition
        if (current == RecyclerView.NO_POSITION) return
        consumer.accept(adapter.items[adapter.toItemIndex(current)])
    }
}
