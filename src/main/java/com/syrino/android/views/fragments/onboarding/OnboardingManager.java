/*
 * Runs the app's onboarding as a single shared object that is created on demand. The public begin*
 * methods each pick a numbered flow and a first screen and open them through OnboardingNavigator.
 * continueOnboarding and branchOnboarding then advance or redirect, reading the current flow and
 * screen numbers from the top non-dialog onboarding fragment. finishOnboarding, popOnboarding and
 * destroy end the session. The instance owns one UserCredentials and one NetworkRegistration that
 * the screens fill in and that AppManager calls consume. Network work goes through AppManager and
 * NetworkPresenter with success and error lambdas, so each step continues asynchronously and
 * reports to the caller's MNAction or MNConsumer.
 */
package com.syrino.android.views.fragments.onboarding;

import android.content.Intent;

import com.syrino.android.R;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.NetworkRegistration;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.UserCredentials;
import com.syrino.android.models.json.body.UserAccessTokenBody;
import com.syrino.android.models.json.data.CommunityGalleryData;
import com.syrino.android.models.json.data.UserTokenData;
import com.syrino.android.models.json.data.finance.BundleThinData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.PlanAboutLauncher;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.about.AboutNetworkFragment;
import com.syrino.android.views.fragments.bootstrap.NetworkLoadDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * No flow or screen number is stored here. Both are read from whichever onboarding fragment is on
 * top. This object carries only the shared credentials, the registration data and the fragment tag
 * to return to after the request-access flow.
 */
public class OnboardingManager {
    /**
     * Set lazily by getInstance() and reset to null by destroy(). Each onboarding session
     * therefore starts with new UserCredentials and NetworkRegistration objects, and nothing typed
     * in an earlier session carries over.
     */
    private static OnboardingManager instance;

    /**
     * Collects what the sign-up and sign-in screens gather. It is handed by reference to
     * AppManager's register, fetch and SSO calls, so changes made by screens are visible to those
     * calls. It is cleared in finishOnboarding, beginRelaunch and when request access restores the
     * previous screen.
     */
    private final UserCredentials userCredentials = new UserCredentials();
    /**
     * Network-creation data for flow 13. fetchCreatorCategories fills it before the category
     * screen opens, and registerNewNetwork at screen 301 consumes it together with
     * userCredentials. finishOnboarding clears it.
     */
    private final NetworkRegistration networkRegistration = new NetworkRegistration();
    /**
     * Fragment tag that flow 20 returns to at screen 152. A real tag means that fragment is popped
     * back to. An empty string (set when relaunch is requested) or null fails
     * StringUtils.isNotBlank, so continueOnboarding calls beginRelaunch instead.
     */
    private String previousFragmentTag;

    private OnboardingManager() {

    }

    /**
     * Creating the instance also calls AppManager.markOnboarding(), so that call happens once per
     * session rather than on every access. isActive, getActiveFlow and isActiveAnyFlow check the
     * field before touching getInstance() so that they never create a session as a side effect.
     */
    public static OnboardingManager getInstance() {
        if (instance == null) {
            Timber.d("Creating a new instance of the Onboarding Manager");
            instance = new OnboardingManager();
            AppManager.getInstance().markOnboarding();
        }
        return instance;
    }

    /**
     * Only the static reference is dropped. Lambdas already in flight keep a reference to the old
     * instance and its credentials. Any network switch started with beginSwitchingNetwork is
     * cancelled here. finishOnboarding calls commitIntermediateNetwork before it reaches this
     * point.
     */
    public static void destroy() {
        Timber.d("Destroying the Onboarding Manager...");
        if (instance == null) {
            Timber.d("Onboarding Manager was already destroyed");
            return;
        }
        instance = null;
        AppManager.getInstance().cancelSwitchingNetwork();
    }

    /**
     * True only when an instance exists and the top non-dialog fragment reports a flow other than
     * -1. The null check runs first, so the getInstance() call cannot create a new instance.
     */
    public static boolean isActive() {
        return instance != null && getInstance().getCurrentFlow() != -1;
    }

    /**
     * Returns -1 when no session exists, the same value getCurrentFlow returns when the top
     * fragment is not an onboarding fragment.
     */
    public static int getActiveFlow() {
        return instance != null ? getInstance().getCurrentFlow() : -1;
    }

    /**
     * Example: with the top fragment in flow 200, isActiveAnyFlow(100, 200) returns true on the
     * second candidate. With no instance, or with an empty argument list, it returns false. The
     * current flow is read again for each candidate.
     */
    public static boolean isActiveAnyFlow(int... flows) {
        if (instance != null) {
            for (int flow : flows) {
                if (instance.getCurrentFlow() == flow) {
                    return true;
                }
            }
        }

        return false;
    }

///////////////////////////////////////////
// Initial Launch, Relaunch, and Add New Network Flows
///////////////////////////////////////////

    public void beginLaunch(boolean skipIntro) {
        // The order of checks: multi-community builds go to flow 10's chooser when no networks are
        // saved, or to network selection in flow 301. Single-community builds show the intro video
        // unless skipped. Next comes direct sign-up in flow 100, opening on plan selection for
        // paid communities. Otherwise SSO or email sign-in opens in flow 200.
        Timber.d("Beginning Launch Flow...");
        // Flow 10 may launch again, because continueOnboarding calls beginLaunch(true) from flow
        // 10, screen 1 after the intro. Any other active flow blocks the launch and nothing opens.
        if (isActive() && getActiveFlow() != 10) {
            Timber.e("Launch Blocked. Existing Session: %d", getActiveFlow());
            return;
        }
        if (Config.supportMultipleCommunities()) {
            if (!AppManager.getInstance().hasSavedNetworks()) {
                OnboardingNavigator.in(10)
                        .chooser(false, false)
                        .show();
            }
            else {
                OnboardingNavigator.in(301)
                        .networkSelect(false)
                        .show();
            }
        }
        else if (Config.hasIntroVideo() && !skipIntro) {
            // skipIntro is true when continueOnboarding re-enters from the intro screen. That
            // prevents the video from showing again and sends the user on to the sign-up or
            // sign-in choice.
            OnboardingNavigator.in(10)
                    .introVideo()
                    .show();
        }
        else if (canSignUpDirectly()) {
            if (Community.current().isPaid()) {
                OnboardingNavigator.in(100)
                        .planSelection(false)
                        .show();
            }
            else {
                OnboardingNavigator.in(100)
                        .signUpName(false)
                        .show();
            }
        }
        else if (Community.current().isSSO()) {
            OnboardingNavigator.in(200)
                    .signInSso(false)
                    .show();
        }
        else {
            OnboardingNavigator.in(200)
                    .signInEmail(false)
                    .show();
        }
    }

    /**
     * Clears the credentials first, so a relaunch starts from empty input. Unlike beginLaunch, it
     * does not check for an active flow, and it never shows the chooser, the intro video or direct
     * sign-up. It goes only to network selection or to sign-in in flow 200.
     */
    public void beginRelaunch() {
        Timber.d("Beginning Relaunch Flow...");

        getUserCredentials().clear();

        if (Config.supportMultipleCommunities()) {
            OnboardingNavigator.in(301)
                    .networkSelect(false)
                    .show();
        }
        else {
            if (Community.current().isSSO()) {
                OnboardingNavigator.in(200)
                        .signInSso(false)
                        .show();
            }
            else {
                OnboardingNavigator.in(200)
                        .signInEmail(false)
                        .show();
            }
        }
    }

    /**
     * Only multi-community builds proceed. When the current community is private, secret or SSO,
     * canSignUpDirectly is false and the request falls through to beginSignIn. Otherwise flow 100
     * opens at the name step, passing true to signUpName.
     */
    public void beginSignUp() {
        Timber.d("Beginning Sign Up Flow...");

        if (!Config.supportMultipleCommunities()) {
            Timber.w("Attempted to use Begin Sign In from a Single-Tenant Application!");
            return;
        }
        if (!canSignUpDirectly()) {
            Timber.d("Sign Up not permitted. Switching to Sign In...");
            beginSignIn();
            return;
        }

        OnboardingNavigator.in(100)
                .signUpName(true)
                .show();
    }

    /**
     * Multi-community only. SSO communities open the SSO sign-in screen and all others open email
     * sign-in, both in flow 200 with true passed to the screen factory. The launch paths pass
     * false instead.
     */
    public void beginSignIn() {
        Timber.d("Beginning Sign In Flow...");

        if (!Config.supportMultipleCommunities()) {
            Timber.w("Attempted to use Begin Sign In from a Single-Tenant Application!");
            return;
        }
        if (Community.current().isSSO()) {
            OnboardingNavigator.in(200)
                    .signInSso(true)
                    .show();
        }
        else {
            OnboardingNavigator.in(200)
                    .signInEmail(true)
                    .show();
        }
    }

    /**
     * Destroys the stored session for the current community and cancels any pending network switch
     * before any screen opens, so sign-in starts without the old token. Multi-community builds
     * reuse beginRelaunch, which also clears the credentials. Single-community builds pick SSO or
     * email sign-in directly.
     */
    public void beginSignInAgain() {
        Timber.d("Beginning Sign In (Again) Flow...");
        AppManager.getInstance().destroyAppSession(Community.current().getId());
        AppManager.getInstance().cancelSwitchingNetwork();

        if (Config.supportMultipleCommunities()) {
            beginRelaunch();
        }
        else {
            if (Community.current().isSSO()) {
                OnboardingNavigator.in(200)
                        .signInSso(false)
                        .show();
            }
            else {
                OnboardingNavigator.in(200)
                        .signInEmail(false)
                        .show();
            }
        }
    }

    /**
     * Looks up the network by ID first, then continues through the CommunityData overload. A
     * failed lookup goes straight to onError and changes no onboarding state.
     */
    public void beginSignInWithToken(long networkID, String userToken, MNAction successAction, MNConsumer<CommandError> onError) {
        Timber.d("Beginning Sign In With Token and Network ID Flow...");
        NetworkPresenter.getNetwork(FragmentNavigator.getCurrentFragment(),
                networkID,
                networkData -> resumeSignInWithToken(userToken, successAction, onError, networkData),
                onError);
    }

