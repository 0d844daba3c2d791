package com.syrino.android.views.component;

import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.callbacks.MNResponder;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

/**
 * A {@link ChildrenHostComponent} whose children can be opened and closed, similar to an accordion
 */
public abstract class AccordionHostComponent<C extends BaseComponent, M extends BaseComponentModel> extends ChildrenHostComponent<C, M>
{
    /**
     * Changes only at the end of an open or close sequence, so it keeps its old value while
     * loading or animating.
     */
    private boolean accordionOpen = false;
    @AnimationPolicy private int animationPolicy = AnimationPolicy.OPEN_CLOSE;
    private MNResponder<Boolean, C> onPreOpenListener;
    private MNConsumer<C> onOpenedListener;
    private MNResponder<Boolean, C> onPreCloseListener;
    private MNConsumer<C> onClosedListener;

    public AccordionHostComponent(M model)
    {
        super(model);
    }

    /**
     * Sets a {@link AnimationPolicy} to determine when to animate the {@link AccordionHostComponent}.
     *
     * @param animationPolicy The {@link AnimationPolicy} to determine whether to animate.
     *                        Must be between {@link AnimationPolicy#NONE} and
     *                        {@link AnimationPolicy#OPEN_CLOSE}
     * @return This {@link AccordionHostComponent} for chaining
     */
    public C setAnimationPolicy(@AnimationPolicy int animationPolicy)
    {
        this.animationPolicy = animationPolicy;

        // Unchecked cast: C must be the concrete subclass, or the caller fails with a
        // ClassCastException.
        return (C) this;
    }

    /**
     * Returning false vetoes opening. The listener is not consulted when opening is forced.
     */
    public C setOnPreOpenListener(MNResponder<Boolean, C> onPreOpenListener)
    {
        this.onPreOpenListener = onPreOpenListener;

        return (C) this;
    }

    public C setOnOpenedListener(MNConsumer<C> onOpenedListener)
    {
        this.onOpenedListener = onOpenedListener;

        return (C) this;
    }

    /**
     * Returning false vetoes closing. The listener is not consulted when closing is forced.
     */
    public C setOnPreCloseListener(MNResponder<Boolean, C> onPreCloseListener)
    {
        this.onPreCloseListener = onPreCloseListener;

        return (C) this;
    }

    public C setOnClosedListener(MNConsumer<C> onClosedListener)
    {
        this.onClosedListener = onClosedListener;

        return (C) this;
    }

    /**
     * If opening is not allowed, the callback is never invoked. Otherwise the order is: load
     * children, reveal them, then mark the accordion open.
     */
    protected void openAccordion(boolean force, MNAction callback)
    {
        if (!canOpen(force))
        {
            Timber.v("Accordion is not eligible to open.");
            return;
        }

        // Create a callback that will respond like the callback passed to openAccordion()
        // while also marking the accordion as open.
        MNAction openAccordionCallback = () -> finishOpen(callback);

        // Load the children, then reveal them
        loadChildren(() -> revealChildren(openAccordionCallback));
    }

    /**
     * Marks the {@link AccordionHostComponent} as open and
     * invokes the relevant callbacks
     *
     * @param callback Callback to invoke at the end of the opening sequence
     */
    private void finishOpen(MNAction callback)
    {
        // Set before the listeners run, so they see isAccordionOpen() as true.
        accordionOpen = true;

        MNCallback.safeInvoke(onOpenedListener, this);
        MNCallback.safeInvoke(callback);
    }

