/*
 * Base for view components that pair a model of type M with a root View, either inflated from
 * getLayoutResource() by createView or adopted through attachRootView. Both paths bind ButterKnife
 * fields, apply the stored click listener to the root, run onInitializeLayout and register model
 * handlers. After that, a dirty model triggers a re-render, busy changes reach onShowSpinner and
 * enabled changes reach onEnableChanged. renderLayout applies stored margins and padding before
 * onRenderLayout. populateView fills the view and marks the model clean. renderAndPopulate runs
 * both, then posts the render-complete listener. Margin and padding setters only store values,
 * which take effect on the next renderLayout.
 */
package com.syrino.android.views.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.holders.ComponentViewHolder;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import timber.log.Timber;

public abstract class BaseComponent<C extends BaseComponent, M extends BaseComponentModel>
{
    /**
     * Null until createView or attachRootView runs; the show, hide and position methods check it
     * first.
     */
    private View rootView;
    /**
     * Set once onInitializeLayout has run; createView uses it to skip binding and initialization
     * on later calls.
     */
    private boolean layoutInitialized;
    protected LayoutInflater mInflater;
    protected Unbinder mUnbinder;
    /**
     * Comes from the last createView call; the two-argument overload supplies a new empty Bundle.
     */
    protected Bundle mSavedInstanceState;
    /**
     * Read from Community.current() when the component is constructed, not when it renders.
     */
    private int customColor = Community.current().getSecondaryColor();
    /**
     * A null side means no value was set; all eight margin and padding values go to ViewHelper on
     * each renderLayout.
     */
    private Integer leftMargin = null;
    private Integer rightMargin = null;
    private Integer topMargin = null;
    private Integer bottomMargin = null;
    private Integer leftPadding = null;
    private Integer rightPadding = null;
    private Integer topPadding = null;
    private Integer bottomPadding = null;
    private MNConsumer<C> clickListener;
    private MNConsumer<C> renderCompleteListener;
    /**
     * Views that receive the click listener, held weakly so the component does not keep them
     * alive; attachViewClickListener refills the list.
     */
    private ArrayList<WeakReference<View>> clickViewRefs = new ArrayList<>();
    private M model;

    protected abstract void onInitializeLayout(View rootView);

    protected abstract void onRenderLayout();

    protected abstract void onPopulateView();

    protected abstract int getLayoutResource();

    public BaseComponent(M model)
    {
        this.model = model;
    }

    public final boolean hasRootView()
    {
        return rootView != null;
    }

    public final View getRootView()
    {
        return rootView;
    }

    /**
     * Needs both the flag and a non-null root view, unlike the raw layoutInitialized checks used
     * inside this class.
     */
    public final boolean isLayoutInitialized()
    {
        return layoutInitialized && rootView != null;
    }

    public final boolean hasInflater()
    {
        return mInflater != null;
    }

    public final LayoutInflater getInflater()
    {
        return mInflater;
    }

    public final void attachRootView(View view)
    {
        attachRootView(view, LayoutInflater.from(view.getContext()));
    }

    /**
     * Unlike createView, this binds and runs onInitializeLayout on every call, even when the
     * layout is already initialized.
     */
    public final void attachRootView(View view, LayoutInflater inflater)
    {
        rootView = view;
        mInflater = inflater;

        // Binding first means ButterKnife fields are already filled when onInitializeLayout runs.
        mUnbinder = ButterKnife.bind(this, rootView);

        // A listener stored through setOnClickListener before any view existed is applied here.
        attachViewClickListener(rootView);

        onInitializeLayout(rootView);
        layoutInitialized = true;
        registerHandlers();
    }

    public View createView(LayoutInflater inflater)
    {
        return createView(inflater, null);
    }

    public View createView(LayoutInflater inflater, ViewGroup container)
    {
        return createView(inflater, container, new Bundle());
    }