    /**
     * Reorders the lambda's arguments into the CommunityData overload's parameter order.
     */
    private void resumeSignInWithToken(String userToken,
                                       MNAction successAction,
                                       MNConsumer<CommandError> errorAction,
                                       CommunityData networkData) {
        beginSignInWithToken(networkData, userToken, successAction, errorAction);
    }

    /**
     * Four outcomes. A matching stored token on another network switches to it. A matching token
     * on the current network reports success. A new token on a network with no stored token starts
     * user onboarding directly. Any other case logs out first and then installs the new token
     * through signOutAndSwitchNetwork.
     */
    public void beginSignInWithToken(CommunityData networkData, String userToken, MNAction successAction, MNConsumer<CommandError> errorAction) {
        Timber.d("Beginning Sign In With Token and Network Object Flow...");
        MBFragment currentFragment = FragmentNavigator.getCurrentFragment();
        Community targetNetwork = Community.from(networkData);

        // The stored token for the target network is compared with the supplied one. Equal strings
        // mean this user already has a session there, so no sign-out or token change is needed.
        String existingUserToken = AppManager.getInstance().getUserToken(targetNetwork.getId());
        if (existingUserToken.equals(userToken)) {
            Timber.d("User Token exists for target Network: %s", targetNetwork.getName());
            // Switching happens only in multi-community builds. A single-community build with a
            // matching token treats the request as already done and invokes successAction at once.
            if (Community.current().getId() != targetNetwork.getId() && Config.supportMultipleCommunities()) {
                NetworkLoadDialog.show(targetNetwork.getName(), targetNetwork.getAvatarUrl());
                Timber.d("Switching to Saved Network...");
                AppManager.getInstance().switchToNetwork(currentFragment,
                        networkData, true,
                        () -> finishSwitchedSignIn(successAction),
                        errorAction);
            }
            else {
                Timber.d("Already signed into the target network with the target user.");
                MNCallback.safeInvoke(successAction);
            }
        }
        else {
            // The tokens differ, or there is no stored token. The current network's ID is captured
            // now because signOutAndSwitchNetwork later compares it with the target to decide
            // between going forward directly and refreshing in place.
            Timber.d("User Token not found for target Network: %s", targetNetwork.getName());
            Community currentNetwork = Community.current();
            long currentID = currentNetwork.getId();
            if (currentID != targetNetwork.getId()) {
                // A single-community build cannot move to a different network, so the caller
                // receives CommandError.badOnboardingState and nothing is changed.
                if (!Config.supportMultipleCommunities()) {
                    Timber.e("Single-Tenant Build. Unable to switch to a different network!");
                    MNCallback.safeInvoke(errorAction,
                            CommandError.badOnboardingState());
                    return;
                }
                // With no token stored for the target, there is no session to log out. The new
                // token is saved, the switch is started and flow 100 goes to location-or-feed,
                // without the logout round trip.
                if (!AppManager.getInstance().hasUserToken(targetNetwork.getId())) {
                    Timber.d("Starting User Onboarding...");
                    AppManager.getInstance().setUserToken(targetNetwork.getId(), userToken);
                    AppManager.getInstance().beginSwitchingNetwork(targetNetwork.getData());
                    OnboardingFlowHelper.showLocationOrFeed(100, successAction);
                    return;
                }
            }
            // Reached when the target is the current network, or when the target holds a different
            // token. The target's session is logged out first. Success continues in
            // signOutAndSwitchNetwork, and failure closes any loading dialog and forwards the
            // error.
            AppManager.getInstance()
                    .logoutAppSession(currentFragment,
                            targetNetwork.getId(),
                            () -> signOutAndSwitchNetwork(targetNetwork, userToken, currentID, successAction, currentFragment, errorAction),
                            error -> notifyLogoutFailed(errorAction, error));
        }
    }

    /**
     * Waits until NetworkLoadDialog is ready to close before finishing. completeSignInFlow passes
     * true to finishOnboarding, so MainFragment is launched after the switch.
     */
    private void finishSwitchedSignIn(MNAction successAction) {
        NetworkLoadDialog.closeWhenReady(() -> completeSignInFlow(successAction));
    }

    private void completeSignInFlow(MNAction successAction) {
        finishOnboarding(successAction, true);
    }

    /**
     * Session variables are destroyed before the new token is stored, so values from the previous
     * user are not carried into the target session. currentID was captured before logout. A
     * different network goes straight to location-or-feed in flow 100. The same network is
     * refreshed under a dark loading dialog before continuing.
     */
    private static void signOutAndSwitchNetwork(Community targetNetwork, String userToken, long currentID,
                                                 MNAction successAction, MBFragment currentFragment,
                                                 MNConsumer<CommandError> errorAction) {
        Timber.d("Signed out of Network: %s (%d)", targetNetwork.getName(), targetNetwork.getId());
        AppManager.getInstance().destroySessionVariables();
        AppManager.getInstance().setUserToken(targetNetwork.getId(), userToken);
        AppManager.getInstance().beginSwitchingNetwork(targetNetwork.getData());

        if (currentID != targetNetwork.getId()) {
            Timber.d("Different Target Network. Switching to Target Network Now...");
            Timber.d("Starting User Onboarding...");
            OnboardingFlowHelper.showLocationOrFeed(100, successAction);
        }
        else {
            Timber.d("Same Target Network. Setting New User Token and Refreshing...");
            LoadingDialog.showDark();
            AppManager.getInstance()
                    .performGeneralRefresh(currentFragment,
                            () -> continueUserOnboarding(successAction),
                            errorResp -> notifyRefreshFailed(errorAction, errorResp));
        }
    }

    /**
     * Closes the dark dialog opened in signOutAndSwitchNetwork before user onboarding continues in
     * flow 100.
     */
    private static void continueUserOnboarding(MNAction successAction) {
        LoadingDialog.close();
        Timber.d("Starting User Onboarding...");
        OnboardingFlowHelper.showLocationOrFeed(100, successAction);
    }

    /**
     * Closes the dark dialog from signOutAndSwitchNetwork so the refresh error reaches the caller
     * with no loading UI left up.
     */
    private static void notifyRefreshFailed(MNConsumer<CommandError> action, CommandError errorResp) {
        LoadingDialog.close();
        MNCallback.safeInvoke(action, errorResp);
    }

    /**
     * Closes any LoadingDialog before forwarding the logout error. The flow itself is left where
     * it was, with no screen change or switch cancellation.
     */
    private static void notifyLogoutFailed(MNConsumer<CommandError> errorResponse, CommandError error) {
        LoadingDialog.close();
        MNCallback.safeInvoke(errorResponse, error);
    }

    /**
     * Unlike beginLaunch, any active flow blocks this, including flow 10. Only multi-community
     * builds continue. Flow 12 opens the chooser with true as its first argument and forwards
     * shouldCreateNetwork as the second.
     */
    public void beginAddNewNetwork(boolean shouldCreateNetwork) {
        Timber.d("Beginning Add New Network Flow...");
        if (isActive()) {
            Timber.e("Add New Network Blocked. Existing Session: %d", getActiveFlow());
            return;
        }
        if (!Config.supportMultipleCommunities()) {
            Timber.e("Add New Network Blocked. Not a Multi-Tenant Application.");
            return;
        }
        OnboardingNavigator.in(12)
                .chooser(true, shouldCreateNetwork)
                .show();
    }

    /**
     * Flow 13 opens at the name step with no active-flow check. continueOnboarding then walks it
     * through screens 200, 201, 300, 301, 1030 and 2000.
     */
    public void beginCreateNewNetwork() {
        Timber.d("Beginning Create New Network Flow...");

        if (!Config.supportMultipleCommunities()) {
            Timber.e("Create New Network Blocked. Not a Multi-Tenant Application.");
            return;
        }

        OnboardingNavigator.in(13)
                .signUpName(true)
                .show();
    }

///////////////////////////////////////////
// Request Access Flow
///////////////////////////////////////////

    public void beginRequestAccess(MNConsumer<Boolean> whenDoneAction) {
        // Passes false for shouldRelaunch, so finishing the request returns to the screen that
        // started it.
        beginRequestAccess(false, whenDoneAction);
    }

    /**
     * If a request is already pending for the current community, the user chooses between two
     * options. Cancel sends false to whenDoneAction. Request again removes the pending mark and
     * re-enters through the one-argument overload, so a relaunch choice made by the first caller
     * becomes false on that retry.
     */
    public void beginRequestAccess(boolean shouldRelaunch, MNConsumer<Boolean> whenDoneAction) {
        Timber.d("Beginning Request Access Flow...");

        if (AppManager.getInstance().hasPendingRequestAccess(Community.current().getId())) {
            DialogHelper.showInfoDialog(StringUtil.getString(R.string.error_access_pending),
                    StringUtil.getString(R.string.request_access_approval_instruction),
                    HackUtil.createList(
                            new ActionWithTitle(R.string.cancel, () -> onRequestAccessCancelled(whenDoneAction)),
                            new ActionWithTitle(R.string.request_again, () -> reRequestAccess(whenDoneAction))
                    ));
        }
        else {
            // The access questions are fetched into userCredentials before flow 20 opens. That
            // lets screen 150 decide whether to show questions or go straight to sending the
            // request.
            userCredentials.fetchRequestAccessQuestions(
                    () -> onRequestAccessQuestionsFetched(shouldRelaunch, whenDoneAction),
                    error -> onRequestAccessFailed(whenDoneAction, error));
        }
    }

    private static void onRequestAccessCancelled(MNConsumer<Boolean> whenDoneAction) {
        Timber.d("User Cancelled Has Pending Request Prompt");
        MNCallback.safeInvoke(whenDoneAction, false);
    }

