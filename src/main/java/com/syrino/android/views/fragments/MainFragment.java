/*
 * Hosts the bottom tab bar and routes screens into its tabs. onCreateView fills mTabModel with
 * five tab configs (feed, chat, compose, notifications, profile) and adds one FragmentTabHost tab
 * per config. It then resolves each container's tab index from its NavigationType annotation,
 * wraps each tab view in a TabViewHolder and picks the start tab from the "target" argument. Tab
 * changes, local broadcasts and onResume refresh icon tint, avatars, badges and coachmark pulses.
 * Other classes act on it through the static load flags and the public tab, back-press and
 * child-fragment methods; handleShowChildFragment sends a fragment to whichever tab matches its
 * navigation annotation.
 */
package com.syrino.android.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.configs.TabConfig;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.global.CoachmarksModel;
import com.syrino.android.models.navigation.NavigationTabModel;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.BroadcastUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.fragments.navigation.ChatContainerFragment;
import com.syrino.android.views.fragments.navigation.ComposeContainerFragment;
import com.syrino.android.views.fragments.navigation.ContainerFragment;
import com.syrino.android.views.fragments.navigation.FeedContainerFragment;
import com.syrino.android.views.fragments.navigation.NotificationContainerFragment;
import com.syrino.android.views.fragments.navigation.ProfileContainerFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingNavigator;
import com.syrino.android.views.fragments.settings.StrictPrivacyFragment;
import com.syrino.android.views.navigation.ChatNavigation;
import com.syrino.android.views.navigation.ComposeNavigation;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.NavigationType;
import com.syrino.android.views.navigation.NotificationNavigation;
import com.syrino.android.views.navigation.ProfileNavigation;
import com.syrino.android.views.overlays.tips.TipTarget;
import com.syrino.android.views.overlays.tips.TipWithButton;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.KeyboardHandler;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashSet;

import net.mediavrog.irr.DefaultRuleEngine;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import timber.log.Timber;

/**
 * Why does MainFragment exist? To contain a TabBar and manage content across that TabBar. The goal here is to keep
 * MainFragment as simple as possible by delegating most of the responsibilities to child fragments. When softkeyboard
 * is shown, or OnBoarding is needed, tab Host might be hide at the bottom of the screen.
 *
 * We also expose methods for deep linking and push notifications that allow other classes to trigger events to be performed in
 * this fragment. Calls that can be performed immediately as well as cases that will be queued up for when the view is available
 * are all abstracted within this fragment.
 * See {@link DeepLinkManager#handleDeferredLink}
 */
public class MainFragment extends MBFragment {
    /**
     * The static initializer at the end of the class fills this with the five navigation
     * annotation classes, one per tab.
     */
    public static final HashSet<Class> SUPPORTED_NAVIGATION = new HashSet<>();

    /**
     * One-shot requests that onResume reads and clears. If both are set, only the main feed is
     * loaded and sNeedLoadProfile stays true until a later resume.
     */
    public static boolean sNeedLoadMainFeed = false;
    public static boolean sNeedLoadProfile = false;

    /**
     * Bound by ButterKnife in onCreateView and null before it; mTabs is the strip that
     * setTabBarHidden and onUpdateFragmentView hide and show.
     */
    @BindView( android.R.id.tabhost ) FragmentTabHost mTabHost;
    @BindView( android.R.id.tabs ) TabWidget mTabs;

    /**
     * Holds the tab configs in the order they were added; runCachedUIActions adds host tabs in
     * that order, and tag lookups are then made with host tab indices.
     */
    private NavigationTabModel mTabModel = new NavigationTabModel();
    private View mRootView;
    /**
     * Set only at the end of the full onCreateView path; the early return for a missing community
     * leaves all five null.
     */
    private TabViewHolder mFeedTabHolder;
    private TabViewHolder mChatTabHolder;
    private TabViewHolder mComposeTabHolder;
    private TabViewHolder mNotificationTabHolder;
    private TabViewHolder mProfileTabHolder;

    /**
     * When set, a compose tab tap runs this action instead of opening a new PostFragment.
     */
    private MNAction mComposerButtonAction;

    /**
     * Non-null exactly while registered: onResume registers only when this is null and onStop
     * unregisters and clears it, so each start registers once.
     */
    private BroadcastReceiver mNotificationReceiver;

    /**
     * Resolved by getTabIndexForFragment, which yields -1 when a container lacks a supported
     * NavigationType; until onCreateView runs they hold the default 0.
     */
    private int mFeedTabIndex;
    private int mChatTabIndex;
    private int mComposeTabIndex;
    private int mNotificationTabIndex;
    private int mProfileTabIndex;

