/*
 * Keeps this app's real-time Pusher connections and routes their events into the app model and
 * this object's observers. There are two clients: the installation client signs channel auth with
 * the app auth and serves only channel type 1. The user client signs with the user auth and serves
 * the space (0), presence (2) and user (3) channels. Each client is created lazily on its first
 * subscribe and connects at once. resume and pause drive a 30-second reconnect check that
 * reconnects only disconnected clients. destroy drops every subscription and both clients, so the
 * next subscribe builds fresh ones.
 */
package com.syrino.android.presenters.network

import android.util.SparseArray

import com.syrino.android.models.configs.Config
import com.syrino.android.models.constants.PusherChannel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.User as AppUser
import com.syrino.android.models.global.AppModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.AppConfigHelper
import com.syrino.android.presenters.utils.CommandUtil
import com.syrino.android.presenters.utils.JsonConverter
import com.syrino.android.presenters.utils.NetworkUtil
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.Channel
import com.pusher.client.channel.PresenceChannelEventListener
import com.pusher.client.channel.PrivateChannel
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.SubscriptionEventListener
import com.pusher.client.channel.User
import com.pusher.client.connection.ConnectionEventListener
import com.pusher.client.connection.ConnectionState
import com.pusher.client.connection.ConnectionStateChange
import com.pusher.client.util.HttpAuthorizer

import java.util.HashMap
import java.util.Observable
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * A single shared instance that extends Observable, so UI code can observe it; observers are only
 * notified when a chat message arrives.
 */
object PusherHandler : Observable()
{
    /**
     * Holds the single-thread scheduler for the periodic reconnect check; startConnectionCheck
     * replaces it and stopConnectionCheck shuts it down.
     */
    private var reconnectExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Null until subscribeInstallation creates it, and nulled again by unSubscribe(1).
     */
    private var installationPusher: Pusher? = null
    /**
     * Shared by channel types 0, 2 and 3; it stays alive across their unsubscribes and is only
     * dropped by destroy.
     */
    private var userPusher: Pusher? = null
    /**
     * Maps a channel type number to the channel most recently bound for it; binding the same type
     * again overwrites the entry.
     */
    private val channelsByType: SparseArray<Channel> = SparseArray()
    /**
     * Written from the connection listener on each state change, so it holds the last state either
     * client reported.
     */
    private var connectionState: ConnectionState = ConnectionState.DISCONNECTED
    /**
     * One listener shared by both clients; it is registered for ConnectionState.ALL both on
     * creation and on every reconnect.
     */
    private val connectionListener: ConnectionEventListener = object : ConnectionEventListener
    {
        override fun onError(message: String, code: String?, e: Exception?)
        {
            Timber.d("There was a problem connecting! Message: '$message', ErrorCode: '$code'")
        }

        override fun onConnectionStateChange(change: ConnectionStateChange)
        {
            Timber.d("State changed to " + change.currentState + " from " + change.previousState)
            connectionState = change.currentState
        }
    }

    /**
     * reconnectAll runs first for an immediate reconnect, and then the scheduled check (initial
     * delay 0) runs it again right away and every 30 seconds after.
     */
    @JvmStatic fun resume()
    {
        reconnectAll()
        startConnectionCheck()
    }

    /**
     * Disconnects without unsubscribing or nulling the clients, so resume can reconnect the same
     * clients with their existing subscriptions.
     */
    @JvmStatic fun pause()
    {
        installationPusher?.disconnect()
        userPusher?.disconnect()
        stopConnectionCheck()
    }

    /**
     * Nulls installationPusher through unSubscribe(1) and also disconnects and nulls userPusher,
     * so later user subscriptions build a new user client with the current user auth.
     */
    @JvmStatic fun destroy()
    {
        Timber.d("Destroying PusherHandler")
        unsubscribeAll()
        userPusher?.disconnect()
        userPusher = null
        stopConnectionCheck()
    }

    /**
     * Uses the installation client and binds the listener to the "confirmed" event on the
     * installation channel.
     */
    @JvmStatic fun subscribeInstallation(listener: PrivateChannelEventListener)
    {
        // 1: installation channel
        subscribe(1, listener, "confirmed")
    }