    private void reRequestAccess(MNConsumer<Boolean> whenDoneAction) {
        Timber.d("User Re-Requesting from Pending Request Prompt");
        AppManager.getInstance().removePendingRequestAccess(Community.current().getId());
        beginRequestAccess(whenDoneAction);
    }

    /**
     * Runs only after the questions arrive. It records where to return and then opens flow 20 at
     * the name step, handing whenDoneAction to show().
     */
    private void onRequestAccessQuestionsFetched(boolean shouldRelaunch, MNConsumer<Boolean> whenDoneAction) {
        Timber.d("Fetched %d Request Access Questions", userCredentials.getRequestAccessQuestionCount());

        if (!shouldRelaunch) {
            Timber.d("Request access flow marked for previous flow restoration when done...");
            // Tag of the top non-dialog fragment at the moment the questions arrive. Screen 152
            // later pops back to it.
            this.previousFragmentTag = FragmentNavigator.getFragmentTag(FragmentNavigator.getCurrentFragmentNonDialog());
        }
        else {
            Timber.d("Request access flow marked for relaunching onboarding when done...");
            this.previousFragmentTag = "";
        }

        OnboardingNavigator.in(20)
                .signUpName(true)
                .show(whenDoneAction);
    }

    /**
     * Logs the error, shows it in a dialog and reports false. No flow is opened and
     * previousFragmentTag is left unchanged.
     */
    private static void onRequestAccessFailed(MNConsumer<Boolean> whenDoneAction, CommandError error) {
        Timber.w(error);
        DialogHelper.showErrorDialog(error);
        MNCallback.safeInvoke(whenDoneAction, false);
    }

///////////////////////////////////////////
// Load Network Flow
///////////////////////////////////////////

    public void beginLoadNetwork(CommunityData networkData, MNAction successAction, MNConsumer<CommandError> errorAction) {
        // The route depends on the network's type and whether a token is stored for it. Paid
        // without a token goes to sign-up or plan selection in flow 100. Private or secret without
        // a token goes to sign-up when an invite token is held, otherwise to the about-network
        // screen. Every other case, including any network with a stored token, switches to it
        // directly.
        Timber.d("Beginning Load Network Flow...");

        Community network = Community.from(networkData);
        // Built up front but run only in the final branch. The paid and private branches instead
        // begin a switch and open screens.
        MNAction loadAction = () -> loadNetworkWhenReady(network, networkData, successAction);

        // The switch is started before the screens open. finishOnboarding commits it later. Going
        // back through regressOnboarding, leaving onboarding, destroy or a cancelled about screen
        // cancels it.
        if (network.isPaid() && !AppManager.getInstance().hasUserToken(network.getId())) {
            AppManager.getInstance().beginSwitchingNetwork(networkData);
            // When payment can be skipped, plan selection is bypassed and flow 100 opens at the
            // name step.
            if (userCredentials.canSkipPayment()) {
                Timber.d("Network is Paid, but Skip Payment Enabled. Showing Sign Up...");
                OnboardingNavigator.in(100)
                        .signUpName(true)
                        .show(successAction);
            }
            else {
                Timber.d("Network is Paid. Showing Plan Selection...");
                OnboardingNavigator.in(100)
                        .planSelection(true)
                        .show(successAction);
            }
        }
        else if ((network.isPrivate() || network.isSecret()) && !AppManager.getInstance().hasUserToken(network.getId())) {
            // An invite token, stored for example by onUserAccessTokenFailed on status 417, lets a
            // private or secret network go straight to sign-up.
            if (userCredentials.hasInviteToken()) {
                AppManager.getInstance().beginSwitchingNetwork(networkData);
                OnboardingNavigator.in(100)
                        .signUpName(true)
                        .show(successAction);
            }
            else {
                Timber.d("Network is %s. Showing Membership Private Popup...", network.isPrivate() ? "Private" : "Secret");
                AppManager.getInstance().beginSwitchingNetwork(networkData);
                // The about screen's result decides whether the pending switch survives.
                // successAction runs either way once that screen is dismissed.
                FragmentNavigator.showFragment(new AboutNetworkFragment(), intent -> onAboutNetworkDismissed(successAction, intent));
            }
        }
        else {
            MNCallback.safeInvoke(loadAction);
        }
    }

    /**
     * Shows the load dialog and switches to the network. On success, finishOnboarding is called
     * with false, so the switch is committed and the session destroyed without launching
     * MainFragment. On failure the same successAction is run once the dialog closes.
     */
    private void loadNetworkWhenReady(Community targetNetwork, CommunityData networkData, MNAction successAction) {
        Timber.d("Loading Network: %s (%d)", targetNetwork.getName(), targetNetwork.getId());

        NetworkLoadDialog.show(targetNetwork.getName(), targetNetwork.getAvatarUrl());

        AppManager.getInstance().switchToNetwork(FragmentNavigator.getCurrentFragment(),
                networkData,
                true,
                () -> onNetworkSwitched(successAction),
                error -> onLoadNetworkFailed(successAction, error));
    }

    private void onNetworkSwitched(MNAction successAction) {
        Timber.d("Switching Successful...");
        NetworkLoadDialog.closeWhenReady(() -> finishLoadNetwork(successAction));
    }

    private void finishLoadNetwork(MNAction successAction) {
        finishOnboarding(successAction, false);
    }

    /**
     * The CommandError is not passed on. After the dialog closes, the action the caller supplied
     * is simply run.
     */
    private static void onLoadNetworkFailed(MNAction failureAction, CommandError error) {
        NetworkLoadDialog.closeWhenReady(() -> runAfterNetworkLoad(failureAction));
    }

    private static void runAfterNetworkLoad(MNAction failureAction) {
        MNCallback.safeInvoke(failureAction);
    }

    /**
     * A missing extra counts as cancelled because the default is true. The pending switch is kept
     * only when the screen explicitly reports false, and successAction runs in both cases.
     */
    private static void onAboutNetworkDismissed(MNAction successAction, Intent intent) {
        boolean popupCancelled = intent.getBooleanExtra("Key:popup_cancelled", true);
        if (popupCancelled) {
            AppManager.getInstance().cancelSwitchingNetwork();
        }
        MNCallback.safeInvoke(successAction);
    }

    /**
     * Fetches the network by ID, then applies the full beginLoadNetwork routing. A fetch error
     * goes directly to errorAction.
     */
    public void beginLoadNetworkWithId(long networkID, MNAction successAction, MNConsumer<CommandError> errorAction) {
        Timber.d("Beginning Load Network with ID Flow...");

        NetworkPresenter.getNetwork(FragmentNavigator.getCurrentFragment(),
                networkID,
                data -> loadNetworkFromData(successAction, errorAction, data),
                errorAction);
    }

    /**
     * Reorders the lambda's arguments into beginLoadNetwork's parameter order.
     */
    private void loadNetworkFromData(MNAction successAction, MNConsumer errorAction, CommunityData networkData) {
        beginLoadNetwork(networkData, successAction, errorAction);
    }

///////////////////////////////////////////
// Load Network Flow - With User Access Token
///////////////////////////////////////////

    public void beginLoadNetworkWithToken(long networkID,
                                          UserAccessTokenBody body,
                                          boolean loadTargetNetworkOnFailure,
                                          MNAction successAction, MNConsumer<CommandError> errorAction) {
        // Exchanges the request body for a user token on networkID under a dark dialog. Success
        // continues through the token sign-in by network ID. Status 417 stores the invite token
        // and takes a sign-up path. Any other error reaches errorAction.
        Timber.d("Beginning Load Network with Token Flow...");

        LoadingDialog.showDark();
        NetworkPresenter.userAccessToken(FragmentNavigator.getCurrentFragment(),
                networkID,
                body,
                data -> onUserTokenReceived(networkID, successAction, errorAction, data),
                error -> onUserAccessTokenFailed(body, loadTargetNetworkOnFailure, networkID, successAction, errorAction, error));
    }

    private void onUserTokenReceived(long networkID,
                                     MNAction successAction,
                                     MNConsumer errorAction,
                                     UserTokenData data) {
        // Closes the dark dialog shown in beginLoadNetworkWithToken(), then continues through the
        // network-ID overload, which fetches the network before signing in.
        LoadingDialog.close();
        // This token string is what beginSignInWithToken compares with the token the app already
        // holds for the network.
        String userToken = data.tokenString;
        Timber.d("Got User Token for Network ID: %d", networkID);
        beginSignInWithToken(networkID, userToken, successAction, errorAction);
    }

    /**
     * The dark dialog is closed first on every outcome, so no branch below leaves it open.
     */
    private void onUserAccessTokenFailed(UserAccessTokenBody requestBody,
                                         boolean loadTargetNetworkOnFailure,
                                         long targetNetworkId,
                                         MNAction successAction,
                                         MNConsumer errorAction,
                                         CommandError error) {
        LoadingDialog.close();
        // On status 417 the invite token from the original request is kept in userCredentials.
        // When loadTargetNetworkOnFailure is true, the network is fetched and flow 100 opens at
        // the name step without the paid and private checks. When it is false, the full
        // beginLoadNetwork routing runs, which can use that invite token.
        if (error.getStatus() == 417) {
            userCredentials.setInviteToken(requestBody.inviteToken);
            if (loadTargetNetworkOnFailure) {
                NetworkPresenter.getNetwork(FragmentNavigator.getCurrentFragment(),
                        targetNetworkId,
                        data -> switchNetworkAndSignUp(successAction, data),
                        error1 -> forwardError(errorAction, error1));
            }
            else {
                beginLoadNetworkWithId(targetNetworkId, successAction, errorAction);
            }
        }
        else {
            MNCallback.safeInvoke(errorAction, error);
        }
    }

