/*
 * Runs four chat and notification flows against the backend replacement, each starting from
 * signUpBoth: Ann signs up through the app's screens, and Bea signs up to the same network over
 * HTTP. Bea then acts only over the API through otherCall, which reuses the token signUpBoth
 * saved, so signUpBoth must run before any otherCall. Each test drives the app with the harness's
 * taps and waits, then checks the result from both sides: in the app's model or screen, and in
 * what the backend answers to one member or the other.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.ChatFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MessageFragment;
import com.syrino.android.views.fragments.NotificationFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in member chats with another member, who signs up over the backend's API. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndNotificationsTest extends AppHarness
{
    /**
     * Bea's user token, set by signUpBoth and sent by otherCall on each of her calls.
     */
    private String otherToken;
    private JsonObject other;

    @Test
    public void sentMessageShowsAndReachesTheOtherMemberUnread() throws Exception
    {
        // Bea's post reaches Ann's feed only through a refresh, so the test pulls the feed once
        // and then waits for Bea's name to appear.
        signUpBoth();
        otherCall("POST", "posts", "{\"type\":\"tip\",\"text\":\"Tomatoes are in\"}");
        pullToRefresh(shown(MainFeedFragment.class).getView().findViewById(R.id.pull_refresh_layout));
        waitUntil("Bea's post in the feed", () -> find(shown(MainFeedFragment.class).getView(), "Bea Stone") != null);
        clickText(shown(MainFeedFragment.class).getView(), "Bea Stone");
        String hello = RuntimeEnvironment.getApplication().getString(R.string.say_hello);
        waitUntil("Bea's profile", () -> shown(ProfileFragment.class) != null && find(shown(ProfileFragment.class).getView(), hello) != null);
        clickText(shown(ProfileFragment.class).getView(), hello);
        // The spinner must be gone first; otherwise the thread's late load could arrive after the
        // sent message.
        waitUntil("the message screen, its thread loaded", () -> shown(MessageFragment.class) != null
                && !shown(MessageFragment.class).getView().findViewById(R.id.load_messages_spinner).isShown());
        MessageFragment screen = shown(MessageFragment.class);
        ((EditText) screen.getView().findViewById(R.id.message_edittext)).setText("Hello Bea");
        // The post button shows only once the field holds text, so the test waits for it before
        // tapping.
        waitUntil("the post button sliding in", () -> screen.getView().findViewById(R.id.post_button).isShown());
        tap(screen.getView(), R.id.post_button);
        RecyclerView thread = screen.getView().findViewById(R.id.recyclerview);
        waitUntil("the sent message in the thread", () -> showsText(thread, "Hello Bea"));

        // Bea's own list is read over the API, so this checks what the backend stored, not what
        // Ann's screen shows.
        JsonArray conversations = otherCall("GET", "conversations", null).getAsJsonArray("items");
        assertEquals(1, conversations.size());
        JsonObject conversation = conversations.get(0).getAsJsonObject();
        // On Bea's side, the conversation's id is Ann's member id.
        assertEquals(User.current().getId(), conversation.get("id").getAsLong());
        assertEquals("Hello Bea", conversation.getAsJsonObject("last_message").get("text").getAsString());
        // One message sent and none read by Bea gives an unread count of 1.
        assertEquals(1, conversation.get("unread_count").getAsInt());
    }

    @Test
    public void chatTabListsTheConversationWithTheOtherMembersUnreadMessage() throws Exception
    {
        signUpBoth();
        // The message goes to Ann's member id, so it lands in Ann's chat without Ann's app doing
        // anything.
        otherCall("POST", "members/" + User.current().getId() + "/messages", "{\"type\":\"text\",\"text\":\"Hi from Bea\"}");
        // The bottom tab belongs to the activity, not a fragment, so the tap searches from the
        // window's decor view.
        tap(controller.get().getWindow().getDecorView(), R.id.bottom_tab_chat);
        waitUntil("the conversation with Bea", () -> shown(ChatFragment.class) != null
                && showsText(shown(ChatFragment.class).getView(), "Bea Stone")
                && showsText(shown(ChatFragment.class).getView(), "Hi from Bea"));
        assertEquals(1, AppModel.getInstance().getUnreadChatCount());
    }

    @Test
    public void archivedConversationLeavesTheChatList() throws Exception
    {
        signUpBoth();
        otherCall("POST", "members/" + User.current().getId() + "/messages", "{\"type\":\"text\",\"text\":\"Hi from Bea\"}");
        tap(controller.get().getWindow().getDecorView(), R.id.bottom_tab_chat);
        waitUntil("the conversation with Bea", () -> shown(ChatFragment.class) != null
                && showsText(shown(ChatFragment.class).getView(), "Bea Stone"));
        RecyclerView list = shown(ChatFragment.class).getView().findViewById(R.id.recyclerview);
        // The conversation menu opens on a long press of the list's first row, the only
        // conversation.
        list.getChildAt(0).performLongClick();
        String archive = RuntimeEnvironment.getApplication().getString(R.string.archive_conversation);
        waitUntil("the conversation menu", () -> shown(SmallDialog.class) != null && showsText(shown(SmallDialog.class).getView(), archive));
        clickText(shown(SmallDialog.class).getView(), archive);
        // The test waits for both the model and the screen, because the list can redraw after the
        // model changes.
        waitUntil("the conversation gone", () -> !AppModel.getInstance().getChat().hasConversations()
                && !showsText(shown(ChatFragment.class).getView(), "Bea Stone"));

        // Ann's list is read with the app's own user auth: archiving removes the conversation from
        // her side only, while Bea's list still holds it.
        JsonObject mine = call("GET", "networks/" + networkId + "/conversations", CommandUtil.getUserAuth(), null);
        assertEquals(0, mine.getAsJsonArray("items").size());
        assertEquals(1, otherCall("GET", "conversations", null).getAsJsonArray("items").size());
    }

    @Test
    public void notificationsTabShowsTheNotificationAndMarksAllRead() throws Exception
    {
        signUpBoth();
        // Bea follows Ann's member id, which gives Ann the one follow notification.
        otherCall("POST", "current_user/follows", "{\"id\":" + User.current().getId() + "}");
        tap(controller.get().getWindow().getDecorView(), R.id.bottom_tab_notifications);
        waitUntil("the follow notification", () -> shown(NotificationFragment.class) != null
                && showsText(shown(NotificationFragment.class).getView(), "Bea Stone followed you"));
        assertEquals(1, AppModel.getInstance().getUnreadNotificationsCount());
        int[] moments = {0};
        // The condition holds on its 21st call, and each call follows 100 ms of looper time, so
        // about 2.1 s of the app's clock passes before the tap.
        waitUntil("the screen's own refreshes to arrive, as before a person taps", () -> ++moments[0] > 20);

        tap(shown(NotificationFragment.class).getView(), R.id.mark_as_read_toast);
        waitUntil("no unread notification", () -> AppModel.getInstance().getUnreadNotificationsCount() == 0);
        JsonObject me = call("GET", "networks/" + networkId + "/current_user", CommandUtil.getUserAuth(), null);
        // After marking all read, the count is checked again from the backend, not only from the
        // app's model.
        assertEquals(0, me.get("unread_notification_count").getAsInt());
    }

    /** The member of the app signs up through it; Bea signs up to the same network over the API. */
    private void signUpBoth() throws Exception
    {
        signUp("Ann", "ann@example.com", "secret1");
        String appToken = appAccessToken();
        // Bea is created with an app access token, as a new device's app does, and the answer
        // carries her user token.
        other = call("POST", "networks/" + networkId + "/current_user", "Bearer " + appToken,
                "{\"email\":\"bea@example.com\",\"password\":\"secret2\",\"first_name\":\"Bea\",\"last_name\":\"Stone\"}");
        otherToken = other.get("user_token").getAsString();
    }

    private JsonObject otherCall(String method, String path, String body) throws Exception
    {
        // Every path is placed under Bea's network, and call fails the test on any status other
        // than 200.
        return call(method, "networks/" + networkId + "/" + path, "Bearer " + otherToken, body);
    }
}