    /**
     * An existing root view is reused, so later calls return the same View and only refresh the
     * inflater, saved state and model handlers. The container is passed with attachToRoot false,
     * so the caller must add the view itself.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInflater = inflater;
        mSavedInstanceState = savedInstanceState;

        if (!hasRootView())
        {
            rootView = inflater.inflate(getLayoutResource(), container, false);
        }

        if (!layoutInitialized)
        {
            mUnbinder = ButterKnife.bind(this, rootView);

            attachViewClickListener(rootView);

            onInitializeLayout(rootView);
            layoutInitialized = true;
        }

        // Runs on every call; registerHandlers calls resetAllHandlers on the model before adding
        // this component's three handlers.
        registerHandlers();

        return rootView;
    }

    /**
     * Applies margins and padding, then renders the layout
     */
    public void renderLayout()
    {
        // Stored margins and padding stay pending until a renderLayout call after initialization.
        if (!layoutInitialized)
        {
            // Do nothing
            return;
        }

        ViewHelper.alterMargins(rootView, leftMargin, rightMargin, topMargin, bottomMargin);
        ViewHelper.alterPadding(rootView, leftPadding, rightPadding, topPadding, bottomPadding);

        onRenderLayout();
    }

    public void populateView()
    {
        if (layoutInitialized)
        {
            onPopulateView();

            // Re-applies the model's busy state on each populate, not only when a busy-change
            // event arrives.
            onShowSpinner(model.isBusy());
        }

        // Runs even when the layout is not initialized, so the dirty flag is cleared even though
        // nothing was drawn.
        model.markClean();
    }

    public C showView()
    {
        if (hasRootView())
        {
            ViewHelper.showViews(rootView);
        }
        return (C) this;
    }

    public C removeView()
    {
        if (hasRootView())
        {
            ViewHelper.removeViews(rootView);
        }
        return (C) this;
    }

    public C hideView()
    {
        if (hasRootView())
        {
            ViewHelper.hideViews(rootView);
        }
        return (C) this;
    }

    public C toggleShowRemove(boolean show)
    {
        if (show)
        {
            showView();
        }
        else
        {
            removeView();
        }
        return (C) this;
    }

    public C toggleShowHide(boolean show)
    {
        if (show)
        {
            showView();
        }
        else
        {
            hideView();
        }
        return (C) this;
    }

    /**
     * Called from populateView and from busy-change events; the default does nothing.
     */
    protected void onShowSpinner(Boolean isBusy)
    {
        //No-op
    }

    /**
     * Only enabled-change events call this; populateView does not, so the starting enabled state
     * is not pushed here.
     */
    protected void onEnableChanged(Boolean isEnabled)
    {
        //No-op
    }

    /**
     * Retrieves the x value of the component's rootView's upper-left corner location relative to
     * the whole screen coordinates.
     *
     * @return the x value of the left corner of the component's rootView,
     * in pixels, or MIN_VALUE if not available
     */
    public int getXOnScreen()
    {
        return isLayoutInitialized() ? ViewHelper.getViewXOnScreen(rootView) : Integer.MIN_VALUE;
    }

    /**
     * Retrieves the x value of the component's rootView's center location relative to the
     * whole screen coordinates.
     *
     * @return the x value of the center of the component's rootView,
     * in pixels, or MIN_VALUE if not available
     */
    public int getXCenterOnScreen()
    {
        return isLayoutInitialized() ? ViewHelper.getViewXCenterOnScreen(rootView) : Integer.MIN_VALUE;
    }

    public M getModel()
    {
        return model;
    }

    /**
     * Renders before populating, so margins and padding are applied before subclass content is
     * filled in.
     */
    public void renderAndPopulate()
    {
        renderLayout();
        populateView();

        // When the layout is not initialized, the render-complete listener is not invoked.
        if (isLayoutInitialized())
        {
            // Notify render complete once the posted message runs on the view's thread
            rootView.post(this::notifyRenderComplete);
        }
    }

    private void notifyRenderComplete()
    {
        MNCallback.safeInvoke(renderCompleteListener, this);
    }

    /**
     * Does nothing while the model is clean.
     */
    public void renderAndPopulateIfDirty()
    {
        if (getModel().isDirty()) renderAndPopulate();
    }

    /**
     * VH is inferred from the caller's target type and the cast is unchecked, so a wrong target
     * type fails with ClassCastException at the caller.
     */
    public <VH> VH wrapInVH()
    {
        return (VH) new ComponentViewHolder<>(this);
    }

    /**
     * A null spaceInfo restores the community's secondary color as read at the time of this call.
     */
    public C setSpaceColor(SpaceInfo spaceInfo)
    {
        if (spaceInfo == null)
        {
            customColor = Community.current().getSecondaryColor();
        }
        else
        {
            customColor = spaceInfo.getBgColor();
        }

        return (C) this;
    }

    /**
     * Sets all margins in PX
     *
     * @param marginPx Margin for all sides
     * @return This component for chaining
     */
    public C withMargins(int marginPx)
    {
        leftMargin = rightMargin = topMargin = bottomMargin = marginPx;
        return (C) this;
    }

