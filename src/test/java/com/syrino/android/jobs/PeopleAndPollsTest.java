package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syrino.android.R;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.navigation.ProfileContainerFragment;
import com.syrino.android.views.fragments.profile.ProfileEditFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.fragments.profile.UserFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Members, follows, polls and RSVPs; another member ("Bea", as the web app would) makes the content. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndPollsTest extends AppHarness
{
    @Test
    public void profileShowsTheMembersName() throws Exception
    {
        long bea = otherMember().get("id").getAsLong();
        signUp("Ann", "ann@example.com", "secret1");
        FragmentNavigator.showFragment(ProfileFragment.createForUser(bea));
        waitUntil("Bea's profile", () -> shown(ProfileFragment.class) != null
                && showsText(shown(ProfileFragment.class).getView(), "Bea Green"));
    }

    @Test
    public void followAndUnfollowCountOnTheMember() throws Exception
    {
        long bea = otherMember().get("id").getAsLong();
        signUp("Cal", "cal@example.com", "secret1");
        boolean[] done = {false};
        NetworkPresenter.followUser(controller.get(), bea, () -> done[0] = true, e -> { throw new AssertionError(e.getMessage()); });
        waitUntil("the follow", () -> done[0]);
        assertTrue(User.current().hasFollowedMember(bea));
        assertEquals(1, fetchMember(bea).followersCount);

        NetworkPresenter.unFollowUser(controller.get(), bea, () -> done[0] = false, e -> { throw new AssertionError(e.getMessage()); });
        waitUntil("the unfollow", () -> !done[0]);
        assertFalse(User.current().hasFollowedMember(bea));
        assertEquals(0, fetchMember(bea).followersCount);
    }

    @Test
    public void voteInAPollCountsInItsTally() throws Exception
    {
        JsonObject poll = new JsonObject();
        poll.addProperty("type", "poll");
        poll.addProperty("text", "Best tomato?");
        JsonArray choices = new JsonArray();
        for (String text : new String[] {"Roma", "Cherry"})
        {
            JsonObject choice = new JsonObject();
            choice.addProperty("text", text);
            choices.add(choice);
        }
        poll.add("choices", choices);
        long postId = otherMembersPost(poll);
        signUp("Dee", "dee@example.com", "secret1");
        FeedCard card = new FeedCard(new Post(fetchPost(postId)));
        boolean[] done = {false};
        ContentProcessor.answerPoll(shown(MainFragment.class), card, card.getPost().postData.choices.get(1),
                                    answer -> done[0] = true, e -> { throw new AssertionError(e.getMessage()); });
        waitUntil("the vote", () -> done[0]);
        assertEquals(1, card.getTotalResponse());
        assertEquals(card.getPost().postData.choices.get(1).id, User.current().getPollAnswer(postId).choiceId);
        assertEquals(1, fetchPost(postId).choices.get(1).tally);
    }

    @Test
    public void rsvpCountsOnTheEvent() throws Exception
    {
        JsonObject event = new JsonObject();
        event.addProperty("type", "event");
        event.addProperty("title", "Seed swap");
        event.addProperty("rsvp_enabled", true);
        event.addProperty("starts_at", Instant.now().plus(Duration.ofDays(7)).toString());
        long postId = otherMembersPost(event);
        signUp("Eve", "eve@example.com", "secret1");
        waitUntil("the event in the feed", () -> shown(MainFeedFragment.class) != null
                && showsText(shown(MainFeedFragment.class).getView(), "Seed swap"));
        clickText(shown(MainFeedFragment.class).getView(), "Seed swap");
        String going = RuntimeEnvironment.getApplication().getString(R.string.going);
        waitUntil("the event's detail", () -> shown(FeedDetailFragment.class) != null
                && find(shown(FeedDetailFragment.class).getView(), going) != null);
        clickText(shown(FeedDetailFragment.class).getView(), going);
        waitUntil("the RSVP", () -> "yes".equals(User.current().getRsvpStatus(postId)));
        assertEquals(1, fetchPost(postId).rsvpYesCount);
    }

    @Test
    public void profileTabShowsMyNameAndMyPosts() throws Exception
    {
        signUp("Fay", "fay@example.com", "secret1");
        JsonObject post = new JsonObject();
        post.addProperty("type", "tip");
        post.addProperty("text", "Mulch the beds in May");
        api("POST", "networks/" + networkId + "/posts", CommandUtil.getUserAuth(), post);
        tap(controller.get().getWindow().getDecorView(), R.id.bottom_tab_profile);
        waitUntil("my profile tab", () -> shown(UserFragment.class) != null
                && showsText(shown(ProfileContainerFragment.class).getView(), "Fay Tester")
                && showsText(shown(ProfileContainerFragment.class).getView(), "Mulch the beds in May"));
    }

    @Test
    public void editProfileSavesTheNewFirstName() throws Exception
    {
        signUp("Gus", "gus@example.com", "secret1");
        FragmentNavigator.showFragment(ProfileEditFragment.create());
        waitUntil("the edit form", () -> shown(ProfileEditFragment.class) != null
                && find(shown(ProfileEditFragment.class).getView(), "Gus") != null);
        ((EditText) find(shown(ProfileEditFragment.class).getView(), "Gus")).setText("Gustav");
        assertTrue(User.current().isDirty());
        tap(FullScreenContainerDialog.getInstance().getView(), R.id.right_button);    // Save
        waitUntil("the save", () -> !User.current().isDirty());
        assertEquals("Gustav", User.current().getFirstName());
        assertEquals("Gustav", fetchMember(User.current().getId()).firstName);
    }

    private MemberData fetchMember(long memberId) throws InterruptedException
    {
        MemberData[] member = {null};
        NetworkPresenter.getMember(controller.get(), memberId, m -> member[0] = m, e -> { throw new AssertionError(e.getMessage()); });
        waitUntil("the member", () -> member[0] != null);
        return member[0];
    }

    private PostData fetchPost(long postId) throws InterruptedException
    {
        PostData[] post = {null};
        NetworkPresenter.getPost(controller.get(), postId, p -> post[0] = p, e -> { throw new AssertionError(e.getMessage()); });
        waitUntil("the post", () -> post[0] != null);
        return post[0];
    }

    private String beaToken;

    /** Bea signs up over the server's API, as the web app does. */
    private JsonObject otherMember() throws Exception
    {
        String basic = RuntimeEnvironment.getApplication().getString(R.string.app_id) + ":"
                + RuntimeEnvironment.getApplication().getString(R.string.app_secret);
        String appToken = api("POST", "app_access_tokens", "Basic " + Base64.getEncoder().encodeToString(
                basic.getBytes(StandardCharsets.UTF_8)), new JsonObject()).get("token").getAsString();
        JsonObject bea = new JsonObject();
        bea.addProperty("first_name", "Bea");
        bea.addProperty("last_name", "Green");
        bea.addProperty("email", "bea@example.com");
        bea.addProperty("password", "secret2");
        JsonObject user = api("POST", "networks/" + networkId + "/current_user", "Bearer " + appToken, bea);
        beaToken = user.get("user_token").getAsString();
        return user;
    }

    private long otherMembersPost(JsonObject post) throws Exception
    {
        otherMember();
        return api("POST", "networks/" + networkId + "/posts", "Bearer " + beaToken, post).get("id").getAsLong();
    }

    private JsonObject api(String method, String path, String auth, JsonObject body) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.server_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", auth);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
