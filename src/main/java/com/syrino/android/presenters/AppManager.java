/*
 * Keeps the app's session state in one shared object: an app token, user tokens for each network,
 * the current, previous and saved networks, the signed-in user, the loaded config and a launch
 * status. At startup, initialize restores the tokens from shared preferences. launchCore then
 * calls refreshAppSession, which requests the config with the best token it has and passes the
 * result through handleAppConfig. After a deep-link check, fetchUserAfterConfig and
 * handleUserAfterConfig pick the next screen and load the first feed. Network switches go through
 * beginSwitchingNetwork, which shelves the current token, and end with commitIntermediateNetwork
 * or cancelSwitchingNetwork. The logout paths go through destroyAppSession and
 * destroySessionVariables.
 */
package com.syrino.android.presenters;


import com.crashlytics.android.Crashlytics;
import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.IntKt;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.configs.SharedPrefsConfig;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.NetworkRegistration;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.UserCredentials;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.body.UserAccessTokenBody;
import com.syrino.android.models.json.body.UserBody;
import com.syrino.android.models.json.data.AppConfigData;
import com.syrino.android.models.json.data.CommunityCreationData;
import com.syrino.android.models.json.data.ConversationData;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.InviteData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.UserData;
import com.syrino.android.models.json.data.UserTokenData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.utils.DebugHelper;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.impressions.ImpressionsTracker;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.network.PusherHandler;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.JsonConverter;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.views.callbacks.OnDialogDismissListener;
import com.syrino.android.views.component.generic.HtmlComponent;
import com.syrino.android.views.dialogs.LinkedInDialog;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.SSODialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.MainFragment;
import com.syrino.android.views.fragments.bootstrap.NetworkLoadDialog;
import com.syrino.android.views.fragments.bootstrap.SplashFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.fragments.onboarding.OnboardingNavigator;
import com.syrino.android.views.fragments.utility.ErrorFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * All session state lives in instance fields of the one object that getInstance hands out. Network
 * and user results arrive through callbacks, and each callback updates these fields before it
 * calls the caller's continuation, so code that runs later sees the updated state.
 */
public class AppManager implements Serializable
{
    /**
     * Sentinel returned by getCurrentNetworkId and logged by isActiveNetwork when no current
     * network is set.
     */
    private static final long INVALID_ID = -1;

    /**
     * Filled with the app token or the active user token to build the Authorization header that
     * refreshAppSession sends with the config request.
     */
    private static final String AUTH_TEMPLATE = "Bearer %s";
    /**
     * Sole key of the one-entry map that requestNetworksListEmail sends.
     */
    private static final String EMAIL_KEY     = "email";

    /**
     * Created on the first getInstance call and reused after that, so every caller shares the same
     * token and network state.
     */
    private static AppManager sInstance;

    /**
     * setAppToken writes this value to "pref_app_token", and initialize reads it back from there.
     * clearAppToken nulls only this field.
     */
    private String              mAppToken;
    /**
     * Token for the active session. setUserToken sets it, a switch to a network with no saved
     * token sets it to "", and cancelSwitchingNetwork restores it from the shelved token.
     * isActiveSession compares callers' tokens against it.
     */
    private String              mUserToken;
    /**
     * Token shelved by shelveUserToken while a network switch is in progress.
     * commitIntermediateNetwork discards it, and cancelSwitchingNetwork copies it back into
     * mUserToken.
     */
    private String              mPreviousUserToken       = null;
    // User tokens keyed by network ID
    private Map<Long, String>   mUserTokenMap            = new HashMap<>();

    /**
     * Stays null until handleAppConfig applies a config. initialContentFetch reads
     * feedStaleIntervalMinutes from it, so that method depends on a config having been applied
     * first.
     */
    private AppConfigData       mConfigData              = null;
    /**
     * Saved networks. commitIntermediateNetwork inserts at index 0, so the most recently committed
     * network comes first. mapSavedNetworks rebuilds the list from each config. Callers get copies
     * through getSavedNetworkList and never the list itself.
     */
    private final List<Community> mNetworkList             = new ArrayList<>();
    /**
     * Set as soon as a switch begins, before it is committed. Set back from mPreviousNetwork on
     * cancel. destroyAppSession clears it in multi-community builds when the active network's
     * session ends.
     */
    private Community           mCurrentNetwork          = null;
    /**
     * Network that was current before the last switch or session teardown. cancelSwitchingNetwork
     * restores it.
     */
    private Community           mPreviousNetwork         = null;
    /**
     * True only between a beginSwitchingNetwork call that found a current network and the matching
     * commit or cancel. While it is true, destroyAppSession keeps the saved list and the current
     * network.
     */
    private boolean             mSwitchingNetworks       = false;
    /**
     * applyAppConfig replaces this whole list with the config's pending invite request IDs.
     * sendRequestForAccess adds IDs to it, without duplicates.
     */
    private List<Long>          mRequestedAccessCommunityIds = new ArrayList<>();

    /**
     * Null until a user is first fetched. destroySessionVariables sets it to User.empty() rather
     * than null, which is why hasCurrentUser checks for both.
     */
    private User mCurrentUser = null;

    // 0 = dead, 1 = initialize, 2 = launch, 3 = onboarding, 4 = ready
    private int mAppStatus = 0;

    /**
     * Lazy creation: the first call builds the instance, and later calls return the same one.
     */
    public static AppManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public int getStatus()
    {
        return mAppStatus;
    }

    /**
     * These three are the only public setters of the status. Launch status 2 is set internally by
     * launchCore, handleAppConfig and destroySessionVariables, and initialize sets status 1.
     */
    public void markOnboarding()
    {
        setAppStatus(3);
    }

    public void markReady()
    {
        setAppStatus(4);
    }

    public void markDead()
    {
        setAppStatus(0);
    }

    /**
     * Must run before refreshAppSession, because the restored tokens decide which config request
     * is made. Example: the saved community ID is 42 and the stored map is {42: "abc"}, so
     * mUserToken becomes "abc" and the refresh uses the user token. If 42 has no entry, mUserToken
     * stays unset, and the refresh falls back to the app token or creates a new one.
     */
    public void initialize()
    {
        Timber.d("Initializing Application Manager...");

        setAppStatus(1);

        SharedPrefUtil.deprecateUnusedFields();

        long communityId = SharedPrefUtil.getId("pref_current_community_id");

        // Restores the app token directly from its preference, without checking whether it is
        // blank. hasAppToken does that check later.
        mAppToken = SharedPrefUtil.getString("pref_app_token");
        // Replaces the whole in-memory map with the stored one, so tokens for every saved network
        // are available for later switches, not only the current network's token.
        mUserTokenMap = JsonConverter.deserializeStringMap(
                SharedPrefUtil.getString("pref_user_token_v2"));

        // The long ID is boxed to Long for the lookup, so it matches the map's keys by value.
        if (mUserTokenMap.containsKey(communityId))
        {
            mUserToken = mUserTokenMap.get(communityId);
            Timber.d("Restored User Token from Token Map");
        }
        else
        {
            Timber.w("Could not find User Token for saved community.");
        }

        TimeKeeper.getInstance().markSystemBootDelta();

        Timber.d("Application Manager Initialized!");
    }

    public void launchSplash()
    {
        Timber.d("Launching Splash Screen...");

        // Shows the splash screen through the onboarding navigator. launchCore expects that screen
        // to be on top when it runs.
        OnboardingNavigator.in(10)
                           .splash(false)
                           .show();
    }