    /**
     * Sets margins for a view in PX
     *
     * @param left   Left margin
     * @param right  Right margin
     * @param top    Top margin
     * @param bottom Bottom margin
     * @return This component for chaining
     */
    public C withMargins(Integer left, Integer right, Integer top, Integer bottom)
    {
        leftMargin = left;
        rightMargin = right;
        topMargin = top;
        bottomMargin = bottom;

        return (C) this;
    }

    public C withMarginsRes(Integer left, Integer right, Integer top, Integer bottom)
    {
        // Each non-null id is resolved through ViewHelper.getDimen, and a null id clears that
        // side. Example: withMarginsRes(id, null, null, null) sets the left margin and clears the
        // other three.
        leftMargin = left != null ? ViewHelper.getDimen(left) : null;
        rightMargin = right != null ? ViewHelper.getDimen(right) : null;
        topMargin = top != null ? ViewHelper.getDimen(top) : null;
        bottomMargin = bottom != null ? ViewHelper.getDimen(bottom) : null;

        return (C) this;
    }

    public C withMarginsRes(int marginRes)
    {
        leftMargin = rightMargin = topMargin = bottomMargin = ViewHelper.getDimen(marginRes);
        return (C) this;
    }

    public C withZeroMargins()
    {
        leftMargin = rightMargin = topMargin = bottomMargin = 0;
        return (C) this;
    }

    public C withZeroTopMargin()
    {
        topMargin = 0;
        return (C) this;
    }

    public C withZeroBottomMargin()
    {
        bottomMargin = 0;
        return (C) this;
    }

    public C withZeroLeftMargin()
    {
        leftMargin = 0;
        return (C) this;
    }

    public C withZeroRightMargin()
    {
        rightMargin = 0;
        return (C) this;
    }

    /**
     * Sets only the left and right margins, to the pixel_20dp dimension; top and bottom stay as
     * they were.
     */
    public C withDefaultLeftRightMargins()
    {
        leftMargin = ViewHelper.getDimen(R.dimen.pixel_20dp);
        rightMargin = ViewHelper.getDimen(R.dimen.pixel_20dp);
        return (C) this;
    }

    public C withLeftMargin(int margin)
    {
        leftMargin = margin;
        return (C) this;
    }

    public C withLeftMarginRes(int marginRes)
    {
        return withLeftMargin(ViewHelper.getDimen(marginRes));
    }

    public C withRightMargin(int margin)
    {
        rightMargin = margin;
        return (C) this;
    }

    public C withRightMarginRes(int marginRes)
    {
        return withRightMargin(ViewHelper.getDimen(marginRes));
    }

    public C withTopMargin(int margin)
    {
        topMargin = margin;
        return (C) this;
    }

    public C withTopMarginRes(int marginRes)
    {
        return withTopMargin(ViewHelper.getDimen(marginRes));
    }

    public C withBottomMargin(int margin)
    {
        bottomMargin = margin;
        return (C) this;
    }

    public C withBottomMarginRes(int marginRes)
    {
        return withBottomMargin(ViewHelper.getDimen(marginRes));
    }

    public C withPadding(int paddingPx)
    {
        leftPadding = rightPadding = topPadding = bottomPadding = paddingPx;
        return (C) this;
    }

    public C withPadding(Integer left, Integer right, Integer top, Integer bottom)
    {
        leftPadding = left;
        rightPadding = right;
        topPadding = top;
        bottomPadding = bottom;

        return (C) this;
    }

    public C withPaddingRes(Integer left, Integer right, Integer top, Integer bottom)
    {
        leftPadding = left != null ? ViewHelper.getDimen(left) : null;
        rightPadding = right != null ? ViewHelper.getDimen(right) : null;
        topPadding = top != null ? ViewHelper.getDimen(top) : null;
        bottomPadding = bottom != null ? ViewHelper.getDimen(bottom) : null;

        return (C) this;
    }

    public C withPaddingRes(int paddingRes)
    {
        leftPadding = rightPadding = topPadding = bottomPadding = ViewHelper.getDimen(paddingRes);
        return (C) this;
    }

    public C withZeroPadding()
    {
        leftPadding = rightPadding = topPadding = bottomPadding = 0;
        return (C) this;
    }

