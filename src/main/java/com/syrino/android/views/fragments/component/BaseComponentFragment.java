package com.syrino.android.views.fragments.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.ComponentGroup;
import com.syrino.android.views.component.ContainerHost;
import com.syrino.android.views.dialogs.component.BaseContainerDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.interfaces.ScrollableUI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Base of the screens built from components. Components live in numbered groups, each shown in
 * one view group of the layout: the body (group 0), the fixed header, the footer and the special
 * header. Components added before the view exists are created with it; components added while it
 * is set up get their views at once and join their groups after setup; components added later are
 * created, added and rendered at once.
 */
public abstract class BaseComponentFragment extends MBFragment implements ScrollableUI
{
    public static final int BODY_GROUP           = 0;
    public static final int HEADER_GROUP         = 1;
    public static final int FOOTER_GROUP         = 2;
    public static final int SPECIAL_HEADER_GROUP = 3;

    /**
     * The dialog hosting this fragment, if any. Set by the dialog when it pushes the fragment.
     */
    protected ContainerHost mHost;
    private BaseContainerDialog mHostDialog;

    private final Map<Integer, ComponentGroup> mGroups     = new LinkedHashMap<>();
    private final Map<Integer, ViewGroup>      mViewGroups = new LinkedHashMap<>();

    private View                       mRootView;
    private ScrollView                 mScrollView;
    private View.OnScrollChangeListener mScrollListener;
    private LayoutInflater             mInflater;
    private Bundle                     mSavedInstanceState;
    private boolean                    mComponentsCreated = false;

//*********************************************************************************************************************
// FOUNDATION
//*********************************************************************************************************************

    /**
     * Adds the screen's components to its groups. Runs each time the view is created.
     */
    public abstract void onSetupComponents();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(getLayout(), container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);
        mInflater = inflater;
        mSavedInstanceState = savedInstanceState;

        mScrollView = mRootView.findViewById(R.id.scroll_container);
        if (mScrollView != null)
        {
            mScrollView.setOnTouchListener((view, event) -> onScrollTouch(event));
        }
        if (mScrollView != null && mScrollListener != null)
        {
            mScrollView.setOnScrollChangeListener(mScrollListener);
        }

        onSetupContainer();
        onSetupComponents();
        onCreateComponents(inflater, container, savedInstanceState);
        mComponentsCreated = true;

        renderAndPopulate();

        return mRootView;
    }

    @Override
    public void onDestroyView()
    {
        mComponentsCreated = false;
        super.onDestroyView();
    }

    /**
     * Ties each group to its view group. The default layout has a body, a fixed header, a footer
     * and a special header; a layout without one of them simply has no such group.
     */
    protected void onSetupContainer()
    {
        createGroup(BODY_GROUP, mRootView.findViewById(R.id.body_container));
        createGroup(HEADER_GROUP, mRootView.findViewById(R.id.header_container));
        createGroup(FOOTER_GROUP, mRootView.findViewById(R.id.footer_container));
        createGroup(SPECIAL_HEADER_GROUP, mRootView.findViewById(R.id.special_header_container));
    }

    /**
     * Creates the views of every group's components and adds them to the group's view group.
     */
    protected void onCreateComponents(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        for (Map.Entry<Integer, ComponentGroup> entry : mGroups.entrySet())
        {
            ViewGroup groupContainer = mViewGroups.get(entry.getKey());
            if (groupContainer == null)
            {
                continue;
            }
            for (BaseComponent component : entry.getValue())
            {
                addComponentView(groupContainer, component, -1);
            }
            entry.getValue().applyMargins(groupContainer);
        }
    }

    protected int getLayout()
    {
        return R.layout.fragment_component;
    }

//*********************************************************************************************************************
// HOST
//*********************************************************************************************************************

    public void attachContainerHost(ContainerHost host)
    {
        mHost = host;
    }

    public void attachHostDialog(BaseContainerDialog dialog)
    {
        mHostDialog = dialog;
    }

    public ContainerHost getContainerHost()
    {
        return mHost;
    }

    /**
     * Lets Kotlin screens read and set canNavigate as a property.
     */
    public boolean getCanNavigate()
    {
        return canNavigate();
    }

    @Override
    public void setCanNavigate(boolean canNavigate)
    {
        super.setCanNavigate(canNavigate);
    }

    public Context getViewContext()
    {
        return mRootView != null ? mRootView.getContext() : getContext();
    }