    /**
     * This method begins the application launch sequence.
     * The app session is refreshed first, then the deferred deep link is handled.
     * If no deep link takes over, the main fragment or the onboarding wizard is launched.
     *
     * @param fragment Fragment used to delay the transition.
     * @param action   Called once the app session refresh succeeded.
     * @param duration Minimum time in milliseconds before transitioning.
     */
    public void launchCore(MBFragment fragment, MNAction action, long duration)
    {
        // This check only logs. Launching still goes ahead from whichever fragment is current.
        if (!(FragmentNavigator.getCurrentFragmentNonDialog() instanceof SplashFragment))
        {
            Timber.e("Attempted to launch the application core from %s.", FragmentNavigator.getCurrentFragment());
        }

        // Taken before the refresh starts, so the time spent on the network counts toward the
        // minimum splash duration.
        long startTime = System.currentTimeMillis();

        Timber.d("Starting Application Session Initialization...");

        // Sets launch status 2. isActiveNetwork accepts this status, and handleAppConfig tests for
        // it after a deep link has been handled.
        setAppStatus(2);

        // Final transition. A deferred deep link gets the first chance to take over. If it does
        // not, hasUser chooses between the main fragment and the onboarding wizard. FCM setup and
        // the impressions tracker resume start right after handleDeferredLink is called, not
        // inside its callback, so they run whether or not the link takes over.
        MNConsumer<Boolean> onRefreshSuccess = hasUser ->
        {
            DeepLinkManager.handleDeferredLink(handledLink -> {
                if (!handledLink)
                {
                    Timber.d("No applicable deep link. Transitioning normally...");
                    if (hasUser)
                    {
                        Timber.d("Launching Main Fragment (Initial Launch)...");
                        MainFragment.launch(true);
                    }
                    else
                    {
                        Timber.d("Launching Onboarding Wizard (Initial Launch)...");
                        OnboardingManager.getInstance().beginLaunch(false);
                    }
                }
                else
                {
                    Timber.d("Handed launch control off to the deep link manager...");
                }
            }, false);

            MBApplication.getMainActivity().initializeFCM();

            ImpressionsTracker.getInstance().resume();
        };

        // Runs once the session refresh succeeds. The caller's action runs straight away, before
        // any splash delay. Example: duration 2000 ms and the refresh took 1500 ms, so the
        // transition waits 500 ms more. If the refresh took 2500 ms, it goes ahead immediately.
        MNConsumer<Boolean> onLaunchSuccess = hasUser ->
        {
            Timber.d("App Session Refresh Successful");

            if (action != null)
            {
                Timber.d("Signalling Complete Callback");

                action.run();
            }

            // Time measured from startTime to the moment the config flow reports success,
            // including the user fetch and the first content load.
            long totalTime = System.currentTimeMillis() - startTime;

            Timber.d("App Session Refresh Time (MS): %d", totalTime);

            //Keep the splash screen active until the minimum duration has passed
            if (totalTime < duration)
            {
                fragment.runWithDelay(() -> onRefreshSuccess.accept(hasUser), duration - totalTime);
            }
            else
            {
                onRefreshSuccess.accept(hasUser);
            }
        };

        // The error handler receives onLaunchSuccess, so a retry that succeeds inside
        // handleRefreshSessionError still keeps the same timing and screen choice.
        refreshAppSession(fragment, onLaunchSuccess, e -> handleRefreshSessionError(fragment, e, onLaunchSuccess));
    }

    /**
     * Unlike launchCore, this has no minimum splash time and does not handle deferred links.
     * onComplete(true) is called before the screen changes. On failure, an error dialog is shown
     * and onComplete(false) is called.
     */
    public void relaunchCore(MNConsumer<Boolean> onComplete)
    {
        Timber.d("Attempting Core Relaunch...");

        MNConsumer<Boolean> onRefreshSuccess = signedIn ->
        {
            Timber.d("App Session Refreshed. Signed In: %b", signedIn);

            MNCallback.safeInvoke(onComplete, true);

            if (signedIn)
            {
                Timber.d("Launching Main Fragment (Relaunch)...");
                MainFragment.launch(false);
            }
            else
            {
                Timber.d("Launching Onboarding Wizard (Relaunch)...");
                OnboardingManager.getInstance().beginRelaunch();
            }

            MBApplication.getMainActivity().initializeFCM();
        };

        MNConsumer<CommandError> onRefreshError = commandError ->
        {
            Timber.d("Relaunch Failure. Could not refresh App Session. Error: %s", commandError.getMessage());

            DialogHelper.showErrorDialog(commandError.getMessage());

            MNCallback.safeInvoke(onComplete, false);
        };

        // The refresh is tied to whichever fragment is on top right now, not to a caller-supplied
        // one.
        getInstance().refreshAppSession(FragmentNavigator.getCurrentFragment(), onRefreshSuccess, onRefreshError);
    }

    /**
     * A blank or null message falls back to the built-in maintenance string. The retry screen is
     * pushed through showFragment.
     */
    public void launchMaintenance(String message)
    {
        Timber.d("Launching Application Maintenance Message...");

        String text = StringUtils.isBlank(message)
                      ? StringUtil.getString(R.string.error_maintenance)
                      : message;

        FragmentNavigator.showFragment(ErrorFragment.newInstance(text, StringUtil.getString(R.string.try_again), 1), true);
    }

    /**
     * Fetches the app config using the user token, the app token, or a newly created token.
     * The config is then applied, and the success callback reports whether a user is signed in.
     * A forced upgrade shows the update message instead.
     */
    public void refreshAppSession(
            MBFragment fragment,
            MNConsumer<Boolean> onSuccess,
            MNConsumer<CommandError> onFailure)
    {
        // A forced upgrade reported in the config goes through this consumer to the update screen
        // instead of to onSuccess or onFailure.
        MNConsumer<String> onMessage = AppManager.this::showUpdateMessage;

        // The user token takes priority over the app token. Both are sent as a Bearer header. If
        // neither is present, a new token is requested along with the config.
        if (hasUserToken())
        {
            Timber.d("Fetching app config with user token");
            MNConsumer<AppConfigData> onResponse = config -> applyUserConfig(fragment,
                                                                             onSuccess,
                                                                             onMessage,
                                                                             onFailure,
                                                                             config);

            NetworkPresenter.getConfiguration(fragment, onResponse, onFailure, buildUserAuthHeader());
        }
        else if (hasAppToken())
        {
            Timber.d("Fetching app config with app token");
            MNConsumer<AppConfigData> onResponse = config -> applyAppTokenConfig(fragment,
                                                                                 onSuccess,
                                                                                 onMessage,
                                                                                 onFailure,
                                                                                 config);

            NetworkPresenter.getConfiguration(fragment, onResponse, onFailure, buildAppAuthHeader());
        }
        else
        {
            Timber.d("No app or user token found, recreating token");
            MNConsumer<AppConfigData> onResponse = config -> applyRecreatedConfig(fragment,
                                                                                  onSuccess,
                                                                                  onMessage,
                                                                                  onFailure,
                                                                                  config);

            NetworkPresenter.createTokenAndGetConfiguration(fragment, onResponse, onFailure);
        }
    }

    private void showUpdateMessage(String message)
    {
        showUpdateDialog(message);
    }

    /**
     * Each of the three apply methods forwards its arguments unchanged to handleAppConfig. Which
     * token fetched the config makes no difference to how it is applied.
     */
    private void applyUserConfig(MBFragment fragment,
                                 MNConsumer<Boolean> onResult,
                                 MNConsumer<String> onMessage,
                                 MNConsumer<CommandError> onError,
                                 AppConfigData appConfig)
    {
        handleAppConfig(fragment, appConfig, onResult, onMessage, onError);
    }

    private void applyAppTokenConfig(MBFragment fragment,
                                     MNConsumer<Boolean> onResult,
                                     MNConsumer<String> onMessage,
                                     MNConsumer<CommandError> onError,
                                     AppConfigData appConfig)
    {
        handleAppConfig(fragment, appConfig, onResult, onMessage, onError);
    }

    private void applyRecreatedConfig(MBFragment fragment,
                                      MNConsumer<Boolean> onSuccess,
                                      MNConsumer<String> onMessage,
                                      MNConsumer<CommandError> onError,
                                      AppConfigData appConfig)
    {
        handleAppConfig(fragment, appConfig, onSuccess, onMessage, onError);
    }

    /**
     * On success, replaces mCurrentUser with the returned user data. Tokens and networks are not
     * touched. Both callbacks go through safeInvoke, so either one may be null.
     */
    public void restoreUserMembership(MBFragment fragment, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        Timber.d("Attempting to restore user network membership...");

        MNConsumer<UserData> onRestoreSuccess = userData ->
        {
            Timber.d("User network membership restored!");

            mCurrentUser = User.from(userData);

            MNCallback.safeInvoke(onSuccess);
        };

        MNConsumer<CommandError> onRestoreError = commandError ->
        {
            Timber.e("Failed to restore user network membership: %s", commandError.getMessage());

            MNCallback.safeInvoke(onError, commandError);
        };

        NetworkPresenter.restoreNetworkMembership(fragment, onRestoreSuccess, onRestoreError);
    }

    /**
     * Checks whether the given network is the current one while the app is launching or ready.
     */
    public boolean isActiveNetwork(long networkId)
    {
        // Logs INVALID_ID in place of a network ID when there is no current network.
        Timber.d("Network ID: %s, current network id: %s, app status: %s",
                 networkId,
                 mCurrentNetwork == null ? INVALID_ID : mCurrentNetwork.getId(),
                 mAppStatus);
        // Example: with current network 7, status 4 and networkId 7 returns true. Status 3
        // (onboarding) returns false even when the IDs match, because only launch (2) and ready
        // (4) count.
        return IntKt.isEqualAny(mAppStatus, 2, 4)
                && mCurrentNetwork != null
                && mCurrentNetwork.getId() == networkId;
    }

    /**
     * To correctly identify whether the user is the active user, this method checks its network id
     * and user token.
     */
    public boolean isActiveSession(long networkId, String userToken)
    {
        // StringUtils.equals is null-safe: two nulls count as equal, and a null compared with a
        // non-null token does not.
        return isActiveNetwork(networkId)
                && StringUtils.equals(userToken, mUserToken);
    }

    // ============================================ //
    // Network Info                                 //
    // =============================================//
    public boolean hasPreviousNetwork()
    {
        return mPreviousNetwork != null;
    }

