/*
 * Keeps an ordered list of child components in step with the views they show inside a LinearLayout
 * container. While the container, layout or inflater is missing, adding a child only changes the
 * ComponentGroup list, and populateView later creates and attaches each child's view in list
 * order. A child policy number gates children: 0 rejects them, 0 and 1 block loadChildren, 2 loads
 * only into an empty host, and 3 clears and reloads. Subclasses must call attachChildContainer
 * before any child view can appear.
 */
package com.syrino.android.views.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import timber.log.Timber;

public abstract class ChildrenHostComponent<C extends BaseComponent, M extends BaseComponentModel>
        extends BaseComponent<C, M>
{
    /**
     * Append position: ComponentGroup treats any negative index as the end, and ViewGroup.addView
     * treats -1 as the end.
     */
    public static final int AT_END = -1;

    /**
     * Null until attachChildContainer is called, and while it is null every view step below is
     * skipped.
     */
    private LinearLayout           childContainer;
    private ComponentGroup children         = new ComponentGroup();
    private int                    childPolicy      = 1;
    /**
     * Receives this host and a consumer, and hands the loaded children to that consumer, possibly
     * later.
     */
    private MNBiConsumer<C, MNConsumer<List<BaseComponent>>> dynamicChildLoader;

    public ChildrenHostComponent(M model)
    {
        super(model);
    }

    @Override
    public void populateView()
    {
        super.populateView();

        if (!isLayoutInitialized())
        {
            Timber.v("Skipping Populate - Layout not initialized");
            return;
        }

        if (!isContainerAttached())
        {
            Timber.v("Skipping Populate - Child container not attached");
            return;
        }


        if (!hasInflater())
        {
            Timber.v("Skipping Populate - Inflater is null");
            return;
        }

        // An empty list still wipes any views left in the container.
        if (!hasChildren())
        {
            Timber.v("Skipping Populate - No Children");
            clearChildrenViews();
            return;
        }

        for (BaseComponent child : children)
        {
            Timber.v(StringUtil.formatTemplate("Creating {0}", child.getClass().getSimpleName()));
            View view = child.createView(mInflater, childContainer, mSavedInstanceState);
            // ViewGroup.addView throws if the view already has a parent, so the view is detached
            // first.
            if (view.getParent() != null)
            {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            childContainer.addView(view);
            child.renderAndPopulate();
        }

        children.applyMargins(childContainer);
    }

    public boolean isDynamic()
    {
        return childPolicy == 2
                || childPolicy == 3;
    }

    public int getChildPolicy()
    {
        return this.childPolicy;
    }

    /**
     * Stores the policy and re-renders; policy 0 also empties the list, and addChild then refuses
     * children until the policy changes.
     */
    public C setChildPolicy(int policy)
    {
        this.childPolicy = policy;

        // Policy 0 allows no children at all
        if (this.childPolicy == 0)
            children.clear();

        renderAndPopulate();
        return (C) this;
    }

    public C setDynamicChildLoader(MNBiConsumer<C, MNConsumer<List<BaseComponent>>> loader)
    {
        this.dynamicChildLoader = loader;
        return (C) this;
    }

    /**
     * Runs the loader only under policy 3, or under policy 2 when there are no children; every
     * other path calls completionAction at once. On the loader path the host is cleared first, and
     * completionAction runs inside the consumer after the returned children are appended in order.
     */
    public void loadChildren(MNAction completionAction)
    {
        if (dynamicChildLoader == null)
        {
            Timber.v("Skipping Load Children - Loader callback is null");
            MNCallback.safeInvoke(completionAction);
            return;
        }

        if (childPolicy == 0
                || childPolicy == 1)
        {
            Timber.v("Skipping Load Children - Child Policy Conflict");
            MNCallback.safeInvoke(completionAction);
            return;
        }

        if (childPolicy == 2 && hasChildren())
        {
            Timber.v("Skipping Load Children - Children Exist, Policy Conflict");
            MNCallback.safeInvoke(completionAction);
            return;
        }

        clearChildren();

        C that = (C) this;
        dynamicChildLoader.accept(that,childComponents ->
        {
            for (BaseComponent child : childComponents)
                addChild(child);

            MNCallback.safeInvoke(completionAction);
        });
    }

    public C addChild(BaseComponent child)
    {
        return addChild(child, AT_END);
    }

    /**
     * When views are not ready, the child is only recorded for populateView. Otherwise its
     * existing root view is reused, detached and inserted at index: index 1 into A,B gives
     * A,child,B, which is the same position as in the list.
     */
    public C addChild(BaseComponent child, int index)
    {
        Timber.v(StringUtil.formatTemplate("Adding Component {0}", child.getClass().getSimpleName()));

        if (this.childPolicy == 0)
        {
            Timber.v("Skip Add Child - No children policy enforced");
            return (C)this;
        }

        children.addComponent(child, index);

        if (isContainerAttached()
                && isLayoutInitialized()
                && hasInflater())
        {
            View childView;

            if (child.hasRootView())
            {
                childView = child.getRootView();
            }
            else
            {
                childView = child.createView(mInflater, childContainer, mSavedInstanceState);
            }

            if (childView.getParent() != null)
            {
                ((ViewGroup)childView.getParent()).removeView(childView);
            }

            childContainer.addView(childView, index);
            child.renderAndPopulate();
        }

        return (C)this;
    }

    /**
     * Finds the child by its root view's position in the container and returns that position. It
     * returns -1 when the container or layout is not ready or the view is absent, and in those
     * cases the list keeps the child.
     */
    public int removeChild(BaseComponent child)
    {
        if (!this.isContainerAttached() || !isLayoutInitialized())
        {
            Timber.v("Remove Component not available until parent view has been inflated.");
            return -1;
        }

        Timber.v(StringUtil.formatTemplate("Removing Component {0}", child.getClass().getSimpleName()));
        int index = childContainer.indexOfChild(child.getRootView());
        if (index != -1)
        {
            childContainer.removeViewAt(index);
            children.removeComponent(child);
        }

        return index;
    }

    /**
     * Needs the inflater because addChild builds the new views. The array is reversed in place and
     * each item is inserted at the freed index, which keeps the given order: removing at 2 and
     * inserting [A,B,C] as C, B, A leaves A at 2, B at 3 and C at 4.
     */
    public void replaceChild(BaseComponent child, BaseComponent... newChildren)
    {
        if (!this.isLayoutInitialized() || !hasInflater())
        {
            Timber.v("Replace Component not available until parent view has been initialized.");
            return;
        }

        int index = this.removeChild(child);
        if (index != -1)
        {
            ArrayUtils.reverse(newChildren);
            for (BaseComponent c : newChildren)
                this.addChild(c, index);
        }
    }

    public void replaceChild(BaseComponent child, List<BaseComponent> newChildren)
    {
        // Converting to a new array keeps the reversal off the caller's list.
        replaceChild(child, newChildren.toArray(new BaseComponent[0]));
    }

    public void clearChildren()
    {
        clearChildrenViews();
        this.children.clear();
    }

    public void clearChildrenViews()
    {
        if (isContainerAttached() && isLayoutInitialized())
            this.childContainer.removeAllViews();
    }

    public boolean hasChildren()
    {
        return !this.children.isEmpty();
    }

    protected boolean isContainerAttached()
    {
        return this.childContainer != null;
    }

    protected void attachChildContainer(LinearLayout container)
    {
        this.childContainer = container;
    }

    protected LinearLayout getChildContainer()
    {
        return this.childContainer;
    }
}