//*********************************************************************************************************************
// GROUPS
//*********************************************************************************************************************

    /**
     * Ties a group to a view group. A null view group creates nothing. A group that is already tied
     * to the same view group keeps its components, so setting up the container again adds nothing
     * twice.
     */
    protected void createGroup(int group, ViewGroup viewGroup)
    {
        if (viewGroup == null)
        {
            return;
        }

        if (mGroups.containsKey(group) && mViewGroups.get(group) == viewGroup)
        {
            return;
        }

        // A group that collected components before it had a view group keeps them.
        if (!mGroups.containsKey(group) || mViewGroups.get(group) != null)
        {
            mGroups.put(group, new ComponentGroup());
        }
        mViewGroups.put(group, viewGroup);
    }

    protected ComponentGroup getComponentGroup(int group)
    {
        ComponentGroup componentGroup = mGroups.get(group);
        if (componentGroup == null)
        {
            // A group with no view group still collects components and margins.
            componentGroup = new ComponentGroup();
            mGroups.put(group, componentGroup);
        }
        return componentGroup;
    }

    protected ViewGroup getViewGroup(int group)
    {
        return mViewGroups.get(group);
    }

    protected void addComponent(int group, BaseComponent component)
    {
        addComponent(group, component, -1);
    }

    private void addComponent(int group, BaseComponent component, int index)
    {
        ComponentGroup componentGroup = getComponentGroup(group);

        // The same component is never listed twice in a group.
        if (component == null || componentGroup.toList().contains(component))
        {
            return;
        }

        componentGroup.addComponent(component, index);

        if (mComponentsCreated && mViewGroups.get(group) != null)
        {
            addComponentView(mViewGroups.get(group), component, index);
            component.renderAndPopulate();
        }
        else if (mRootView != null)
        {
            // While the view is set up, the component's view is made at once, so that
            // onSetupComponents can remove or hide it; onCreateComponents adds it to its group.
            component.createView(mInflater, mViewGroups.get(group), mSavedInstanceState);
        }
    }

    protected void removeComponent(int group, BaseComponent component)
    {
        boolean inGroup = getComponentGroup(group).toList().contains(component);
        getComponentGroup(group).removeComponent(component);

        if (inGroup && component != null && component.hasRootView() && component.getRootView().getParent() != null)
        {
            ((ViewGroup) component.getRootView().getParent()).removeView(component.getRootView());
        }
    }

    protected void replaceComponent(int group, BaseComponent componentToReplace, BaseComponent... componentsToReplaceWith)
    {
        int index = getComponentGroup(group).toList().indexOf(componentToReplace);
        if (index == -1)
        {
            Timber.v("Replace Component skipped: component not in group %d", group);
            return;
        }

        removeComponent(group, componentToReplace);
        for (BaseComponent component : componentsToReplaceWith)
        {
            addComponent(group, component, index++);
        }
    }

    protected void replaceComponent(int group, BaseComponent componentToReplace, List<BaseComponent> componentsToReplaceWith)
    {
        replaceComponent(group, componentToReplace, componentsToReplaceWith.toArray(new BaseComponent[0]));
    }

    protected void clearComponents(int group)
    {
        for (BaseComponent component : getComponentGroup(group).toList())
        {
            removeComponent(group, component);
        }
    }

    /**
     * Renders and populates every component of every group.
     */
    public void renderAndPopulate()
    {
        for (ComponentGroup group : mGroups.values())
        {
            group.renderAndPopulate();
        }
    }

    private void addComponentView(ViewGroup groupContainer, BaseComponent component, int index)
    {
        View view = component.createView(mInflater, groupContainer, mSavedInstanceState);
        // A view kept from an earlier creation is detached first, since addView throws for a view
        // that has a parent.
        if (view.getParent() != null)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        if (index < 0 || index > groupContainer.getChildCount())
        {
            groupContainer.addView(view);
        }
        else
        {
            groupContainer.addView(view, index);
        }
    }