    public Community getPreviousNetwork()
    {
        return mPreviousNetwork;
    }

    public boolean hasCurrentNetwork()
    {
        return mCurrentNetwork != null;
    }

    /**
     * Returns Community.empty() rather than null, so callers can read fields without a null check.
     * Use hasCurrentNetwork to tell the two cases apart.
     */
    public Community getCurrentNetwork()
    {
        return hasCurrentNetwork()
                ? mCurrentNetwork
                : Community.empty();
    }

    public long getCurrentNetworkId()
    {
        return hasCurrentNetwork()
                ? mCurrentNetwork.getId()
                : INVALID_ID;
    }

    /**
     * Example: in a multi-community build with a configured maximum of 5, four saved networks
     * allow another and five do not. Single-community builds always return false.
     */
    public boolean canAddNetwork()
    {
        return Config.supportMultipleCommunities()
                && getSavedNetworksCount() < AppConfigHelper.getMaximumNetworks();
    }

    public boolean hasSavedNetworks()
    {
        // Counts the networks held in memory, which mapSavedNetworks, commitIntermediateNetwork
        // and removeSavedNetwork maintain.
        return mNetworkList.size() > 0;
    }

    public int getSavedNetworksCount()
    {
        return mNetworkList.size();
    }

    public List<Community> getSavedNetworkList()
    {
        // Returns a new list, so callers cannot add or remove saved networks through it. The
        // Community objects inside are the same ones held here.
        return new ArrayList<>(mNetworkList);
    }

    public boolean isSwitchingNetwork()
    {
        return mSwitchingNetworks;
    }

    /**
     * First step of a switch. It is a no-op for a null target, and also while a switch is already
     * running, which is why callers check mSwitchingNetworks before calling it. Afterward the
     * target is the current network, and its token, or "", is the active token.
     */
    public void beginSwitchingNetwork(CommunityData targetNetwork)
    {
        Timber.d("Beginning Network Switch...");

        if (targetNetwork == null)
        {
            Timber.e("Attempted to switch to a network that was null.");

            return;
        }

        if (mSwitchingNetworks)
        {
            Timber.e("Switching already in progress...");

            return;
        }

        // The switching flag is set and the token shelved only when there was a current network.
        // With no current network the flag stays false, so commit and cancel later treat the
        // switch as a plain selection.
        if (mCurrentNetwork != null)
        {
            Timber.d("Shelving Current Network: %s (%d)",
                     mCurrentNetwork.getName(),
                     mCurrentNetwork.getId());

            mSwitchingNetworks = true;
            mPreviousNetwork = mCurrentNetwork;

            shelveUserToken();
        }

        // Clears the app model and the feed status before the target takes over, so nothing loaded
        // for the previous network carries over.
        AppModel.getInstance().reset();
        FeedStatus.getInstance().reset();

        // If the target has a saved token, setUserToken makes it the active token and writes the
        // map back to preferences unchanged.
        if (hasUserToken(targetNetwork.id))
        {
            Timber.d("User Token found for target network");

            setUserToken(targetNetwork.id, getUserToken(targetNetwork.id));
        }
        else
        {
            Timber.d("User Token NOT found for target network. Setting to empty.");

            // The empty string makes hasUserToken() false, so later refreshes treat the target as
            // having no signed-in user.
            mUserToken = "";
        }

        Timber.d("Current Intermediate Network: %s (%d)", targetNetwork.name, targetNetwork.id);

        // The target becomes current right away, before it is committed. cancelSwitchingNetwork
        // can still revert it.
        mCurrentNetwork = Community.from(targetNetwork);
    }

    /**
     * Requires a non-null current network, because its ID is read straight away. The list is moved
     * and the ID persisted even when no switch is running. Only the shelved-token cleanup depends
     * on the switching flag.
     */
    public void commitIntermediateNetwork()
    {
        Timber.d("Committing Intermediate Network...");

        // Ensure we do not have duplicate networks.
        removeSavedNetwork(mCurrentNetwork.getId());

        // Puts the network at the front. Example: the list [A, B, C] with B committed becomes [B,
        // A, C]. The removal just before this keeps B from appearing twice.
        mNetworkList.add(0, mCurrentNetwork);

        SharedPrefUtil.putLong("pref_current_community_id", mCurrentNetwork.getId());

        if (!mSwitchingNetworks)
        {
            Timber.d("Not switching networks. Nothing to commit.");
            return;
        }

        // Ends the switch. mPreviousNetwork is left as it was, so hasPreviousNetwork can still
        // report the network that was left.
        mSwitchingNetworks = false;

        clearShelvedUserToken();
    }

    /**
     * Undoes beginSwitchingNetwork, in reverse order: the shelved token is restored, any pending
     * deferred link is dropped, and the previous network becomes current again. It does nothing
     * when no switch is running.
     */
    public void cancelSwitchingNetwork()
    {
        Timber.d("Cancelling Network Switch...");

        if (!mSwitchingNetworks)
        {
            Timber.w("Not switching networks. Nothing to cancel.");
            return;
        }

        mSwitchingNetworks = false;

        // Restores the shelved token only if one was shelved and it is not blank. Otherwise
        // mUserToken keeps the target's value.
        revertShelvedUserToken();

        //Clear any deferred link we might be handling
        DeepLinkManager.clearDeferredLink();

        mCurrentNetwork = mPreviousNetwork;
        mPreviousNetwork = null;

        if (mCurrentNetwork != null)
        {
            Timber.d("Reverted back to Network %s (%d)",
                     mCurrentNetwork.getName(),
                     mCurrentNetwork.getId());
        }
        else
        {
            Timber.d("Reverted back to no current network.");
        }

        // Writes the reverted network's ID back as the saved current community, so the next
        // initialize restores it.
        SharedPrefUtil.putLong("pref_current_community_id", mCurrentNetwork.getId());
    }

    /**
     * Fetches the network by ID, then continues with the Community overload. A fetch failure goes
     * to onError without changing any state.
     */
    public void switchToSession(long targetNetworkId, String targetUserToken, InviteData onboardingData, String onboardingReferral, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        Timber.d("Switching to Network %s", targetNetworkId);

        MBFragment fragment = FragmentNavigator.getCurrentFragment();

        MNConsumer<CommunityData> onFetchSuccess = targetNetwork ->
        {
            Timber.d("Network Fetch Success");

            Community network = Community.from(targetNetwork);

            switchToSession(network, targetUserToken, onboardingData, onboardingReferral, onSuccess, onError);
        };

        MNConsumer<CommandError> onFetchFailed = commandError ->
        {
            Timber.e("Failed to load network: %s", commandError.getMessage());

            MNCallback.safeInvoke(onError, commandError);
        };

        NetworkPresenter.getNetwork(fragment, targetNetworkId, onFetchSuccess, onFetchFailed);
    }

    /**
     * Picks a switching path from the token saved for the target. A saved token equal to
     * targetUserToken means a plain switch to a saved network. Otherwise the current session is
     * signed out, or for a network with no saved token a new session starts directly.
     */
    public void switchToSession(Community network, String targetUserToken, InviteData onboardingData, String onboardingReferral, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        Timber.d("Switching to Network %s (%s)", network.getName(), network.getId());

        MBFragment fragment = FragmentNavigator.getCurrentFragment();

        // getUserToken returns "" when no token is saved, so this comparison works even for
        // unknown networks, and it is false whenever targetUserToken is null or differs.
        if (getInstance().getUserToken(network.getId()).equals(targetUserToken))
        {
            Timber.d("User Token exists for target Network: %s", network.getName());

            // Success is reported straight away, with no switch, when the target is already
            // current or the build supports only one community.
            if (Community.current().getId() == network.getId() || !Config.supportMultipleCommunities())
            {
                Timber.d("Already signed into the target network with the target user.");

                MNCallback.safeInvoke(onSuccess);

                return;
            }

            NetworkLoadDialog.show(network.getName(), network.getAvatarUrl());

            Timber.d("Switching to Saved Network...");

            // After the switch and refresh finish, the load dialog is closed when it is ready, and
            // onboarding completion then brings up the network's main screen.
            MNAction finishSwitch = () -> NetworkLoadDialog.closeWhenReady(() -> OnboardingManager.getInstance()
                                                                                                  .finishOnboarding(onSuccess, true));

            // signUpOnFail is true, so a failed refresh on this path sends the user to sign-up
            // instead of cancelling the switch.
            getInstance().switchToNetwork(fragment, network.getData(), true, finishSwitch, onError);
        }
        else
        {
            Timber.d("User Token not found for target Network: %s", network.getName());

            long currentNetworkId = Community.current().getId();

            // Two cases remain: a different network, or the same network with a different token.
            // In a single-community build the different-network case ends here with a
            // bad-onboarding-state error.
            if (currentNetworkId != network.getId())
            {
                if (!Config.supportMultipleCommunities())
                {
                    Timber.e("Single-Tenant Build. Unable to switch to a different network!");

                    MNCallback.safeInvoke(onError, CommandError.badOnboardingState());

                    return;
                }

                // The target has no saved token, so there is nothing to sign out. The token is
                // stored first, so beginSwitchingNetwork finds it in the map and makes it the
                // active token. Then the user is fetched. A failed fetch cancels the switch in
                // handleUserRefreshError.
                if (!getInstance().hasUserToken(network.getId()))
                {
                    Timber.d("Starting User Onboarding after User Fetch...");

                    setUserToken(network.getId(), targetUserToken);
                    beginSwitchingNetwork(network.getData());

                    MNConsumer<UserData> onUserRefresh = userData -> beginUserOnboarding(onSuccess, userData);
                    MNConsumer<CommandError> onFail = commandError -> handleUserRefreshError(onError, commandError);

                    NetworkPresenter.getUser(fragment, network.getId(), onUserRefresh, onFail);

                    return;
                }
            }

            // Reached when the target network already has a saved token that differs from
            // targetUserToken. The stored session for the target network is signed out first, then
            // completeSignOutForSwitch installs the new token.
            MNAction onLogoutSuccess = () -> completeSignOutForSwitch(network,
                                                                      targetUserToken,
                                                                      currentNetworkId,
                                                                      onSuccess,
                                                                      fragment,
                                                                      onError);

            // A logout failure closes any loading dialog before the error reaches the caller. No
            // switch has begun yet, so there is nothing to roll back.
            getInstance().logoutAppSession(fragment, network.getId(), onLogoutSuccess, commandError -> {
                LoadingDialog.close();

                MNCallback.safeInvoke(onError, commandError);
            });
        }
    }

