/*
 * Base adapter delegate for items shown through a component. Binding takes the component out of
 * the ComponentViewHolder and hands it, with the item, to onActualBindViewHolder.
 */
package com.syrino.android.views.adapters

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.holders.ComponentViewHolder

abstract class ComponentViewDelegateAdapter<I : T, T, C : BaseComponent<*, *>> : AbsListItemAdapterDelegate<I, T, ComponentViewHolder<C>>()
{
    override fun onBindViewHolder(item: I & Any, componentViewHolder: ComponentViewHolder<C>, payloads: MutableList<Any>)
    {
        // Payloads are dropped, so subclasses always do a full bind.
        onActualBindViewHolder(item, componentViewHolder.component)
    }

    abstract fun onActualBindViewHolder(item: I, component: C)
}
