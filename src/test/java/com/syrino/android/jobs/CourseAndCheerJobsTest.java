/*
 * Drives a member through a course and through a post's cheers, with spaces, sections and members
 * set up directly in the test backend and the rest done in the app. openWinterCuts is the shared
 * path for the course tests: sign up, join the course from the courses screen, open its outline
 * and tap its section. The lesson test then reaches a lesson by deep link and checks its locked
 * screen. The instructors tests count the course's hosts, once in a section's list and once on the
 * About page. The cheers test has three other members cheer over the API, then expands the list
 * and swipes it with made-up touch events.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.GeneralMembersListFragment;
import com.syrino.android.views.fragments.GroupsFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.about.AboutCourseFragment;
import com.syrino.android.views.fragments.content.CourseContentFragment;
import com.syrino.android.views.fragments.content.LockedContentFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Taking a course: its outline's sections and lessons, a lesson locked until those before it are completed; a section's instructors; the list of a post's cheers. */
@RunWith(RobolectricTestRunner.class)
public class CourseAndCheerJobsTest extends AppHarness
{
    @Test
    public void lessonAfterAnUnfinishedOneShowsLocked() throws Exception
    {
        long course = backend.addSpace(networkId, "course", "Pruning 101", "Cuts that heal", "public");
        long section = backend.addCourseSection(course, backend.addSignedUpMember(networkId, "tutor@example.org", "secret2"), "Winter cuts", "First cut", "Second cut");
        openWinterCuts(course);
        waitUntil("the section's lessons", () -> shown(CourseContentFragment.class) != null && find(shown(CourseContentFragment.class).getView(), "Second cut") != null);
        // a locked lesson's row takes no tap: the member follows a link to it, as a mail or a post hands it on
        long second = call("GET", "networks/" + networkId + "/posts/" + section + "/children", CommandUtil.getUserAuth(), null)
                .getAsJsonArray("items").get(1).getAsJsonObject().get("id").getAsLong();
        // second is the id of the section's second child, read from the API's children list; the
        // deep link opens that lesson while the one before it is still unfinished.
        openLink("community://spaces/" + networkId + "/posts/" + second);
        // The wait keys on the go-to-overview text, so the locked screen is bound before its lock
        // message is checked.
        waitUntil("the locked lesson", () -> shown(LockedContentFragment.class) != null
                && showsText(shown(LockedContentFragment.class).getView(), text(R.string.go_to_overview)));
        assertTrue(showsText(shown(LockedContentFragment.class).getView(), "is locked"));
    }

    @Test
    public void sectionsInstructorsListTheCoursesHosts() throws Exception
    {
        long course = backend.addSpace(networkId, "course", "Pruning 101", "Cuts that heal", "public");
        long tutor = backend.addSignedUpMember(networkId, "tutor@example.org", "secret2");
        long gardener = backend.addSignedUpMember(networkId, "gardener@example.org", "secret3");
        // Both members are made hosts, but only the tutor writes the section, so seeing 2
        // instructors means the section counts the course's hosts and not only its author.
        backend.makeHost(tutor);
        backend.makeHost(gardener);
        backend.addCourseSection(course, tutor, "Winter cuts", "First cut");
        openWinterCuts(course);
        waitUntil("the section's instructors", () -> shown(CourseContentFragment.class) != null && find(shown(CourseContentFragment.class).getView(), "2 instructors") != null);
        clickText(shown(CourseContentFragment.class).getView(), "2 instructors");
        waitUntil("both hosts listed", () -> shown(GeneralMembersListFragment.class) != null
                && showsText(shown(GeneralMembersListFragment.class).getView(), "tutor") && showsText(shown(GeneralMembersListFragment.class).getView(), "gardener"));
    }

    /** A new member starts the course from the courses screen, opens it and taps its section "Winter cuts". */
    private void openWinterCuts(long course) throws InterruptedException
    {
        signUp("Ann", "ann@example.org", "secret1");
        openDrawerItem("Courses");
        waitUntil("the course listed", () -> shown(GroupsFragment.class) != null && showsText(shown(GroupsFragment.class).getView(), "Pruning 101"));
        // Start joins the course from its listing; the course is opened only after the membership
        // appears on the current user, which is why the wait sits in between.
        clickText(shown(GroupsFragment.class).getView(), "Start");
        waitUntil("the membership", () -> User.current().isMemberOf(course, 2));
        clickText(shown(GroupsFragment.class).getView(), "Pruning 101");
        waitUntil("the course's outline", () -> shown(FilteredFeedFragment.class) != null && find(shown(FilteredFeedFragment.class).getView(), "Winter cuts") != null);
        clickText(shown(FilteredFeedFragment.class).getView(), "Winter cuts");
    }

