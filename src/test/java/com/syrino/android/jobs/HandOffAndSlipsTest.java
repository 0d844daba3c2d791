/*
 * Covers the points where the app hands work to something outside it or takes work back: Facebook
 * sign-in, Firebase token registration, a push notification, a mailto link, the first card of a
 * pinned post list and a card form left blank. Where the outside party has a part, the test plays
 * it: it builds Facebook's login result by reflection, seeds Firebase's stored token and resets
 * its singletons, or delivers a notification's intent to the paused activity. Robolectric's
 * shadows record started activities, services, notifications and permission requests, and the
 * assertions read them back. createPost writes posts straight to the server over HTTP with the
 * member's auth.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.syrino.android.R;
import com.syrino.android.contexts.services.MNFCMListenerService;
import com.syrino.android.contexts.services.RegistrationIntentService;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.CommandUtil;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.FeedDetailFragment;
import com.syrino.android.views.fragments.FilteredPostsFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.about.plans.InternalPlanAboutFragment;
import com.syrino.android.views.fragments.onboarding.signin.SignInEmailFragment;
import com.syrino.android.views.fragments.payment.PaymentConfirmFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The card forms and the hand-offs to Facebook and Firebase, a push
 * and its notification, a mailto: link, the first card of a post list and a blank card field.
 */