    public static void launch ( boolean isOpenedFromDeepLink )
    {
        // Notify Rule Engine
        if ( isOpenedFromDeepLink )
        {
            // Only deep-link launches report an app start to the rule engine here; the other
            // launch path skips it.
            DefaultRuleEngine.trackAppStart(MBApplication.getContext());
        }

        MainFragment f = new MainFragment();
        // The third argument is 0 for a deep-link launch and 3 otherwise.
        FragmentNavigator.showFragment( f, true, isOpenedFromDeepLink ? 0 : 3 );
    }
    
    public static MainFragment newInstance( @Target int target ) {
        MainFragment f = new MainFragment();
        // onCreateView reads this "target" value to choose the first tab; values outside Target
        // fall through to the feed.
        HackUtil.attachFragmentArg( f, "target", target );

        return f;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // LIFECYCLE
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Inflated without attaching; the returned root is also what getView hands back.
        mRootView   = inflater.inflate( R.layout.main_fragment, container, false);
        // Must come before setup, because mTabHost and mTabs stay null until ButterKnife binds
        // them.
        mUnbinder   = ButterKnife.bind( this, mRootView );

        // setup has to precede any addTab; tab contents go into tabcontent through the child
        // fragment manager, so each container is nested in this fragment.
        mTabHost.setup( getActivity(), getChildFragmentManager(), android.R.id.tabcontent );
        ViewHelper.setTopBarDefaultElevation( mTabHost.getTabWidget() );

        // Without a current community the tab bar cannot be built. The code logs the stack trace,
        // re-initializes AppModel, shows the onboarding splash and adds one blank feed tab, then
        // returns before indices, holders, listeners or the start tab are set. onResume makes the
        // same check and stops early.
        if(!Community.hasCurrent()){
            Analytics.sendServerLog("empty_current_community_error",
                    "Current community is empty on MainFragment"
                            + Arrays.toString(Thread.currentThread().getStackTrace()));
            AppModel.getInstance().initialize();
            OnboardingNavigator.in(10).splash(true).show();

            mTabHost.addTab(mTabHost.newTabSpec(FeedContainerFragment.class.getSimpleName())
                            .setIndicator(new View(getContext())),
                    FeedContainerFragment.class,
                    null);

            return mRootView;
        }

        // Order matters: the model is filled first, tabs are added from it, and only then can the
        // index lookups below and the TabViewHolders find their tabs.
        deliverPendingResults();
        runCachedUIActions();

        // For a container annotated with NavigationType(X), where mTabModel supports X, the index
        // is getTabIndexForNavigation(X); any other container gets -1.
        mFeedTabIndex = getTabIndexForFragment( FeedContainerFragment.class );
        mChatTabIndex = getTabIndexForFragment( ChatContainerFragment.class );
        mComposeTabIndex = getTabIndexForFragment(ComposeContainerFragment.class);
        mNotificationTabIndex = getTabIndexForFragment( NotificationContainerFragment.class );
        mProfileTabIndex = getTabIndexForFragment( ProfileContainerFragment.class );

        // Both the coloured and the grey variants are preloaded because onTabChanged swaps between
        // them on every tab switch.
        RemoteAsset.preloadImage( Community.current().getAvatarUrl() );
        RemoteAsset.preloadImage( Community.current().getGreyAvatarUrl() );
        RemoteAsset.preloadImage( User.current().getAvatarUrl() );
        RemoteAsset.preloadImage( User.current().getGreyscaleAvatarUrl() );

        // Runs before the holder fields exist; updateViewNow builds its own holder for each tab
        // child and needs only the indices set above.
        updateViewNow();

        // 0 is LinearLayout.SHOW_DIVIDER_NONE, so no dividers are drawn between tab views.
        mTabHost.getTabWidget().setShowDividers(0);

        mTabHost.setOnTabChangedListener( this::onTabChanged );
        //Set the starting screen
        if(getArguments() != null && getArguments().containsKey( "target" )) {
            // Without a "target" argument the host keeps its default tab. MAIN_FEED and any
            // unknown value both go to the feed.
            int target = getArguments().getInt( "target" );

            switch (target) {
                case Target.MAIN_FEED:
                default:
                    switchToFeedTab();
                    break;
                case Target.CHAT:
                    switchToChatTab();
                    break;
                case Target.NOTIFICATION:
                    switchToNotificationTab();
                    break;
                case Target.PROFILE:
                    switchToProfileTab();
                    break;
            }
        }

        //Alter this cute little guy to listen to BACK key events
        mRootView.setFocusableInTouchMode( true );
        // The root must be focusable in touch mode and hold focus to receive key events, which
        // lets handleKeyDown see BACK.
        mRootView.requestFocus();
        mRootView.setOnKeyListener( this::handleKeyDown );

        // Each holder wraps the tab widget child at a resolved index, so these lines depend on the
        // tabs having been added in model order.
        mFeedTabHolder = new TabViewHolder( mTabHost.getTabWidget().getChildAt( mFeedTabIndex ) );
        mChatTabHolder = new TabViewHolder( mTabHost.getTabWidget().getChildAt( mChatTabIndex ) );
        mComposeTabHolder =  new TabViewHolder( mTabHost.getTabWidget().getChildAt( mComposeTabIndex ) );
        mNotificationTabHolder = new TabViewHolder( mTabHost.getTabWidget().getChildAt( mNotificationTabIndex ) );
        mProfileTabHolder = new TabViewHolder( mTabHost.getTabWidget().getChildAt( mProfileTabIndex ) );

        // Setting a click listener here replaces the one the TabWidget gave the tab view. A feed
        // tap therefore switches tabs itself in onFeedTabClicked, and a compose tap never selects
        // the compose tab.
        mFeedTabHolder.tabLayout.setOnClickListener( this::onFeedTabClicked );

        mComposeTabHolder.tabLayout.setOnClickListener( this::onComposeTabClicked );

        // The feed badge gets a different style from the chat and notification badges, which
        // updateBadges fills with counts; the other two badges are left unstyled.
        mFeedTabHolder.indicatorBadge.setStyle( 0 );
        mChatTabHolder.indicatorBadge.setStyle( 1 );
        mNotificationTabHolder.indicatorBadge.setStyle( 1 );

        AppUtil.hideKeyboard();
        // The registration conversion is sent once, and the flag is cleared so a later
        // onCreateView does not send it again.
        if (AppModel.getInstance().needSendConversion) {
            Analytics.sendAdWordsRegistrationConversion();
            AppModel.getInstance().needSendConversion = false;
            Analytics.sendFbEvent("fb_mobile_complete_registration");
        }

        // The isShowingFragment check keeps a recreated view from stacking a second privacy screen
        // over one already shown.
        if (!User.current().hasAcceptedPrivacyPolicy() && !FragmentNavigator.isShowingFragment(StrictPrivacyFragment.class)) {
            FragmentNavigator.showFragment(StrictPrivacyFragment.newInstance(2));
        }

        // The keyboard listener calls setTabBarHidden, so the tab strip is removed while the soft
        // keyboard is up.
        KeyboardHandler.bindKeyboardListener( mRootView, this, this::setTabBarHidden );

        return mRootView;
    }