    /**
     * Starts the switch before opening the name step, as beginLoadNetwork does, so sign-up happens
     * against the fetched network. Here false is passed to signUpName.
     */
    private static void switchNetworkAndSignUp(MNAction successAction, CommunityData networkData) {
        AppManager.getInstance().beginSwitchingNetwork(networkData);
        OnboardingNavigator.in(100)
                .signUpName(false)
                .show(successAction);
    }

    private static void forwardError(MNConsumer errorAction, CommandError error) {
        MNCallback.safeInvoke(errorAction, error);
    }

    /**
     * Opens location-or-feed in flow 100 and hands finishAction through unchanged.
     */
    public void beginUserFinalization(MNAction finishAction) {
        OnboardingFlowHelper.showLocationOrFeed(100, finishAction);
    }

///////////////////////////////////////////
// Account Recovery Flow
///////////////////////////////////////////

    public void beginPlanReselection() {
        // Allowed only while the top screen is 1010. The navigator stays in the current flow
        // instead of choosing one, so the reselection screen keeps the caller's flow number.
        if (getCurrentScreen() != 1010) {
            Timber.w("Plan Reselection Flow attempted start from non payment UI");
            return;
        }

        Timber.d("Beginning Plan Reselection Flow...");

        OnboardingNavigator.in(getCurrentFlow())
                .planReselection()
                .show();
    }

    /**
     * Same screen-1010 guard as plan reselection. The invalid-plan screen opens in the current
     * flow.
     */
    public void beginPlanInvalid() {
        if (getCurrentScreen() != 1010) {
            Timber.w("Plan Invalid Flow attempted start from non payment UI");
            return;
        }

        Timber.d("Beginning Plan Invalid Flow...");

        OnboardingNavigator.in(getCurrentFlow())
                .planSelectionInvalid()
                .show();
    }

    /**
     * Opens in flow 200 with no active-flow check. The routing after sign-in chooses it when the
     * community is paid and the user still needs to pay.
     */
    public void beginPaymentRecovery() {
        Timber.d("Beginning Payment Recovery Flow...");

        OnboardingNavigator.in(200)
                .planSelectionRecovery()
                .show();
    }

    /**
     * The four account-state entry points here always open flow 200 without a guard and take no
     * callback. This is why the routing methods invoke finishAction themselves right after calling
     * them.
     */
    public void beginAccountBroken() {
        Timber.d("Beginning Account Action - Broken Account Terminal Flow...");

        OnboardingNavigator.in(200)
                .accountBroken()
                .show();
    }

    public void beginAccountRemoved() {
        Timber.d("Beginning Account Action - Removed Account Recovery Flow...");

        OnboardingNavigator.in(200)
                .accountRemoved()
                .show();
    }

    public void beginAccountBanned() {
        Timber.d("Beginning Account Action - Banned Account Terminal Flow...");

        OnboardingNavigator.in(200)
                .accountBanned()
                .show();
    }

    public void beginAccountIncomplete() {
        Timber.d("Beginning Account Action - Half Account Recovery Flow...");

        OnboardingNavigator.in(200)
                .accountIncomplete()
                .show();
    }

///////////////////////////////////////////
// Plan About Launcher
///////////////////////////////////////////

    public void launchPlanAbout(BundleThinData selectedBundle, MNConsumer<Boolean> successAction) {
        // Bundles that are not external skip the plan-about popup and report true immediately, so
        // the caller continues as if the user had accepted.
        if (!selectedBundle.isExternalBundle()) {
            Timber.w("Bundle used to launch Plan About is a non-external bundle type.");
            MNCallback.safeInvoke(successAction, true);
            return;
        }

        PlanAboutLauncher.forBundle(selectedBundle)
                .withDismissHandler(response -> onPlanAboutDismissed(successAction, response))
                .go();
    }

    /**
     * Result extras are checked in order. A chosen plan reports true and advances through
     * continueOnboarding. An alternate user reports true and branches to flow 200. A sign-out
     * request lets logoutAndRelaunch supply the boolean. Anything else reports true. In the first
     * two cases successAction runs before the navigation call.
     */
    private void onPlanAboutDismissed(MNConsumer<Boolean> successAction, Intent response) {
        boolean choosePlanSuccess = response.getBooleanExtra("Key::choose_plan_success", false);
        if (choosePlanSuccess) {
            MNCallback.safeInvoke(successAction, true);
            continueOnboarding();
            return;
        }

        boolean signUpDifferentUser = response.getBooleanExtra("Key::alternate_user", false);
        if (signUpDifferentUser) {
            MNCallback.safeInvoke(successAction, true);
            branchOnboarding(200);
            return;
        }

        boolean signOutRequested = response.getBooleanExtra("Key::sign_out_user", false);
        if (signOutRequested) {
            AppManager.getInstance().logoutAndRelaunch(true, value -> invokeConsumer(successAction, value));
            return;
        }

        Timber.d("Plan About Popup dismissed without an actionable result.");
        MNCallback.safeInvoke(successAction, true);
    }

    /**
     * Adapts logoutAndRelaunch's callback value to the caller's consumer.
     */
    private static void invokeConsumer(MNConsumer<Boolean> consumer, Boolean value) {
        MNCallback.safeInvoke(consumer, value);
    }

///////////////////////////////////////////
// Main Functional Onboarding Navigation
///////////////////////////////////////////

    public void continueOnboarding() {
        // Both callbacks are null. The ones this class invokes itself go through
        // MNCallback.safeInvoke, and the rest are handed to navigator and AppManager calls.
        continueOnboarding(null, null);
    }

