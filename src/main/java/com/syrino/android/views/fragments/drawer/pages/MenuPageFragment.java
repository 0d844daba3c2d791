/*
 * Builds one drawer menu page from components: an optional header bar, a title with image and
 * avatar, a subtitle with a see-more link, and a container of menu items. A "space_context"
 * argument, read during setup, makes the instance either a root menu for the current community or
 * a space menu tied to the current screen's space_info field. On every view update, spaceInfo is
 * recomputed, the header and menu items are rebuilt from it, and the view scrolls to the link
 * matching the current screen. Clicks either switch host pages, open info screens, video, links or
 * settings, and then close the drawer through the DrawerHost set by the base class. The host calls
 * isContextValid to decide whether a space menu may stay visible.
 */
package com.syrino.android.views.fragments.drawer.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.contexts.MediaActivity;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.generic.MenuItemModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.component.headers.ImageTitleModel;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.VideoConfig;
import com.syrino.android.models.data.VideoSource;
import com.syrino.android.models.global.CoachmarksModel;
import com.syrino.android.models.json.data.HeaderVideoData;
import com.syrino.android.models.json.data.NavigationMenuItemData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.generic.ContainerComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.MenuItemComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.component.headers.ImageTitleComponent;
import com.syrino.android.views.fragments.WebUiNavigator;
import com.syrino.android.views.fragments.settings.SettingsRootFragment;
import com.syrino.android.views.fragments.settings.SpaceManagementFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class MenuPageFragment
    extends BasePageFragment
{
//region CONSTANTS
    private static final String TAG = MenuPageFragment.class.getSimpleName();
//endregion

//region VIEWS
    private TextComponent headerBar;
    private ImageTitleComponent titleComponent;
    private TextComponent subtitleComponent;
    private TextComponent seeMoreComponent;

    private ContainerComponent menuItemsContainer;
//endregion

//region FIELDS

    private boolean isSpaceContext;
    /**
     * Set while a menu link is being handled, and cleared in onLinkHandled, so a second tap before
     * the callback is ignored.
     */
    private boolean linkInProgress;
    /**
     * Recomputed on each view update. Most click and refresh methods dereference it, assuming an
     * update has already produced a non-null value.
     */
    private SpaceInfo spaceInfo;
    /**
     * Set by createLinkItem when an item matches the current screen, then consumed and reset by
     * scrollToSelectedComponent.
     */
    private BaseComponent selectedComponent;

//endregion

//region INITIALIZATION

    /**
     * Create A New Instance Of The Root Menu.
     * <p/>
     * Root menus are updated to the current community context on every refresh.
     *
     * @return A new instance of the root menu.
     */
    public static MenuPageFragment createRootMenu()
    {
        // No arguments are set, so readArguments leaves isSpaceContext false.
        MenuPageFragment fragment = new MenuPageFragment();
        return fragment;
    }

    /**
     * Create A New Instance Of The Space Menu.
     * <p/>
     * Space menus take their context from the space info of the current fragment.
     *
     * @return A new instance of the space menu.
     */
    public static MenuPageFragment createSpaceMenu()
    {
        MenuPageFragment fragment = MenuPageFragment.createRootMenu();
        // createRootMenu sets no arguments, so a fresh Bundle is normally created here.
        Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        // The value is stored as a Boolean, which readArguments reads back with getBoolean.
        args.putSerializable("space_context", true);
        fragment.setArguments(args);
        return fragment;
    }
//endregion

//region INTERFACE
    @Override
    public boolean isContextValid(FragmentModel fragmentModel)
    {
        // Root menus follow the current community, so they are always valid.
        if (!isSpaceContext) return true;

        boolean isSpaceValid = false;
        if (fragmentModel != null)
        {
            SpaceInfo contextSpace = (SpaceInfo) fragmentModel.getField("field:space_info");
            // A space menu stays valid only when the screen's space is one the user is a member of
            // and is of type 1 or 2. If the menu has no space yet, any such space passes;
            // otherwise the ids must match. For example, a menu for space 7 on a screen in space 9
            // returns false, and DrawerHostFragment then switches to page 1.
            if (contextSpace != null && contextSpace.isMember() && contextSpace.isAnyOfTypes(1, 2))
                if (spaceInfo == null || contextSpace.getSpaceId() == spaceInfo.getSpaceId())
                    isSpaceValid = true;
        }

        return isSpaceValid;
    }
//endregion

//region OVERRIDES
    @Override
    public void onSetupComponents()
    {
        Timber.v("Setting Up Menu Page...");
        // Arguments must be read first, because isSpaceContext decides whether the header bar is
        // added.
        MenuPageFragment.this.readArguments();

        headerBar = new TextComponent(new TextModel())
            .setOnClickListener(this::onHeaderClicked);

        // The header bar is always created and refreshed, but it is only shown for space menus or
        // when multiple communities are supported.
        if (isSpaceContext || Config.supportMultipleCommunities())
        {
            Timber.v("Adding Header Bar");
            addHeaderComponent(headerBar);
        }

        titleComponent = new ImageTitleComponent(new ImageTitleModel())
            .setImageClickListener(this::onImageClicked)
            .setTitleClickListener(this::onTitleClicked)
            .setAvatarClickListener(this::onAvatarClicked);

        addBodyComponent(titleComponent);

        ContainerComponent subtitleContainer = ContainerComponent.create()
                                                                 .withTopMarginRes(R.dimen.pixel_5dp)
                                                                 .withDefaultLeftRightMargins();
        addBodyComponent(subtitleContainer);

        subtitleComponent = new TextComponent(new TextModel())
            .setOnClickListener(this::onSubtitleClicked)
            .setStyle(23);

        subtitleContainer.addChild(subtitleComponent);

        // The see-more link is a second click target with the same action as the subtitle.
        seeMoreComponent = TextComponent.create(R.string.see_more_arrow, 40)
                                        .setOnClickListener(this::onSeeMoreClicked);

        subtitleContainer.addChild(seeMoreComponent);
        subtitleContainer.addChild(DividerComponent.spaceDivider40dp());

        // This container is cleared and refilled on every refresh.
        menuItemsContainer = ContainerComponent.create();
        addBodyComponent(menuItemsContainer);
    }

    private void onHeaderClicked(TextComponent component)
    {
        MenuPageFragment.this.navigateBack();
    }

    private void onImageClicked(ImageTitleComponent component)
    {
        // Only the image click passes true, so only it can start the header video.
        MenuPageFragment.this.openSpaceOrNetworkInfo(true);
    }

    private void onTitleClicked(ImageTitleComponent component)
    {
        MenuPageFragment.this.openSpaceOrNetworkInfo(false);
    }

    private void onAvatarClicked(ImageTitleComponent component)
    {
        MenuPageFragment.this.openSpaceOrNetworkInfo(false);
    }

    private void onSubtitleClicked(TextComponent component)
    {
        MenuPageFragment.this.openSpaceOrNetworkInfo(false);
    }

    private void onSeeMoreClicked(TextComponent component)
    {
        MenuPageFragment.this.openSpaceOrNetworkInfo(false);
    }

    @Override
    protected boolean onScrollTouch(MotionEvent event)
    {
        // Touching down locks the drawer so scrolling the menu does not drag it. UP and CANCEL
        // unlock it and fall through to default. The event is never consumed.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                MBApplication.getMainActivity().lockDrawer();
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MBApplication.getMainActivity().unlockDrawer();
            default:
                return false;
        }
    }

    @Override
    protected void onUpdateFragmentView(Intent intent)
    {
        super.onUpdateFragmentView(intent);

        // refreshSpaceInfo reads the current fragment's model in space context, so it needs a
        // current fragment.
        if (FragmentNavigator.getCurrentFragment() == null)
        {
            Timber.v("Current Fragment was null. Aborting Refresh.");
            return;
        }

        refreshSpaceInfo();

        // A space menu on a screen without space_info ends with null here, and the previous render
        // is left as it is.
        if (spaceInfo == null)
        {
            Timber.v("Contextual Menu does not have a valid Space object. Aborting Refresh.");
            return;
        }

        // The models are updated before renderAndPopulate draws them. The view then scrolls to the
        // top, and the delayed scroll to the selected item can move it down again.
        refreshHeader();
        refreshMenuItems();
        renderAndPopulate();
        scrollToTop();

        if(selectedComponent != null && selectedComponent.getRootView() != null)
        {
            // Deferred by 200 ms, so it runs after the scroll to top issued just above.
            runWithDelay(MenuPageFragment.this::scrollToSelectedComponent, 200);
        }
    }

    private void scrollToSelectedComponent()
    {
        // The view only scrolls when the selected item is outside the visible area. The reference
        // is then cleared so a later refresh does not reuse it.
        if(!isWithinScrollBounds(selectedComponent))
            scrollToComponent(selectedComponent, true);

        selectedComponent = null;
    }

    @Override
    public Integer getStatusBarColor()
    {
        return null;
    }

    /**
     * Retrieve the space info for this menu.
     * <p/>
     * The space info returned represents the contextual space that the menu is within.
     * For a root menu, this will be set to {@link SpaceInfo#createFromCurrentCommunity()}.
     * For space menus, this will be the space info of the current fragment.
     *
     * @return The context SpaceInfo source.
     */
    public SpaceInfo getSpaceInfo()
    {
        return spaceInfo;
    }

    @Override
    public String toString()
    {
        if (!isSpaceContext) return TAG + " - Root Menu";
        // This text appears in DrawerHostFragment's "Refreshing Page" log line.
        return TAG + "- Space Menu" + (spaceInfo != null ? " " + spaceInfo.getSpaceTitle() : "");
    }