    /**
     * Stores the fetched user as current, then hands control to onboarding, which finishes the
     * user and later calls onSuccess.
     */
    private void beginUserOnboarding(MNAction onSuccess, UserData userData)
    {
        mCurrentUser = User.from(userData);

        Timber.d("User fetched. Starting Onboarding...");

        OnboardingManager.getInstance().beginUserFinalization(onSuccess);
    }

    /**
     * Rolls the half-started switch back through cancelSwitchingNetwork before reporting the
     * error, so the previous network and token are active again.
     */
    private void handleUserRefreshError(MNConsumer<CommandError> onError, CommandError commandError)
    {
        Timber.d("Could not refresh user data: %s", commandError.getMessage());

        cancelSwitchingNetwork();
        MNCallback.safeInvoke(onError, commandError);
    }

    /**
     * Runs after the target network's stored session has been signed out. Session variables are
     * reset, which also returns the status to launch. Then the new token is stored and a switch
     * begins. For a different network, onboarding takes over directly. For the same network, a
     * general refresh runs first, and onboarding starts only when it succeeds.
     */
    private void completeSignOutForSwitch(Community network,
                                          String targetUserToken,
                                          long currentNetworkId,
                                          MNAction onSuccess,
                                          MBFragment fragment,
                                          MNConsumer<CommandError> onError)
    {
        Timber.d("Signed out of Network: %s (%d)", network.getName(), network.getId());

        destroySessionVariables();
        setUserToken(network.getId(), targetUserToken);
        beginSwitchingNetwork(network.getData());

        if (currentNetworkId != network.getId())
        {
            Timber.d("Different Target Network. Switching to Target Network Now...");
            Timber.d("Starting User Onboarding...");

            OnboardingManager.getInstance().beginUserFinalization(onSuccess);

            return;
        }

        Timber.d("Same Target Network. Setting New User Token and Refreshing...");

        MNAction refreshSuccess = () -> {
            LoadingDialog.close();
            Timber.d("Starting User Onboarding...");
            OnboardingManager.getInstance().beginUserFinalization(onSuccess);
        };

        MNConsumer<CommandError> refreshFailure = commandError -> {
            LoadingDialog.close();
            MNCallback.safeInvoke(onError, commandError);
        };

        getInstance().performGeneralRefresh(fragment, refreshSuccess, refreshFailure);
    }

    /**
     * Resets the models and shelves the current token before the create request. The response's
     * network and user become current, the user's token is stored for the new network, and the new
     * network's first feed is loaded before onSuccess runs.
     */
    public void registerNewNetwork(MBFragment fragment,
                                   UserCredentials credentials,
                                   NetworkRegistration registration,
                                   MNAction onSuccess,
                                   MNConsumer<CommandError> onError)
    {
        AppModel.getInstance().reset();
        FeedStatus.getInstance().reset();
        shelveUserToken();

        MNConsumer<CommunityCreationData> onResponse = data ->
        {
            mCurrentNetwork = Community.from(data.community);
            mCurrentUser = User.from(data.user);

            setUserToken(mCurrentNetwork.getId(), mCurrentUser.getUserToken());

            // Tags crash reports with the new user's ID, as the other sign-in completions do.
            Crashlytics.setUserIdentifier(Long.toString(mCurrentUser.getId()));

            PusherHandler.subscribePresence();

            // Persists the new network as the saved current community, so initialize restores it
            // on the next start.
            SharedPrefUtil.putLong("pref_current_community_id", mCurrentNetwork.getId());

            Analytics.sendFbEvent("fb_mobile_add_to_wishlist");
            Analytics.sendAdWordsCreateNetworkConversion();
            Analytics.sendEvent("created network_create_funnel",
                                "create",
                                "network_create_funnel",
                                "network_create_created");

            // Anchor 0 and a null cursor request the first feed page, the same arguments every
            // other first load here uses.
            initialContentFetch(fragment, onSuccess, onError, 0, null);
        };

        NetworkPresenter.createCommunity(fragment, UserBody.createFromOnboarding(credentials, registration), onResponse, onError);
    }

    /**
     * Replaces mCurrentNetwork with a fresh copy from the server. The saved list keeps its older
     * Community objects.
     */
    public void refreshCurrentNetwork(MBFragment fragment, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        MNConsumer<CommunityData> onRefreshSuccess = communityData ->
        {
            Timber.d("Network Refresh Successful");

            mCurrentNetwork = Community.from(communityData);

            MNCallback.safeInvoke(onSuccess);
        };

        NetworkPresenter.getCurrentNetwork(fragment, onRefreshSuccess, onError);
    }

    /**
     * With a saved token for the target, the realtime connection is torn down and a switch begins.
     * Then the user and the network are refreshed in turn before onboarding completes. A
     * user-refresh failure sends the user to sign-in and still calls onSuccess, not onError. With
     * no saved token, sign-in starts right away.
     */
    public void switchToSavedNetwork(MBFragment fragment, CommunityData network, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        if (hasUserToken(network.id))
        {
            PusherHandler.destroy();

            // Guards against a second beginSwitchingNetwork call, which would only log an error
            // while a switch is already running.
            if (!mSwitchingNetworks)
            {
                beginSwitchingNetwork(network);
            }

            MNAction success = () ->
            {
                MNAction refreshSuccess = () ->
                {
                    Timber.d("Network Refresh Complete. Loading Main Fragment");

                    OnboardingManager.getInstance().finishOnboarding(onSuccess, true);
                };

                // Only a failed network refresh, after the user refresh succeeded, shows an error
                // dialog and reaches onError.
                MNConsumer<CommandError> refreshFail = commandError ->
                {
                    Timber.w(commandError);

                    DialogHelper.showErrorDialog(commandError.getMessage());

                    MNCallback.safeInvoke(onError, commandError);
                };

                refreshCurrentNetwork(fragment, refreshSuccess, refreshFail);
            };

            MNConsumer<CommandError> error = commandError ->
            {
                Timber.d("Refresh User Failed. Launching Onboarding...");

                OnboardingManager.getInstance().beginSignIn();

                MNCallback.safeInvoke(onSuccess);
            };

            performGeneralRefresh(fragment, success, error);
        }
        else
        {
            Timber.d("User attempting to switch to an existing network that isn't saved. Launching Onboarding...");

            beginSwitchingNetwork(network);
            OnboardingManager.getInstance().beginSignIn();
            MNCallback.safeInvoke(onSuccess);
        }
    }

    /**
     * Fetches the network by ID, then continues with the CommunityData overload. A fetch failure
     * goes straight to onError, before any switch begins.
     */
    public void switchToNetwork(MBFragment fragment, long targetNetworkId, boolean signUpOnFail, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        MNConsumer<CommunityData> onNetworkFetched = network -> switchToNetwork(fragment, network, signUpOnFail, onSuccess, onError);

        NetworkPresenter.getNetwork(fragment, targetNetworkId, onNetworkFetched, onError);
    }

