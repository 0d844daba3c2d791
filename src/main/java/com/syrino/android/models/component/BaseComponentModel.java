/*
 * Holds the state every UI component model shares: dirty, busy and enabled flags plus an arbitrary
 * data tag. It calls registered boolean handlers when those flags change. The type parameter T is
 * the concrete subclass, so each mutator casts this to T and returns it, which lets calls chain on
 * the subclass type. Each flag has its own handler list, and the mark methods set the flag before
 * handing that list to a private notify method that checks eventsSuspended. Suspension drops
 * notifications rather than queueing them, and resuming does not replay them.
 */
package com.syrino.android.models.component;

import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.HackUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Model class to provide common properties for a UI component model.
 */
public class BaseComponentModel<T>
{
    /**
     * Only markClean sets this back to false, and markClean calls no handler.
     */
    private boolean dirty = false;
    private boolean busy = false;
    private boolean enabled = true;
    /**
     * The same handler can be added twice and is then called twice; the remove methods delete only
     * the first equal entry, as ArrayList.remove(Object) does.
     */
    private List<MNConsumer<Boolean>> dirtyHandlers = new ArrayList<>();
    private List<MNConsumer<Boolean>> busyHandlers = new ArrayList<>();
    private List<MNConsumer<Boolean>> enabledHandlers = new ArrayList<>();

    /**
     * While true, the flags still change but no handler is called.
     */
    private boolean eventsSuspended;

    private Object dataTag;

    public final T addOnDirtyHandler(MNConsumer<Boolean> handler)
    {
        dirtyHandlers.add(handler);
        return (T) this;
    }

    public final T removeOnDirtyHandler(MNConsumer<Boolean> handler)
    {
        dirtyHandlers.remove(handler);
        return (T) this;
    }

    public final T addOnBusyHandler(MNConsumer<Boolean> handler)
    {
        busyHandlers.add(handler);
        return (T) this;
    }

    public final T removeOnBusyHandler(MNConsumer<Boolean> handler)
    {
        busyHandlers.remove(handler);
        return (T) this;
    }

    public final T addOnEnabledHandler(MNConsumer<Boolean> handler)
    {
        enabledHandlers.add(handler);
        return (T) this;
    }

    public final T removeOnEnabledHandler(MNConsumer<Boolean> handler)
    {
        enabledHandlers.remove(handler);
        return (T) this;
    }

    /**
     * Swaps in new empty lists rather than clearing the old ones; handlers added later go to the
     * new lists.
     */
    public final void resetAllHandlers()
    {
        dirtyHandlers = new ArrayList<>();
        busyHandlers = new ArrayList<>();
        enabledHandlers = new ArrayList<>();
    }

    public boolean hasDataTag()
    {
        return dataTag != null;
    }

    public Object getDataTag()
    {
        return dataTag;
    }

    /**
     * Any call, including one with null or with the current tag, marks the model dirty and
     * notifies the dirty handlers.
     */
    public final T setDataTag(Object dataTag)
    {
        this.dataTag = dataTag;
        this.markDirty();
        return (T) this;
    }

    public final boolean areEventsSuspended()
    {
        return eventsSuspended;
    }

    public final T suspendEvents()
    {
        eventsSuspended = true;
        return (T) this;
    }

    public final T resumeEvents()
    {
        eventsSuspended = false;
        return (T) this;
    }

    /**
     * Runs the actions with notifications muted. resumeEvents sets the flag to false whatever it
     * was before, so calling this while events are already suspended leaves them resumed
     * afterwards.
     */
    public final T suspendedActions(MNConsumer<T> suspendedActions)
    {
        suspendEvents();
        MNCallback.safeInvoke(suspendedActions, (T) this);
        resumeEvents();
        return (T) this;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public final T markDirty()
    {
        return this.markDirty(true);
    }

    /**
     * Unlike busy and enabled, this notifies even when the model was already dirty, and each
     * handler receives true. With notify false, only the flag is set.
     */
    public final T markDirty(boolean notify)
    {
        this.dirty = true;
        if (notify)
        {
            HackUtil.forEach(dirtyHandlers, this::notifyDirty);
        }
        return (T) this;
    }

    private void notifyDirty(MNConsumer<Boolean> handler)
    {
        if (!eventsSuspended)
            handler.accept(dirty);
    }

    public final T markClean()
    {
        this.dirty = false;
        return (T) this;
    }

    public boolean isBusy()
    {
        return busy;
    }

    public final T markBusy(boolean busy)
    {
        if (busy)
            return markBusy();
        else
            return markIdle();
    }

    /**
     * Notifies only on a change from idle to busy, so repeated calls send one notification;
     * markIdle mirrors this, and both notify methods pass the current busy value.
     */
    public final T markBusy()
    {
        if (!busy)
        {
            this.busy = true;
            HackUtil.forEach(busyHandlers, this::notifyBusy);
        }

        return (T) this;
    }

    private void notifyBusy(MNConsumer<Boolean> handler)
    {
        if (!eventsSuspended)
            handler.accept(busy);
    }


    public final T markIdle()
    {
        if (busy)
        {
            this.busy = false;
            HackUtil.forEach(busyHandlers, this::notifyIdle);
        }

        return (T) this;
    }

    private void notifyIdle(MNConsumer<Boolean> handler)
    {
        if (!eventsSuspended)
            handler.accept(busy);
    }

    /**
     * Example: on an enabled model, markEnabled(false) flips the flag and calls each handler with
     * false, and a following markDisabled() sees no change and calls nothing.
     */
    public final T markEnabled(boolean enabled)
    {
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            HackUtil.forEach(enabledHandlers, this::notifyEnabled);
        }
        return (T)this;
    }
    private void notifyEnabled(MNConsumer<Boolean> handler)
    {
        if (!eventsSuspended)
            handler.accept(enabled);
    }

    public final T markEnabled()
    {
        return markEnabled(true);
    }

    public final T markDisabled()
    {
        return markEnabled(false);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

}