    // Refresh tab icons and clear the badge of the newly selected tab
    private void onTabChanged( String tabId )
    {
        // After retinting, the "show" flag of the newly selected tab is cleared so that
        // updateBadges keeps its badge hidden. Compose and profile have no such flag.
        updateViewNow();
        boolean isSelectedTabTheFeed = mTabHost.getCurrentTab() == mFeedTabIndex;
        boolean isSelectedTabTheChat = mTabHost.getCurrentTab() == mChatTabIndex;
        boolean isSelectedTabTheNotifications = mTabHost.getCurrentTab() == mNotificationTabIndex;
        boolean isSelectedTabTheProfile = mTabHost.getCurrentTab() == mProfileTabIndex;

        if (isSelectedTabTheFeed)
        {
            AppModel.getInstance().setShouldShowFeedTabIndicator( false );
        }
        else if ( isSelectedTabTheChat )
        {
            AppModel.getInstance().setShouldShowChatBadge( false );
        }
        else if ( isSelectedTabTheNotifications )
        {
            AppModel.getInstance().setShouldShowNotificationBadge( false );
        }

        // A selected tab shows the coloured avatar at full opacity; an unselected one shows the
        // grey avatar at 0.6 alpha. Profile follows the same rule below.
        if ( isSelectedTabTheFeed )
        {
            mFeedTabHolder.logoImageView.load( Community.current().getAvatarUrl(), true );
            mFeedTabHolder.logoImageView.setAlpha( 1.0f );
        }
        else
        {
            mFeedTabHolder.logoImageView.load( Community.current().getGreyAvatarUrl(), true );
            mFeedTabHolder.logoImageView.setAlpha( .6f );
        }

        if ( isSelectedTabTheProfile )
        {
            mProfileTabHolder.logoImageView.load( User.current().getAvatarUrl(), true );
            mProfileTabHolder.logoImageView.setAlpha( 1.0f );

            // Visiting the profile tab marks its coachmark as shown, so updateViewNow stops
            // starting that pulse.
            CoachmarksModel.getInstance().markCoachmarkShown( "pref_bottom_bar_profile_tab_pulse" );
            ViewHelper.removeViews( mProfileTabHolder.coachmark );
        }
        else
        {
            mProfileTabHolder.logoImageView.load( User.current().getGreyscaleAvatarUrl(), true );
            mProfileTabHolder.logoImageView.setAlpha( .6f );
        }
    }