    /**
     * Begins a switch if none is running, refreshes the user and the first feed, then refreshes
     * the network before onboarding completes. A failed user refresh either starts sign-up with
     * the target left current, or cancels the switch, depending on signUpOnFail. onError is called
     * in both cases.
     */
    public void switchToNetwork(MBFragment fragment, CommunityData targetNetwork, boolean signUpOnFail, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        PusherHandler.destroy();

        if (!mSwitchingNetworks)
        {
            beginSwitchingNetwork(targetNetwork);
        }

        MNAction finish = () ->
        {
            MNAction success = () ->
            {
                Timber.d("Network Refresh Complete. Loading Main Fragment");

                OnboardingManager.getInstance().finishOnboarding(onSuccess, true);
            };

            // A failed network refresh at this stage goes straight to onError. The switch is not
            // cancelled.
            refreshCurrentNetwork(fragment, success, onError);
        };

        MNConsumer<CommandError> error = commandError ->
        {
            Timber.w(commandError);

            if (signUpOnFail)
            {
                Timber.d("Launching Onboarding...");

                OnboardingManager.getInstance().beginSignUp();
            }
            else
            {
                cancelSwitchingNetwork();
            }

            MNCallback.safeInvoke(onError, commandError);
        };

        performGeneralRefresh(fragment, finish, error);
    }

    /**
     * After the server deletes the user, the session for the network that is current when the
     * response arrives is torn down, through the same path a logout uses.
     */
    public void leaveCurrentNetwork(MBFragment fragment, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        MNConsumer<Object> onLeaveSuccess = responseData ->
        {
            destroyAppSession(mCurrentNetwork.getId());

            MNCallback.safeInvoke(onSuccess);
        };

        NetworkPresenter.deleteCurrentUser(fragment, onLeaveSuccess, onError);
    }

    public boolean hasPendingRequestAccess(Long communityId)
    {
        // The boxed ID is matched with equals, so it finds IDs that sendRequestForAccess or the
        // config added as longs.
        return mRequestedAccessCommunityIds.contains(communityId);
    }

    public void removePendingRequestAccess(Long communityId)
    {
        mRequestedAccessCommunityIds.remove(communityId);
    }

    /**
     * Records the ID only after the server accepts the request, and only once. Both callbacks are
     * called directly rather than through safeInvoke, so neither may be null.
     */
    public void sendRequestForAccess(long commuityId,
                                     UserCredentials credentials,
                                     MNAction onSuccess,
                                     MNConsumer<CommandError> onError)
    {
        MNConsumer<Object> onAccessRequestSuccess = unused ->
        {
            if (!mRequestedAccessCommunityIds.contains(commuityId))
            {
                mRequestedAccessCommunityIds.add(commuityId);
            }

            onSuccess.run();
        };

        MNConsumer<CommandError> onAccessRequestError = commandError ->
        {
            Timber.w(commandError);

            onError.accept(commandError);
        };

        MBFragment fragment = FragmentNavigator.getCurrentFragment();

        NetworkPresenter.sendRequestAccess(fragment, commuityId, credentials, onAccessRequestSuccess,
                                           onAccessRequestError);
    }

    /**
     * Sends the email as a one-entry map. Both callbacks are called directly, so neither may be
     * null.
     */
    public void requestNetworksListEmail(MBFragment fragment, String email,
                                         MNAction onSuccess,
                                         MNConsumer<CommandError> onError)
    {
        MNConsumer<Object> onRequestSuccess = response ->
        {
            Timber.d("Requested Email List of Networks");

            onSuccess.run();
        };

        NetworkPresenter.sendEmailForCommunities(fragment, HackUtil.createMap(EMAIL_KEY, email),
                                                 onRequestSuccess, onError);
    }

    // ============================================ //
    // User Info                                    //
    // =============================================//

    public boolean hasCurrentUser()
    {
        // False both before any user is fetched (null) and after sign-out (the empty user set by
        // destroySessionVariables).
        return mCurrentUser != null && !mCurrentUser.isEmpty();
    }

    public User getCurrentUser()
    {
        return mCurrentUser;
    }

    /**
     * The social path first gets an access token, stores it, and then fetches the user. The
     * email/password path creates the user, whose response carries its token. Both store the token
     * under mCurrentNetwork and end in finishUserRegistration, so a current network must already
     * be set.
     */
    public void registerNewUser(MBFragment fragment,
                                UserCredentials credentials,
                                MNAction onSuccess,
                                MNConsumer<CommandError> onError)
    {
        MNConsumer<UserData> onUserDataFound = data -> finishUserRegistration(onSuccess, data);

        if (credentials.hasSocialMediaCredentials())
        {
            Timber.d("Creating user using Social Media Credentials...");

            MNConsumer<UserTokenData> onTokenFound = data -> fetchUserAfterToken(fragment, onUserDataFound, onError, data);

            UserAccessTokenBody body = UserAccessTokenBody.createFromOnboarding(credentials, true);

            NetworkPresenter.userAccessToken(fragment, Community.current().getId(), body, onTokenFound, onError);
        }
        else
        {
            Timber.d("Creating user from Email/Password Credentials...");

            MNConsumer<UserData> onCreateSuccess = data -> storeUserToken(onUserDataFound, data);

            NetworkPresenter.createNewUser(fragment, UserBody.createFromOnboarding(credentials, null), onCreateSuccess, onError);
        }
    }

    /**
     * Makes the new user current, tags crash reports, subscribes presence and persists the current
     * network ID before reporting success.
     */
    private void finishUserRegistration(MNAction onSuccess, UserData data)
    {
        mCurrentUser = User.from(data);

        Crashlytics.setUserIdentifier(Long.toString(mCurrentUser.getId()));

        PusherHandler.subscribePresence();

        SharedPrefUtil.putLong("pref_current_community_id", mCurrentNetwork.getId());

        MNCallback.safeInvoke(onSuccess);
    }

    /**
     * The token is stored before the user fetch, because the fetch runs as the newly signed-in
     * user.
     */
    private void fetchUserAfterToken(MBFragment fragment,
                                     MNConsumer<UserData> onUserDataFound,
                                     MNConsumer<CommandError> onError,
                                     UserTokenData data)
    {
        setUserToken(mCurrentNetwork.getId(), data.tokenString);

        NetworkPresenter.getUser(fragment, mCurrentNetwork.getId(), onUserDataFound, onError);
    }

    /**
     * Stores the token from the creation response itself, so no second request is needed before
     * registration finishes.
     */
    private void storeUserToken(MNConsumer<UserData> onUserDataFound, UserData data)
    {
        setUserToken(mCurrentNetwork.getId(), data.userToken);

        MNCallback.safeInvoke(onUserDataFound, data);
    }

    /**
     * Exchanges the credentials for a token on the current network, stores it as active, fetches
     * the user, and then finishes the sign-in in finishExistingUserFetch.
     */
    public void fetchExistingUser(MBFragment fragment,
                                  UserCredentials credentials,
                                  MNAction onSuccess,
                                  MNConsumer<CommandError> onError)
    {
        MNConsumer<UserTokenData> onUserTokenAvailable = tokenData ->
        {
            setUserToken(Community.current().getId(), tokenData.tokenString);

            MNConsumer<UserData> onFetchSuccess = userData -> finishExistingUserFetch(onError, onSuccess, userData);

            NetworkPresenter.getUser(fragment, Community.current().getId(), onFetchSuccess, onError);
        };

        NetworkPresenter.userAccessToken(fragment, Community.current().getId(),
                                         UserAccessTokenBody.createFromOnboarding(credentials),
                                         onUserTokenAvailable,
                                         onError);
    }

    /**
     * A null user is logged to the server with a stack trace and reported as a bad response. In
     * that case mCurrentUser is not replaced and the token stored just before stays in the map.
     */
    private void finishExistingUserFetch(MNConsumer<CommandError> onError, MNAction onSuccess, UserData userData)
    {
        if (userData == null)
        {
            String message = "Empty UserData when fetching new user. Stack Trace: " + DebugHelper.getStackTrace();

            Analytics.sendServerLog("empty_user_data", message);

            MNCallback.safeInvoke(onError, CommandError.badResponse());
            return;
        }

        mCurrentUser = User.from(userData);

        Crashlytics.setUserIdentifier(Long.toString(mCurrentUser.getId()));

        PusherHandler.subscribePresence();

        SharedPrefUtil.putLong("pref_current_community_id", mCurrentNetwork.getId());

        MNCallback.safeInvoke(onSuccess);
    }

