package com.syrino.android.views.binders;

/**
 * One scroll change of a view tree, as emitted by OnScrollChangedEventObservable. It carries no
 * data: subscribers read the scroll position from the view itself.
 */
public final class OnScrollChangedEvent
{
    private OnScrollChangedEvent()
    {
    }

    public static OnScrollChangedEvent create()
    {
        return new OnScrollChangedEvent();
    }
}
