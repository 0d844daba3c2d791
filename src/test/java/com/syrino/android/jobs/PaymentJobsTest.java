/*
 * Covers paid networks end to end: plan selection before sign-up, members who must pay, expired
 * and past-due subscriptions, the purchases list, a plan's details, switching and cancelling, a
 * bundle's products, and the card on file. Each test sets up networks, spaces, bundles, plans,
 * cards and payment states on the fake backend, often relaunching so the app fetches them fresh.
 * It then drives the screens from the drawer or a community link and waits for text, toasts or
 * dialogs. Helpers at the end share the routes to billing, purchases and a plan page, and find
 * buttons by their label when several views carry the same words.
 */
package com.syrino.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrino.android.R;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.about.plans.InternalPlanAboutFragment;
import com.syrino.android.views.fragments.GroupsFragment;
import com.syrino.android.views.fragments.about.plans.ProductListPopup;
import com.syrino.android.views.fragments.onboarding.common.PaymentFragment;
import com.syrino.android.views.fragments.onboarding.common.PlanSelectionFragment;
import com.syrino.android.views.fragments.payment.ExpiredSubscriptionPopup;
import com.syrino.android.views.fragments.payment.PastDuePopup;
import com.syrino.android.views.fragments.payment.PaymentConfirmFragment;
import com.syrino.android.views.fragments.settings.SettingsBillingFragment;
import com.syrino.android.views.fragments.settings.SettingsCancelFragment;
import com.syrino.android.views.fragments.settings.SettingsPlanFragment;
import com.syrino.android.views.fragments.settings.SettingsPlanToggleFragment;
import com.syrino.android.views.fragments.settings.SettingsProductsFragment;
import com.syrino.android.views.fragments.settings.SettingsPurchasesFragment;
import com.syrino.android.views.fragments.settings.SettingsRootFragment;
import com.syrino.android.views.fragments.settings.legacy.AccountFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plans of a paid network, recovering an unpaid account, an expired or past due
 * subscription, purchases and upcoming charges, a plan's details, switching and cancelling it,
 * a bundle's products and the card on file. Billing answers unpaid: only a test's own markPaid pays.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends AppHarness
{
    @Test
    public void aPaidNetworkOffersItsPlanBeforeSignUp() throws Exception
    {
        // The network turns paid before anyone signs up, so finding it leads to the plan selection
        // rather than the sign-up screens.
        backend.makePaid(networkId, 900, "month");
        findNetwork("Gardeners");
        waitUntil("the plan selection", () -> shown(PlanSelectionFragment.class) != null
                && showsText(shown(PlanSelectionFragment.class).getView(), "Gardeners membership"));
        // No member token is kept for the network while no plan has been paid.
        assertFalse(AppManager.getInstance().hasUserToken(networkId));
    }

    @Test
    public void aMemberWhoHasNotPaidIsAskedToChooseAPlan() throws Exception
    {
        signUp("Nell", "nell@example.org", "unpaid-1");
        backend.addCard(User.current().getId(), "Visa", "4242");
        backend.makePaid(networkId, 900, "month");
        // The card and the paid flag are added after sign-up, and the relaunch makes the app fetch
        // the member again and see that it must pay.
        relaunch();
        waitUntil("the plan selection", () -> shown(PlanSelectionFragment.class) != null
                && showsText(shown(PlanSelectionFragment.class).getView(), "Gardeners membership"));
        assertTrue(User.current().getNeedsToPay());
        clickText(shown(PlanSelectionFragment.class).getView(), text(R.string.subscribe));
        // From plan selection the payment step is PaymentFragment, while the plan page further
        // down pays through PaymentConfirmFragment.
        confirmSubscriptionIsDeclined(PaymentFragment.class);
    }

    @Test
    public void anExpiredSpaceSubscriptionOffersANewPlan() throws Exception
    {
        signUp("Erin", "erin@example.org", "expired-1");
        long orchard = backend.addSpace(networkId, "circle", "Orchard", "Fruit trees", "paid");
        long bundle = backend.addBundle(networkId, "Orchard pass", 500, "month");
        backend.addProduct(bundle, orchard);
        // The member paid for the bundle and then the subscription expired. The circle is one of
        // the bundle's paid products, so opening it brings up the expired popup.
        backend.markPaid(User.current().getId(), bundle);
        backend.expireSubscription(User.current().getId(), bundle);
        backend.addCard(User.current().getId(), "Visa", "4242");
        // A signed-up member is made host so the plan page has a host to show, which a later wait
        // checks for.
        backend.makeHost(backend.addSignedUpMember(networkId, "hazel@example.org", "host-1"));
        openDrawerItem("Circles");
        waitUntil("the circle listed", () -> shown(GroupsFragment.class) != null && find(shown(GroupsFragment.class).getView(), "Orchard") != null);
        clickText(shown(GroupsFragment.class).getView(), "Orchard");
        waitUntil("the expired subscription", () -> shown(ExpiredSubscriptionPopup.class) != null
                && showsText(shown(ExpiredSubscriptionPopup.class).getView(), "Orchard")
                && showsText(shown(ExpiredSubscriptionPopup.class).getView(), text(R.string.choose_new_plan))
                && shown(ExpiredSubscriptionPopup.class).getView().getHeight() > 0);
        waitUntilQuiet();    // the circle's other refused requests each fetch the circle again, to show the same popup
        clickText(shown(ExpiredSubscriptionPopup.class).getView(), text(R.string.choose_new_plan));
        // The plan page has to be the navigator's current fragment, not merely attached beneath
        // another, before its subscribe button is tapped.
        waitUntil("the circle's plan page", () -> FragmentNavigator.getCurrentFragment() instanceof InternalPlanAboutFragment
                && showsText(shown(InternalPlanAboutFragment.class).getView(), "Orchard pass"));
        // The host's name loads apart from the plan itself, so it is awaited on its own.
        waitUntil("the bundle's host", () -> showsText(shown(InternalPlanAboutFragment.class).getView(), "hazel"));
        // the ended subscription can be bought again: its payment is declined, as billing answers unpaid
        clickText(shown(InternalPlanAboutFragment.class).getView(), text(R.string.subscribe));
        confirmSubscriptionIsDeclined(PaymentConfirmFragment.class);
    }

    @Test
    public void aPastDueSubscriptionRemindsTheMemberToUpdateTheCard() throws Exception
    {
        signUp("Paul", "paul@example.org", "pastdue-1");
        long bundle = backend.addBundle(networkId, "Seed club", 700, "month");
        backend.markPaid(User.current().getId(), bundle);
        backend.makePastDue(User.current().getId(), bundle);
        // The relaunch makes the app see the past-due state as it starts.
        relaunch();
        waitUntil("the past due reminder", () -> shown(PastDuePopup.class) != null
                && showsText(shown(PastDuePopup.class).getView(), text(R.string.update_billing_info)));
        clickText(shown(PastDuePopup.class).getView(), text(R.string.update_billing_info));
        waitUntil("the billing screen", () -> shown(SettingsBillingFragment.class) != null);
    }

    @Test
    public void purchasesShowTheUpcomingCharge() throws Exception
    {
        // The bundle is bought by the helper's own markPaid call, and the screen is expected to
        // show 12 for the 1200 given to addBundle.
        View purchases = openPurchases(backend.addBundle(networkId, "Seed club", 1200, "month"));
        waitUntil("the charge and the subscription", () -> showsText(purchases, text(R.string.upcoming_charges))
                && showsText(purchases, "12") && showsText(purchases, text(R.string.active_subscriptions))
                && showsText(purchases, "Seed club"));
    }

    @Test
    public void planDetailsLinkShowsTheSubscription() throws Exception
    {
        signUp("Hal", "hal@example.org", "plan-1");
        long bundle = backend.addBundle(networkId, "Seed club", 1200, "month");
        backend.addProduct(bundle, backend.addSpace(networkId, "circle", "Orchard", "Fruit trees", "paid"));
        backend.addProduct(bundle, backend.addSpace(networkId, "course", "Pruning", "Cuts and seasons", "paid"));
        backend.markPaid(User.current().getId(), bundle);
        // The deep link reaches the plan page for this bundle straight from its purchase-summary
        // path, without going through the drawer.
        openLink("community://spaces/" + networkId + "/app-settings/purchase-summary/bundles/" + bundle);
        waitUntil("the plan page", () -> shown(SettingsPlanFragment.class) != null
                && find(shown(SettingsPlanFragment.class).getView(), text(R.string.cancel_subscription)) != null);
        View plan = shown(SettingsPlanFragment.class).getView();
        waitUntil("the plan's details", () -> showsText(plan, text(R.string.plan_details)) && showsText(plan, text(R.string.monthly)));
        // The template's {0} is filled by hand with 2, the two products added above, so the text
        // matches the row's label exactly.
        String access = text(R.string.groups_and_courses_template).replace("{0}", "2");
        waitUntil("the products' kinds", () -> showsText(plan, access));
        // Tapping that row opens the plan's product list, which must name both spaces.
        clickText(plan, access);
        waitUntil("the plan's products", () -> shown(SettingsProductsFragment.class) != null
                && showsText(shown(SettingsProductsFragment.class).getView(), "Orchard")
                && showsText(shown(SettingsProductsFragment.class).getView(), "Pruning"));
    }

    @Test
    public void switchingToTheYearlyPlan() throws Exception
    {
        long bundle = backend.addBundle(networkId, "Seed club", 1200, "month");
        // A second, yearly plan gives the switch button another plan to name.
        backend.addPlan(bundle, 12000, "year");
        View plan = openPlan(bundle);
        // The button's label holds the other plan's name, so it is found by the template's fixed
        // prefix.
        clickText(plan, switchButton(plan));
        waitUntil("the switch screen", () -> shown(SettingsPlanToggleFragment.class) != null
                && find(shown(SettingsPlanToggleFragment.class).getView(), text(R.string.switch_subscription)) != null);
        clickText(shown(SettingsPlanToggleFragment.class).getView(), text(R.string.switch_subscription));
        // The switch is confirmed only by the latest toast's text.
        waitUntil("the switch made", () -> text(R.string.subscription_toggled).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancellingASubscriptionAtThePeriodEnd() throws Exception
    {
        View plan = openPlan(backend.addBundle(networkId, "Seed club", 1200, "month"));
        clickText(plan, text(R.string.cancel_subscription));
        waitUntil("the cancel screen", () -> shown(SettingsCancelFragment.class) != null
                && find(shown(SettingsCancelFragment.class).getView(), text(R.string.confirm_cancel_subscription)) != null);
        View cancel = shown(SettingsCancelFragment.class).getView();
        // The cancel screen carries the same words on more than one view, and the last tappable
        // one is the button.
        lastWithText(cancel, text(R.string.cancel_subscription)).performClick();
        waitUntil("the cancellation", () -> text(R.string.subscription_canceled).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBundleListsItsProducts() throws Exception
    {
        signUp("Bo", "bo@example.org", "products-1");
        // A one-time bundle with two spaces, and the link path ending in /products opens the popup
        // that lists them.
        long bundle = backend.addBundle(networkId, "Garden pass", 1500, "one_time");
        backend.addProduct(bundle, backend.addSpace(networkId, "circle", "Orchard", "Fruit trees", "paid"));
        backend.addProduct(bundle, backend.addSpace(networkId, "course", "Pruning", "Cuts and seasons", "paid"));
        openLink("community://spaces/" + networkId + "/bundles/" + bundle + "/products");
        waitUntil("the products", () -> shown(ProductListPopup.class) != null
                && showsText(shown(ProductListPopup.class).getView(), "Orchard")
                && showsText(shown(ProductListPopup.class).getView(), "Pruning"));
    }

    @Test
    public void theCardThatPaysASubscriptionIsNotOfferedForDeletion() throws Exception
    {
        signUp("Bo", "bo@example.org", "card-2");
        long bundle = backend.addBundle(networkId, "Seed club", 700, "month");
        backend.addCard(User.current().getId(), "Visa", "4242");
        backend.markPaid(User.current().getId(), bundle);
        openBilling();
        waitUntil("the card", () -> shown(SettingsBillingFragment.class) != null
                && showsText(shown(SettingsBillingFragment.class).getView(), "4242"));
        View billing = shown(SettingsBillingFragment.class).getView();
        // The card pays a live subscription, so the screen shows the blocked note instead of a
        // delete button.
        assertTrue(showsText(billing, text(R.string.delete_card_blocked)));
        assertEquals(null, find(billing, text(R.string.delete_card)));
        assertFalse(showsText(billing, text(R.string.authorize_mighty_payments)));
    }

    @Test
    public void theCardOnFileIsDeleted() throws Exception
    {
        signUp("Cy", "cy@example.org", "card-1");
        // The bundle exists but is never bought, so the card pays nothing and the delete button is
        // offered.
        backend.addBundle(networkId, "Garden pass", 1500, "one_time");
        backend.addCard(User.current().getId(), "Visa", "4242");
        openBilling();
        waitUntil("the card", () -> shown(SettingsBillingFragment.class) != null
                && showsText(shown(SettingsBillingFragment.class).getView(), "4242")
                && find(shown(SettingsBillingFragment.class).getView(), text(R.string.delete_card)) != null);
        clickText(shown(SettingsBillingFragment.class).getView(), text(R.string.delete_card));
        waitUntil("the confirmation", () -> shown(SmallDialog.class) != null);
        clickText(shown(SmallDialog.class).getView(), text(R.string.yes_delete));
        waitUntil("the card deleted", () -> text(R.string.card_deleted).equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the card's last digits are gone from the same billing screen.
        assertEquals(null, find(shown(SettingsBillingFragment.class).getView(), "4242"));
    }

    /** A network that sells a bundle takes a new card: the card goes to the card service, which this machine can't reach, and its error shows. */
    @Test
    public void aNewCardIsSentToTheCardService() throws Exception
    {
        signUp("Cy", "cy@example.org", "card-2");
        backend.addBundle(networkId, "Garden pass", 1500, "one_time");
        openBilling();
        waitUntil("the billing screen", () -> shown(SettingsBillingFragment.class) != null
                && find(shown(SettingsBillingFragment.class).getView(), text(R.string.add_billing_info)) != null);
        View billing = shown(SettingsBillingFragment.class).getView();
        clickText(billing, text(R.string.add_billing_info));
        waitUntil("the card form", () -> find(billing, text(R.string.save)) != null);
        // Fields 1 to 4 take the card number, security code, expiry and postal code, counted
        // within the billing view, and field 0 is left untouched.
        typeInto(billing, 1, "4242424242424242");
        typeInto(billing, 2, "123");
        typeInto(billing, 3, "04/29");
        typeInto(billing, 4, "10001");
        clickText(billing, text(R.string.save));
        waitUntil("the card service's error", () -> shown(SmallDialog.class) != null);
        // Stripe's own error: it can't be reached (offline), or it refuses the local key (online)
        View error = shown(SmallDialog.class).getView();
        assertTrue(showsText(error, "Stripe") || showsText(error, "API Key"));
    }

    /** The billing screen, from the drawer's settings and the account screen, once the app has read the network's key. */
    private void openBilling() throws Exception
    {
        // The relaunch makes the app read the network's key, and the current user is awaited
        // before the drawer is used.
        relaunch();
        waitUntil("the signed-in member", () -> AppManager.getInstance().hasCurrentUser());
        openDrawerItem(text(R.string.personal_settings));
        waitUntil("the settings screen", () -> shown(SettingsRootFragment.class) != null);
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_account));
        waitUntil("the account screen", () -> shown(AccountFragment.class) != null);
        // The billing row is a layout, not a labelled text, so it is clicked through its id.
        shown(AccountFragment.class).getView().findViewById(R.id.billing_info_layout).performClick();
    }

    /** A new member who bought the bundle (a test's own markPaid), on the settings' purchases, reached from the drawer. */
    private View openPurchases(long bundle) throws Exception
    {
        signUp("Hal", "hal@example.org", "plan-1");
        backend.markPaid(User.current().getId(), bundle);
        // The purchase is made on the backend after sign-up, and the relaunch makes the app fetch
        // it.
        relaunch();
        openDrawerItem(text(R.string.personal_settings));
        waitUntil("the settings' purchases", () -> shown(SettingsRootFragment.class) != null
                && find(shown(SettingsRootFragment.class).getView(), text(R.string.settings_purchases)) != null);
        clickText(shown(SettingsRootFragment.class).getView(), text(R.string.settings_purchases));
        waitUntil("the bundle bought", () -> shown(SettingsPurchasesFragment.class) != null
                && find(shown(SettingsPurchasesFragment.class).getView(), "Seed club") != null);
        return shown(SettingsPurchasesFragment.class).getView();
    }

    /** The bundle's plan page, reached from its row in the purchases. */
    private View openPlan(long bundle) throws Exception
    {
        clickText(openPurchases(bundle), "Seed club");
        waitUntil("the plan page", () -> shown(SettingsPlanFragment.class) != null
                && find(shown(SettingsPlanFragment.class).getView(), text(R.string.cancel_subscription)) != null);
        return shown(SettingsPlanFragment.class).getView();
    }

    /** Taps Confirm subscription on the payment step of that screen and waits for the declined answer, as billing answers unpaid. */
    private void confirmSubscriptionIsDeclined(Class<? extends Fragment> step) throws InterruptedException
    {
        waitUntil("the payment step", () -> shown(step) != null
                && find(shown(step).getView(), text(R.string.confirm_subscription)) != null);
        // The click goes to the last tappable view with the confirm text, since a checkbox above
        // it can say the same words.
        lastWithText(shown(step).getView(), text(R.string.confirm_subscription)).performClick();
        // Every fragment in the activity's manager is scanned, so the declined answer is found in
        // any SmallDialog whose view is created and says declined.
        waitUntil("the declined answer", () -> controller.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SmallDialog && f.getView() != null && showsText(f.getView(), "declined")));
    }

    /** The label of the plan page's switch button, which names the other plan. */
    private static String switchButton(View plan)
    {
        String template = text(R.string.switch_to_subscription_template);
        // The prefix is the template up to {0}: for a template such as Switch to {0} it is Switch
        // to with its trailing space. A template without {0} would make indexOf give -1, and
        // substring would throw.
        String prefix = template.substring(0, template.indexOf("{0}"));
        return textStartingWith(plan, prefix);
    }

    private static String textStartingWith(View view, String prefix)
    {
        View found = first(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(prefix));
        // Returns null when no shown TextView starts with the prefix.
        return found == null ? null : ((TextView) found).getText().toString();
    }

    /** The last shown view with that text that can be tapped: the button below a checkbox that says the same. */
    private static View lastWithText(View view, String text)
    {
        // The view itself counts only when it is clickable, shown and shows the text.
        View last = view.hasOnClickListeners() && view.isShown() && showsText(view, text) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = lastWithText(((ViewGroup) view).getChildAt(i), text);
            // Children are visited in order and each later match replaces the earlier one, so the
            // last match in tree order wins, and a match inside a child beats its parent.
            last = found != null ? found : last;
        }
        // Returns null when nothing matches, and the callers' performClick then throws.
        return last;
    }
}
