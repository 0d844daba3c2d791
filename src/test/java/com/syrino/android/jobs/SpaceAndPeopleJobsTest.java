package com.syrino.android.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.CoverPhotoDialog;
import com.syrino.android.views.fragments.AvatarCameraFragment;
import com.syrino.android.views.fragments.AmbassadorFragment;
import com.syrino.android.views.fragments.ChatFragment;
import com.syrino.android.views.fragments.DiscoveryFragment;
import com.syrino.android.views.fragments.EventsFragment;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.GeneralMembersListFragment;
import com.syrino.android.views.fragments.GroupsFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.MessageFragment;
import com.syrino.android.views.fragments.SpaceMembersFragment;
import com.syrino.android.views.fragments.about.AboutCircleFragment;
import com.syrino.android.views.fragments.profile.ProfileEditFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.fragments.settings.SettingsRootFragment;
import com.syrino.android.views.fragments.settings.SpaceManagementFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Nearby events, joining a course, viewing a lesson, asking into a private circle, muting a circle, the discovery gallery, members, the ambassador page, followers, the profile's links, an avatar and a cover, blocking and an image message. */
@RunWith(RobolectricTestRunner.class)
public class SpaceAndPeopleJobsTest extends AppHarness
{
    /**
     * The bytes that Gallery serves as the picked picture in the avatar and image-message tests.
     * The image test compares the uploaded file with them byte for byte.
     */
    private static final byte[] LEAF_PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAD0lEQVR4nGNgaGAAIQgFAA4OAgFhGn2EAAAAAElFTkSuQmCC");
    /**
     * Set by signUpWithBea: the second member's user token, sent as a Bearer authorisation by bea
     * and by the raw send in the blocking test.
     */
    private String beaToken;
    /**
     * The second member's id from the same sign-up. It is used to follow her, to check the block
     * list and to address messages.
     */
    private long bea;

    @Test
    public void nearbyEventsTabListsAnEventInTheMembersTown() throws Exception
    {
        // Both features are switched on before sign-up, and the app is then started again so it
        // reads them.
        backend.enableFeatures(networkId, "location", "events");
        signUpWithBea("ada@example.org");
        relaunchToTheMainScreen();
        // The member's town is set over the API. Of the two upcoming events, only the one at
        // Boston Common is expected on the Nearby page.
        me("PUT", "current_user", "{\"location\":\"Boston\"}");
        // Instant.toString gives ISO-8601 text in UTC, which starts_at takes. Three days ahead
        // keeps both events upcoming.
        String soon = Instant.now().plus(3, ChronoUnit.DAYS).toString();
        bea("POST", "posts", "{\"type\":\"event\",\"title\":\"Seed swap\",\"location\":\"Boston Common\",\"starts_at\":\"" + soon + "\"}");
        bea("POST", "posts", "{\"type\":\"event\",\"title\":\"Bulb fair\",\"location\":\"Lisbon\",\"starts_at\":\"" + soon + "\"}");
        openDrawerItem("Events");
        waitUntil("the events screen", () -> shown(EventsFragment.class) != null && find(shown(EventsFragment.class).getView(), "Nearby") != null);
        clickText(shown(EventsFragment.class).getView(), "Nearby");
        // The check runs only on what selectedPage returns for the events view, and the assertion
        // below looks at the same page for the Lisbon event.
        waitUntil("the nearby event", () -> showsText(selectedPage(shown(EventsFragment.class).getView()), "Seed swap"));
        assertFalse(showsText(selectedPage(shown(EventsFragment.class).getView()), "Bulb fair"));
    }

    @Test
    public void joiningAFreeCourseMakesTheMemberAStudent() throws Exception
    {
        long course = backend.addSpace(networkId, "course", "Pruning 101", "Cuts that heal", "public");
        signUpWithBea("grace@example.org");
        openDrawerItem("Courses");
        waitUntil("the course listed", () -> shown(GroupsFragment.class) != null && showsText(shown(GroupsFragment.class).getView(), "Pruning 101"));
        clickText(shown(GroupsFragment.class).getView(), "Start");
        // Waits until the locally held user counts the member in the course, then asks the
        // backend, as the member, whether is_member is true.
        waitUntil("the membership", () -> User.current().isMemberOf(course, 2));
        assertTrue(me("GET", "courses/" + course).get("is_member").getAsBoolean());
    }