    /**
     * Subscribes on the user client to the current community's presence channel; only onEvent does
     * anything here, and it only logs.
     */
    @JvmStatic fun subscribePresence()
    {
        // 2: presence channel
        subscribe(2, object : PresenceChannelEventListener
        {
            override fun userSubscribed(channelName: String, user: User)
            {

            }

            override fun userUnsubscribed(channelName: String, user: User)
            {

            }

            override fun onEvent(channelName: String, eventName: String, data: String)
            {
                Timber.d("PRESENCE { channelName=$channelName, eventName=$eventName, data=$data }")
            }

            override fun onSubscriptionSucceeded(channelName: String)
            {

            }

            override fun onAuthenticationFailure(message: String, e: Exception)
            {

            }

            override fun onUsersInformationReceived(channelName: String, users: Set<User>)
            {

            }
        }, "")
    }

    /**
     * Subscribes two channels on the user client: the current user's channel for notification and
     * account events, then the current community's space channel for "feed_update".
     */
    @JvmStatic fun subscribeUserForFeed()
    {
        // 3: user channel
        subscribe(3, object : PrivateChannelEventListener
        {
            override fun onEvent(channelName: String, eventName: String, data: String)
            {
                Timber.d("USER Feed { channelName='$channelName', eventName='$eventName', data='$data' }")

                // Events the listener was not bound to never reach here; any other name falls
                // through with no action.
                when (eventName)
                {
                    "new_persistent_notification",
                    "update_persistent_notification" ->
                    {
                        val notification = JsonConverter.deserializeNotificationDataMap(data)
                        AppModel.getInstance().addOrReplaceNotification(notification)
                    }
                    "past_due_subscriptions_updated" -> AppUser.current().refresh(MNAction { }, CommandErrorConsumer)
                    "update_conversation_unread_count" -> {
                        val unreadCount = JsonConverter.deserializeNotificationUnreadCountMap(data)
                        val appModel = AppModel.getInstance()
                        appModel.setUnreadChatCount(unreadCount.unreadTotalMessageCount);
                        // The unread count is stored first, so the UI update that follows sees the
                        // new value.
                        AppModel.getInstance().notifyUINotificationUpdate()
                    }
                }
            }

            override fun onSubscriptionSucceeded(channelName: String)
            {
            }

            override fun onAuthenticationFailure(message: String, e: Exception)
            {

            }
        }, "update_conversation_unread_count", "new_persistent_notification", "update_persistent_notification", "past_due_subscriptions_updated")

        // 0: space channel
        subscribe(0, object : PrivateChannelEventListener
        {
            override fun onEvent(channelName: String, eventName: String, data: String)
            {
                Timber.d("SPACE Feed { '$channelName', eventName='$eventName', data='$data' }")
                // The update counts when its spaceId equals the current community's id, or when
                // its space type maps to a nonzero value and the user is a member. Because &&
                // binds tighter than ||, a matching community id needs no membership check. An
                // update for another space needs both the nonzero type and membership.
                val feedUpdate = JsonConverter.deserializeFeedUpdateData(data)
                val spaceType = SpaceInfo.stringToType(feedUpdate.spaceType)
                val spaceId = feedUpdate.spaceId
                val community =  Community.current();

                if (spaceId == community.id || spaceType != 0 && AppUser.current().isMemberOf(feedUpdate.spaceId, spaceType))
                {
                    AppModel.getInstance().checkFeedHasNewActivity()
                }
            }

            override fun onSubscriptionSucceeded(channelName: String)
            {
            }

            override fun onAuthenticationFailure(message: String, e: Exception)
            {

            }
        }, "feed_update")
    }

    /**
     * Binds "new_message" on the same user channel as subscribeUserForFeed; if that channel
     * already exists it is reused, so both listeners receive events on it.
     */
    @JvmStatic fun subscribeUserForChat()
    {
        subscribe(3, object : PrivateChannelEventListener
        {
            override fun onEvent(channelName: String, eventName: String, data: String)
            {
                Timber.d("USER Chat: channelName='$channelName', eventName='$eventName', data='$data'")
                val message = JsonConverter.deserializeMessageData(data)
                AppModel.getInstance().chat.addMessage(message)
                // Observable.notifyObservers does nothing unless setChanged was called first, so
                // both calls are needed, in this order.
                setChanged()
                notifyObservers()
            }

            override fun onSubscriptionSucceeded(channelName: String)
            {
            }

            override fun onAuthenticationFailure(message: String, e: Exception)
            {

            }
        }, "new_message")
    }