    /**
     * Clears email, password and social credentials from the passed object before the SSO dialog
     * opens. The dialog's result is read when it is dismissed. Requires a current network whose
     * data has an SSO provider.
     */
    public void authenticateSsoUser(UserCredentials credentials, boolean isSignUp, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        credentials.clearEmail()
                   .clearPassword()
                   .clearFacebookCredential()
                   .clearLinkedInCredential();

        String title = isSignUp
                       ? StringUtil.getString(R.string.sign_up)
                       : StringUtil.getString(R.string.sign_in);

        SSODialog sso = SSODialog.newInstance(title, mCurrentNetwork.getData().ssoProvider.authLink);

        OnDialogDismissListener onSSODialogDismiss = data ->
        {
            // The default of 2 means a dismissal with no "result" extra takes the failure branch.
            int result = data.getIntExtra("result", 2);

            switch (result)
            {
                case 0:
                    String encodedToken = UrlUtil.extractMuatQueryValue(data.getStringExtra("link"));

                    // Captured before the async resolve, so the sign-in uses the network that was
                    // current when the dialog closed, even if mCurrentNetwork changes before the
                    // response arrives.
                    long currentNetworkId = mCurrentNetwork.getId();

                    MNConsumer<UserTokenData> onMuatFetch = tokenData ->
                    {
                        OnboardingManager.getInstance().beginSignInWithToken(currentNetworkId, tokenData.tokenString, onSuccess, error -> {

                            // Only code 14 is turned into a deep-link failure, with a server log
                            // of the network ID and stack. Every other error is passed on
                            // unchanged.
                            if (error.isAnyOfCodes(14))
                            {
                                Analytics.sendServerLog("deep_link_error", StringUtil.formatTemplate("handleUserAccessToken({0})\n{1}", currentNetworkId, Arrays.toString(Thread.currentThread().getStackTrace())));
                                MNCallback.safeInvoke(onError, CommandError.deepLinkFailure());
                            }
                            else
                            {
                                onError.accept(error);
                            }
                        });
                    };

                    NetworkPresenter.resolveMuat(FragmentNavigator.getCurrentFragment(), currentNetworkId, encodedToken, onMuatFetch, onError);
                    break;
                case 1:
                    //On cancel do nothing.
                    break;
                case 2:
                    onError.accept(new CommandError(9, StringUtil.getStringTemplate(R.string.error_sso_auth_failure_template)));
                    break;
            }
        };

        sso.addOnDismissListener(onSSODialogDismiss);

        FragmentNavigator.showDialog(sso);
    }

    /**
     * The error handler casts the throwable, so the authentication stream must fail only with
     * CommandError. On success, only the access token string is passed on.
     */
    public void authorizeFacebook(MNConsumer<String> onToken, MNConsumer<CommandError> onError)
    {
        FacebookPresenter.authenticate()
                         .subscribe(loginResult -> MNCallback.safeInvoke(onToken, loginResult.getAccessToken().getToken()),
                                    throwable -> onError.accept((CommandError) throwable));
    }

    public void authorizeLinkedIn(MNBiConsumer<String, Long> onToken, MNConsumer<CommandError> onError)
    {
        LinkedInDialog linkedIn = new LinkedInDialog();
        linkedIn.addOnDismissListener(data ->
                                      {
                                          // On success the token and its expiry are passed on,
                                          // with expiry 0 when the dialog leaves that extra unset.
                                          // Any other dismissal is reported as LinkedIn error code
                                          // 8.
                                          if (data.getBooleanExtra("result_success", false))
                                          {
                                              MNCallback.safeInvoke(onToken, data.getStringExtra("result_token"), data.getLongExtra("result_expires", 0L));
                                          }
                                          else
                                          {
                                              onError.accept(new CommandError(8, StringUtil.getString(R.string.error_linkedin_auth_failure)));
                                          }
                                      });

        FragmentNavigator.showDialog(linkedIn);
    }

    public void syncSSOUser(SubscriptionHandler handler, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        // On a null response, neither onSuccess nor onError runs, and the current user is kept.
        MNConsumer<UserData> onSuccessConsumer = data ->
        {
            if (data != null)
            {
                Timber.d("Successfully synchronized the user data with the server.");

                mCurrentUser = User.from(data);

                MNCallback.safeInvoke(onSuccess);
            }
        };

        MNConsumer<CommandError> onErrorConsumer = commandError ->
        {
            Timber.d("Could not synchronize the user data: %s", commandError.getMessage());

            MNCallback.safeInvoke(onError, commandError);
        };

        NetworkPresenter.syncSSOUser(handler, onSuccessConsumer, onErrorConsumer);
    }

    // ============================================ //
    // General Refresh Info                         //
    // =============================================//

    public void performGeneralRefresh(MBFragment fragment, MNAction onRefreshSuccess, MNConsumer<CommandError> onRefreshError)
    {
        // After User.current() refreshes, presence is subscribed, the current network ID persisted
        // and the first feed load started. The feed subscription starts right after that load
        // begins, not after it finishes. Requires a non-null current network.
        MNAction onUserRefreshSuccess = () ->
        {
            PusherHandler.subscribePresence();

            SharedPrefUtil.putLong("pref_current_community_id", mCurrentNetwork.getId());

            initialContentFetch(fragment, onRefreshSuccess, onRefreshError, 0, null);

            PusherHandler.subscribeUserForFeed();
        };

        MNConsumer<CommandError> onError = commandError ->
        {
            Timber.w("Failed to perform general refresh: %s", commandError.getMessage());

            MNCallback.safeInvoke(onRefreshError, commandError);
        };

        User.current().refresh(fragment, onUserRefreshSuccess, onError);
    }


    // ============================================ //
    // App & User Token Info                        //
    // =============================================//

    public boolean hasAppToken()
    {
        // A blank token counts as no token, so refreshAppSession then creates a new one.
        return StringUtils.isNotBlank(mAppToken);
    }

    public String getAppToken()
    {
        return mAppToken;
    }

    public void setAppToken(String token)
    {
        mAppToken = token;
        // Every change is persisted at once, so initialize restores the latest value.
        SharedPrefUtil.putString("pref_app_token", mAppToken);
    }

    public boolean hasUserToken()
    {
        // Blank counts as absent. This covers the "" set when switching to a network with no saved
        // token, and the null set by clearCurrentUserToken.
        return StringUtils.isNotBlank(mUserToken);
    }

    public boolean hasUserToken(long communityId)
    {
        // Checks only whether an entry exists. It does not check whether that token is blank.
        return mUserTokenMap.containsKey(communityId);
    }

    public boolean hasUserToken(long communityId, String token)
    {
        // Example: with the map {7: "x"}, (7, "x") is true, (7, "") is false, and (8, "x") is
        // false.
        return mUserTokenMap.containsKey(communityId)
               && StringUtils.isNotEmpty(token)
               && HackUtil.getOrDefault(mUserTokenMap, communityId, "").equals(token);
    }

    public String getUserToken()
    {
        return mUserToken;
    }

    public String getUserToken(long communityId)
    {
        // Returns "" rather than null when the network has no saved token, so callers can compare
        // it with equals.
        return hasUserToken(communityId)
                ? mUserTokenMap.get(communityId)
                : "";
    }

    /**
     * Sets the active token and that network's map entry at once, then rewrites the whole map to
     * preferences. Example: with {1: "a"}, setUserToken(2, "b") makes mUserToken "b" and stores
     * {1: "a", 2: "b"}. A blank token changes nothing.
     */
    public void setUserToken(long communityId, String token)
    {
        if (StringUtils.isBlank(token))
        {
            Timber.w("Attempted to set a blank user token for network %s", communityId);

            return;
        }

        Timber.d("Setting User Token (Network ID: %d)", communityId);

        mUserToken = token;

        mUserTokenMap.put(communityId, mUserToken);

        SharedPrefUtil.putString("pref_user_token_v2", JsonConverter.serializeStringMap(mUserTokenMap));
    }

    // ============================================ //
    // App & Session Config Info                    //
    // =============================================//

    public boolean hasAppConfig()
    {
        // False until handleAppConfig applies a non-null config.
        return mConfigData != null;
    }

    public AppConfigData getAppConfig()
    {
        return mConfigData;
    }

    // ============================================ //
    // Session Info                                 //
    // =============================================//

    public void logoutAndRelaunch(boolean showLoading, MNConsumer<Boolean> callback)
    {
        // Signs out of the current network. Both outcomes close any loading dialog. The callback
        // receives true before the relaunch begins, or false before the error dialog is shown.
        if (showLoading)
        {
            LoadingDialog.showDark();
        }

        MNAction onSignOutSuccess = () ->
        {
            LoadingDialog.close();

            MNCallback.safeInvoke(callback, true);

            OnboardingManager.getInstance().beginRelaunch();
        };

        MNConsumer<CommandError> onSessionError = commandError ->
        {
            LoadingDialog.close();
            MNCallback.safeInvoke(callback, false);

            Timber.e("Session Logout Error: %s", commandError.getMessage());

            DialogHelper.showErrorDialog(commandError);
        };

        logoutAppSession(FragmentNavigator.getCurrentFragment(),
                         getCurrentNetworkId(),
                         onSignOutSuccess,
                         onSessionError);
    }

