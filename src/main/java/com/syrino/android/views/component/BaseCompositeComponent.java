/*
 * Composite component whose root is a LinearLayout holding an ordered ComponentGroup of child
 * components. Subclasses add children in onSetupComponents, which runs during layout
 * initialization. populateView then creates each child's view, detaches it from any previous
 * parent, adds it to the container, renders it and applies the group's margins. Once the layout
 * exists, addComponent, removeComponent and replaceComponent keep the group and the container's
 * views in the same order.
 */
package com.syrino.android.views.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

/**
 * This class represents a base component that has multiple "composite" components. (ie BaseComponent > BaseCompositeComponent > Multiple BaseComponents)
 * <br><br>
 * At its core, it holds n child {@link BaseComponent}s and is responsible for initialization and propagating specific
 * BaseComponent-specific functions.
 *
 * @param <C> The concrete BaseCompositeComponent class
 * @param <M> The {@link BaseComponentModel} to represent if any
 */
public abstract class BaseCompositeComponent<C extends BaseCompositeComponent, M extends BaseComponentModel> extends BaseComponent<C, M>
{
    /**
     * Convenience constant for adding to the end
     */
    public static final int AT_END = -1;

    /**
     * Runs inside onInitializeLayout before layoutInitialized is set, so addComponent calls made
     * here only record children in the group.
     */
    public abstract void onSetupComponents();

    private ComponentGroup components = new ComponentGroup();
    private LinearLayout containerLayout;

    public BaseCompositeComponent(M model)
    {
        super(model);
    }

    @Override
    protected final void onInitializeLayout(View rootView)
    {
        // A view passed to attachRootView must be a LinearLayout, or this cast fails.
        containerLayout = (LinearLayout) rootView;

        onSetupComponents();
    }

    @Override
    protected final int getLayoutResource()
    {
        return R.layout.composite_container;
    }

    @Override
    public void populateView()
    {
        // The parent's own populate and markClean run before any of the skip checks below.
        super.populateView();

        if (!isLayoutInitialized())
        {
            Timber.v("Skipping Populate - Layout not initialized");
            return;
        }

        if (!hasInflater())
        {
            Timber.v("Skipping Populate - Inflater is null");
            return;
        }

        if (!hasChildren())
        {
            Timber.v("Skipping Populate - No Children");
            return;
        }

        // Every populate re-adds all children. createView reuses each child's root, so a child
        // already in this container is removed and appended again. Example: with A then B, A is
        // moved to the end and then B, which keeps the order A, B.
        for (BaseComponent component : this.components)
        {
            Timber.v(StringUtil.formatTemplate("Creating {0}", component.getClass()
                                                                        .getSimpleName()));

            View view = component.createView(mInflater, containerLayout, mSavedInstanceState);
            if (view.getParent() != null)
            {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            this.containerLayout.addView(view);
            component.renderAndPopulate();
        }

        // Margins are applied only after all children are in the container.
        components.applyMargins(containerLayout);
    }

    protected final boolean hasChildren()
    {
        return !components.isEmpty();
    }

    protected final C addComponent(BaseComponent component)
    {
        return addComponent(component, AT_END);
    }

    protected final C addComponent(BaseComponent component, int index)
    {
        Timber.v(StringUtil.formatTemplate("Adding Component {0}", component.getClass()
                                                                            .getSimpleName()));
        // The same index goes to the group and to addView below, so both stay in the same order;
        // addView treats -1 as the end.
        this.components.addComponent(component, index);

        // Before initialization the child is only recorded, and populateView builds its view
        // later.
        if (isLayoutInitialized() && hasInflater())
        {
            View componentView;
            if (component.hasRootView())
            {
                componentView = component.getRootView();
            }
            else
            {
                componentView = component.createView(mInflater, containerLayout, mSavedInstanceState);
            }
            if (componentView.getParent() != null)
            {
                ((ViewGroup) componentView.getParent()).removeView(componentView);
            }
            this.containerLayout.addView(componentView, index);
            component.renderAndPopulate();
        }

        return (C) this;
    }

    // returns the index of the removed item or -1 if not found
    protected final int removeComponent(BaseComponent component)
    {
        if (!isLayoutInitialized())
        {
            Timber.v("Remove Component not available until parent view has been inflated.");
            return -1;
        }

        Timber.v(StringUtil.formatTemplate("Removing Component {0}", component.getClass()
                                                                               .getSimpleName()));

        // Position is looked up from the child's root view in the container. A child whose view is
        // not in the container returns -1 and stays in the group.
        int index = containerLayout.indexOfChild(component.getRootView());
        if (index != -1)
        {
            this.containerLayout.removeViewAt(index);
            components.removeComponent(component);
        }
        return index;
    }

    protected final void replaceComponent(BaseComponent previousComponent, BaseComponent... newComponents)
    {
        // Unlike removeComponent, this also needs an inflater, because the new children's views
        // are created at once.
        if (!isLayoutInitialized() || !hasInflater())
        {
            Timber.v("Replace Component not available until parent view has been initialized.");
            return;
        }

        int index = removeComponent(previousComponent);
        if (index != -1)
        {
            // Reversing and then inserting each one at the same index keeps the given order.
            // Example: new [X, Y] at index 2 becomes [Y, X]; Y goes in at 2, then X at 2 pushes Y
            // to 3, giving X, Y. The caller's array is reversed in place.
            ArrayUtils.reverse(newComponents);
            for (BaseComponent component : newComponents)
            {
                addComponent(component, index);
            }
        }
    }

    protected final void replaceComponent(BaseComponent previousComponent, List<BaseComponent> newComponents)
    {
        // toArray builds a new array, so the in-place reversal leaves the caller's list unchanged.
        replaceComponent(previousComponent, newComponents.toArray(new BaseComponent[0]));
    }
}