    private boolean handleKeyDown( View v, int keyCode, KeyEvent event )
    {
        // Only consumes BACK when the current tab is not index 0, and then moves to the feed tab.
        // On tab 0 it returns false and the key passes on.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && mTabHost.getCurrentTab() != 0 )
        {
			mTabHost.setCurrentTab(mFeedTabIndex);
            return true;
        }
        return false;
    }

    private void onFeedTabClicked( View v )
    {
        // The feed container is found by using its simple class name as the tag.
        FeedContainerFragment containerFragment = (FeedContainerFragment) getChildFragmentManager().findFragmentByTag( FeedContainerFragment.class.getSimpleName() );

        // With the feed already selected and MainFeedFragment on top there are three outcomes. At
        // the top and idle, filters are cleared and the feed refreshes; at the top while
        // refreshing, nothing happens; below the top, it scrolls up. Any other child on top is
        // popped back to the main feed, and from another tab the tap simply switches to the feed.
        if ( mTabHost.getCurrentTab() == mFeedTabIndex )
        {
            if ( containerFragment.getCurrentChildFragment() instanceof MainFeedFragment )
            {
                MainFeedFragment mainFeedFragment = (MainFeedFragment) containerFragment.getCurrentChildFragment();
                if ( mainFeedFragment.isScrolledToTop() )
                {
                    if ( !mainFeedFragment.isRefreshing() )
                    {

                        mainFeedFragment.clearQueryFilters();
                        mainFeedFragment.refreshFeed();
                    }
                }
                else
                {
                    mainFeedFragment.smoothScrollToTop();
                }

            }
            else // Need to pop back to feed
            {
                containerFragment.popToFragment( MainFeedFragment.class );
            }
        }
        else
        {
            switchToFeedTab();
        }


    }

    private void onComposeTabClicked(View v)
    {
        // The compose coachmark is dismissed on every tap, whether or not a custom action is set.
        CoachmarksModel.getInstance().markCoachmarkShown( "pref_bottom_bar_post_tab_pulse" );
        ViewHelper.removeViews( mComposeTabHolder.coachmark );

        if ( mComposerButtonAction == null )
        {
            FragmentNavigator.showFragment( new PostFragment() );
        }
        else
        {
            mComposerButtonAction.run();
        }
    }

    private void setTabBarHidden(Boolean isHidden){
        if ( isHidden ){
            // Only the tab strip is hidden or shown; the tab content stays.
            ViewHelper.removeViews(mTabs);
        } else {
            ViewHelper.showViews( mTabs );
        }
    }

    @Override
    public void onResume () {
        super.onResume();

        // Registered while resumed and unregistered in onPause, so FragmentNavigator only sees
        // this fragment in the resumed state. The tab widget is enabled and disabled on the same
        // schedule.
        FragmentNavigator.registerMainFragment( this );

        mTabHost.getTabWidget().setEnabled(true);

        // Matches the early return in onCreateView, where the holders and indices used below were
        // never set.
        if(!Community.hasCurrent()){
            return;
        }

        // Refreshes badge state on every resume without triggering a child view update.
        updateBadges( false );

        if ( mNotificationReceiver == null )
        {
            // Broadcasts on "event:notification" refresh the badges until onStop unregisters the
            // receiver.
            mNotificationReceiver = BroadcastUtil.registerLocalReceiver( this, "event:notification", this::onNotificationReceived );
        }

        MBApplication.getMainActivity().enableDrawer();

        // The app is marked ready before any deferred deep link is handled on the next line.
        AppManager.getInstance().markReady();

        // See if there are deep links pending
        DeepLinkManager.handleDeferredLink(MainFragment::logDeferredDeepLink, true);

        // Indicates if whether or not show a Main Feed when MainFragment opened
        if ( sNeedLoadMainFeed )
        {
            // Each flag is cleared before it is acted on, so a later resume does not repeat the
            // navigation.
            sNeedLoadMainFeed = false;
            goToMainFeed();
        }
        else if ( sNeedLoadProfile )
        {
            sNeedLoadProfile = false;
            goToProfile();
        }

        // Runs last, after registerMainFragment, so queued UI actions find this fragment
        // registered and its tabs ready.
        FragmentNavigator.resumeCachedMainFragmentUIActions();
    }