    /**
     * A two-level dispatch: the top fragment's flow picks a table, and its screen picks the next
     * step. A flow and screen pair not listed reports CommandError.badOnboardingState to whenError
     * and logs it. then is passed to the next screen's show() or to the completion lambda, so the
     * caller learns when the step has moved on.
     */
    public void continueOnboarding(MNAction then, MNConsumer<CommandError> whenError) {
        Timber.d("Continuing Onboarding Flow %d...", getCurrentFlow());

        switch (getCurrentFlow()) {
            case 10:
                switch (getCurrentScreen()) {
                    // then runs before beginLaunch(true). The restart is allowed because
                    // beginLaunch permits flow 10, and the true argument keeps the intro video
                    // from showing again.
                    case 1:
                        MNCallback.safeInvoke(then);
                        beginLaunch(true);
                        break;
                    case 1030:
                        OnboardingNavigator.in(10)
                                .feedLoad()
                                .show(then);
                        break;
                    case 1100:
                        OnboardingFlowHelper.showLocationOrFeed(10, then);
                        break;
                    case 2000:
                        finishOnboarding(then);
                        break;
                    default:
                        Timber.e("Flow %d from Screen %d tried to continue!", getCurrentFlow(), getCurrentScreen());
                        MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
                }
                break;
            case 13:
                switch (getCurrentScreen()) {
                    case 200:
                        OnboardingNavigator.in(getCurrentFlow())
                                .signUpCredentials()
                                .show(then);
                        break;
                    case 201:
                        // The category screen opens only after the creator categories are fetched.
                        // A failure is logged, reported and shown as a dialog, and the user stays
                        // on screen 201.
                        networkRegistration.fetchCreatorCategories(
                                () -> openNetworkCategory(then),
                                error -> showNetworkCategoryError(whenError, error));
                        break;
                    case 300:
                        OnboardingNavigator.in(getCurrentFlow())
                                .networkName()
                                .show(then);
                        break;
                    case 301:
                        // Registers the network using both the user's credentials and the
                        // collected registration data. Success opens location-or-feed in flow 13,
                        // and failure logs, reports and shows the error.
                        AppManager.getInstance()
                                .registerNewNetwork(FragmentNavigator.getCurrentFragment(),
                                        userCredentials,
                                        networkRegistration,
                                        () -> openLocationOrFeedAfterNetwork(then),
                                        error -> showRegisterNetworkError(whenError, error));
                        break;
                    case 1030:
                        OnboardingNavigator.in(getCurrentFlow())
                                .feedLoad()
                                .show(then);
                        break;
                    case 2000:
                        finishOnboarding(then);
                        break;
                    default:
                        Timber.e("Flow %d from Screen %d tried to continue!", getCurrentFlow(), getCurrentScreen());
                        MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
                }
                break;
            case 20:
                switch (getCurrentScreen()) {
                    case 200:
                        OnboardingNavigator.in(getCurrentFlow())
                                .signUpRequestAccess()
                                .show(then);
                        break;
                    case 150:
                        // The first question screen uses index 0. When no questions were fetched,
                        // the user goes straight to the send-request screen.
                        if (userCredentials.hasRequestAccessQuestions()) {
                            OnboardingNavigator.in(getCurrentFlow())
                                    .signUpRequestAccessQuestion(0)
                                    .show(then);
                        }
                        else {
                            OnboardingNavigator.in(getCurrentFlow())
                                    .signUpSendRequestAccess()
                                    .show(then);
                        }
                        break;
                    case 151:
                        // Example: if the stored index is 0 and hasMoreRequestAccessQuestions(0)
                        // is true, the question screen for index 1 opens. Once no more remain, the
                        // send-request screen opens instead.
                        int nextQuestionIndex = userCredentials.getRequestAccessQuestionIndex();
                        if (userCredentials.hasMoreRequestAccessQuestions(nextQuestionIndex)) {
                            OnboardingNavigator.in(getCurrentFlow())
                                    .signUpRequestAccessQuestion(nextQuestionIndex + 1)
                                    .show(then);
                        }
                        else {
                            OnboardingNavigator.in(getCurrentFlow())
                                    .signUpSendRequestAccess()
                                    .show(then);
                        }
                        break;
                    case 152:
                        if (StringUtils.isNotBlank(previousFragmentTag)) {
                            Timber.d("Restoring Previous Flow from Request Access...");
                            // The order matters. First pop back to the saved fragment and forget
                            // the tag. Then clear the credentials. Only then call
                            // regressOnboarding, which reads the flow of the fragment now on top
                            // and may cancel a pending network switch.
                            FragmentNavigator.popToFragment(previousFragmentTag);
                            previousFragmentTag = null;
                            getUserCredentials().clear();
                            regressOnboarding();
                        }
                        else {
                            Timber.d("Beginning Onboarding Relaunch from Request Access...");
                            beginRelaunch();
                        }
                        // then runs after either the restore or the relaunch has been started.
                        MNCallback.safeInvoke(then);
                        break;
                    default:
                        Timber.e("Flow %d from Screen %d tried to continue!", getCurrentFlow(), getCurrentScreen());
                        MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
                }
                break;
            case 100:
                switch (getCurrentScreen()) {
                    case 200:
                        OnboardingNavigator.in(getCurrentFlow())
                                .signUpCredentials()
                                .show(then);
                        break;
                    case 201:
                        //Complete New User Registration. Facebook and LinkedIn credentials
                        //are cleared first
                        userCredentials.clearFacebookCredential()
                                .clearLinkedInCredential();
                        // On success, payment is tried first. If maybeStartPayment returns false,
                        // location-or-feed opens. Status 401 offers to switch to sign-in, and
                        // other errors are logged, reported and shown.
                        AppManager.getInstance()
                                .registerNewUser(FragmentNavigator.getCurrentFragment(),
                                        userCredentials,
                                        () -> finishNewUserAction(then),
                                        error -> handleRegisterError(then, whenError, error));
                        break;
                    case 1000:
                        OnboardingNavigator.in(getCurrentFlow())
                                .signUpName(true)
                                .show(then);
                        break;
                    case 1001:
                        // The boolean from maybeStartPayment is ignored here. Only then is passed
                        // through.
                        OnboardingFlowHelper.maybeStartPayment(then);
                        break;
                    case 1010:
                        OnboardingNavigator.in(getCurrentFlow())
                                .paymentSuccess()
                                .show(then);
                        break;
                    case 1030:
                        OnboardingNavigator.in(getCurrentFlow())
                                .feedLoad()
                                .show(then);
                        break;
                    case 1100:
                        OnboardingFlowHelper.showLocationOrFeed(getCurrentFlow(), then);
                        break;
                    case 2000:
                        finishOnboarding(then);
                        break;
                    default:
                        Timber.e("Flow %d from Screen %d tried to continue!", getCurrentFlow(), getCurrentScreen());
                        MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
                }
                break;
            case 200:
                switch (getCurrentScreen()) {
                    case 100:
                        // Looks up the user with the collected credentials. Success is routed by
                        // account state, and each failure status is handled in handleSignInError.
                        AppManager.getInstance()
                                .fetchExistingUser(FragmentNavigator.getCurrentFragment(),
                                        userCredentials,
                                        () -> routeAfterNetworkSignIn(then),
                                        error -> handleSignInError(then, whenError, error));
                        break;
                    case 101:
                        // The false argument differs from branch 101, which passes true to the
                        // same call. Success opens location-or-feed and failure is logged,
                        // reported and shown.
                        AppManager.getInstance()
                                .authenticateSsoUser(userCredentials,
                                        false,
                                        () -> openPostSignInScreen(then),
                                        error -> reportSsoError(whenError, error));
                        break;
                    case 102:
                        AppManager.getInstance()
                                .fetchExistingUser(FragmentNavigator.getCurrentFragment(),
                                        userCredentials,
                                        () -> routeAfterSignIn(then),
                                        error -> handlePasswordError(whenError, error));
                        break;
                    case 1000:
                    case 1001:
                        OnboardingFlowHelper.maybeStartPayment(then);
                        break;
                    case 1010:
                        OnboardingNavigator.in(getCurrentFlow())
                                .paymentSuccess()
                                .show(then);
                        break;
                    case 1030:
                        OnboardingNavigator.in(getCurrentFlow())
                                .feedLoad()
                                .show(then);
                        break;
                    case 1100:
                        OnboardingNavigator.in(getCurrentFlow())
                                .locationOrFeedLoad()
                                .show(then);
                        break;
                    case 1200:
                        // whenError is passed straight to AppManager, so on failure this step
                        // shows no dialog and writes no log of its own.
                        AppManager.getInstance()
                                .fetchExistingUser(FragmentNavigator.getCurrentFragment(),
                                        userCredentials,
                                        () -> openLocationOrFeed(then),
                                        whenError);
                        break;
                    case 2000:
                        finishOnboarding(then);
                        break;
                    case 9001:
                        // Restores membership for the current fragment's session, then continues
                        // to location-or-feed in flow 200.
                        AppManager.getInstance()
                                .restoreUserMembership(FragmentNavigator.getCurrentFragment(),
                                        () -> onMembershipRestored(then),
                                        error -> reportMembershipError(whenError, error));
                        break;
                    default:
                        Timber.e("Flow %d from Screen %d tried to continue!", getCurrentFlow(), getCurrentScreen());
                        MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
                }
                break;
            case 210:
                switch (getCurrentScreen()) {
                    case 110:
                        OnboardingNavigator.in(getCurrentFlow())
                                .confirmEmail()
                                .show(then);
                        break;
                    case 1200:
                        AppManager.getInstance()
                                .fetchExistingUser(FragmentNavigator.getCurrentFragment(),
                                        userCredentials,
                                        () -> openFeed(then),
                                        error -> reportError(whenError, error));
                        break;
                    case 2000:
                        finishOnboarding(then);
                        break;
                    default:
                        Timber.e("Flow %d from Screen %d tried to continue!", getCurrentFlow(), getCurrentScreen());
                        MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
                }
                break;
            case 301:
                // Flow 301 continues from screen 500 only, and it goes to network search.
                if (getCurrentScreen() == 500) {
                    OnboardingNavigator.in(getCurrentFlow())
                            .networkSearch()
                            .show(then);
                }
                else {
                    Timber.e("Flow %d from Screen %d tried to continue!", getCurrentFlow(), getCurrentScreen());
                    MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
                }
                break;
            case 310:
                // Flow 310 continues from screen 550 only, and it goes to sending the networks
                // list.
                if (getCurrentScreen() == 550) {
                    OnboardingNavigator.in(getCurrentFlow())
                            .sendNetworksList()
                            .show(then);
                }
                else {
                    Timber.e("Flow %d from Screen %d tried to continue!", getCurrentFlow(), getCurrentScreen());
                    MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
                }
                break;
            default:
                Timber.e("Flow %d tried to continue!", getCurrentFlow());
                MNCallback.safeInvoke(whenError, CommandError.badOnboardingState());
        }
    }

    /**
     * maybeStartPayment returns whether it took over. False falls through to location-or-feed in
     * the current flow, with then passed along in both cases.
     */
    private void finishNewUserAction(MNAction then) {
        if (!OnboardingFlowHelper.maybeStartPayment(then)) {
            OnboardingFlowHelper.showLocationOrFeed(getCurrentFlow(), then);
        }
    }

    /**
     * Status 401 from registration is treated as an existing account, and the user is offered two
     * choices. Cancel runs then. Sign in runs then and branches to flow 200, subject to that
     * branch's allowed source flows. Other errors are logged, reported and shown.
     */
    private void handleRegisterError(MNAction then, MNConsumer whenError, CommandError error) {
        if (error.isStatus(401)) {
            DialogHelper.showInfoDialog(StringUtil.getString(R.string.existing_account_title),
                    StringUtil.getString(R.string.existing_account_sign_in),
                    HackUtil.createList(
                            new ActionWithTitle(R.string.cancel, () -> completeAction(then)),
                            new ActionWithTitle(R.string.sign_in, () -> branchToSignIn(then))
                    ));
        }
        else {
            Timber.w(error);
            MNCallback.safeInvoke(whenError, error);
            DialogHelper.showErrorDialog(error);
        }
    }

    private static void completeAction(MNAction finishAction) {
        MNCallback.safeInvoke(finishAction);
    }

    private void branchToSignIn(MNAction finishAction) {
        MNCallback.safeInvoke(finishAction);
        branchOnboarding(200);
    }

    private void openNetworkCategory(MNAction next) {
        OnboardingNavigator.in(getCurrentFlow()).networkCategory().show(next);
    }

    private static void showNetworkCategoryError(MNConsumer error, CommandError errorResp) {
        Timber.w(errorResp);
        MNCallback.safeInvoke(error, errorResp);
        DialogHelper.showErrorDialog(errorResp);
    }

    /**
     * Passes 101, the branch number used for SSO authentication, so the helper knows which attempt
     * failed.
     */
    private static void redirectOnFetchError(CommandError error) {
        OnboardingFlowHelper.handleSocialAuthError(101, error);
    }

    private void openLocationOrFeedAfterNetwork(MNAction finishAction) {
        OnboardingNavigator.in(getCurrentFlow()).locationOrFeedLoad().show(finishAction);
    }

    private static void showRegisterNetworkError(MNConsumer error, CommandError errorResp) {
        Timber.w(errorResp);
        MNCallback.safeInvoke(error, errorResp);
        DialogHelper.showErrorDialog(errorResp);
    }

    /**
     * The checks run in order: removed (only in unpaid communities), banned, still needs to pay,
     * not a member, otherwise continue. A removed user in a paid community therefore falls through
     * to the later checks. The begin* account flows take no callback, so finishAction is invoked
     * here. The navigator branches pass it to show() instead.
     */
    private void routeAfterNetworkSignIn(MNAction finishAction) {
        if (User.current().isRemoved() && !Community.current().isPaid()) {
            Timber.d("Beginning Account Removed Flow...");
            beginAccountRemoved();
            MNCallback.safeInvoke(finishAction);
        }
        else if (User.current().isBanned()) {
            Timber.d("Beginning Account Banned Flow...");
            beginAccountBanned();
            MNCallback.safeInvoke(finishAction);
        }
        else if (Community.current().isPaid() && User.current().getNeedsToPay()) {
            Timber.d("Continuing to Payment Flow...");
            OnboardingNavigator.in(getCurrentFlow())
                    .planSelectionRecovery()
                    .show(finishAction);
        }
        else if (!User.current().isMember()) {
            Timber.d("Beginning Account Incomplete Flow...");
            beginAccountIncomplete();
            MNCallback.safeInvoke(finishAction);
        }
        else {
            Timber.d("Continuing to Post Sign-In Flow...");
            OnboardingNavigator.in(getCurrentFlow())
                    .locationOrFeedLoad()
                    .show(finishAction);
        }
    }

