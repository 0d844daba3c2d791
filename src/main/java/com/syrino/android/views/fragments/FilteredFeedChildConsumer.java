/*
 * Holds the fragment, component, two long values and model captured when the consumer is created,
 * and on each accepted menu item passes all of them plus that item to the static
 * FilteredFeedFragment.onMenuItemSelected. It also implements Serializable, and its five fields
 * are non-transient, so all of them belong to its serialized form.
 */
package com.syrino.android.views.fragments;

import com.syrino.android.models.component.generic.MenuItemModel;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.generic.MenuItemComponent;

import java.io.Serializable;

/**
 * Forwards a selected menu item, together with the captured values, to FilteredFeedFragment.
 */
public final class FilteredFeedChildConsumer
	implements MNConsumer<MenuItemComponent>, Serializable
{
	private final FilteredFeedFragment  fragment;
	private final MenuItemComponent     component;
	private final long                  first;
	private final long                  second;
	private final MenuItemModel         model;

//region Lifecycle
//################################################################################
	public FilteredFeedChildConsumer(
		final FilteredFeedFragment fragment,
		final MenuItemComponent component,
		final long first,
		final long second,
		final MenuItemModel model)
	{
		this.fragment = fragment;
		this.component = component;
		this.first = first;
		this.second = second;
		this.model = model;
	}
//endregion

//region Implemented Interface Methods
//#################################################################################
	@Override
	public final void acceptThrows(MenuItemComponent item)
	{
		// The captured values go in constructor order with the selected item last, and since every
		// field is final one instance can serve any number of selections.
		FilteredFeedFragment.onMenuItemSelected(fragment, component, first, second, model, item);
	}
	//endregion
}