    @Test
    public void expandedCheersListEachCheerer() throws Exception
    {
        signUp("Ann", "ann@example.org", "secret1");
        // The post is made with the signed-up member's auth, so the three cheers that follow all
        // come from other members.
        long post = call("POST", "networks/" + networkId + "/posts", CommandUtil.getUserAuth(), "{\"type\":\"tip\",\"text\":\"Peas are up\"}").get("id").getAsLong();
        for (String name : new String[] {"Bea", "Cal", "Dot"})
        {
            // Each cheerer signs up over the API with the app's access token, then cheers with the
            // user_token it gets back, so the post ends with exactly three cheers.
            String token = call("POST", "networks/" + networkId + "/current_user", "Bearer " + appAccessToken(), "{\"email\":\"" + name
                    + "@example.org\",\"password\":\"secret2\",\"first_name\":\"" + name + "\",\"last_name\":\"Stone\"}").get("user_token").getAsString();
            call("POST", "networks/" + networkId + "/posts/" + post + "/cheers", "Bearer " + token, null);
        }
        refreshUntilShown("Peas are up");
        clickText(shown(MainFeedFragment.class).getView(), "Peas are up");
        // The expand button is shown only once the detail has a cheers row; waitUntilQuiet then
        // lets pending work settle before the tap.
        waitUntil("the cheers row", () -> shown(FeedDetailFragment.class) != null
                && shown(FeedDetailFragment.class).getView().findViewById(R.id.expand_button).isShown());
        waitUntilQuiet();
        View detail = shown(FeedDetailFragment.class).getView();
        tap(detail, R.id.expand_button);
        waitUntil("a cheerer's name over the list", () -> showsText(detail.findViewById(R.id.cheer_detail_layout), "Stone"));
        ViewGroup list = detail.findViewById(R.id.cheer_list_view);
        int avatars = 0;
        // Counts only faces that are shown, laid out with a height above 0 and wholly inside the
        // list's width; with three cheerers, all three must fit at once.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View avatar = list.getChildAt(i).findViewById(R.id.avatar_image_view);
            avatars += avatar.isShown() && avatar.getHeight() > 0 && list.getChildAt(i).getRight() <= list.getWidth() ? 1 : 0;
        }
        assertEquals(3, avatars);
        // a finger drags the faces left by one face: the next cheerer's face comes to the middle, and their name shows above it
        assertTrue(showsText(detail.findViewById(R.id.cheer_name_text_view), "Bea Stone"));
        // One face's width is 40 dp in pixels; at density 1.0 that is 40 px.
        float face = 40 * list.getResources().getDisplayMetrics().density;
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events 50 ms apart: DOWN at the middle when i is 0, MOVEs that shift left by
            // face/9 per step up to one whole face at i = 9, and UP at that spot at i = 10; with a
            // 40 px face, i = 3 sits about 13.3 px left of the middle.
            MotionEvent event = MotionEvent.obtain(start, start + 50 * i, action, list.getWidth() / 2f - face * Math.min(i, 9) / 9, list.getHeight() / 2f, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
            // Idling the main looper 50 ms after each event keeps the clock in step with the event
            // times, so the list sees a drag at a steady speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        waitUntil("the next cheerer's name over the list", () -> showsText(detail.findViewById(R.id.cheer_name_text_view), "Cal Stone"));
    }

    @Test
    public void coursesAboutPageOffersNoMoreInstructorsThanItShows() throws Exception
    {
        long course = backend.addSpace(networkId, "course", "Pruning 101", "Cuts that heal", "public");
        backend.makeHost(backend.addSignedUpMember(networkId, "tutor@example.org", "secret2"));
        for (int i = 0; i < 11; i++)    // eleven members take the course, beside its one instructor
        {
            String token = call("POST", "networks/" + networkId + "/current_user", "Bearer " + appAccessToken(),
                    "{\"email\":\"m" + i + "@example.org\",\"password\":\"secret2\",\"first_name\":\"M\"}").get("user_token").getAsString();
            // Each member joins with their own token, so the course has eleven members beside the
            // single host.
            call("POST", "networks/" + networkId + "/current_user/courses", "Bearer " + token, "{\"course_id\":" + course + "}");
        }
        signUp("Ann", "ann@example.org", "secret1");
        openDrawerItem("Courses");
        waitUntil("the course listed", () -> shown(GroupsFragment.class) != null && showsText(shown(GroupsFragment.class).getView(), "Pruning 101"));
        clickText(shown(GroupsFragment.class).getView(), "More details");
        waitUntil("the instructors on the About page", () -> shown(AboutCourseFragment.class) != null
                && instructors().getAdapter() != null && instructors().getAdapter().getCount() > 0);
        assertEquals(1, instructors().getAdapter().getCount());    // the tutor, and no "more" item
    }

    private AdapterView<?> instructors()
    {
        // Looked up each time, because the wait calls it before the About page may exist.
        return shown(AboutCourseFragment.class).getView().findViewById(R.id.presence_list_view);
    }
}