    public void logoutAppSession(MBFragment fragment, long communityId, MNAction onSuccess, MNConsumer<CommandError> onError)
    {
        Timber.d("Logout of App Session for Network: %d", communityId);

        // With no token saved for this network there is nothing to sign out on the server, so only
        // the local session is torn down and success is reported.
        if (!hasUserToken(communityId))
        {
            Timber.d("No user token associated with the target network ID");

            destroyAppSession(communityId);

            MNCallback.safeInvoke(onSuccess);
            return;
        }

        Timber.d("Logging out user with stored User Token");

        // Local state is torn down only after the server confirms the sign-out.
        MNConsumer<Object> onLogoutSuccess = response ->
        {
            Timber.d("Logout Successful. Destroying session variables...");

            destroyAppSession(communityId);

            MNCallback.safeInvoke(onSuccess);
        };

        MNConsumer<CommandError> onLogoutError = commandError ->
        {
            // 498: the user token has expired
            if (commandError.isStatus(498))
            {
                Timber.d("User Token was already expired. Destroying session variables...");

                destroyAppSession(communityId);

                MNCallback.safeInvoke(onSuccess);
            }
            else
            {
                MNCallback.safeInvoke(onError, commandError);
            }
        };

        NetworkPresenter.signOut(fragment, communityId, onLogoutSuccess, onLogoutError);
    }

    /**
     * Whether the network was active is decided before anything changes. In multi-community
     * builds, when no switch is running, the network leaves the saved list, and if it was active
     * it moves to mPreviousNetwork. During a switch, the list and the current network are kept so
     * a cancel can restore them. The network's token is always removed.
     */
    public void destroyAppSession(long communityId)
    {
        Timber.d("Destroying Application Session for Network: %d", communityId);

        boolean activeNetwork = getCurrentNetworkId() == communityId;

        if (Config.supportMultipleCommunities()
            && !mSwitchingNetworks)
        {
            removeSavedNetwork(communityId);
        }

        clearUserTokenForNetwork(communityId);

        if (activeNetwork)
        {
            // Runs only for the active network. Ending a background network's session leaves the
            // current user and the realtime connection alone.
            destroySessionVariables();

            if (Config.supportMultipleCommunities()
                && !mSwitchingNetworks)
            {
                mPreviousNetwork = mCurrentNetwork;
                mCurrentNetwork = null;
            }
        }
    }

    /**
     * Tears down the realtime connection, the web cache and cookies, and the model, then resets
     * the user to empty and returns the status to launch. Only single-community builds also clear
     * the active token here. Multi-community callers clear tokens for each network themselves.
     */
    public void destroySessionVariables()
    {
        Timber.d("Destroying Session Variables for the Current Session");

        // Close connection
        PusherHandler.destroy();

        HtmlComponent.clearCacheAndCookies();

        // Cleanup
        AppModel.getInstance().cleanUpWhenSignOut();

        // Reset to empty user
        mCurrentUser = User.empty();

        setAppStatus(2);

        if (!Config.supportMultipleCommunities())
        {
            clearCurrentUserToken();
        }
    }

    /**
     * Conversations are requested alongside the feed. Their errors are only logged and never reach
     * onError, and onSuccess may run before they arrive. A cached feed is used when it is not
     * blank, is younger than the configured stale interval, and is not empty. Otherwise the first
     * page is loaded from the network. Requires an applied config.
     */
    public void initialContentFetch(MBFragment fragment,
                                     MNAction onSuccess,
                                     MNConsumer<CommandError> onError,
                                     int anchorAndDirection,
                                     String cursorId)
    {
        MNConsumer<ListData<ConversationData>> onConversationLoad = data ->
        {
            Timber.d("Obtained Conversations: %d", data.items.size());

            AppModel.getInstance().getChat().conversations = data.items;
        };

        MNConsumer<CommandError> onConversationError = commandError -> Timber.e(commandError.getMessage());

        NetworkPresenter.getConversation(MBApplication.getMainActivity(), onConversationLoad, onConversationError);

        String cachedFeed = SharedPrefUtil.getString(SharedPrefsConfig.getCachedFeedKey(), null);
        long cacheTimeStamp = SharedPrefUtil.getLong(SharedPrefsConfig.getCachedFeedKeyTimestamp(), 0L);
        // Age of the cache in whole minutes, measured against server time. Example: a feed cached
        // 10 minutes ago with a 15-minute interval is used. At 20 minutes it is reloaded.
        long cacheStaleness = TimeKeeper.getDateDiff(cacheTimeStamp, TimeKeeper.getInstance().getServerTimeMillis(), TimeUnit.MINUTES);

        if (StringUtils.isNotBlank(cachedFeed) && cacheStaleness < getInstance().mConfigData.feedStaleIntervalMinutes)
        {
            List<FeedData> savedFeed = JsonConverter.deserializeFeedData(cachedFeed);

            if (!savedFeed.isEmpty())
            {
                Timber.d("Loaded Feed from Cache. Skipping Network Load.");
                // Cached feeds are added to the model, and success is reported without any feed
                // request.
                AppModel.getInstance().addFeeds(savedFeed);
                MNCallback.safeInvoke(onSuccess);
                return;
            }
        }

        Timber.d("Couldn't restore cached feed, was cached feed empty? %s, feed staleness: %s", StringUtils.isBlank(cachedFeed), cacheTimeStamp);

        // Network load with the caller's anchor and cursor. First loads here always pass 0 and
        // null.
        FeedPresenter.getNetworkFeedByPosition(fragment,
                                               onSuccess,
                                               onError,
                                               anchorAndDirection,
                                               null,
                                               cursorId,
                                               true,
                                               null);
    }

    /**
     * Handles a failed app session refresh. Authorization failures clear the tokens and retry,
     * a payment failure returns to onboarding, other failures show a connection error.
     */
    private void handleRefreshSessionError(MBFragment fragment, CommandError error, MNConsumer<Boolean> onSuccess)
    {
        Timber.w("Failed to Refresh App Session: %s", error.getMessage());

        // A failure of the retry is fed back into this same handler, so it goes through the same
        // status checks again.
        MNConsumer<CommandError> onError = commandError -> {
            MNConsumer<Boolean> onRetrySuccess = result -> onSuccess.accept(result);

            handleRefreshSessionError(fragment, commandError, onRetrySuccess);
        };

        switch (error.getStatus())
        {
            // After both tokens are cleared, hasUserToken and hasAppToken are both false, so
            // refreshAppSession takes the path that creates a new token with the config.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
            case 498:
                // Clear the app and user tokens, then retry the refresh app session.
                clearAppToken();
                clearCurrentUserToken();

                refreshAppSession(fragment, onRetrySuccessOf(onSuccess), onError);
                return;
            // A payment failure never calls onSuccess. Onboarding's relaunch takes over from here
            // with the user token cleared.
            case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                // Clear the user token and return to onboarding
                clearCurrentUserToken();

                OnboardingManager.getInstance().beginRelaunch();

                return;
            default:
                // In multi-community builds, error code 12 empties the saved network list and
                // relaunches onboarding. In single-community builds it falls through to the
                // connection error screen.
                if (error.isAnyOfCodes(12)
                        && Config.supportMultipleCommunities())
                {
                    mNetworkList.clear();

                    OnboardingManager.getInstance().beginRelaunch();
                    return;
                }
                break;
        }

        // Any failure not handled above ends on a connection error screen with a retry action.
        FragmentNavigator.showFragment(ErrorFragment.newInstance(StringUtil.getString(R.string.error_connection), StringUtil.getString(R.string.try_again), 0), true);
    }

    /**
     * Wraps onSuccess in a new consumer that passes each result through unchanged.
     */
    private static MNConsumer<Boolean> onRetrySuccessOf(MNConsumer<Boolean> onSuccess)
    {
        return result -> onSuccess.accept(result);
    }

    /**
     * Shows the server's message on an error screen whose action is labelled with the Play Store
     * string.
     */
    private void showUpdateDialog(String message)
    {
        FragmentNavigator.showFragment(ErrorFragment.newInstance(message, StringUtil.getString(R.string.play_store), 2), true);
    }

    /**
     * A null config, or in a single-community build an empty network list, is reported as a bad
     * response and logged to the server. Otherwise the config is applied before the upgrade check,
     * so server time and networks are stored even when an upgrade is forced. A forced upgrade
     * calls only onMessage, never onSuccess or onError.
     */
    private void handleAppConfig(MBFragment fragment,
                                 AppConfigData appConfig,
                                 MNConsumer<Boolean> onSuccess,
                                 MNConsumer<String> onMessage,
                                 MNConsumer<CommandError> onError)
    {
        if (appConfig == null)
        {
            Timber.w("Null Configuration using User Token");

            onError.accept(CommandError.badResponse());

            Analytics.sendServerLog("empty_app_config",
                                    "App Config Response Empty. Stack Trace: " + DebugHelper.getStackTrace());
            return;
        }

        if (!Config.supportMultipleCommunities() && HackUtil.isNullOrEmpty(appConfig.communityDataList))
        {
            Timber.w("Null or Empty Community Data List using User Token");

            onError.accept(CommandError.badResponse());

            Analytics.sendServerLog("empty_space_list",
                                    "App Config Community Data Empty. Stack Trace: " + DebugHelper.getStackTrace());
            return;
        }

        applyAppConfig(appConfig);

        if (appConfig.forceUpgrade)
        {
            Timber.d("Force Upgrade Required");

            onMessage.accept(appConfig.bootMessage);
            return;
        }

        MNAction continueConfigFlow = () -> fetchUserAfterConfig(fragment, onSuccess, onError);

        // A deep link is already in progress, so the status is set back to launch and the rest of
        // the flow is handed to the deep link manager to run when the link completes.
        if (DeepLinkManager.isHandlingDeepLink())
        {
            setAppStatus(2);

            Timber.d("AppConfigResponse did nothing, we are handling a deep link");

            DeepLinkManager.setCompletionCallback(continueConfigFlow);
        }
        else
        {
            Timber.d("Possibly handling deferred link after app config success");

            DeepLinkManager.handleDeferredLink(handledLink ->
            {
                if (!handledLink)
                {
                    Timber.d("No deep link, or deep link not handled, continuing app config flow");

                    continueConfigFlow.run();
                }
                else if (getInstance().getStatus() == 2)
                {
                    Timber.d("We got stuck after handling a deep link, continue normal app config flow");

                    continueConfigFlow.run();
                }
            }, false);
        }
    }