    /**
     * Routing by status. 401 opens the password screen. 417 shows the about screen for private
     * communities and otherwise offers account creation. 403 and 432 only report. 412 asks for
     * email confirmation. 498 refreshes the session. Anything else is logged, reported and shown.
     */
    private void handleSignInError(MNAction finishAction, MNConsumer whenError, CommandError error) {
        switch (error.getStatus()) {
            case 401:
                OnboardingNavigator.in(getCurrentFlow())
                        .signInPassword()
                        .show(finishAction);
                break;
            case 417:
                if (Community.current().isPrivate()) {
                    FragmentNavigator.showFragment(new AboutNetworkFragment());
                }
                else {
                    DialogHelper.showInfoDialog(StringUtil.getString(R.string.no_account_title),
                            StringUtil.getString(R.string.create_account_prompt),
                            HackUtil.createList(
                                    new ActionWithTitle(R.string.cancel, () -> passErrorToConsumer(whenError, error)),
                                    new ActionWithTitle(R.string.create_account_wrapped, () -> returnToSignUp(finishAction))
                            ));
                }
                break;
            case 403:
                Timber.d("Invalid Email Entered");
                MNCallback.safeInvoke(whenError, error);
                break;
            case 412:
                OnboardingNavigator.in(getCurrentFlow())
                        .confirmEmail()
                        .show(finishAction);
                break;
            case 498:
                // On status 498 the session is refreshed rather than retried. Success runs
                // finishAction and asks the user to try again. A refresh failure reports the
                // original sign-in error but shows the refresh error.
                AppManager.getInstance()
                        .refreshAppSession(FragmentNavigator.getCurrentFragment(),
                                success -> showRetryError(finishAction, success),
                                errorResp -> reportDoubleError(whenError, error, errorResp));
                break;
            case 432:
                Timber.d("Still Pending Request Access");
                MNCallback.safeInvoke(whenError, error);
                break;
            default: //Anything else
                Timber.w(error);
                MNCallback.safeInvoke(whenError, error);
                DialogHelper.showErrorDialog(error);
        }
    }

    private static void passErrorToConsumer(MNConsumer error, CommandError errorResp) {
        MNCallback.safeInvoke(error, errorResp);
    }

    private void returnToSignUp(MNAction finishAction) {
        MNCallback.safeInvoke(finishAction);
        branchOnboarding(100);
    }

    /**
     * The refresh result flag is not read. finishAction runs and the try-again message is shown
     * either way.
     */
    private static void showRetryError(MNAction finishAction, Boolean success) {
        MNCallback.safeInvoke(finishAction);
        DialogHelper.showErrorDialog(R.string.try_again);
    }

    /**
     * whenError receives the original sign-in error while the dialog displays the refresh failure,
     * so the two can differ.
     */
    private static void reportDoubleError(MNConsumer whenError, CommandError error, CommandError errorResp) {
        Timber.w(errorResp);
        MNCallback.safeInvoke(whenError, error);
        DialogHelper.showErrorDialog(errorResp);
    }

    private void openPostSignInScreen(MNAction finishAction) {
        OnboardingNavigator.in(getCurrentFlow()).locationOrFeedLoad().show(finishAction);
    }

    private static void reportSsoError(MNConsumer errorAction, CommandError error) {
        Timber.w(error);
        MNCallback.safeInvoke(errorAction, error);
        DialogHelper.showErrorDialog(error);
    }

    /**
     * The same checks in the same order as routeAfterNetworkSignIn. It is reached from password
     * screen 102 rather than from screen 100.
     */
    private void routeAfterSignIn(MNAction finishAction) {
        if (User.current().isRemoved() && !Community.current().isPaid()) {
            Timber.d("Beginning Account Removed Flow...");
            beginAccountRemoved();
            MNCallback.safeInvoke(finishAction);
        }
        else if (User.current().isBanned()) {
            Timber.d("Beginning Account Banned Flow...");
            beginAccountBanned();
            MNCallback.safeInvoke(finishAction);
        }
        else if (Community.current().isPaid() && User.current().getNeedsToPay()) {
            Timber.d("Continuing to Payment Flow...");
            OnboardingNavigator.in(getCurrentFlow())
                    .planSelectionRecovery()
                    .show(finishAction);
        }
        else if (!User.current().isMember()) {
            Timber.d("Beginning Account Incomplete Flow...");
            beginAccountIncomplete();
            MNCallback.safeInvoke(finishAction);
        }
        else {
            Timber.d("Continuing to Post Sign-In Flow...");
            OnboardingNavigator.in(getCurrentFlow())
                    .locationOrFeedLoad()
                    .show(finishAction);
        }
    }

    /**
     * Wrong-password (401) and exhausted-retry (420) statuses are only logged and reported. Every
     * other status is also logged as a warning and shown in an error dialog.
     */
    private static void handlePasswordError(MNConsumer error, CommandError errorResp) {
        switch (errorResp.getStatus()) {
            case 401: //Wrong Password
                Timber.d("Invalid Password");
                MNCallback.safeInvoke(error, errorResp);
                break;
            case 420: //Password Retry Exhausted
                Timber.d("Too Many Password Retries");
                MNCallback.safeInvoke(error, errorResp);
                break;
            default: //Anything Else
                Timber.w(errorResp);
                MNCallback.safeInvoke(error, errorResp);
                DialogHelper.showErrorDialog(errorResp);
        }
    }

    private void onMembershipRestored(MNAction finishAction) {
        Timber.d("Restored Network Membership. Continuing Onboarding...");
        OnboardingNavigator.in(getCurrentFlow())
                .locationOrFeedLoad()
                .show(finishAction);
    }

    private static void reportMembershipError(MNConsumer errorAction, CommandError errorResp) {
        Timber.w(errorResp);
        MNCallback.safeInvoke(errorAction, errorResp);
        DialogHelper.showErrorDialog(errorResp);
    }

    private void openLocationOrFeed(MNAction finish) {
        OnboardingNavigator.in(getCurrentFlow())
                .locationOrFeedLoad()
                .show(finish);
    }

    private void openFeed(MNAction then) {
        OnboardingNavigator.in(getCurrentFlow())
                .feedLoad()
                .show(then);
    }

    private static void reportError(MNConsumer error, CommandError errorResp) {
        Timber.w(errorResp);
        MNCallback.safeInvoke(error, errorResp);
        DialogHelper.showErrorDialog(errorResp);
    }

///////////////////////////////////////////
// Navigating Between Actions in the Onboarding Flows
///////////////////////////////////////////

    public void branchOnboarding(int toFlow) {
        // Each target lists the flows it may be entered from, and a source flow outside that list
        // only logs a message. Branching to the current flow is ignored. Targets 101, 102, 103,
        // 201 and 202 open no flow directly. Instead they run an SSO, Facebook or LinkedIn
        // authorization and route on its result.
        int fromFlow = getCurrentFlow();

        //Prevent redirecting to the same flow as the current flow
        if (toFlow == fromFlow) {
            Timber.w("Attempted to branch to existing flow: %d. Ignoring", toFlow);
            return;
        }
        Timber.d("Branching Onboarding Flow %d to New Flow %d...", fromFlow, toFlow);

        switch (toFlow) {
            case 100:
                if (isValidFlow(10, 200) && canSignUpDirectly()) {
                    // A paid community whose credentials do not yet hold a bundle and plan goes to
                    // plan selection first. Otherwise flow 100 opens at the name step.
                    if (Community.current().isPaid() && !this.getUserCredentials().hasBundleAndPlan()) {
                        OnboardingNavigator.in(100)
                                .planSelection(true)
                                .show();
                    }
                    else {
                        OnboardingNavigator.in(100)
                                .signUpName(true)
                                .show();
                    }
                }
                break;
            case 101:
                if (isValidFlow(200)) {
                    // From flow 200, runs SSO authentication with the true argument under a dark
                    // dialog. Success opens location-or-feed and then closes the dialog. Failure
                    // goes to handleSocialAuthError with 101.
                    LoadingDialog.showDark();
                    AppManager.getInstance()
                            .authenticateSsoUser(userCredentials, true,
                                    () -> recoverFromAuthFailure(),
                                    error -> redirectOnFetchError(error));
                }
                break;
            case 200:
                if (isValidFlow(10, 100, 300, 301, 20)) {
                    if (Community.current().isSSO()) {
                        OnboardingNavigator.in(toFlow)
                                .signInSso(true)
                                .show();
                    }
                    else {
                        OnboardingNavigator.in(toFlow)
                                .signInEmail(true)
                                .show();
                    }
                }
                break;
            case 13:
                if (isValidFlow(10, 11, 12, 301)) {
                    // When creating networks is disabled by app config, a dialog offers cancel or
                    // update. Cancel dismisses the SmallDialog created here, and update opens the
                    // store page.
                    if (AppConfigHelper.isCreateNetworkDisabled()) {
                        SmallDialog dialog = new SmallDialog();
                        DialogHelper.showInfoDialog(StringUtil.getString(R.string.to_create_network_update_app),
                            HackUtil.createList(new ActionWithTitle(R.string.cancel, () -> dismissDialog(dialog)),
                                                new ActionWithTitle(R.string.update, () -> openPlayStore()))
                        );
                    }
                    else {
                        OnboardingNavigator.in(toFlow)
                                .signUpName(true)
                                .show();
                    }
                }
                break;
            case 301:
                if (isValidFlow(300, 301)) {
                    OnboardingNavigator.in(toFlow)
                            .networkSearch()
                            .show();
                }
                break;
            case 310:
                if (isValidFlow(10, 11, 12, 301)) {
                    OnboardingNavigator.in(toFlow)
                            .requestNetworksList()
                            .show();
                }
                break;
            case 300:
                if (isValidFlow(10, 11, 12, 301)) {
                    LoadingDialog.showDark();
                    // The community gallery is fetched before network discovery opens. The dark
                    // dialog is closed by whichever callback fires.
                    NetworkPresenter.getCommunityGallery(FragmentNavigator.getCurrentFragment(),
                            data -> showNetworkDiscovery(toFlow, data),
                            OnboardingManager::showGalleryError);
                }
                break;
            case 210:
                if (isValidFlow(200)) {
                    OnboardingNavigator.in(210).forgotPassword().show();
                }
                break;
            case 201:
                if (isValidFlow(200)) {
                    // The fragment is captured before the asynchronous authorization, so
                    // fetchExistingUser later runs against the screen that started it. The dark
                    // dialog opened here is closed by the routing or error handler.
                    MBFragment opFragment = FragmentNavigator.getCurrentFragment();

                    LoadingDialog.showDark();
                    AppManager.getInstance()
                            .authorizeFacebook(token -> signInWithFacebook(opFragment, token),
                                    OnboardingManager::showSsoError);
                }
                break;
            case 202:
                if (isValidFlow(200)) {
                    // No loading dialog is shown here. signInWithLinkedIn opens one once the token
                    // arrives.
                    MBFragment liFragment = FragmentNavigator.getCurrentFragment();

                    AppManager.getInstance()
                            .authorizeLinkedIn((token, expires) -> signInWithLinkedIn(liFragment, token, expires),
                                    OnboardingManager::showErrorDialogOnly);
                }
                break;
            case 102:
                // Social sign-up from flows 10, 100 or 13. The token handler then decides between
                // registering a user (flow 100) and fetching creator categories (flow 13).
                if (isValidFlow(10, 100, 13)) {
                    LoadingDialog.showDark();
                    AppManager.getInstance()
                            .authorizeFacebook(this::onFacebookTokenReceived,
                                    OnboardingManager::reportCategoryError);
                }
                break;
            case 103:
                if (isValidFlow(10, 100, 13)) {
                    AppManager.getInstance()
                            .authorizeLinkedIn(this::onLinkedInTokenReceived,
                                    OnboardingManager::showError);
                }
                break;
            default:
                Timber.e("Flow %d tried to branch to %d!", getCurrentFlow(), toFlow);
        }
    }