    @Test
    public void openingALessonRecordsItAsViewed() throws Exception
    {
        long course = backend.addSpace(networkId, "course", "Pruning 101", "Cuts that heal", "public");
        signUpWithBea("ida@example.org");
        // The member joins the course over the API. The lesson is an article that the second
        // member posts into the course, and its id is kept for the progress check.
        me("POST", "current_user/courses", "{\"course_id\":" + course + "}");
        long lesson = bea("POST", "posts", "{\"type\":\"article\",\"title\":\"First cut\",\"text\":\"Above the bud\",\"space_id\":" + course + "}")
                .get("id").getAsLong();
        openDrawerItem("Courses");
        waitUntil("the course listed", () -> shown(GroupsFragment.class) != null && showsText(shown(GroupsFragment.class).getView(), "Pruning 101"));
        clickText(shown(GroupsFragment.class).getView(), "Pruning 101");
        waitUntil("the course's feed", () -> shown(FilteredFeedFragment.class) != null);
        RecyclerView feed = shown(FilteredFeedFragment.class).getView().findViewById(R.id.recyclerview);
        // Each try scrolls down by one feed height before searching, so repeated tries keep moving
        // down until the lesson's row is laid out.
        waitUntil("the lesson in the course", () -> {
            feed.scrollBy(0, feed.getHeight());    // the member swipes up past the course's header
            return find(shown(FilteredFeedFragment.class).getView(), "First cut") != null;
        });
        clickText(shown(FilteredFeedFragment.class).getView(), "First cut");
        waitUntil("the lesson viewed", () -> {
            try
            {
                // Progress is keyed by the lesson id as text, so an id of 42 must show up as the
                // key "42". A failed call counts as not yet viewed and doesn't end the test.
                return me("GET", "current_user/courses/" + course + "/progress").getAsJsonObject("lesson_progress").has(String.valueOf(lesson));
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    public void privateCircleTakesARequestToJoin() throws Exception
    {
        // A private circle offers Request access instead of joining. The backend must then report
        // a pending request for the member.
        long circle = backend.addSpace(networkId, "circle", "Seed bank", "Rare seeds kept safe", "private");
        signUpWithBea("hedy@example.org");
        openDrawerItem("Circles");
        waitUntil("the circle listed", () -> shown(GroupsFragment.class) != null && showsText(shown(GroupsFragment.class).getView(), "Seed bank"));
        clickText(shown(GroupsFragment.class).getView(), "Request access");
        waitUntil("the request sent", () -> showsText(shown(GroupsFragment.class).getView(), "Request sent"));
        assertTrue(me("GET", "circles/" + circle).get("has_pending_invite_request").getAsBoolean());
    }

    @Test
    public void circleNotificationsSwitchOff() throws Exception
    {
        long circle = backend.addSpace(networkId, "circle", "Rose growers", "Old roses and their keeping", "public");
        signUpWithBea("vita@example.org");
        // The member joins over the API before the app lists circles, so the circle opens into its
        // own feed when tapped.
        me("POST", "current_user/circles", "{\"space_id\":" + circle + "}");
        openDrawerItem("Circles");
        waitUntil("the circle listed", () -> shown(GroupsFragment.class) != null && showsText(shown(GroupsFragment.class).getView(), "Rose growers"));
        clickText(shown(GroupsFragment.class).getView(), "Rose growers");
        waitUntil("the circle's feed", () -> shown(FilteredFeedFragment.class) != null
                && showsText(shown(FilteredFeedFragment.class).getView(), "Rose growers"));
        // Tapping the title bar of the circle's feed opens its About page.
        tap(shown(FilteredFeedFragment.class).getView(), R.id.title_layout);
        waitUntil("the About page", () -> shown(AboutCircleFragment.class) != null
                && showsText(shown(AboutCircleFragment.class).getView(), "Personal settings"));
        // The row's text only contains the words and its clickable view is an ancestor of that
        // text, so tapContaining is used instead of clickText.
        tapContaining(shown(AboutCircleFragment.class).getView(), "Personal settings");
        waitUntil("the circle's settings", () -> shown(SpaceManagementFragment.class) != null
                && showsText(shown(SpaceManagementFragment.class).getView(), "Notifications for Rose growers"));
        shown(SpaceManagementFragment.class).getView().findViewById(R.id.switch_button).performClick();
        waitUntil("notifications off", () -> {
            try
            {
                // Here a failed backend call throws at once instead of counting as not yet
                // switched off.
                return !me("GET", "circles/" + circle).get("receive_notifications").getAsBoolean();
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void nearbyMembersTabListsMembersInTheSameTown() throws Exception
    {
        backend.enableFeatures(networkId, "location");
        signUpWithBea("mary@example.org");
        relaunchToTheMainScreen();
        me("PUT", "current_user", "{\"location\":\"Paris\"}");
        bea("PUT", "current_user", "{\"location\":\"Paris\"}");
        // The last part of the link, nearby, picks the tab. Both members were put in the same town
        // over the API just before.
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/members/nearby");
        waitUntil("Bea nearby", () -> shown(SpaceMembersFragment.class) != null
                && showsText(shown(SpaceMembersFragment.class).getView(), "Bea Stone"));
    }

    @Test
    public void followersListShowsWhoFollowsTheMember() throws Exception
    {
        signUpWithBea("rachel@example.org");
        // The member follows the second member over the API, so her profile shows a follower count
        // of 1.
        me("POST", "current_user/follows", "{\"id\":" + bea + "}");
        openBeasProfile();
        waitUntil("Bea's followers", () -> showsText(shown(ProfileFragment.class).getView(), "Followers"));
        clickText(shown(ProfileFragment.class).getView(), "1");    // the count under Followers
        waitUntil("Ann among Bea's followers", () -> shown(GeneralMembersListFragment.class) != null
                && showsText(shown(GeneralMembersListFragment.class).getView(), "Ann Tester"));
    }

    @Test
    public void profileEditSavesTheWebsite() throws Exception
    {
        signUpWithBea("frances@example.org");
        editProfile();
        // The label is read from the resources, and field finds the input it belongs to.
        String hint = RuntimeEnvironment.getApplication().getString(R.string.personal_website);
        waitUntil("the profile editor", () -> shown(ProfileEditFragment.class) != null && field(shown(ProfileEditFragment.class).getView(), hint) != null);
        View editor = shown(ProfileEditFragment.class).getView();
        // The text is set straight on the field. The SAVE button is searched from the root view
        // because it lies outside the editor's own view.
        field(editor, hint).setText("https://frances.example.org");
        clickText(editor.getRootView(), "SAVE");
        waitUntil("the website saved", () -> {
            try
            {
                return "https://frances.example.org".equals(me("GET", "current_user").get("website_link").getAsString());
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    public void coverPhotoPickedFromTheCannedOnesSticks() throws Exception
    {
        signUp("Ann", "gina@example.org", "secret1");
        editProfile();
        waitUntil("the cover button", () -> shown(ProfileEditFragment.class) != null
                && showsText(shown(ProfileEditFragment.class).getView(), "Change cover photo"));
        View editor = shown(ProfileEditFragment.class).getView();
        clickText(editor, "Change cover photo");
        waitUntil("the covers", () -> shown(CoverPhotoDialog.class) != null
                && ((ViewGroup) shown(CoverPhotoDialog.class).getView().findViewById(R.id.photos_list)).getChildCount() > 2);
        // Picks the third cover, child index 2 of the list, which the wait above made sure exists.
        tap(((ViewGroup) shown(CoverPhotoDialog.class).getView().findViewById(R.id.photos_list)).getChildAt(2).findViewById(R.id.photo_imageview));
        waitUntil("the third cover behind the editor", () -> shown(CoverPhotoDialog.class) == null);
        android.widget.ImageView cover = editor.getRootView().findViewById(R.id.background_image);
        // getCreatedFromResId gives the drawable resource that the shown bitmap was built from, so
        // the editor must already show back_3 before saving.
        assertEquals(R.drawable.back_3, shadowOf(((android.graphics.drawable.BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromResId());
        clickText(editor.getRootView(), "SAVE");
        waitUntil("the cover kept", () -> {
            try
            {
                // Both the server's stored choice and the app's current user's background URL must
                // show back_3.
                return "back_3".equals(me("GET", "current_user").get("canned_background_image_id").getAsString())
                        && User.current().getBackgroundImageUrl().endsWith("/backgrounds/back_3.png");
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    public void avatarPickedOnTheCameraScreenIsSaved() throws Exception
    {
        signUp("Ann", "hedy@example.org", "secret1");
        Gallery.image = LEAF_PNG;
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        editProfile();
        waitUntil("the avatar in the editor", () -> shown(ProfileEditFragment.class) != null
                && shown(ProfileEditFragment.class).getView().findViewById(R.id.stacked_avatar) != null);
        tap(shown(ProfileEditFragment.class).getView(), R.id.stacked_avatar);
        // the system's part: the member allows the camera, and, as the device has none, picks a picture in the gallery
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The permission result is passed back to the activity by hand, so the app goes on as if
        // the member had allowed the request.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitUntil("the camera screen", () -> shown(AvatarCameraFragment.class) != null);
        // The camera screen has started a picker for a result. Its intent is taken and answered
        // with the provider's leaf.png address.
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/images/leaf.png")));
        // A height above zero means that the picture and the Cancel button have been laid out.
        waitUntil("the picture with Cancel and Confirm", () -> shown(AvatarCameraFragment.class).getView().findViewById(R.id.pic_image_view).getHeight() > 0
                && shown(AvatarCameraFragment.class).getView().findViewById(R.id.cancel_button_layout).getHeight() > 0);
        // Cancel reopens the gallery, whose next picture can't be read: the leaf stays and Confirm keeps it
        tap(shown(AvatarCameraFragment.class).getView(), R.id.cancel_button_layout);
        // The reopened picker is answered with an address that can't be read. Idling the main
        // looper lets the app handle that result before Confirm is tapped.
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///gone.png")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(shown(AvatarCameraFragment.class).getView(), R.id.confirm_button_layout);
        waitUntil("the editor again", () -> shown(AvatarCameraFragment.class) == null && shown(ProfileEditFragment.class) != null);
        clickText(shown(ProfileEditFragment.class).getView().getRootView(), "SAVE");
        waitUntil("the avatar saved", () -> {
            try
            {
                // has is checked first because Gson's get returns null for a missing field. Each
                // try calls the backend twice.
                return me("GET", "current_user").has("avatar_url") && !me("GET", "current_user").get("avatar_url").getAsString().isEmpty();
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    public void discoveryGalleryShowsTheGroupsAndOpensAMember() throws Exception
    {
        backend.addSpace(networkId, "circle", "Herb Growers", "Basil and thyme", "public");
        signUpWithBea("helen@example.org");
        bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Tomatoes are in\"}");
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/search/gallery");
        waitUntil("the gallery's groups", () -> shown(DiscoveryFragment.class) != null
                && showsText(shown(DiscoveryFragment.class).getView(), "Members") && showsText(shown(DiscoveryFragment.class).getView(), "Posts"));
        View gallery = shown(DiscoveryFragment.class).getView();
        // the circle's name, in white, on the card painted in the circle's colour
        View circleCard = (View) findContaining(gallery, "Herb Growers").getParent();
        // The card behind the circle's name is painted with a GradientDrawable, and its colour
        // must be #8E24AA.
        assertEquals(Color.parseColor("#8E24AA"), ((GradientDrawable) circleCard.getBackground()).getColor().getDefaultColor());
        // The first tap on the avatar shows the name under it, and the second tap opens the
        // profile.
        tap(gallery, R.id.avatar_image_view);
        waitUntil("Bea's name under her avatar", () -> showsText(gallery, "Bea Stone"));
        tap(gallery, R.id.avatar_image_view);
        waitUntil("Bea's profile", () -> shown(ProfileFragment.class) != null && showsText(shown(ProfileFragment.class).getView(), "Bea Stone"));
    }

    @Test
    public void discoveryCircleCardShowsWhenTheCircleWasLastActive() throws Exception
    {
        backend.addSpace(networkId, "circle", "Rose growers", "Old roses and their keeping", "public");
        signUp("Ann", "eudora@example.org", "secret1");
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/search/gallery");
        waitUntil("the circle's card", () -> shown(DiscoveryFragment.class) != null
                && showsText(shown(DiscoveryFragment.class).getView(), "Active "));
        String active = ((android.widget.TextView) findContaining(shown(DiscoveryFragment.class).getView(), "Active ")).getText().toString();
        // The circle was made moments before, so the label is either Active with the just-now
        // string or Active with minutes, such as Active 5m.
        assertTrue(active, active.equals("Active " + text(R.string.time_just_now)) || active.matches("Active \\d+m"));
        // the date, on the circle's colour under its subtitle
        View card = shown(DiscoveryFragment.class).getView().findViewById(R.id.group_layout);
        assertTrue("the date lies on the circle's colour", showsText(card, active));
        // The top of bottom_layout is at or below the bottom of the subtitle, so the date sits
        // under the subtitle.
        assertTrue(card.findViewById(R.id.bottom_layout).getTop() >= card.findViewById(R.id.group_subtitle_textview).getBottom());
    }

    @Test
    public void topMembersTabListsTheMembersWhoPosted() throws Exception
    {
        // Only the second member posts, so the Top tab must list her and not the member who signed
        // up in the app.
        backend.enableFeatures(networkId, "top_members");
        signUpWithBea("octavia@example.org");
        relaunchToTheMainScreen();
        bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Tomatoes are in\"}");
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/members");
        waitUntil("the Top tab", () -> shown(SpaceMembersFragment.class) != null && find(shown(SpaceMembersFragment.class).getView(), "Top") != null);
        clickText(shown(SpaceMembersFragment.class).getView(), "Top");
        waitUntil("Bea on top", () -> showsText(selectedPage(shown(SpaceMembersFragment.class).getView()), "Bea Stone"));
        assertFalse(showsText(selectedPage(shown(SpaceMembersFragment.class).getView()), "Ann Tester"));
    }

    @Test
    public void blockedMemberCanNoLongerMessage() throws Exception
    {
        signUpWithBea("karen@example.org");
        // The second member messages the member first, so a conversation with her exists in the
        // chat tab.
        bea("POST", "members/" + User.current().getId() + "/messages", "{\"type\":\"text\",\"text\":\"Hi from Bea\"}");
        tap(shown(MainFragment.class).getView(), R.id.bottom_tab_chat);
        waitUntil("the conversation with Bea", () -> shown(ChatFragment.class) != null
                && showsText(shown(ChatFragment.class).getView(), "Bea Stone"));
        RecyclerView list = shown(ChatFragment.class).getView().findViewById(R.id.recyclerview);
        // A long press on the first conversation row opens its menu. The menu offers Block, and a
        // second dialog asks for confirmation.
        list.getChildAt(0).performLongClick();
        waitUntil("the conversation menu", () -> dialogShowing("Block Bea") != null);
        clickText(dialogShowing("Block Bea").getView(), "Block Bea");
        waitUntil("the confirmation", () -> dialogShowing("Block Bea?") != null);
        clickText(dialogShowing("Block Bea?").getView(), "Block Bea");
        waitUntil("Bea blocked and her conversation gone", () -> dialogShowing("Block Bea?") == null
                && !showsText(shown(ChatFragment.class).getView(), "Bea Stone"));
        // The block list is checked as JSON text that contains the second member's id.
        assertTrue(me("GET", "current_user").getAsJsonArray("blacklisted_member_ids").toString().contains(String.valueOf(bea)));
        // The second member then tries to message again with her own token through the harness's
        // raw send, and the backend must refuse with 403.
        HttpResponse<String> refused = send("POST", "networks/" + networkId + "/members/" + User.current().getId() + "/messages",
                                            "Bearer " + beaToken, "{\"type\":\"text\",\"text\":\"Hello?\"}");
        assertEquals(403, refused.statusCode());
    }

    @Test
    public void ambassadorPageShowsTheMembersReferralLink() throws Exception
    {
        backend.enableFeatures(networkId, "ambassador");
        backend.addAmbassadorLevel(networkId, "Seedling", 1);
        signUpWithBea("wangari@example.org");
        relaunchToTheMainScreen();
        openLink("community://spaces/" + networkId + "/ambassador");
        waitUntil("the referral link", () -> shown(AmbassadorFragment.class) != null
                && showsText(shown(AmbassadorFragment.class).getView(), "referral_token=" + User.current().getId()));
        String link = ((TextView) shown(AmbassadorFragment.class).getView().findViewById(R.id.ambassador_code_link)).getText().toString();
        tap(shown(AmbassadorFragment.class).getView(), R.id.share_button);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share starts a chooser. The text is read from the Intent wrapped in its EXTRA_INTENT and
        // must be the invite line followed by the same link the page shows.
        assertEquals("Join me in Gardeners: " + link, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickedImageIsSentAsAMessage() throws Exception
    {
        signUpWithBea("ida@example.org");
        byte[] png = LEAF_PNG;
        Uri picked = Uri.parse("content://gallery.example/images/leaf.png");
        Gallery.image = png;
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        openBeasProfile();
        waitUntil("the message button", () -> find(shown(ProfileFragment.class).getView(), "Say hello") != null);
        clickText(shown(ProfileFragment.class).getView(), "Say hello");
        waitUntil("the conversation", () -> shown(MessageFragment.class) != null);
        shown(MessageFragment.class).getView().findViewById(R.id.cam_button).performClick();
        waitUntil("the image menu", () -> dialogShowing("Photo library") != null);
        clickText(dialogShowing("Photo library").getView(), "Photo library");
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits until the second member's copy of the conversation has an image item. Its link is
        // then downloaded and compared with the bytes the provider served.
        waitUntil("the image message", () -> messagesSeenByBea().contains("\"image\""));
        String link = bea("GET", "members/" + User.current().getId() + "/messages", null).getAsJsonArray("items").get(0).getAsJsonObject().get("link").getAsString();
        assertArrayEquals(png, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.ofByteArray()).body());
    }

    /**
     * Turns the checked exception into an AssertionError so the call can sit inside a wait
     * condition. A failed call ends the test instead of counting as not yet.
     */
    private String messagesSeenByBea()
    {
        try
        {
            return bea("GET", "members/" + User.current().getId() + "/messages", null).toString();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The gallery app's provider, through which the system hands the app a picked image or file, named by its address's last part. */
    public static class Gallery extends ContentProvider
    {
        /**
         * Static because Robolectric builds the provider itself. A test sets the bytes before the
         * app reads the picked address.
         */
        static byte[] image;

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            MatrixCursor row = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, OpenableColumns.SIZE});
            // Returns one row: the display name from the last part of the path, the MIME type from
            // getType, and the size from the image's length. The projection and the selection are
            // ignored.
            row.addRow(new Object[] {uri.getLastPathSegment(), getType(uri), image.length});
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            try
            {
                // Each open writes the bytes to a new temp file and returns a read-only
                // descriptor, so every reader gets the whole image from its start.
                File file = File.createTempFile("leaf", ".png");
                Files.write(file.toPath(), image);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
            catch (IOException e)
            {
                // openFile may only throw FileNotFoundException, so the I/O failure is turned into
                // one that keeps its message.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri)
        {
            // The type is guessed from the name alone, so leaf.png gives image/png and a name with
            // no known extension gives null.
            return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            // Nothing can be written through this provider: insert gives no address, and delete
            // and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    /** Bea posts; the member finds the post in the main feed and taps her name on it. */
    private void openBeasProfile() throws Exception
    {
        // The post puts a line with the second member's name in the main feed, and that name is
        // tapped to open her profile.
        bea("POST", "posts", "{\"type\":\"tip\",\"text\":\"Bea's tomatoes are in\"}");
        refreshUntilShown("Bea's tomatoes are in");
        clickText(shown(MainFeedFragment.class).getView(), "Bea Stone");
        waitUntil("Bea's profile", () -> shown(ProfileFragment.class) != null && showsText(shown(ProfileFragment.class).getView(), "Bea Stone"));
    }

    /** The profile editor, from the drawer's settings. */
    private void editProfile() throws InterruptedException
    {
        // Opens settings from the drawer, waits until its Edit profile row exists, and taps it.
        // Callers then wait for the editor themselves.
        openDrawerItem("Personal settings");
        waitUntil("the settings", () -> shown(SettingsRootFragment.class) != null
                && find(shown(SettingsRootFragment.class).getView(), "Edit profile") != null);
        clickText(shown(SettingsRootFragment.class).getView(), "Edit profile");
    }

    /** The member signs up in the app; Bea signs up over the API, as another member's app would. */
    private void signUpWithBea(String email) throws Exception
    {
        signUp("Ann", email, "secret1");
        // The app's token lets a second account be created on the same network. The user_token and
        // id from the answer are kept in the fields for bea and the later checks.
        String appToken = appAccessToken();
        JsonObject other = call("POST", "networks/" + networkId + "/current_user", "Bearer " + appToken,
                "{\"email\":\"bea@example.com\",\"password\":\"secret2\",\"first_name\":\"Bea\",\"last_name\":\"Stone\"}");
        beaToken = other.get("user_token").getAsString();
        bea = other.get("id").getAsLong();
    }

    /** The app started again, as it reads the network's features as it starts: its launch list may have loaded before they were on. */
    private void relaunchToTheMainScreen() throws Exception
    {
        relaunch();
        waitUntil("the main screen", () -> shown(MainFragment.class) != null);
    }

    private JsonObject bea(String method, String path, String body) throws Exception
    {
        // Every path is under the network and sent with the second member's Bearer token. The body
        // may be null, as for GET.
        return call(method, "networks/" + networkId + "/" + path, "Bearer " + beaToken, body);
    }

    private JsonObject me(String method, String path, String... body) throws Exception
    {
        // Sent with the member's own authorisation from the app. The body is the first vararg if
        // one is given, otherwise none.
        return call(method, "networks/" + networkId + "/" + path, CommandUtil.getUserAuth(), body.length > 0 ? body[0] : null);
    }

    /** Taps the clickable view around the shown text that holds those words. */
    private static void tapContaining(View view, String text)
    {
        View target = null;
        // Breadth-first walk: pop takes from the front and children are added at the back, so
        // views nearer the top are looked at first.
        java.util.Deque<View> views = new java.util.ArrayDeque<>(java.util.List.of(view));
        while (target == null && !views.isEmpty())
        {
            View next = views.pop();
            // Only shown TextViews count, so hidden views holding the same words are passed over.
            if (next instanceof android.widget.TextView && next.isShown() && ((android.widget.TextView) next).getText().toString().contains(text))
            {
                target = next;
            }
            for (int i = 0; next instanceof ViewGroup && i < ((ViewGroup) next).getChildCount(); i++)
            {
                views.add(((ViewGroup) next).getChildAt(i));
            }
        }
        // Climbs from the matched text to the first ancestor with a click listener, and that view
        // receives the click.
        while (!target.hasOnClickListeners())
        {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** The edit field that the shown label (its hint) belongs to. */
    private static EditText field(View view, String label)
    {
        // Climbs outward from the label. The first ancestor whose subtree holds an EditText gives
        // the field, so the input nearest the label wins. The result is null if the label isn't
        // found or no ancestor holds an input.
        for (View around = find(view, label); around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null)
        {
            EditText input = firstEditText(around);
            if (input != null)
            {
                return input;
            }
        }
        return null;
    }

    private static EditText firstEditText(View view)
    {
        return (EditText) first(view, v -> v instanceof EditText);
    }

    @Test
    public void viewingBeasProfileLeavesHerCircleUnjoined() throws Exception
    {
        // The second member joins the circle over the API. Her profile lists it, but viewing that
        // profile must not make the member join it.
        long circle = backend.addSpace(networkId, "circle", "Rose growers", "Old roses and their keeping", "public");
        signUpWithBea("olive@example.org");
        bea("POST", "current_user/circles", "{\"space_id\":" + circle + "}");
        openBeasProfile();
        waitUntil("Bea's circle on her profile", () -> showsText(shown(ProfileFragment.class).getView(), "Rose growers"));
        assertFalse(User.current().isMemberOf(circle, 1));
    }

    @Test
    public void newestMembersLinkOpensTheNewTab() throws Exception
    {
        signUp("Ann", "mary@example.org", "secret1");
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/members/newest");
        waitUntil("the members screen", () -> shown(SpaceMembersFragment.class) != null);
        ViewPager pager = shown(SpaceMembersFragment.class).getView().findViewById(R.id.viewpager);
        // The newest part of the link must select the pager's tab titled New.
        assertEquals("New", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }
}
