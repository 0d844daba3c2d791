package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.syrino.android.R;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FeedsContainer;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.SearchAllFragment;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C1, C4, C8, C10, C11, E8: the main feed and its posts (written through ContentProcessor as the composer does), comments and replies typed in the post's detail; search. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppHarness
{
    private final MNConsumer<CommandError> failOnError = error -> { throw new AssertionError(error.getMessage()); };

    @Test
    public void mainFeedShowsTheNetworksPostsNewestFirst() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("rosa@example.org");
        write("Tomatoes are in");
        write("Beans are up");

        feed.refreshFeed();
        waitUntil("both posts in the feed", () -> AppModel.getInstance().getFeeds().size() == 2);
        FeedsContainer feeds = AppModel.getInstance().getFeeds();
        assertEquals("Beans are up", feeds.getFeed(0).getPostText());
        assertEquals("Tomatoes are in", feeds.getFeed(1).getPostText());
        waitUntil("the newest post shown", () -> showsText(feed.getView(), "Beans are up"));
    }

    @Test
    public void openedPostShowsInItsDetail() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("lily@example.org");
        writeAndReload(feed, "Frost tonight");
        clickText(feed.getView(), "Frost tonight");
        waitUntil("the post's detail", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Frost tonight"));
    }

    /** A tall screen, where a new comment shows without the list's smooth scroll, which never ends under Robolectric. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void commentAndItsReplyShowInTheDetailAndAreCounted() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("fern@example.org");
        FeedCard card = writeAndReload(feed, "Which mulch?");
        clickText(feed.getView(), "Which mulch?");
        waitUntil("the post's detail", () -> shown(FeedDetailFragment.class) != null);
        View detail = shown(FeedDetailFragment.class).getView();
        type(detail, "Straw works");
        waitUntil("the comment", () -> showsText(detail.findViewById(R.id.content_list_view), "Straw works"));

        clickText(detail, "Reply");
        waitUntil("replying to the comment", () -> showsText(detail, "Replying to Rosa"));
        type(detail, "Thanks, straw it is");
        waitUntil("the reply", () -> showsText(detail.findViewById(R.id.content_list_view), "Thanks, straw it is"));

        AtomicInteger done = new AtomicInteger();
        card.refetchData(done::incrementAndGet, failOnError);
        waitUntil("the post again", () -> done.get() == 1);
        assertEquals(2, card.getTotalCommentCount());
        assertEquals(1, card.getPostData().rootCommentCount);
    }

    @Test
    public void cheerCountsOncePerMemberAndUncheerTakesItBack() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("daisy@example.org");
        FeedCard card = writeAndReload(feed, "Look at these roses");
        AtomicInteger done = new AtomicInteger();
        ContentProcessor.cheerPost(feed, card, done::incrementAndGet, failOnError);
        waitUntil("the cheer", () -> done.get() == 1);
        assertEquals(1, card.getCheerCount());
        assertTrue(card.hasCheered);

        ContentProcessor.cheerPost(feed, card, done::incrementAndGet, failOnError);
        waitUntil("the second cheer", () -> done.get() == 2);
        card.refetchData(done::incrementAndGet, failOnError);
        waitUntil("the post again", () -> done.get() == 3);
        assertEquals(1, card.getCheerCount());

        ContentProcessor.unCheerPost(feed, card, done::incrementAndGet, failOnError);
        waitUntil("the cheer taken back", () -> done.get() == 4);
        assertFalse(card.hasCheered);
        card.refetchData(done::incrementAndGet, failOnError);
        waitUntil("the post again", () -> done.get() == 5);
        assertEquals(0, card.getCheerCount());
    }

    @Test
    public void deletedPostLeavesTheFeed() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("ivy@example.org");
        write("Seeds to swap");
        FeedCard card = writeAndReload(feed, "Wrong garden");
        AtomicInteger done = new AtomicInteger();
        ContentProcessor.deletePost(feed, card, done::incrementAndGet, failOnError);
        waitUntil("the post deleted", () -> done.get() == 1);
        assertEquals(1, AppModel.getInstance().getFeeds().size());

        feed.refreshFeed();
        waitUntil("the feed again", () -> AppModel.getInstance().getFeeds().size() == 1
                && showsText(feed.getView(), "Seeds to swap"));
        assertEquals("Seeds to swap", AppModel.getInstance().getFeeds().getFeed(0).getPostText());
    }

    @Test
    public void searchFindsThePostsThatHoldTheWordAndOpensOne() throws Exception
    {
        MainFeedFragment feed = signUpToTheFeed("hazel@example.org");
        write("Seed potatoes are in");
        write("Seed swap on Sunday");
        write("Rain tomorrow");
        tap(feed.getView(), R.id.right_button_view);
        waitUntil("the search screen", () -> shown(SearchAllFragment.class) != null);
        View search = shown(SearchAllFragment.class).getView();
        ((EditText) search.findViewById(R.id.search_edittext)).setText("seed");
        waitUntil("both posts found", () -> showsText(search, "Seed potatoes are in") && showsText(search, "Seed swap on Sunday"));
        assertFalse(showsText(search, "Rain tomorrow"));

        clickText(search, "Seed swap on Sunday");
        waitUntil("the post's detail", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Seed swap on Sunday"));
    }

    /** Types into the detail's comment field and taps Post, once it has slid in. */
    private void type(View detail, String text) throws Exception
    {
        ((EditText) detail.findViewById(R.id.comment_edit_text)).setText(text);
        waitUntil("the post button", () -> detail.findViewById(R.id.post_button).isShown());
        tap(detail, R.id.post_button);
    }

    private MainFeedFragment signUpToTheFeed(String email) throws Exception
    {
        signUp("Rosa", email, "seedlings");
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        return shown(MainFeedFragment.class);
    }

    /** Writes a post through ContentProcessor, as the post screens do. */
    private void write(String text) throws Exception
    {
        AtomicInteger done = new AtomicInteger();
        AppModel.getInstance().getDraftPost().setText(text);
        ContentProcessor.post(shown(MainFeedFragment.class), AppModel.getInstance().getDraftPost(),
                              data -> done.incrementAndGet(), failOnError);
        waitUntil("the post " + text, () -> done.get() == 1);
    }

    /** Writes a post, refreshes the feed and answers the post's card, at the top. */
    private FeedCard writeAndReload(MainFeedFragment feed, String text) throws Exception
    {
        write(text);
        feed.refreshFeed();
        waitUntil("the post in the feed", () -> showsText(feed.getView(), text));
        return AppModel.getInstance().getFeeds().getFeed(0);
    }
}