    private static void dismissDialog(SmallDialog dialog) {
        dialog.dismiss();
    }

    private static void openPlayStore() {
        AppUtil.launchPlayStorePage();
    }

    private static void showNetworkDiscovery(int toFlow, CommunityGalleryData galleryData) {
        LoadingDialog.close();
        OnboardingNavigator.in(toFlow)
                .networkDiscovery(galleryData)
                .show();
    }

    private static void showGalleryError(CommandError errorResp) {
        Timber.w(errorResp);
        LoadingDialog.close();
        DialogHelper.showErrorDialog(errorResp);
    }

    /**
     * Clears the email, password and LinkedIn fields before setting the Facebook token, so the
     * lookup uses only the Facebook credential.
     */
    private void signInWithFacebook(MBFragment currentFragment, String accessToken) {
        userCredentials.clearEmail()
                .clearPassword()
                .clearLinkedInCredential()
                .setFacebookCredential(accessToken);
        AppManager.getInstance().fetchExistingUser(currentFragment,
                userCredentials,
                () -> routeAfterFacebookLogin(),
                error -> handleNetworkFetchError(error));
    }

    /**
     * The same account-state order as the other routing methods, but fixed to flow 200 with no
     * callback. The dark dialog from branch 201 is closed only after navigation has started.
     */
    private void routeAfterFacebookLogin() {
        if (User.current().isRemoved() && !Community.current().isPaid()) {
            Timber.d("Branching to Account Removed Flow...");
            beginAccountRemoved();
        }
        else if (User.current().isBanned()) {
            Timber.d("Branching to Account Banned Flow...");
            beginAccountBanned();
        }
        else if (Community.current().isPaid() && User.current().getNeedsToPay()) {
            Timber.d("Branching to Payment Flow...");
            OnboardingNavigator.in(200)
                    .planSelectionRecovery()
                    .show();
        }
        else if (!User.current().isMember()) {
            Timber.d("Branching to Account Incomplete Flow...");
            beginAccountIncomplete();
        }
        else {
            Timber.d("Branching to Post Sign-In Flow...");
            OnboardingNavigator.in(200)
                    .locationOrFeedLoad()
                    .show();
        }

        LoadingDialog.close();
    }

    /**
     * The dialog is closed before error routing. Status 403 shows the about-network screen. Status
     * 417 offers account creation through branchOnboarding(100), which only proceeds from flow 10
     * or 200 when direct sign-up is allowed.
     */
    private void handleNetworkFetchError(CommandError error) {
        LoadingDialog.close();
        Timber.w(error);

        switch (error.getStatus()) {
            case 403:
                FragmentNavigator.showFragment(new AboutNetworkFragment());
                break;
            case 417:
                DialogHelper.showInfoDialog(StringUtil.getString(R.string.no_account_title),
                        StringUtil.getString(R.string.create_account_prompt),
                        HackUtil.createList(
                                new ActionWithTitle(R.string.cancel, RxUtil.getEmptyAction()),
                                new ActionWithTitle(R.string.create_account_wrapped, () -> retryWithSignUp())
                        ));
                break;
            default:
                DialogHelper.showErrorDialog(error);
        }
    }

    /**
     * Called from the create-account choice in the status 417 dialog, so it passes through
     * branchOnboarding's source-flow checks.
     */
    private void retryWithSignUp() {
        branchOnboarding(100);
    }

    /**
     * Same credential clearing as the Facebook path, keeping only the LinkedIn token and its
     * expiry. The dark dialog is opened here because branch 202 does not open one.
     */
    private void signInWithLinkedIn(MBFragment currentFragment, String accessToken, Long expirationTime) {
        userCredentials.clearEmail()
                .clearPassword()
                .clearFacebookCredential()
                .setLinkedInCredential(accessToken, expirationTime);

        LoadingDialog.showDark();
        AppManager.getInstance().fetchExistingUser(currentFragment,
                userCredentials,
                () -> branchAfterSocialLogin(),
                error -> handleEmailLoginError(error));
    }

    /**
     * Same ordering as routeAfterFacebookLogin. It closes the dialog opened in signInWithLinkedIn
     * after navigating.
     */
    private void branchAfterSocialLogin() {
        if (User.current().isRemoved() && !Community.current().isPaid()) {
            Timber.d("Branching to Account Removed Flow...");
            beginAccountRemoved();
        }
        else if (User.current().isBanned()) {
            Timber.d("Branching to Account Banned Flow...");
            beginAccountBanned();
        }
        else if (Community.current().isPaid() && User.current().getNeedsToPay()) {
            Timber.d("Branching to Payment Flow...");
            OnboardingNavigator.in(200)
                    .planSelectionRecovery()
                    .show();
        }
        else if (!User.current().isMember()) {
            Timber.d("Branching to Account Incomplete Flow...");
            beginAccountIncomplete();
        }
        else {
            Timber.d("Branching to Post Sign-In Flow...");
            OnboardingNavigator.in(200)
                    .locationOrFeedLoad()
                    .show();
        }

        LoadingDialog.close();
    }

    /**
     * Same status handling as handleNetworkFetchError, applied to the LinkedIn lookup.
     */
    private void handleEmailLoginError(CommandError error) {
        LoadingDialog.close();
        Timber.w(error);

        switch (error.getStatus()) {
            case 403:
                FragmentNavigator.showFragment(new AboutNetworkFragment());
                break;
            case 417:
                DialogHelper.showInfoDialog(StringUtil.getString(R.string.no_account_title),
                        StringUtil.getString(R.string.create_account_prompt),
                        HackUtil.createList(
                                new ActionWithTitle(R.string.cancel, RxUtil.getEmptyAction()),
                                new ActionWithTitle(R.string.create_account_wrapped, () -> branchToSignUp())
                        ));
                break;
            default:
                DialogHelper.showErrorDialog(error);
        }
    }

    private void branchToSignUp() {
        branchOnboarding(100);
    }

    /**
     * Closes the dark dialog from branch 201 when Facebook authorization fails.
     */
    private static void showSsoError(CommandError errorResp) {
        LoadingDialog.close();
        Timber.w(errorResp);
        DialogHelper.showErrorDialog(errorResp);
    }

    /**
     * Opens location-or-feed in the current flow with an empty completion, then closes the dialog
     * opened in branch 101.
     */
    private void recoverFromAuthFailure() {
        OnboardingFlowHelper.showLocationOrFeed(getCurrentFlow(), RxUtil.getEmptyAction());
        LoadingDialog.close();
    }

    /**
     * Used for LinkedIn authorization failures in branch 202. No loading dialog is open at that
     * point, so none is closed.
     */
    private static void showErrorDialogOnly(CommandError errorResp) {
        Timber.w(errorResp);
        DialogHelper.showErrorDialog(errorResp);
    }

    /**
     * Keeps only the Facebook token in the credentials, then dispatches on the current flow. Flow
     * 100 registers a new user, flow 13 fetches creator categories, and any other flow closes the
     * dialog and shows badOnboardingState.
     */
    private void onFacebookTokenReceived(String accessToken) {
        userCredentials.clearEmail()
                .clearPassword()
                .clearLinkedInCredential()
                .setFacebookCredential(accessToken);

        if (getCurrentFlow() == 100) {
            // The alias lets the lambda call private instance methods on this manager.
            OnboardingManager manager = this;
            AppManager.getInstance().registerNewUser(FragmentNavigator.getCurrentFragment(), userCredentials,
                    () -> manager.completeNewUserRegistration(),
                    error -> redirectOnRegisterError(error));
        }
        else if (getCurrentFlow() == 13) {
            OnboardingManager manager = this;
            networkRegistration.fetchCreatorCategories(
                    () -> manager.showNetworkCategory(),
                    error -> reportRegisterFailure(error));
        }
        else {
            Timber.e("Got into an Else Block that should not have been possible!");
            LoadingDialog.close();
            DialogHelper.showErrorDialog(CommandError.badOnboardingState());
        }
    }