    /**
     * A null bundle or a missing "Key::update_view" entry means false, so only the badges are
     * refreshed.
     */
    private void onNotificationReceived( Bundle bData ) {
        boolean playProfilePulse = false;

        if ( bData != null )
        {
            playProfilePulse = bData.getBoolean( "Key::update_view", false );
        }

        updateBadges( playProfilePulse );
    }

    private static void logDeferredDeepLink( Boolean isApplicableDeepLinkAvailable ) {
        if ( isApplicableDeepLinkAvailable ) {
            Timber.d( "Found applicable deferred deep link. Executing..." );
        }
    }

    @Override
    public void onPause () {
        FragmentNavigator.unregisterMainFragment();
        mTabHost.getTabWidget().setEnabled(false);
        super.onPause();
    }

    @Override
    public void onStop () {
        // Pairs with the registration in onResume; clearing the field lets the next onResume
        // register again.
        BroadcastUtil.unregisterLocalReceiver( this, mNotificationReceiver );
        mNotificationReceiver = null;
        super.onStop();
    }

    @Override
    protected void onUpdateFragmentView(Intent intent) {
        super.onUpdateFragmentView(intent);

        if (isViewAvailable()) {
            // The tab strip is shown again on a view update, undoing any hide done while the
            // keyboard was up.
            ViewHelper.showViews(mTabs);
        }
    }

    @Override
    public View getView () {
        // Returns the root kept in mRootView.
        return mRootView;
    }


    // ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // TAB STATE
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////

    public void switchToFeedTab(){
        mTabHost.setCurrentTab(mFeedTabIndex);
    }

    public void switchToChatTab(){
        mTabHost.setCurrentTab(mChatTabIndex);
    }

    public void switchToNotificationTab(){
        mTabHost.setCurrentTab(mNotificationTabIndex);
    }

    public void switchToProfileTab(){
        mTabHost.setCurrentTab(mProfileTabIndex);
    }

    public void goToMainFeed () {
        // Already on the feed, a new MainFeedFragment is pushed into the feed container right
        // away. Otherwise the tab switches and the fragment is queued with showFragmentWhenReady,
        // because the feed container may not be attached yet.
        if ( mTabHost.getCurrentTab() == mFeedTabIndex )
        {
            String tag = mTabModel.getTagForTabIndex( mTabHost.getCurrentTab() );
            ContainerFragment cf = (ContainerFragment) getChildFragmentManager().findFragmentByTag( tag );
            cf.showFragment( new MainFeedFragment() );
        }
        else
        {
            switchToFeedTab();
            ContainerFragment.showFragmentWhenReady( FeedNavigation.class, new MainFeedFragment() );
        }
    }

    public void goToProfile () {
        // Only switches tabs; unlike goToMainFeed, nothing is pushed into the profile container.
        if ( mTabHost.getCurrentTab() != mProfileTabIndex )
        {
            switchToProfileTab();
        }
    }

    /**
     * See if any @NavigationType tabs should handle this fragment
     * @param f The fragment to handle
     * @return True if any of the tabs will attempt to show the given fragment.
     * False if nobody will want it.
     */
    public boolean handleShowChildFragment ( MBFragment f ) {
        // The loop does not stop at the first match: a fragment annotated for two navigation types
        // goes to both tabs, and the host ends on the last tab it switched to.
        boolean isHandled = false;

        for ( Class navigationClass : mTabModel.getSupportedNavigation() )
        {
            if ( f.getClass().getAnnotation( navigationClass ) == null )
            {
                // This tab doesn't support the NavigationType. Continue on now.
                continue;
            }

            isHandled = true;

            // This fragment is meant to be handled by this tab
            int handlerTabIndex = mTabModel.getTabIndexForNavigation( navigationClass );
            
            // On the handling tab, the fragment goes straight into that tab's container, found by
            // the tab's tag.
            if ( mTabHost.getCurrentTab() == handlerTabIndex )
            {
                // Just let the fragment handle it on its own. No animation needed.
                String tag = mTabModel.getTagForTabIndex(handlerTabIndex);
                ContainerFragment cf = (ContainerFragment) getChildFragmentManager().findFragmentByTag(tag);
                cf.showFragment( f );
            }
            else
            {
                // Switch to the tab, then handle it.
                mTabHost.setCurrentTab( handlerTabIndex );
                // Only a switch to the feed tab plays the beat animation, on the feed icon's image
                // layout.
                if (handlerTabIndex == mFeedTabIndex) {
                    AnimationHelper.playBeatAnimation(mFeedTabHolder.imageLayout);
                }
                // The newly selected tab's container may not exist yet, so the fragment is queued
                // under its navigation class until that container is ready.
                ContainerFragment.showFragmentWhenReady( navigationClass, f );
            }
        }

        return isHandled;
    }

