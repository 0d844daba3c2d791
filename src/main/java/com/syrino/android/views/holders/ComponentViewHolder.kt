/*
 * Wraps a BaseComponent in a RecyclerView view holder whose item view is the component's root
 * view.
 */
package com.syrino.android.views.holders

import androidx.recyclerview.widget.RecyclerView

import com.syrino.android.views.component.BaseComponent

data class ComponentViewHolder<out C: BaseComponent<*, *>>(val component: C) : RecyclerView.ViewHolder(component.rootView)