@RunWith(RobolectricTestRunner.class)
public class HandOffAndSlipsTest extends AppHarness
{
    @Test
    public void facebookSignInHandsOffToFacebookAndShowsTheRefusedToken() throws Exception
    {
        openNetworkToSignIn();
        View facebookButton = shown(SignInEmailFragment.class).getView().findViewById(R.id.fb_button);
        assertTrue(facebookButton.isShown());
        facebookButton.performClick();

        ShadowActivity activity = shadowOf(controller.get());
        // The click starts FacebookActivity for a result; Robolectric records that intent rather
        // than launching it.
        ShadowActivity.IntentForResult handOff = activity.getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), handOff.intent.getComponent().getClassName());

        // Facebook's part: the member signs in there and Facebook hands the app its login result
        Parcelable request = handOff.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token carrying the app's own Facebook app id and the public_profile and email
        // permissions, as if Facebook had granted them.
        AccessToken token = new AccessToken("facebook-token", RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                                            "1001", Arrays.asList("public_profile", "email"), Collections.emptyList(),
                                            Collections.emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date(), null);
        // createTokenResult is not public, so it is looked up by reflection on LoginClient$Result,
        // matched on the request's runtime class, and invoked with a null receiver as a static
        // method.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                                  .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // receiveResult hands the wrapped login result to the activity as the answer to the
        // recorded intent, which resumes the sign-in flow.
        activity.receiveResult(handOff.intent, Activity.RESULT_OK,
                               new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

        // The sign-in does not go through: a SmallDialog shows and no user token is kept for the
        // network.
        waitUntil("the refusal shown", () -> shown(SmallDialog.class) != null);
        assertFalse(AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void newTokenFromFirebaseRegistersTheInstallation() throws Exception
    {
        // Firebase's singletons outlive a test in this JVM: they start afresh, as in a new process
        Context app = RuntimeEnvironment.getApplication();
        // Clears the FirebaseApp instances, then sets FirebaseInstanceId's static field zzb to
        // null by reflection (null target, since the field is static) before initializing again.
        FirebaseApp.clearInstancesForTest();
        Field store = FirebaseInstanceId.class.getDeclaredField("zzb");
        store.setAccessible(true);
        store.set(null, null);
        FirebaseApp.initializeApp(app);
        assertTrue(FirebaseInstanceId.getInstance() != null && FirebaseMessaging.getInstance() != null);
        // Firebase's part: it keeps the token it hands the app, and answers it when asked again
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The entry holds the token, the app's current versionCode and the current time; commit
        // writes it synchronously, so it is in place before the service runs.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
           .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject().put("token", "fcm-token-1")
                   .put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString()).commit();

        // onNewToken is called on a service that Robolectric builds, just as Firebase would call
        // it.
        Robolectric.setupService(MNFCMListenerService.class).onNewToken("fcm-token-1");
        Intent registration;
        // Skips started-service intents that have no component; the registration service's intent
        // must be among those started, or the loop runs out of intents.
        do
        {
            registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        while (registration.getComponent() == null);    // Firebase's own requests to Play services
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The registration intent is handled in place on this thread by handleIntent, not queued.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        waitUntil("the installation registered with the token", () -> "fcm-token-1".equals(AppConfigHelper.getDeviceToken()));
    }

    @Test
    public void pushWithoutALinkNotifiesAndItsTapResumesTheApp() throws Exception
    {
        signUp("Nina", "nina@example.org", "push-1234");
        // A data-only message with a text and no link.
        Robolectric.setupService(MNFCMListenerService.class).onMessageReceived(
                new RemoteMessage.Builder("000000000000@gcm.googleapis.com").addData("text", "Ada cheered your post").build());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                                                                                   .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted must be the one raised for this message.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ada cheered your post", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's saved intent is delivered to the paused activity as a new intent, as
        // a tap on the notification would deliver it.
        controller.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
        waitUntil("the main screen again", () -> shown(MainFragment.class) != null);
    }

    @Test
    public void mailtoLinkTappedInAPostOpensTheEmailApp() throws Exception
    {
        signUp("Olga", "olga@example.org", "mail-1234");
        waitUntil("the main feed", () -> shown(MainFeedFragment.class) != null);
        // In Java source \\\" becomes \" in the request body, which JSON reads as a quote, so the
        // post's text holds a real anchor tag.
        createPost("Seed desk", "Write to <a href=\\\"mailto:seeds@example.org\\\">the seed desk</a>", "");
        pullToRefresh(shown(MainFeedFragment.class).getView().findViewById(R.id.pull_refresh_layout));
        waitUntil("the post in the feed", () -> showsText(shown(MainFeedFragment.class).getView(), "Write to the seed desk"));
        TextView text = (TextView) findContaining(shown(MainFeedFragment.class).getView(), "Write to the seed desk");
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);

        // The first ClickableSpan in the text is the link, and clicking it starts a VIEW activity
        // with the mailto URI as its data.
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, email.getAction());
        assertEquals("mailto:seeds@example.org", email.getDataString());
    }

    @Test
    public void tappingTheFirstCardOfAPostListOpensThePost() throws Exception
    {
        signUp("Pete", "pete@example.org", "card-1234");
        createPost("Frost tonight", "Frost tonight", "featured");
        // Opens, by deep link, the featured list of the network's own space, where the post pinned
        // as featured should appear.
        openLink("community://spaces/" + networkId + "/spaces/" + networkId + "/posts/featured");
        waitUntil("the pinned posts", () -> shown(FilteredPostsFragment.class) != null
                && showsText(shown(FilteredPostsFragment.class).getView(), "Frost tonight"));
        View card = find(shown(FilteredPostsFragment.class).getView(), "Frost tonight");
        // Climbs from the text to the ancestor whose id is content_layout, and the click goes to
        // that view.
        while (card.getId() != R.id.content_layout)
        {
            card = (View) card.getParent();
        }
        card.performClick();
        waitUntil("the post", () -> shown(FeedDetailFragment.class) != null
                && showsText(shown(FeedDetailFragment.class).getView(), "Frost tonight"));
    }

    @Test
    public void blankCardFieldShowsTheCardMessage() throws Exception
    {
        signUp("Quinn", "quinn@example.org", "card-5678");
        long bundle = backend.addBundle(networkId, "Seed library", 1500, "one_time");
        openLink("community://spaces/" + networkId + "/bundles/" + bundle);
        waitUntil("the plan's buy button", () -> shown(InternalPlanAboutFragment.class) != null
                && find(shown(InternalPlanAboutFragment.class).getView(), text(R.string.buy)) != null);
        clickText(shown(InternalPlanAboutFragment.class).getView(), text(R.string.buy));
        waitUntil("the confirmation with the card form", () -> shown(PaymentConfirmFragment.class) != null
                && find(shown(PaymentConfirmFragment.class).getView(), text(R.string.confirm_purchase)) != null);
        // Confirms with the card number field left empty.
        clickText(shown(PaymentConfirmFragment.class).getView(), text(R.string.confirm_purchase));

        waitUntil("the card message", () -> showsText(shown(PaymentConfirmFragment.class).getView(), text(R.string.error_card_number_blank)));
        // No purchase is recorded: the bundle is not among the member's acquisitions.
        assertFalse(User.current().hasAcquiredBundle(bundle));
    }

    /** A post the member wrote, through the backend as another of the member's devices does. */
    private void createPost(String title, String html, String pinnedType) throws Exception
    {
        // Sends the request straight to the server URL from resources with the member's auth,
        // outside the app. The body is built by concatenation, so title, html and pinnedType go in
        // unescaped and must already be valid inside JSON strings.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(text(R.string.server_url)).resolve("networks/" + networkId + "/posts"))
                .header("Authorization", CommandUtil.getUserAuth())
                .POST(HttpRequest.BodyPublishers.ofString("{\"type\": \"tip\", \"title\": \"" + title + "\", \"text\": \"" + html
                        + "\", \"pinned_type\": \"" + pinnedType + "\"}")).build(), HttpResponse.BodyHandlers.ofString());
        // When the status is not 200, the response body becomes the failure message.
        assertEquals(answer.body(), 200, answer.statusCode());
    }
}
