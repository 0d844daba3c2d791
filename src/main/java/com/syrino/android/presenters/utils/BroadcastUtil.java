/*
 * Lets fragments listen for named in-app broadcasts that carry an optional Bundle, built on
 * LocalBroadcastManager. Each fragment's receivers are tracked so they can be suspended and
 * resumed together. registerLocalReceiver creates a receiver, registers it at once and records it
 * in a per-fragment map keyed by broadcast name. toggleBroadcasts re-registers or unregisters all
 * of a fragment's recorded receivers without forgetting them, and unregisterLocalReceiver removes
 * one and drops the fragment entry once it is empty. sendLocalBroadcast stores the payload under a
 * shared extra key that the receivers unpack.
 */
package com.syrino.android.presenters.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.fragments.MBFragment;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class BroadcastUtil
{
    /**
     * Static and keyed by fragment instance, so entries live until all of a fragment's receivers
     * are unregistered. Each BiMap allows one receiver per broadcast name, and its inverse lets a
     * receiver be looked up by name or a name by receiver.
     */
    private static final Map<MBFragment, BiMap<String, BroadcastReceiver>> receiversByFragment = new HashMap<>();
    /**
     * Extra key written by sendLocalBroadcast and read by every receiver created in
     * registerLocalReceiver.
     */
    private static final String MESSAGE_PAYLOAD = "message_payload";

    /**
     * Resuming registers each recorded receiver again with a filter for its broadcast name.
     * Suspending only unregisters them from the manager and keeps the map, so a later resume can
     * restore the same set. Fragments with no recorded receivers are ignored.
     */
    public static void toggleBroadcasts(MBFragment fragment, boolean resume)
    {
        if (!receiversByFragment.containsKey(fragment)) return;

        BiMap<String, BroadcastReceiver> receiversByBroadcastName = receiversByFragment.get(fragment);
        for (Map.Entry<String, BroadcastReceiver> entry : receiversByBroadcastName.entrySet())
        {
            if (resume)
            {
                Timber.d("Resuming Broadcast Receiver: %s", entry.getKey());
                LocalBroadcastManager.getInstance(MBApplication.getContext()).registerReceiver(entry.getValue(), new IntentFilter(entry.getKey()));
            }
            else
            {
                Timber.d("Suspending Broadcast Receiver: %s", entry.getKey());
                LocalBroadcastManager.getInstance(MBApplication.getContext()).unregisterReceiver(entry.getValue());
            }
        }
    }

    /**
     * The receiver is active as soon as this returns. It passes the payload Bundle to the
     * consumer, or null when the broadcast carried none, and a null consumer makes it ignore
     * broadcasts. Keep the returned receiver to pass to unregisterLocalReceiver.
     */
    public static BroadcastReceiver registerLocalReceiver(MBFragment fragment, String broadcastName, MNConsumer<Bundle> consumer)
    {
        Timber.d("Registering Broadcast Receiver: %s", broadcastName);

        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (consumer != null)
                {
                    if (intent.hasExtra(MESSAGE_PAYLOAD))
                    {
                        consumer.accept(intent.getBundleExtra(MESSAGE_PAYLOAD));
                    }
                    else
                    {
                        consumer.accept(null);
                    }
                }
            }
        };

        addReceiver(fragment, broadcastName, receiver);

        return receiver;
    }

    /**
     * Does nothing for a fragment with no recorded receivers. Otherwise it unregisters from the
     * manager first and then removes the receiver through the inverse view. Once the fragment's
     * last receiver is gone, its entry is removed, so toggleBroadcasts then ignores that fragment.
     */
    public static void unregisterLocalReceiver(MBFragment fragment, BroadcastReceiver receiver)
    {
        if (!receiversByFragment.containsKey(fragment)) return;

        LocalBroadcastManager.getInstance(MBApplication.getContext()).unregisterReceiver(receiver);
        // The broadcast name is looked up here, before the removal below; after the removal this
        // lookup would return null.
        Timber.d("Unregistered Broadcast Receiver: %s", receiversByFragment.get(fragment).inverse().get(receiver));
        receiversByFragment.get(fragment).inverse().remove(receiver);

        if (receiversByFragment.get(fragment).isEmpty())
        {
            receiversByFragment.remove(fragment);
        }
    }

    /**
     * With a null payload the intent has no extra, and receivers then hand null to their
     * consumers.
     */
    public static void sendLocalBroadcast(String broadcastName, Bundle payload)
    {
        Timber.d("Sending Broadcast: %s", broadcastName);

        Intent broadcastIntent = new Intent(broadcastName);

        if (payload != null)
        {
            broadcastIntent.putExtra(MESSAGE_PAYLOAD, payload);
        }

        LocalBroadcastManager.getInstance(MBApplication.getContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * The new receiver is registered before the bookkeeping. If the fragment already had a
     * receiver for this name, the BiMap put returns it and that old receiver is unregistered, so
     * only the newest receiver per name stays active.
     */
    private static void addReceiver(MBFragment fragment, String broadcastName, BroadcastReceiver receiver)
    {
        LocalBroadcastManager.getInstance(MBApplication.getContext()).registerReceiver(receiver, new IntentFilter(broadcastName));

        if (!receiversByFragment.containsKey(fragment))
        {
            receiversByFragment.put(fragment, HashBiMap.<String, BroadcastReceiver>create());
        }

        BroadcastReceiver previous = receiversByFragment.get(fragment).put(broadcastName, receiver);
        if (previous != null)
        {
            LocalBroadcastManager.getInstance(MBApplication.getContext()).unregisterReceiver(previous);
        }
    }
}