    /**
     * Reveals the previously externally-loaded children by adding them to the
     * view hierarchy, animating load depending on the {@link AccordionHostComponent}'s
     * {@link AnimationPolicy}, and invoking the passed {@link MNAction}.
     *
     * @param callback Callback to pass through to {@link AnimationHelper#expandView(View, MNAction)}
     *                 and end of function safeInvoke
     * @see AccordionHostComponent
     */
    private void revealChildren(MNAction callback)
    {
        // Children are rendered into the container before it is expanded or shown.
        renderAndPopulate();

        // Animate children reveal if required by policy
        if (animationPolicy == AnimationPolicy.OPEN_ONLY || animationPolicy == AnimationPolicy.OPEN_CLOSE)
        {
            // The callback is handed to expandView, which is responsible for invoking it.
            AnimationHelper.expandView(getChildContainer(), callback);
        }
        else
        {
            ViewHelper.showViews(getChildContainer());
            MNCallback.safeInvoke(callback);
        }
    }

    /**
     * Manages closing the {@link AccordionHostComponent} by invoking
     * {@link AnimationHelper#collapseView(View, MNAction)}, performing cleanup,
     * and invoking the relevant callbacks.
     *
     * @param callback Callback to invoke at the end of the closing sequence
     */
    protected void closeAccordion(boolean force, MNAction callback)
    {
        // If closing is not allowed, the callback is never invoked.
        if (!canClose(force))
        {
            Timber.v("Accordion is not eligible to close.");
            return;
        }

        // Create a callback that will respond like the callback passed to closeAccordion()
        // while also removing the children.
        MNAction finishClosingAccordion = () -> finishClose(callback);


        // Animate children removal if required by policy
        if (animationPolicy == AnimationPolicy.CLOSE_ONLY || animationPolicy == AnimationPolicy.OPEN_CLOSE)
        {
            // Children views are cleared only in finishClose, after the collapse is handed its
            // callback, so they stay in the container during the animation.
            AnimationHelper.collapseView(getChildContainer(), finishClosingAccordion);
        }
        else
        {
            ViewHelper.removeViews(getChildContainer());
            MNCallback.safeInvoke(finishClosingAccordion);
        }
    }

    private void finishClose(MNAction callback)
    {
        // Children are cleared and the flag is reset before the listeners run, so listeners
        // observe the closed state.
        clearChildrenViews();

        accordionOpen = false;

        MNCallback.safeInvoke(onClosedListener, this);
        MNCallback.safeInvoke(callback);
    }

    /**
     * @return Whether the current {@link AccordionHostComponent} is open.
     */
    protected boolean isAccordionOpen()
    {
        return accordionOpen;
    }

    /**
     * Force bypasses every check, including the pre-open listener and an already-open accordion. A
     * dynamic accordion may open with no children, because loadChildren runs first.
     */
    private boolean canOpen(boolean force)
    {
        return force ||
               (!accordionOpen &&
               (hasChildren() || isDynamic()) &&
               isOpenAllowed());
    }

    /**
     * Force closes even an accordion that is not marked open.
     */
    private boolean canClose(boolean force)
    {
        return force ||
               (accordionOpen &&
               isCloseAllowed());
    }

    // Asks the pre-open listener, if any, whether the accordion may open
    private boolean isOpenAllowed()
    {
        if (onPreOpenListener != null) return onPreOpenListener.accept((C) this);
        return true;
    }

    // Asks the pre-close listener, if any, whether the accordion may close
    private boolean isCloseAllowed()
    {
        if (onPreCloseListener != null) return onPreCloseListener.accept((C) this);
        return true;
    }

    /**
     * Source retention, so these are plain ints at runtime. Policy checks compare for equality, so
     * any value other than 1–3 behaves like NONE.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationPolicy
    {
        /**
         * Just the closing animation policy. The hide animation will execute when closing the {@link AccordionHostComponent}.
         */
        int CLOSE_ONLY = 2;

        /**
         * No animation policy. No animations will execute when opening or closing the {@link AccordionHostComponent}.
         */
        int NONE = 0;

        /**
         * Open and close animation policy. The reveal animation will execute when opening the {@link AccordionHostComponent}, and the hide animation will execute when closing.
         */
        int OPEN_CLOSE = 3;

        /**
         * Just the opening animation policy. The reveal animation will execute when opening the {@link AccordionHostComponent}.
         */
        int OPEN_ONLY = 1;
    }
}