    public boolean handleBackPressed () {
        // Give the selected container fragment a chance to handle the back press
        String tag = mTabModel.getTagForTabIndex( mTabHost.getCurrentTab() );
        Fragment f = getChildFragmentManager().findFragmentByTag( tag );
        if ( f instanceof ContainerFragment )
        {
            ContainerFragment cf = (ContainerFragment) f;

            // Pops only when more than one entry exists, so a tab's root screen is never popped.
            // false lets the caller handle BACK instead.
            if ( cf.getChildFragmentManager().getBackStackEntryCount() > 1 )
            {
                cf.getChildFragmentManager().popBackStack();
                return true;
            }
            else // If there is no other fragment to pop back to, give the root a chance to handle
            {
                return false;
            }
        }

        return false;
    }

    public Class<?> getPreviousFragmentClass () {
        String tag = mTabModel.getTagForTabIndex( mTabHost.getCurrentTab() );
        Fragment f = getChildFragmentManager().findFragmentByTag( tag );
        if ( f instanceof ContainerFragment )
        {
            // A container answers from its own stack; any other tab fragment is asked through
            // FragmentNavigator with that fragment's child manager.
            return ((ContainerFragment) f ).getPreviousFragmentClass();
        }
        else
        {
            return FragmentNavigator.getPreviousFragmentClass( f.getChildFragmentManager() );
        }
    }

    /**
     * Gives the top child of the selected tab's container, or the tab fragment itself cast to
     * MBFragment when it is not a container.
     */
    public MBFragment getCurrentChildFragment () {
        String tag = mTabModel.getTagForTabIndex( mTabHost.getCurrentTab() );
        Fragment f = getChildFragmentManager().findFragmentByTag( tag );
        if ( f instanceof ContainerFragment )
        {
            return ((ContainerFragment) f ).getCurrentChildFragment();
        }
        else
        {
            return (MBFragment) f;
        }
    }

    public void feedScrolledAway() { }

    public void feedReachedTop() { }


    // ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ACTIONS
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////

    public void setComposerButtonAction( MNAction mComposerButtonAction )
    {
        // Stays in effect until removeComposerButtonAction clears it, after which compose taps
        // open PostFragment again.
        this.mComposerButtonAction = mComposerButtonAction;
    }

    public void removeComposerButtonAction() {
        mComposerButtonAction = null;
    }

    public void showProfileTabTip( String message )
    {
        // Nothing is shown if another TipWithButton is already visible or the profile holder has
        // no tab view.
        if ( mProfileTabHolder.tabLayout != null && !TipWithButton.isShowing() )
        {
            // Posting to the tab view's queue defers TipTarget.fromView until the current UI pass
            // has finished.
            mProfileTabHolder.tabLayout.post( () -> showProfileTip( message ) );
        }
    }

    private void showProfileTip( String message )
    {
        TipWithButton tip = TipWithButton.create(
                message,
                TipTarget.fromView( mProfileTabHolder.tabLayout ) );
        tip.show();
    }