//*********************************************************************************************************************
// BODY
//*********************************************************************************************************************

    public void addBodyComponent(BaseComponent... components)
    {
        for (BaseComponent component : components)
        {
            addComponent(BODY_GROUP, component);
        }
    }

    public void removeBodyComponent(BaseComponent component)
    {
        removeComponent(BODY_GROUP, component);
    }

    public void replaceBodyComponent(BaseComponent componentToReplace, BaseComponent... componentsToReplaceWith)
    {
        replaceComponent(BODY_GROUP, componentToReplace, componentsToReplaceWith);
    }

    public void replaceBodyComponent(BaseComponent componentToReplace, List<BaseComponent> componentsToReplaceWith)
    {
        replaceComponent(BODY_GROUP, componentToReplace, componentsToReplaceWith);
    }

    public void clearBodyComponents()
    {
        clearComponents(BODY_GROUP);
    }

    public void withBodyMargins(Integer left, Integer right, Integer top, Integer bottom)
    {
        withGroupMargins(BODY_GROUP, left, right, top, bottom);
    }

    protected void withGroupMargins(int group, Integer left, Integer right, Integer top, Integer bottom)
    {
        ComponentGroup componentGroup = getComponentGroup(group)
                .withLeftMargin(left)
                .withRightMargin(right)
                .withTopMargin(top)
                .withBottomMargin(bottom);

        if (mViewGroups.get(group) != null)
        {
            componentGroup.applyMargins(mViewGroups.get(group));
        }
    }

//*********************************************************************************************************************
// APPEARANCE
//*********************************************************************************************************************

    protected void setBackgroundColor(int color)
    {
        if (mRootView != null)
        {
            mRootView.setBackgroundColor(color);
        }
    }

    protected View getRootLayout()
    {
        return mRootView;
    }

//*********************************************************************************************************************
// SCROLLING
//*********************************************************************************************************************

    /**
     * Each touch on the scroll view; returning true consumes it.
     */
    protected boolean onScrollTouch(MotionEvent event)
    {
        return false;
    }

    /**
     * Kept until the view exists, so it can be set as early as onCreate.
     */
    public void setScrollListener(View.OnScrollChangeListener listener)
    {
        mScrollListener = listener;
        if (mScrollView != null)
        {
            mScrollView.setOnScrollChangeListener(listener);
        }
    }

    public void scrollToTop()
    {
        if (mScrollView != null)
        {
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    public void scrollToBottom()
    {
        if (mScrollView != null && mScrollView.getChildCount() > 0)
        {
            mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
        }
    }

    public void scrollToView(View view)
    {
        scrollToView(view, true);
    }

    public void scrollToComponent(BaseComponent component, boolean smooth)
    {
        if (component != null && component.hasRootView())
        {
            scrollToView(component.getRootView(), smooth);
        }
    }

    /**
     * True when some part of the component's view shows inside the scroll view.
     */
    public boolean isWithinScrollBounds(BaseComponent component)
    {
        if (component == null || !component.hasRootView() || mScrollView == null)
        {
            return false;
        }

        Rect scrollBounds = new Rect();
        mScrollView.getHitRect(scrollBounds);
        return component.getRootView().getLocalVisibleRect(scrollBounds);
    }

    @Override
    public boolean canScrollUp()
    {
        return mScrollView != null && mScrollView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown()
    {
        return mScrollView != null && mScrollView.canScrollVertically(1);
    }

    private void scrollToView(View view, boolean smooth)
    {
        if (mScrollView == null || view == null)
        {
            return;
        }

        // The view's top relative to the scroll view's content.
        int top = 0;
        View current = view;
        while (current != null && current != mScrollView)
        {
            top += current.getTop();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }

        if (smooth)
        {
            mScrollView.smoothScrollTo(0, top);
        }
        else
        {
            mScrollView.scrollTo(0, top);
        }
    }
}