    public C withDefaultLeftRightPadding()
    {
        leftPadding = ViewHelper.getDimen(R.dimen.pixel_20dp);
        rightPadding = ViewHelper.getDimen(R.dimen.pixel_20dp);
        return (C) this;
    }

    public C withLeftPadding(int padding)
    {
        leftPadding = padding;
        return (C) this;
    }

    public C withLeftPaddingRes(int paddingRes)
    {
        return withLeftPadding(ViewHelper.getDimen(paddingRes));
    }

    public C withRightPadding(int padding)
    {
        rightPadding = padding;
        return (C) this;
    }

    public C withRightPaddingRes(int paddingRes)
    {
        return withRightPadding(ViewHelper.getDimen(paddingRes));
    }

    public C withTopPadding(int padding)
    {
        topPadding = padding;
        return (C) this;
    }

    public C withTopPaddingRes(int paddingRes)
    {
        return withTopPadding(ViewHelper.getDimen(paddingRes));
    }

    public C withBottomPadding(int padding)
    {
        bottomPadding = padding;
        return (C) this;
    }

    public C withBottomPaddingRes(int paddingRes)
    {
        return withBottomPadding(ViewHelper.getDimen(paddingRes));
    }

    public C setOnClickListener(MNConsumer<C> listener)
    {
        // Applies to every tracked view that is still alive; views that have been
        // garbage-collected are skipped.
        for (WeakReference<View> ref : clickViewRefs)
        {
            View view = ref.get();

            if (view != null)
            {
                View.OnClickListener clickListener = null;

                // A null or empty consumer leaves the OnClickListener null, so tracked views get
                // no listener and are made non-clickable. Otherwise each click goes through
                // handleRootClick.
                if (!RxUtil.isEmptyConsumerOrNull(listener)) clickListener = v -> handleRootClick(v);

                ViewHelper.setOnClickToViews(clickListener, view);
                if (RxUtil.isEmptyConsumerOrNull(listener)) view.setClickable(false);
            }
        }

        // Stored even when no views are tracked yet, so a later attachViewClickListener can apply
        // it.
        this.clickListener = listener;

        return (C) this;
    }

    private void handleRootClick(View view)
    {
        // Passes force as false, so clicks are ignored while shouldInvokeOnClick is false, which
        // by default means the model is disabled.
        invokeClickListener(false);
    }

    public C setOnRenderComplete(MNConsumer<C> listener)
    {
        this.renderCompleteListener = listener;

        return (C) this;
    }

    protected boolean shouldInvokeOnClick()
    {
        return model.isEnabled();
    }

    protected void onClick() {}

    protected final int getCustomColor()
    {
        return customColor;
    }

    protected final void setCustomColor(int customColor)
    {
        this.customColor = customColor;
    }

    protected final void attachViewClickListener(View... views)
    {
        // Replaces the tracked set; views dropped from it keep whatever listener they already had.
        clickViewRefs.clear();

        for (View view : views)
        {
            clickViewRefs.add(new WeakReference<>(view));
        }
        setOnClickListener(clickListener);
    }

    /**
     * Only the root's listener is cleared; the stored listener and tracked views stay, so
     * setOnClickListener or attachViewClickListener will apply it again.
     */
    protected final void detachRootViewClickListener()
    {
        if (hasRootView())
        {
            rootView.setOnClickListener(null);
        }
    }

    protected final void invokeClickListener(boolean force)
    {
        // force skips the enabled check. The onClick hook runs before the external listener.
        if (force || shouldInvokeOnClick())
        {
            Timber.d("Invoking Default Click Listener");
            onClick();
            MNCallback.safeInvoke(clickListener, this);
        }
    }

    private void registerHandlers()
    {
        // Clearing the model's handlers first keeps repeated createView or attach calls from
        // stacking duplicate handlers.
        model.resetAllHandlers();
        model.addOnDirtyHandler(this::onDirtyChanged);
        model.addOnBusyHandler(this::onBusyChanged);
        model.addOnEnabledHandler(this::onEnabledChanged);
    }

    /**
     * Re-renders on any dirty notification, whatever newVal is, once a root view exists.
     */
    private void onDirtyChanged(Object newVal)
    {
        if (hasRootView())
        {
            renderAndPopulate();
        }
    }

    private void onBusyChanged(Object newVal)
    {
        if (hasRootView())
        {
            onShowSpinner((Boolean) newVal);
        }
    }

    private void onEnabledChanged(Object newVal)
    {
        if (hasRootView())
        {
            onEnableChanged((Boolean) newVal);
        }
    }
}