//endregion

//region NAVIGATION
    private void navigateBack()
    {
        // A network menu goes back to the switcher page (page 0). A space menu returns to the main
        // feed and closes the drawer. It also marks the back-to-network coachmark shown, which
        // stops refreshHeader from drawing it again.
        if (spaceInfo.isNetwork())
        {
            Timber.v("Switching to Switcher Menu");
            getDrawerHost().switchToPage(0);
        }
        else
        {
            Timber.v("Popping to Main Feed");
            CoachmarksModel.getInstance().markCoachmarkShown("pref_space_drawer_back_to_network_pulse");
            FragmentNavigator.popToMainFeedFragment();
            getDrawerHost().closeDrawer();
        }
    }

    private void openSpaceOrNetworkInfo(boolean allowVideo)
    {
        // The header video opens only when one exists and the caller allows it. Otherwise, spaces
        // of type 1 or 2 open space info, and anything else opens network info. The drawer is
        // closed afterwards.
        if (spaceInfo.hasHeaderVideo() && allowVideo)
        {
            openHeaderVideo(spaceInfo.getHeaderVideo());
        }
        else if (spaceInfo.isAnyOfTypes(1, 2))
        {
            Timber.v("Launching Space Info for: %s", spaceInfo.getSpaceTitle());
            ContentController.selectSpaceInfo(spaceInfo).go();
        }
        else
        {
            Timber.v("Launching Network Info");
            ContentController.selectNetworkInfo().go();
        }

        getDrawerHost().closeDrawer();
    }

    private void openHeaderVideo(HeaderVideoData videoData)
    {
        Timber.v("Launching Video: %s", videoData.url);
        MediaActivity.openVideo( VideoSource.createFromHeader( videoData ), new VideoConfig() );
        getDrawerHost().closeDrawer();
    }

    private void handleMenuLink(String link)
    {
        if (linkInProgress)
        {
            Timber.v("Menu Link Double Invocation Detected");
            return;
        }

        linkInProgress = true;
        Timber.v("Handling Link: %s", link);

        // The result arrives asynchronously in onLinkHandled, which is what clears linkInProgress.
        UrlUtil.handleUrl(link, true, true, this::onLinkHandled);
    }

    private void onLinkHandled(Boolean handled)
    {
        // The drawer closes only when the link was handled; the in-progress flag is cleared either
        // way.
        if (handled)
            getDrawerHost().closeDrawer();
        linkInProgress = false;
    }