    /**
     * The action passed to payment or to location-or-feed only closes the dark dialog opened in
     * branch 102. Whichever one runs ends that dialog.
     */
    private void completeNewUserRegistration() {
        MNAction failureAction = () -> closeLoadingDialog();
        if (!OnboardingFlowHelper.maybeStartPayment(failureAction)) {
            OnboardingFlowHelper.showLocationOrFeed(getCurrentFlow(), failureAction);
        }
    }

    private static void closeLoadingDialog() {
        LoadingDialog.close();
    }

    /**
     * Passes 102, the branch number of the Facebook sign-up, so the helper knows which attempt
     * failed.
     */
    private static void redirectOnRegisterError(CommandError errorResp) {
        OnboardingFlowHelper.handleSocialAuthError(102, errorResp);
    }

    /**
     * Opens the category screen in the current flow, then closes the dialog from branch 102.
     */
    private void showNetworkCategory() {
        OnboardingNavigator.in(getCurrentFlow())
                .networkCategory()
                .show();
        LoadingDialog.close();
    }

    private static void reportRegisterFailure(CommandError errorResp) {
        Timber.w(errorResp);
        LoadingDialog.close();
        DialogHelper.showErrorDialog(errorResp);
    }

    private static void reportCategoryError(CommandError errorResp) {
        Timber.w(errorResp);
        LoadingDialog.close();
        DialogHelper.showErrorDialog(errorResp);
    }

    /**
     * The LinkedIn counterpart of onFacebookTokenReceived. It opens its own dark dialog first
     * because branch 103 does not open one.
     */
    private void onLinkedInTokenReceived(String accessToken, Long expirationTime) {
        userCredentials.clearEmail()
                .clearPassword()
                .clearFacebookCredential()
                .setLinkedInCredential(accessToken, expirationTime);

        LoadingDialog.showDark();
        if (getCurrentFlow() == 100) {
            OnboardingManager manager = this;
            AppManager.getInstance()
                    .registerNewUser(FragmentNavigator.getCurrentFragment(),
                            userCredentials,
                            () -> manager.completeRegistration(),
                            error -> redirectOnLinkedInError(error));
        }
        else if (getCurrentFlow() == 13) {
            OnboardingManager manager = this;
            networkRegistration.fetchCreatorCategories(
                    () -> manager.showCreatorCategories(),
                    error -> reportLinkedInCategoryError(error));
        }
        else {
            Timber.e("Got into an Else Block that should not have been possible!");
            LoadingDialog.close();
            DialogHelper.showErrorDialog(CommandError.badOnboardingState());
        }
    }

    /**
     * As in completeNewUserRegistration, the action passed along only closes the dark dialog
     * opened in onLinkedInTokenReceived.
     */
    private void completeRegistration() {
        MNAction failureAction = () -> dismissLoading();
        if (!OnboardingFlowHelper.maybeStartPayment(failureAction)) {
            OnboardingFlowHelper.showLocationOrFeed(getCurrentFlow(), failureAction);
        }
    }

    private static void dismissLoading() {
        LoadingDialog.close();
    }

    /**
     * Passes 103, the LinkedIn sign-up branch number, so the helper knows which attempt failed.
     */
    private static void redirectOnLinkedInError(CommandError errorResp) {
        OnboardingFlowHelper.handleSocialAuthError(103, errorResp);
    }

    private void showCreatorCategories() {
        OnboardingNavigator.in(getCurrentFlow())
                .networkCategory()
                .show();
        LoadingDialog.close();
    }

    private static void reportLinkedInCategoryError(CommandError errorResp) {
        Timber.w(errorResp);
        LoadingDialog.close();
        DialogHelper.showErrorDialog(errorResp);
    }

    private static void showError(CommandError errorResp) {
        Timber.w(errorResp);
        LoadingDialog.close();
        DialogHelper.showErrorDialog(errorResp);
    }

///////////////////////////////////////////
// Ending the Onboarding Flows
///////////////////////////////////////////

    public void finishOnboarding(MNAction finishAction) {
        // Passes true, so MainFragment is launched after finishing.
        finishOnboarding(finishAction, true);
    }

    /**
     * The order: commit the intermediate network, run finishAction, clear the credentials and
     * registration data, optionally launch MainFragment, then destroy the session. destroy also
     * cancels switching, which runs after the commit here.
     */
    public void finishOnboarding(MNAction finishAction, boolean launchMainAfterFinish) {
        Timber.d("Finishing Onboarding...");
        AppManager.getInstance().commitIntermediateNetwork();

        MNCallback.safeInvoke(finishAction);
        userCredentials.clear();
        networkRegistration.clear();

        if (launchMainAfterFinish) {
            Timber.d("Launching Main Fragment...");
            MainFragment.launch(false);
        }

        OnboardingManager.destroy();
    }

///////////////////////////////////////////
// Navigating BACKWARDS Through the Onboarding Flows
///////////////////////////////////////////

    public void popOnboarding() {
        // Decides before the back press whether the screen underneath belongs to onboarding,
        // because handleBackPressed changes what is on top. Leaving onboarding cancels any pending
        // switch and destroys the manager. Staying runs regressOnboarding against the flow of the
        // newly exposed fragment.
        Timber.d("Popping Onboarding Screen %d in Flow %d", getCurrentScreen(), getCurrentFlow());
        boolean exitingOnboarding = false;

        if (!isPreviousOnboardingFragment()) {
            Timber.d("Previous Fragment is not an onboarding fragment. Exiting Onboarding...");
            AppManager.getInstance().cancelSwitchingNetwork();
            exitingOnboarding = true;
        }

        FragmentNavigator.handleBackPressed();
        if (exitingOnboarding) {
            OnboardingManager.destroy();
        }
        else {
            regressOnboarding();
        }
    }

///////////////////////////////////////////
// Status Getters
///////////////////////////////////////////

    public int getCurrentFlow() {
        // Dialogs are skipped, so a popup over an onboarding screen does not hide its flow. Both
        // onboarding fragment base types report their own flow, and anything else yields -1.
        MBFragment fragment = FragmentNavigator.getCurrentFragmentNonDialog();
        if (fragment instanceof BaseOnboardingFragment) {
            return ((BaseOnboardingFragment) fragment).getCurrentFlow();
        }

        if (fragment instanceof BaseOnboardingLegacyFragment) {
            return ((BaseOnboardingLegacyFragment) fragment).getCurrentFlow();
        }

        return -1;
    }

    /**
     * Same lookup as getCurrentFlow but returns the screen number, again -1 outside onboarding
     * fragments.
     */
    public int getCurrentScreen() {
        MBFragment fragment = FragmentNavigator.getCurrentFragmentNonDialog();
        if (fragment instanceof BaseOnboardingFragment) {
            return ((BaseOnboardingFragment) fragment).getCurrentScreen();
        }

        if (fragment instanceof BaseOnboardingLegacyFragment) {
            return ((BaseOnboardingLegacyFragment) fragment).getCurrentScreen();
        }

        return -1;
    }

    public int getOnboardingProgress() {
        return 0;
    }

    /**
     * True once the credentials have been changed, as reported by UserCredentials.isDirty.
     */
    public boolean hasUserCredentials() {
        return userCredentials.isDirty();
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    /**
     * True once the registration data has been changed, as reported by
     * NetworkRegistration.isDirty.
     */
    public boolean hasNetworkRegistration() {
        return networkRegistration.isDirty();
    }

    public NetworkRegistration getNetworkRegistration() {
        return networkRegistration;
    }

    /**
     * True only when the current community is none of private, secret or SSO. beginLaunch,
     * beginSignUp and branch 100 use it to choose between sign-up and sign-in.
     */
    private boolean canSignUpDirectly() {
        return !Community.current().isPrivate()
                && !Community.current().isSecret()
                && !Community.current().isSSO();
    }

///////////////////////////////////////////
// Boolean Helpers
///////////////////////////////////////////

    private boolean isValidFlow(Integer... validFromFlows) {
        // Example: in flow 300, isValidFlow(10, 11, 12, 301) returns false and logs. In flow 12 it
        // returns true. The current flow is boxed to match the Integer varargs.
        if (!HackUtil.arrayContains(validFromFlows, getCurrentFlow())) {
            Timber.d("Invalid Redirect from Step: %s", getCurrentFlow());
            return false;
        }
        return true;
    }

    /**
     * A null previous class counts as onboarding, so pressing back on the only fragment does not
     * tear down the session.
     */
    private boolean isPreviousOnboardingFragment() {
        Class previousFragmentClass = FragmentNavigator.getPreviousFragmentClassNonDialog();

        return previousFragmentClass == null
                || BaseOnboardingFragment.class.isAssignableFrom(previousFragmentClass)
                || BaseOnboardingLegacyFragment.class.isAssignableFrom(previousFragmentClass);
    }

    /**
     * Only flows 10, 11, 12, 13, 300, 301 and 310 cancel a pending switch and clear the deferred
     * deep link. In other flows, such as 20, 100 and 200, a switch started for sign-up stays
     * pending.
     */
    private void regressOnboarding() {
        Timber.d("Regressing Onboarding...");

        switch (getCurrentFlow()) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 300:
            case 301:
            case 310:
                if (AppManager.getInstance().isSwitchingNetwork()) {
                    Timber.d("Onboarding Regressed. Cancelling Network Switch");
                    AppManager.getInstance().cancelSwitchingNetwork();
                    DeepLinkManager.clearDeferredLink();
                }
                break;
            default:
                //Do nothing
        }
    }
}