    /**
     * Source-only int constants for newInstance and the start-tab switch in onCreateView;
     * MAIN_FEED and unlisted values both select the feed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Target {
        int MAIN_FEED = 1;
        int CHAT = 2;
        int NOTIFICATION = 3;
        int PROFILE = 4;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // UTILS
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////

    // //////////////////////////////////////////////
    //
    // DELIVER PENDING RESULTS
    //
    // //////////////////////////////////////////////

    private void deliverPendingResults () {
        // Reset tabs
        mTabModel.clear();

        // Feed Tab
        mTabModel.addTabConfig( new TabConfig(
                FeedContainerFragment.class,
                Community.current().getAvatarUrl(),
                R.dimen.pixel_32dp,
                R.id.bottom_tab_feed ) );

        // Chat Tab
        mTabModel.addTabConfig( new TabConfig(
                ChatContainerFragment.class,
                R.drawable.chat_fill_24,
                R.dimen.pixel_24dp,
                R.id.bottom_tab_chat ) );

        // Compose Tab
        mTabModel.addTabConfig( new TabConfig(
                ComposeContainerFragment.class,
                R.drawable.add_boxed_fill_24,
                R.dimen.pixel_24dp,
                R.id.bottom_tab_post ) );

        // Notifications Tab
        mTabModel.addTabConfig( new TabConfig(
                NotificationContainerFragment.class,
                R.drawable.bell_turned_fill_24,
                R.dimen.pixel_24dp,
                R.id.bottom_tab_notifications) );

        // Profile Tab
        mTabModel.addTabConfig( new TabConfig(
                ProfileContainerFragment.class,
                User.current().getGreyscaleAvatarUrl(),
                R.dimen.pixel_24dp,
                R.id.bottom_tab_profile ) );
    }

    // //////////////////////////////////////////////
    //
    // RUN CACHED UI ACTIONS
    //
    // //////////////////////////////////////////////

    private void runCachedUIActions () {
        // Add Tabs based on the model we created in deliverPendingResults()
        for ( TabConfig tabConfig : mTabModel.getTabConfigList() )
        {
            View icon;
            // Configs with an icon URL, feed and profile here, get an avatar view; the rest get a
            // drawable icon view.
            if ( tabConfig.isIconUrlAvailable() )
            {
                icon = createAvatarTabView( mTabHost.getContext(), tabConfig.getIconUrl(), tabConfig.getIconSizeDimenResId() );
            }
            else
            {
                icon = createIconTabView( mTabHost.getContext(), tabConfig.getIconDrawableResId(), tabConfig.getIconSizeDimenResId() );
            }

            // Give the tab view its configured ID
            icon.setId( tabConfig.getTabId() );

            // Each tab's tag comes from its config, and tabs are added in list order, so a host
            // tab index equals its position in the config list.
            mTabHost.addTab(
                    mTabHost.newTabSpec( tabConfig.getTag() )
                            .setIndicator( icon ),
                    tabConfig.getFragmentClass(),
                    null );
        }
    }

    private int getTabIndexForFragment ( Class fragmentClass ) {
        // Reads the container's NavigationType annotation. For example, a container annotated with
        // FeedNavigation returns the feed's tab index when the model supports that type, and -1
        // otherwise.
        Annotation navigationType = fragmentClass.getAnnotation( NavigationType.class );

        if ( navigationType != null )
        {
            Class navigationClass = ((NavigationType) navigationType).value();

            if ( mTabModel.isNavigationSupported( navigationClass ) )
            {
                return mTabModel.getTabIndexForNavigation( navigationClass );
            }
        }

        return -1;
    }

    private void updateViewNow () {
        // Tint each tab icon and toggle its coachmark pulse
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            // A fresh holder is bound on every call, so this works even before the holder fields
            // are set. The selected tab loses its badge and is painted white; the others are
            // painted grey_4.
            TabViewHolder tabViewHolder = new TabViewHolder( mTabHost.getTabWidget().getChildAt( i ) );
            int iconColor = R.color.grey_4;

            if ( i == mTabHost.getCurrentTab() )
            {
                ViewHelper.removeViews( tabViewHolder.indicatorBadge );
                iconColor = R.color.white;
            }

            // A pulse starts only on the compose or profile tab, and only while CoachmarksModel
            // still reports its coachmark as unseen; every other tab has its pulse view removed.
            if ( (CoachmarksModel.getInstance().shouldShowCoachmark( "pref_bottom_bar_post_tab_pulse" ) && i == mComposeTabIndex) ||
                 (CoachmarksModel.getInstance().shouldShowCoachmark( "pref_bottom_bar_profile_tab_pulse" ) && i == mProfileTabIndex)  )
            {
                ViewHelper.showViews( tabViewHolder.coachmark );
                tabViewHolder.coachmark.start();
            }
            else
            {
                ViewHelper.removeViews( tabViewHolder.coachmark );
            }

            // The hidden icon view of an avatar tab is still painted, which has no visible effect.
            ColorPainter.paint( tabViewHolder.iconImageView, iconColor );
        }
    }

    private View createAvatarTabView(Context context, String url, int sizeDimenResId ) {
        View v = LayoutInflater.from( context ).inflate( R.layout.main_fragment_tab_layout, null );

        AsyncCircularImageView logoImageView = (AsyncCircularImageView) v.findViewById( R.id.logo_image_view );
        ImageView iconImageView = (ImageView) v.findViewById( R.id.icon_image_view );

        logoImageView.load( url );
        ViewHelper.removeViews( iconImageView );
        ViewHelper.showViews( logoImageView );

        // Resize the avatar to the configured dimension
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) logoImageView.getLayoutParams();
        // Width and height both come from the dimension, so the avatar is square: 32dp for the
        // feed and 24dp for the profile.
        layoutParams.width = ViewHelper.getDimen( sizeDimenResId );
        layoutParams.height = ViewHelper.getDimen( sizeDimenResId );
        logoImageView.setLayoutParams( layoutParams );

        return v;
    }

    private View createIconTabView(Context context, int resId, int sizeDimenResId ) {
        // Passes a null tag, so the tab view is left untagged.
        return createIconTabView(context, resId, sizeDimenResId, null);
    }

    private View createIconTabView(Context context, int resId, int sizeDimenResId, String tag) {
        View v = LayoutInflater.from( context ).inflate( R.layout.main_fragment_tab_layout, null );

        AsyncCircularImageView logoImageView = (AsyncCircularImageView) v.findViewById( R.id.logo_image_view );
        ImageView iconImageView = (ImageView) v.findViewById( R.id.icon_image_view );

        iconImageView.setImageResource( resId );
        ViewHelper.removeViews( logoImageView );
        ViewHelper.showViews( iconImageView );

        // Resize the icon to the configured dimension
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconImageView.getLayoutParams();
        layoutParams.width = ViewHelper.getDimen( sizeDimenResId );
        layoutParams.height = ViewHelper.getDimen( sizeDimenResId );
        iconImageView.setLayoutParams( layoutParams );

        if (tag != null){
            v.setTag(tag);
        }

        return v;
    }

    private void updateBadges( boolean playProfilePulse ) {
        // Guards calls made before ButterKnife has bound the tab host.
        if ( mTabHost == null )
        {
            return;
        }

        // The feed badge shows only when the feed is not selected and both AppModel flags are
        // true.
        ViewHelper.toggleViews( mTabHost.getCurrentTab() != mFeedTabIndex
                                        && AppModel.getInstance().shouldShowNewActivityBadge()
                                        && AppModel.getInstance().shouldShowFeedTabIndicator(),
                                mFeedTabHolder.indicatorBadge );

        // Example: on the feed tab with 3 unread chats and the chat flag set, the chat badge shows
        // 3. Once the chat tab is selected, onTabChanged clears the flag, so later calls hide the
        // badge even if the count is still 3.
        if ( mTabHost.getCurrentTab() != mChatTabIndex
                && AppModel.getInstance().getUnreadChatCount() > 0
                && AppModel.getInstance().shouldShowChatBadge() )
        {
            ViewHelper.showViews(mChatTabHolder.indicatorBadge);
            mChatTabHolder.indicatorBadge.setCount( AppModel.getInstance().getUnreadChatCount() );
        }
        else
        {
            ViewHelper.removeViews(mChatTabHolder.indicatorBadge);
        }

        // Notifications follow the same rule as chat, using the unread notification count.
        if ( mTabHost.getCurrentTab() != mNotificationTabIndex
                && AppModel.getInstance().getUnreadNotificationsCount() > 0
                && AppModel.getInstance().shouldShowNotificationBadge() ) {
            ViewHelper.showViews(mNotificationTabHolder.indicatorBadge);
            mNotificationTabHolder.indicatorBadge.setCount( AppModel.getInstance().getUnreadNotificationsCount() );
        }
        else
        {
            ViewHelper.removeViews(mNotificationTabHolder.indicatorBadge);
        }

        // On a feed, chat or notification broadcast that asks for an update, the visible child of
        // those tabs refreshes its view.
        if ( playProfilePulse && (mTabHost.getCurrentTab() == mFeedTabIndex ||
                mTabHost.getCurrentTab() == mChatTabIndex ||
                mTabHost.getCurrentTab() == mNotificationTabIndex) ) {
            getCurrentChildFragment().updateViewIfReady();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    //
    // CLASSES
    //
    // ////////////////////////////////////////////////////////////////////////////////////////////

    protected class TabViewHolder
    {
        @BindView(R.id.image_layout)
        public FrameLayout imageLayout;
        @BindView( R.id.logo_image_view ) public AsyncCircularImageView logoImageView;
        @BindView( R.id.icon_image_view ) public ImageView iconImageView;
        @BindView( R.id.indicator_badge ) public IndicatorView indicatorBadge;
        @BindView(R.id.pulsator_layout) public PulsatorLayout coachmark;

        /**
         * The tab view itself, cast to RelativeLayout, so the root of each tab layout must be a
         * RelativeLayout. It is the target for click listeners and the profile tip.
         */
        public RelativeLayout tabLayout;

        public TabViewHolder( View view )
        {
            tabLayout = (RelativeLayout) view;
            // Binds the annotated fields through the matching binding class, which throws if any
            // of the five views is missing from this tab view.
            ButterKnife.bind( this, view );
        }
    }

    static {
        // Holds one navigation annotation class for each of the five tabs.
        SUPPORTED_NAVIGATION.add(FeedNavigation.class);
        SUPPORTED_NAVIGATION.add(ChatNavigation.class);
        SUPPORTED_NAVIGATION.add(ComposeNavigation.class);
        SUPPORTED_NAVIGATION.add(NotificationNavigation.class);
        SUPPORTED_NAVIGATION.add(ProfileNavigation.class);
    }
}