    /**
     * Removes one channel by its type number. Channel names are read from the current community,
     * user or installation config at call time, so they must still match the names used when
     * subscribing.
     */
    @JvmStatic fun unSubscribe(type: Int)
    {
        if (type == 1)
        {
            if (installationPusher != null)
            {
                Timber.d("Unsubscribing installation '" + AppConfigHelper.getInstallationChannelName() + "'")
                installationPusher!!.unsubscribe(AppConfigHelper.getInstallationChannelName())
                installationPusher!!.disconnect()
            }
            else
            {
                Timber.d("Installation is null, no unsubscribe")
            }
            // Set to null even when it was already null, so the next subscribeInstallation always
            // builds a new client with the current app auth.
            installationPusher = null
        }
        else
        {
            if (userPusher != null)
            {
                when (type)
                {
                    0 ->
                    {
                        Timber.d("Unsubscribing Space Channel '" + Community.current().channelName + "'")
                        userPusher!!.unsubscribe(Community.current().channelName)
                    }
                    2 ->
                    {
                        Timber.d("Unsubscribing Presence Channel '" + Community.current().presenceChannelName + "'")
                        userPusher!!.unsubscribe(Community.current().presenceChannelName)
                    }
                    3 ->
                    {
                        // An empty current user has no usable channel name, so nothing is
                        // unsubscribed and an error is logged.
                        if (!AppUser.current().isEmpty)
                        {
                            Timber.d("Unsubscribing User Channel '" + AppUser.current().channelName + "'")
                            userPusher!!.unsubscribe(AppUser.current().channelName)
                        }
                        else
                        {
                            Timber.e("User unsubscribe failed. User data was empty!")
                        }
                    }
                    else ->
                    {
                    }
                }
            }
            else
            {
                Timber.d("Pusher is null, can't unsubscribe '" + PusherChannel.toDebugString(type) + "'")
            }
        }
    }

    /**
     * The authorizer POSTs channel auth requests to the server's /pusher/auth endpoint with these
     * headers. The Authorization value is fixed for the client's lifetime, so a new auth needs a
     * new client.
     */
    private fun createPusher(authHeader: String): Pusher
    {
        val authorizer = HttpAuthorizer(Config.getServerUrl() + "/pusher/auth")
        val headers: HashMap<String, String> = HashMap()
        headers["Authorization"] = authHeader
        headers["Accept"] = "application/json"
        headers["User-Agent"] = NetworkUtil.USER_AGENT_REST
        authorizer.setHeaders(headers)

        val options = PusherOptions()
                .setAuthorizer(authorizer)

        val pusher = Pusher(Config.getPusherAppKey(), options)

        // Connects at once, so a client returned from here is already connecting before any
        // channel is subscribed.
        pusher.connect(connectionListener, ConnectionState.ALL)
        return pusher
    }

    /**
     * Runs on the executor's worker thread, not the caller's thread.
     */
    private object ReconnectRunnable : Runnable
    {
        override fun run()
        {
            reconnectAll()
        }
    }

    private fun reconnectAll()
    {
        reconnect(installationPusher)
        reconnect(userPusher)
    }

    /**
     * Only DISCONNECTED triggers a connect; a client that is connecting, connected or
     * disconnecting is left alone. A null client is skipped.
     */
    private fun reconnect(pusher: Pusher?)
    {
        if (pusher == null) return
        val connection = pusher.connection
        if (connection.state == ConnectionState.DISCONNECTED)
        {
            pusher.connect(connectionListener, ConnectionState.ALL)
        }
    }

    private fun startConnectionCheck()
    {
        Timber.d("Start scheduling check connection")
        // Shuts down any earlier scheduler first, so repeated resume calls never leave two checks
        // running.
        reconnectExecutor?.shutdownNow()
        reconnectExecutor = ScheduledThreadPoolExecutor(1)
        reconnectExecutor?.scheduleWithFixedDelay(ReconnectRunnable, 0, 30, TimeUnit.SECONDS)
    }