    /**
     * Without a user token, onSuccess(false) reports that nobody is signed in, and launchCore then
     * starts onboarding. With a token, the user is fetched for the current network.
     */
    private void fetchUserAfterConfig(MBFragment fragment, MNConsumer<Boolean> onSuccess, MNConsumer<CommandError> onError)
    {
        if (hasUserToken())
        {
            Timber.d("User Token Present. Attempting to Fetch User...");

            MNConsumer<UserData> onUserFetched = userData -> handleUserAfterConfig(fragment, onSuccess, onError, userData);

            NetworkPresenter.getUser(fragment, Community.current().getId(), onUserFetched, onError);
        }
        else
        {
            Timber.d("No User Token found after handling app config response, calling success handler");

            onSuccess.accept(false);
        }
    }

    /**
     * The first matching check wins. A removed user on an unpaid network goes to account removal.
     * A removed user on a paid network falls through to the later checks. Ban is checked before
     * payment. Only a member who passes every check gets the first feed load and onSuccess(true).
     * The other branches call neither callback.
     */
    private void handleUserAfterConfig(MBFragment fragment,
                                       MNConsumer<Boolean> onSuccess,
                                       MNConsumer<CommandError> onError,
                                       UserData userData)
    {
        mCurrentUser = User.from(userData);

        PusherHandler.subscribePresence();

        SharedPrefUtil.putLong("pref_current_community_id", mCurrentNetwork.getId());

        if (mCurrentUser.isRemoved() && !Community.current().isPaid())
        {
            Timber.d("User has been removed from the network. Beginning Account Removed Flow...");

            OnboardingManager.getInstance().beginAccountRemoved();
        }
        else if (mCurrentUser.isBanned())
        {
            Timber.d("User has been removed from the network. Beginning Account Problem Resolution...");

            OnboardingManager.getInstance().beginAccountBanned();
        }
        else if (mCurrentNetwork.isPaid() && mCurrentUser.getNeedsToPay())
        {
            Timber.d("User needs to pay or removed from a paid network. Beginning Payment Recovery Flow...");

            OnboardingManager.getInstance().beginPaymentRecovery();
        }
        else if (!mCurrentUser.isMember())
        {
            Timber.d("User account in trouble. Has user token, but membership flag is false...");

            OnboardingManager.getInstance().beginAccountIncomplete();
        }
        else
        {
            initialContentFetch(fragment, () -> onSuccess.accept(true), onError, 0, null);

            PusherHandler.subscribeUserForFeed();
        }
    }

    /**
     * Any int is stored. Values outside 0 to 4 are kept and logged as an unknown state.
     */
    private void setAppStatus(int appStatus)
    {
        mAppStatus = appStatus;

        switch (mAppStatus)
        {
            case 0:
                Timber.d("Application Entered Dead State");
                break;
            case 1:
                Timber.d("Application Entered Initialize State");
                break;
            case 2:
                Timber.d("Application Entered Launch State");
                break;
            case 3:
                Timber.d("Application Entered Onboarding State");
                break;
            case 4:
                Timber.d("Application Entered Ready State");
                break;
            default:
                Timber.w("Application Entered Unknown State");
                break;
        }
    }

    /**
     * Built with getAppToken, so the header uses whatever value the field holds at call time.
     */
    private String buildAppAuthHeader()
    {
        return String.format(AUTH_TEMPLATE, getAppToken());
    }

    private String buildUserAuthHeader()
    {
        return String.format(AUTH_TEMPLATE, getUserToken());
    }

    /**
     * Only the field is nulled here. The stored "pref_app_token" value is not touched.
     */
    private void clearAppToken()
    {
        Timber.d("Clearing the current App Token");

        mAppToken = null;
    }

    /**
     * Removes one network's entry and rewrites the stored map. mUserToken is left unchanged, even
     * when it belonged to this network.
     */
    private void clearUserTokenForNetwork(long communityId)
    {
        Timber.d("Clearing the User Token for the specified network: %s", communityId);

        mUserTokenMap.remove(communityId);
        SharedPrefUtil.putString("pref_user_token_v2", JsonConverter.serializeStringMap(mUserTokenMap));
    }

    /**
     * Nulls the active token and removes the current network's entry, then removes the stored map
     * key. Tokens for other networks remain only in memory until the next setUserToken or
     * clearUserTokenForNetwork writes the map again.
     */
    private void clearCurrentUserToken()
    {
        Timber.d("Clearing the current User Token");

        mUserToken = null;
        clearUserTokenForNetwork(Community.current().getId());

        SharedPrefUtil.removeValue("pref_user_token_v2");
    }

    /**
     * Forgets the shelved token, so a later cancel has nothing to restore.
     */
    private void clearShelvedUserToken()
    {
        Timber.d("Cleared shelved User Token");

        mPreviousUserToken = null;
    }

    private void shelveUserToken()
    {
        // Only a non-blank token is shelved. A blank active token never overwrites a token shelved
        // earlier.
        if (StringUtils.isNotBlank(mUserToken))
        {
            Timber.d("Shelved User Token");

            mPreviousUserToken = mUserToken;
        }
    }

    private void revertShelvedUserToken()
    {
        // A blank shelved value is ignored, so mUserToken keeps its current value.
        if (StringUtils.isNotBlank(mPreviousUserToken))
        {
            Timber.d("Reverting shelved User Token");

            mUserToken = mPreviousUserToken;

            clearShelvedUserToken();
        }
    }

    /**
     * Applies the config in a fixed order: store it, sync server time, persist the maintenance
     * URL, rebuild the saved networks, then replace the pending access requests.
     * initialContentFetch and isActiveNetwork depend on the state set here.
     */
    private void applyAppConfig(AppConfigData appConfigData)
    {
        mConfigData = appConfigData;

        TimeKeeper.getInstance().setServerTime(mConfigData.serverTime);
        SharedPrefUtil.putString("pref_maintenance_url", mConfigData.maintenanceMessageUrl);

        mapSavedNetworks(mConfigData.communityDataList);

        mRequestedAccessCommunityIds = mConfigData.pendingInviteRequestNetworkIds;
    }

    private void mapSavedNetworks(List<CommunityData> networks)
    {
        // An empty or null list leaves both the saved list and the current network as they were.
        if (HackUtil.isNullOrEmpty(networks))
        {
            Timber.d("Community Data List was empty!");
            return;
        }

        long currentNetworkId = SharedPrefUtil.getId("pref_current_community_id");

        Timber.d("Current Saved Network ID: %d", currentNetworkId);

        // The list is rebuilt from scratch. Networks saved only locally and missing from the
        // config are dropped.
        mNetworkList.clear();

        for (CommunityData networkData : networks)
        {
            Community community = Community.from(networkData);

            mNetworkList.add(community);

            // The current network is chosen by the persisted ID. Example: with saved ID 5 and the
            // list [3, 5], network 5 becomes current.
            if (community.getId() == currentNetworkId)
            {
                Timber.d("Mapped Current Network: %s (%d)", community.getName(), community.getId());
                mCurrentNetwork = community;
            }
        }

        // If no network matched and there is no valid current one, the first network becomes
        // current. Example: with saved ID 9 and the list [3, 5], network 3 becomes current. A
        // valid current network that did not match is kept.
        if (mCurrentNetwork == null || !mCurrentNetwork.isValid())
        {
            Timber.d("Current Network was not found. Switch to alternative.");
            mCurrentNetwork = Community.from(networks.get(0));
        }
    }

    /**
     * Removes only the first network with a matching ID, then stops. commitIntermediateNetwork
     * calls this before inserting, so duplicates do not build up through commits.
     */
    private void removeSavedNetwork(long communityId)
    {
        Timber.d("Removing Network from Saved Networks: %d", communityId);
        Iterator<Community> iterator = mNetworkList.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().getId() == communityId)
            {
                iterator.remove();
                break;
            }
        }
    }
}