//endregion

//region SPECIALIZED
    private void refreshHeader()
    {
        headerBar.getModel().setText(getHeaderText()).markDirty();
        if (spaceInfo.isAnyOfTypes(1, 2))
        {
            // The back-to-network coachmark is drawn only for members, and only until navigateBack
            // marks it shown.
            boolean shouldDrawCoachmark = spaceInfo.isMember() && CoachmarksModel.getInstance().shouldShowCoachmark("pref_space_drawer_back_to_network_pulse");
            headerBar.getModel().setHasCoachMark(shouldDrawCoachmark).markDirty();
            headerBar.setStyle(51).setSpaceColor(spaceInfo);

            titleComponent.getModel()
                          .setContext(spaceInfo.getSiloName())
                          .setTitle(spaceInfo.getSpaceTitle())
                          .setAvatarUrl(spaceInfo.getAvatarUrl())
                          .setImageUrl(spaceInfo.getHeaderImageUrl())
                          .showPlayIcon(spaceInfo.hasHeaderVideo())
                          .setBadge(BadgeModel.createPrivacyBadge(spaceInfo, true))
                          .markDirty();

            subtitleComponent.getModel().setText(spaceInfo.getSpaceSubTitle()).markDirty();
            titleComponent.setStyle(3);
        }
        else
        {
            // Network mode takes its title, images and subtitle from Community.current() rather
            // than from spaceInfo.
            headerBar.getModel().setHasCoachMark(false).markDirty();
            headerBar.setStyle(50);

            titleComponent.getModel()
                          .setTitle(Community.current().getName())
                          .setAvatarUrl(Community.current().getAvatarUrl())
                          .setImageUrl(Community.current().getHeaderImageUrl())
                          .showPlayIcon(Community.current().hasHeaderVideo())
                          .setBadge(BadgeModel.createPrivacyBadge(true))
                          .markDirty();

            subtitleComponent.getModel().setText(Community.current().getSubtitle()).markDirty();
            titleComponent.setStyle(2);
        }
    }

    private void refreshMenuItems()
    {
        // The container is cleared first, so repeated refreshes do not stack duplicate items.
        menuItemsContainer.clearChildren();

        List<NavigationMenuItemData> menuConfiguration = spaceInfo.getNavigationMenuItems();

        // The settings entries are appended to the list before the loop, so they go through the
        // same creation and filters as the configured items.
        addSettingsEntries(menuConfiguration);

        for (NavigationMenuItemData menuItemData : menuConfiguration)
        {
            BaseComponent menuItem = createMenuItem(menuItemData);

            // Unsupported or retired item types produce null and are dropped.
            if(menuItem == null)
                continue;

            // hostOnly items need shouldShowSettings to be true, and memberOnly items need
            // membership in spaceInfo.
            if (menuItemData.hostOnly && !shouldShowSettings())
                continue;

            if(menuItemData.memberOnly && !isMemberSpace())
                continue;

            menuItemsContainer.addChild(menuItem);
        }

        menuItemsContainer.addChild(DividerComponent.spaceDivider40dp());
    }

    private BaseComponent createMenuItem(NavigationMenuItemData menuItemData)
    {
        // The item type string picks the component. "course_outline" and unknown types return
        // null, and refreshMenuItems skips them.
        switch (menuItemData.type)
        {
            case "link":
                Timber.v("Menu Item: Link: %s", menuItemData.name);
                return createLinkItem(menuItemData);

            case "course_outline":
                Timber.v("Menu Item: Link: Course Overview (Deprecated)");
                return null;

            case "divider":
                Timber.v("Menu Item: Divider");
                return DividerComponent.lineDividerDarkBg();

            case "navigation_title":
                Timber.v("Menu Item: Navigation Title: %s", menuItemData.name);
                return TextComponent
                        .create(menuItemData.name, 53);

            case "hack:personal_settings":
            case "hack:network_settings":
            case "hack:group_settings":
                return createSettingsItem(menuItemData);

            default:
                Timber.v("Unrecognized Menu Item Type: %s", menuItemData.type);
                return null;
        }
    }

    private MenuItemComponent createSettingsItem(NavigationMenuItemData menuItemData)
    {
        MenuItemModel model = new MenuItemModel()
            .setTitle(menuItemData.name);

        MenuItemComponent component = new MenuItemComponent(model)
            .setStyle(4)
            .setChildPolicy(0)
            .setSpaceColor(spaceInfo);

        // The click handler captures the item data, so onSettingsItemClicked can branch on its
        // type.
        component.setOnClickListener((item) ->
                                         onSettingsItemClicked(menuItemData,
                                                               item));

        return component;
    }

    private void onSettingsItemClicked(NavigationMenuItemData menuItemData,
                                       MenuItemComponent component)
    {
        // Personal settings open SettingsRootFragment for a network, or SpaceManagementFragment
        // otherwise, and close the drawer after 1000 ms. Network or group settings open the web
        // settings screen for the space and leave the drawer as it is.
        switch (menuItemData.type)
        {
            case "hack:personal_settings":

                if(spaceInfo.isNetwork())
                {
                    Timber.v("Launching General Settings");
                    FragmentNavigator.showFragment(new SettingsRootFragment());
                }
                else
                {
                    Timber.v("Launching Space Settings for: %s", spaceInfo.getSpaceTitle());

                    FragmentNavigator.showFragment(SpaceManagementFragment.newInstance(
                            spaceInfo));
                }

                runWithDelay(MenuPageFragment.this::closeDrawerDelayed, 1000);
                break;

            case "hack:network_settings":
            case "hack:group_settings":
                WebUiNavigator.inSpace(spaceInfo)
                              .settings()
                              .show();
                break;
        }

    }

    private void closeDrawerDelayed()
    {
        getDrawerHost().closeDrawer();
    }

    private MenuItemComponent createLinkItem(NavigationMenuItemData menuItemData)
    {
        MenuItemModel model = new MenuItemModel()
            .setTitle(menuItemData.name)
            .setHintUrl(menuItemData.avatarUrl)
            .showSelectionBar(true)
            .markDirty();

        MenuItemComponent component = new MenuItemComponent(model)
            .setStyle(4)
            .setChildPolicy(0);

        component.setOnClickListener((item) -> onLinkItemClicked(menuItemData, item));
        component.setSpaceColor(spaceInfo);

        // The selection is set on every rebuild, and false is applied explicitly, so a previously
        // selected item loses its highlight.
        if(isSelectedItem(menuItemData))
        {
            selectedComponent = component;
            model.toggleSelected(true);
        }
        else
            model.toggleSelected(false);

        return component;
    }

    private void onLinkItemClicked(NavigationMenuItemData menuItemData,
                                   MenuItemComponent component)
    {
        // Tapping the item for the screen already shown just closes the drawer instead of loading
        // the link again.
        if(component.getModel().isSelected())
            getDrawerHost().closeDrawer();
        else
            handleMenuLink(menuItemData.url);
    }

    private void readArguments()
    {
        Timber.v("Parsing Arguments...");

        // If the key is absent, isSpaceContext keeps its default of false, so the menu acts as a
        // root menu.
        if (getArguments() != null && getArguments().containsKey("space_context"))
        {
            Timber.v("Menu Space Context-Aware");
            isSpaceContext = getArguments().getBoolean("space_context");
        }
    }

    private void refreshSpaceInfo()
    {
        if (!isSpaceContext)
        {
            spaceInfo = SpaceInfo.createFromCurrentCommunity();
        } else
        {
            // Falls back to null when the screen has no space_info; onUpdateFragmentView then
            // aborts.
            spaceInfo = (SpaceInfo) getCurrentFragmentModel().getField("field:space_info", null);
        }
    }

    private FragmentModel getCurrentFragmentModel()
    {
        if (FragmentNavigator.getCurrentFragment() != null)
            return FragmentNavigator.getCurrentFragment().getFragmentModel();
        return null;
    }

    private SpaceInfo getCurrentSpaceInfo()
    {
        // Falls back to the current community when the screen has no space field. This lets a root
        // menu compare equal on a non-space screen.
        return (SpaceInfo)getCurrentFragmentModel().getField("field:space_info", SpaceInfo.createFromCurrentCommunity());
    }

    private String getHeaderText()
    {
        // A network menu shows "switch networks" when multiple communities are supported and empty
        // text otherwise. A space menu shows "back to network".
        if (spaceInfo.isNetwork())
        {
            return Config.supportMultipleCommunities()
                   ? StringUtil.getString(R.string.switch_networks)
                   : "";
        }
        else
        {
            return StringUtil.getString(R.string.back_to_network);
        }
    }

    private boolean shouldShowSettings()
    {
        // For spaces of type 1 or 2, the user must be the space host and the space must have a
        // non-blank settings link. Otherwise, the current user must be a host and the community
        // must have a settings link for type 0.
        return spaceInfo.isAnyOfTypes(1, 2)
                ? spaceInfo.isHost() && StringUtils.isNotBlank(spaceInfo.getSettingsLink())
                : User.current().isHost() && Community.current().hasSettingsLinkForType(0);
    }

    private boolean isMemberSpace()
    {
        return spaceInfo.isMember();
    }

    private boolean isSelectedItem(NavigationMenuItemData linkItem)
    {
        FragmentModel fragmentModel = getCurrentFragmentModel();

        if(fragmentModel == null)
            return false;

        // Highlighting is limited to the menu's own space. For example, a menu for space 7
        // highlights nothing while the screen is in space 9.
        if(spaceInfo.getSpaceId() != getCurrentSpaceInfo().getSpaceId())
            return false;

        // Items with a blank id never match, even if the screen's navigation id is also blank.
        return StringUtils.isNotBlank(linkItem.id) &&
               StringUtils.equals(linkItem.id, getCurrentFragmentModel().getNavigationId());
    }

    /**
     * A divider and a personal settings entry are always added. A further settings entry is added
     * when shouldShowSettings is true.
     */
    private void addSettingsEntries(List<NavigationMenuItemData> menuConfiguration)
    {
        NavigationMenuItemData divider = new NavigationMenuItemData();
        divider.type = "divider";

        menuConfiguration.add(divider);

        NavigationMenuItemData personalSettings = new NavigationMenuItemData();
        personalSettings.type = "hack:personal_settings";
        personalSettings.name = StringUtil.getString(R.string.personal_settings);

        menuConfiguration.add(personalSettings);

        if(shouldShowSettings())
        {
            NavigationMenuItemData networkSettings = new NavigationMenuItemData();

            // Both branches set the same type, so onSettingsItemClicked handles them alike; only
            // the label differs (network, course or group).
            if (!isSpaceContext)
            {
                networkSettings.type = "hack:network_settings";
                networkSettings.name = StringUtil.getStringTemplate(R.string.network_settings);
            } else
            {
                networkSettings.type = "hack:network_settings";
                networkSettings.name = spaceInfo.isCourse()
                                       ? StringUtil.getStringTemplate(R.string.course_settings_template)
                                       : StringUtil.getStringTemplate(R.string.group_settings_template);
            }
            menuConfiguration.add(networkSettings);
        }
    }
//endregion
}