    private fun stopConnectionCheck()
    {
        Timber.d("Stop scheduling check connection")
        // The executor stays referenced after shutdown; startConnectionCheck replaces it with a
        // new one.
        reconnectExecutor?.shutdownNow()
    }

    /**
     * Order matters: type 1 goes through the installation branch and nulls installationPusher.
     * Types 0, 2 and 3 only unsubscribe from userPusher and leave it connected.
     */
    private fun unsubscribeAll()
    {
        unSubscribe(0)
        unSubscribe(1)
        unSubscribe(2)
        unSubscribe(3)
    }

    /**
     * Creates the needed client on first use, subscribes the channel for the type and binds the
     * listener to each event. Only IllegalArgumentException is caught and logged; any other
     * exception reaches the caller. Unknown types other than 1 create the user client but
     * subscribe nothing.
     */
    private fun subscribe(type: Int, listener: SubscriptionEventListener, vararg events: String)
    {
        try
        {
            if (type == 1)
            {
                if (installationPusher == null)
                {
                    val auth = CommandUtil.getAppAuth()
                    installationPusher = createPusher(auth)
                }

                // The cast only succeeds for a PrivateChannelEventListener, which is what
                // subscribeInstallation passes.
                val channel = installationPusher!!.subscribePrivate(AppConfigHelper.getInstallationChannelName(), listener as PrivateChannelEventListener, *events)
                bindChannel(channel, type, listener, *events)
            }
            else
            {
                if (userPusher == null)
                {
                    val auth = CommandUtil.getUserAuth()
                    userPusher = createPusher(auth)
                }

                when (type)
                {
                    0 ->
                    {
                        var channel: PrivateChannel
                        // If the subscribe throws, for example when the space channel is already
                        // subscribed, it is unsubscribed and subscribed again. The new channel
                        // then gets this call's bindings; an exception from the retry is not
                        // handled here.
                        try
                        {
                            channel = userPusher!!.subscribePrivate(Community.current().channelName)
                        }
                        catch (e: Exception)
                        {
                            Timber.w(e)
                            userPusher!!.unsubscribe(Community.current().channelName)
                            channel = userPusher!!.subscribePrivate(Community.current().channelName)
                        }

                        bindChannel(channel, 0, listener, *events)
                    }
                    2 ->
                    {
                        val channel = userPusher!!.subscribePresence(Community.current().presenceChannelName)
                        bindChannel(channel, 2, listener, *events)
                    }
                    3 ->
                    {
                        // subscribeUserForFeed and subscribeUserForChat both come here with the
                        // same user channel name, so an already subscribed channel is reused and
                        // keeps the first caller's bindings.
                        var userChannel: PrivateChannel
                        try
                        {
                            userChannel = userPusher!!.getPrivateChannel(AppUser.current().channelName)
                                    ?: userPusher!!.subscribePrivate(AppUser.current().channelName)
                        }
                        catch (e: Exception)
                        {
                            Timber.w(e);
                            userPusher!!.unsubscribe(AppUser.current().channelName)
                            userChannel = userPusher!!.subscribePrivate(AppUser.current().channelName)
                        }

                        bindChannel(userChannel, 3, listener, *events)
                    }
                }
            }
        }
        catch (e: IllegalArgumentException)
        {
            Timber.e("Failed subscribing to channel " + PusherChannel.toDebugString(type) + ", for events: " + events.joinToString(", ") + ":\n" + e.message)
        }
    }

    /**
     * Records the channel for its type even when it is null. Binding is skipped for a null channel
     * and for null event names; each event is bound to the same listener.
     */
    private fun bindChannel(channel: Channel?, type: Int, listener: SubscriptionEventListener, vararg events: String?)
    {
        channelsByType.put(type, channel)
        for (event in events)
        {
            if (event == null)
            {
                continue
            }
            channel?.bind(event, listener)
        }
    }

    /**
     * Receives errors from the user refresh in the user feed handler and passes each one to
     * handleCommandError.
     */
    private object CommandErrorConsumer : MNConsumer<CommandError>
    {
        override fun acceptThrows(t: CommandError)
        {
            handleCommandError(t)
        }

        private fun handleCommandError(error: CommandError)
        {
        }
    }
}
