/*
 * Wraps a click listener and forwards a click only when at least 800 ms of TimeKeeper server time
 * have passed since the last forwarded click. Other clicks are logged and dropped.
 * setLastResponseTime lets callers seed or reset that window.
 */
package com.syrino.android.views.callbacks;

import android.view.View;
import android.widget.TextView;

import com.syrino.android.presenters.time.TimeKeeper;

import timber.log.Timber;

public class SingleClickListener implements View.OnClickListener
{
    /**
     * Server time of the last forwarded click; zero or negative means no click yet, so the next
     * click always passes.
     */
    private long lastResponseTime;
    private View.OnClickListener listener;

    public SingleClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        TimeKeeper timeKeeper = TimeKeeper.getInstance();
        // Example: last click at 10000 and a new one at 10500 gives 500, which is under 800, so it
        // is ignored; a click at 10800 is forwarded. Because of abs, a clock that moves back by
        // 800 or more also counts as elapsed.
        long timeStamp = timeKeeper.getServerTimeMillis();
        // Only forward the click if no click was handled within the last 800 milliseconds
        if (lastResponseTime <= 0 || Math.abs(timeStamp - lastResponseTime) >= 800L)
        {
            if (listener != null)
            {
                listener.onClick(v);
                // The timestamp is only recorded after a non-null listener runs, so with a null
                // listener every click falls through to the log.
                lastResponseTime = timeStamp;
                return;
            }
        }
        Timber.d("Ignored click for text '%s' with listener %s, has been handled %s milliseconds ago at timestamp %s",
                v instanceof TextView ? ((TextView) v).getText() : "[not a TextView]",
                listener,
                Math.abs(timeStamp - lastResponseTime),
                lastResponseTime);
    }

    /**
     * Passing 0 clears the throttle, so the next click is forwarded whatever its timestamp.
     */
    public void setLastResponseTime(long lastResponseTime)
    {
        this.lastResponseTime = lastResponseTime;
    }
}
