/*
 * Holds an ordered list of child components together with four optional margins that applyMargins
 * passes to one view. The host adds, removes and iterates children here, while renderAndPopulate
 * re-renders each stored component.
 */
package com.syrino.android.views.component;

import android.view.View;

import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComponentGroup implements Iterable<BaseComponent>
{
    /**
     * Insertion order is the display order, which the host relies on when it matches list
     * positions to container indexes.
     */
    private final List<BaseComponent> components = new ArrayList<>();

    /**
     * Null until a with...Margin setter is called, and passed as is to ViewHelper.alterMargins.
     */
    private Integer leftMargin = null;
    private Integer rightMargin = null;
    private Integer topMargin = null;
    private Integer bottomMargin = null;

    public ComponentGroup() {}

    @Override
    public Iterator<BaseComponent> iterator()
    {
        // Returns the live list iterator, so removing through it changes the group.
        return components.iterator();
    }

    public void clear()
    {
        components.clear();
    }

    public ComponentGroup addComponent(BaseComponent component)
    {
        components.add(component);
        return this;
    }

    /**
     * Any negative index appends, so -1 matches AT_END; an index above size() throws
     * IndexOutOfBoundsException from ArrayList.
     */
    public ComponentGroup addComponent(BaseComponent component, int index)
    {
        if(index < 0)
            components.add(component);
        else
            components.add(index, component);

        return this;
    }

    public ComponentGroup removeComponent(BaseComponent component)
    {
        // Removes only the first equal element; a missing component is ignored.
        components.remove(component);
        return this;
    }

    public BaseComponent getComponent(int index)
    {
        return components.get(index);
    }

    public ComponentGroup withLeftMargin(Integer value)
    {
        leftMargin = value;
        return this;
    }

    public ComponentGroup withRightMargin(Integer value)
    {
        rightMargin = value;
        return this;
    }

    public ComponentGroup withTopMargin(Integer value)
    {
        topMargin = value;
        return this;
    }

    public ComponentGroup withBottomMargin(Integer value)
    {
        bottomMargin = value;
        return this;
    }

    public void applyMargins(View view)
    {
        ViewHelper.alterMargins(
                view,
                leftMargin,
                rightMargin,
                topMargin,
                bottomMargin);
    }

    public boolean isEmpty()
    {
        return components.isEmpty();
    }

    public int size()
    {
        return components.size();
    }

    public void appendList(List<BaseComponent> list)
    {
        components.addAll(list);
    }

    public List<BaseComponent> toList()
    {
        // Returns a copy, so callers changing it do not touch the group.
        return new ArrayList<>(components);
    }

    private static void renderComponent(BaseComponent input)
    {
        input.renderAndPopulate();
    }

    public void renderAndPopulate()
    {
        HackUtil.forEach(components, ComponentGroup::renderComponent);
    }
}
