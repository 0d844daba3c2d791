/*
 * Base RecyclerView view holder that binds the ButterKnife-annotated fields and listeners of
 * subclasses to the item view when constructed.
 */
package com.syrino.android.views.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

open class MNViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
{
    init
    {
        ButterKnife.bind(this, itemView)
    }
}
