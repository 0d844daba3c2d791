/*
 * Deprecated helper that builds a component's view without saved state, renders and populates it,
 * and optionally sets the view's id. Rendering runs after createView so that it works on the newly
 * created view.
 */
package com.syrino.android.views.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helper functions for dealing with components.
 */
@Deprecated
public class ComponentHelper
{
    public static View createComponent(BaseComponent component,
                                       LayoutInflater inflater,
                                       ViewGroup container)
    {
        return createComponentWithId(component, inflater, container, null);
    }

    public static View createComponentWithId(BaseComponent component,
                                             LayoutInflater inflater,
                                             ViewGroup container,
                                             Integer id)
    {
        View view = component.createView(inflater, container, null);
        component.renderAndPopulate();
        // A null id leaves the view's id as it was created.
        if (id != null)
            view.setId(id);

        return view;
    }
}
