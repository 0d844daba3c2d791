/*
 * Shows the saved networks as a list of selectable rows in a drawer page, and lets the user switch
 * to one, remove one, or start adding another. onSetupComponents builds the layout once: a title,
 * an empty container and, when AppManager allows it, an add button in the footer. Each
 * onUpdateFragmentView rebuilds the rows from AppManager's saved list and then renders. A tap on a
 * row switches networks through AppManager and closes the drawer. A long press on a row other than
 * the current network opens a confirmation dialog; confirming logs that session out and drops the
 * row. The removalPending flag is shared across these steps so that only one confirmation dialog
 * is open at a time.
 */
package com.syrino.android.views.fragments.drawer.pages;

import android.content.Intent;

import com.syrino.android.R;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.generic.IconGroupModel;
import com.syrino.android.models.component.generic.MenuItemModel;
import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.component.generic.ContainerComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.IconGroupComponent;
import com.syrino.android.views.component.generic.MenuItemComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.component.SmallDialog;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.utils.ViewHelper;

import java.util.Arrays;

import timber.log.Timber;

public class SwitcherPageFragment extends BasePageFragment
{
    private static final String logTag = SwitcherPageFragment.class.getSimpleName();

    /**
     * Set when the confirm-removal dialog opens. Cleared when the user picks Cancel or Remove.
     * While it is true, further long presses return without opening a second dialog.
     */
    private boolean      removalPending;
    /**
     * Body container that holds one MenuItemComponent per saved network. It is created in
     * onSetupComponents, so refreshSwitcherMenu and onCommunityRemoved depend on setup having run
     * first.
     */
    private ContainerComponent switcherContainer;

//*********************************************************************************************************************
// FOUNDATION
//*********************************************************************************************************************

    @Override
    public void onSetupComponents()
    {
        Timber.d("Setting Up Community Switcher Page...");

        addBodyComponent(DividerComponent.spaceDivider40dp());

        TextComponent switcherTitle = TextComponent.create(R.string.choose_a_network, 52);
        addBodyComponent(switcherTitle);

        // The container is added empty here; refreshSwitcherMenu fills it each time the view
        // updates.
        switcherContainer = ContainerComponent.create();
        addBodyComponent(switcherContainer);

        // The add button exists only when AppManager reports that another network can be added;
        // otherwise the footer holds just the spacer.
        if (AppManager.getInstance().canAddNetwork())
        {
            int iconSize = 32;
            int iconColor = 1;
            IconGroupComponent networkAddButton = new IconGroupComponent(new IconGroupModel().addIconResId(R.drawable.add_boxed_24));
            networkAddButton
                    .setSize(iconSize)
                    .setColor(iconColor)
                    .setIconClickListener(this::onAddNetworkClicked);

            addFooterComponent(networkAddButton);
        }

        addFooterComponent(DividerComponent.spaceDivider40dp());

        // Only the first argument, the left margin, is given a value: 15dp for the body and 30dp
        // for the footer. The other sides are passed as null.
        withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_15dp), null, null, null);
        withFooterMargins(ViewHelper.getDimen(R.dimen.pixel_30dp), null, null, null);
    }

//*********************************************************************************************************************
// MANAGERS /  LISTENERS
//*********************************************************************************************************************

    private void onAddNetworkClicked(IconGroupComponent iconGroupComponent, Integer index, Integer iconResId)
    {
        // The drawer is closed before the add-network onboarding flow begins, so the flow does not
        // open underneath the drawer.
        getDrawerHost().closeDrawer();
        OnboardingManager.getInstance().beginAddNewNetwork(true);
    }

    @Override
    protected void onUpdateFragmentView(Intent intent)
    {
        // The base update runs first. The rows are then rebuilt and rendered, so a network added
        // or switched elsewhere shows up the next time the page updates.
        super.onUpdateFragmentView(intent);

        refreshSwitcherMenu();
        renderAndPopulate();
    }

//*********************************************************************************************************************
// UTILITIES
//*********************************************************************************************************************

    @Override
    public Integer getStatusBarColor()
    {
        return null;
    }

    @Override
    public String toString()
    {
        return logTag;
    }

    @Override
    public boolean isContextValid(FragmentModel context)
    {
        // Returns false for every context, whatever it holds.
        return false;
    }

//*********************************************************************************************************************
// UI
//*********************************************************************************************************************

    private void refreshSwitcherMenu()
    {
        Timber.d("Refreshing Switcher Menu");

        // Existing rows are removed first; without this, each update would append a second copy of
        // every network.
        switcherContainer.clearChildren();

        for (final Community network : AppManager.getInstance().getSavedNetworkList())
        {
            MenuItemModel menuItemModel = new MenuItemModel();
            menuItemModel
                    .showSelectionBar(true)
                    .setTitle(network.getName())
                    .setHintUrl(network.getAvatarUrl())
                    .toggleSelected(Community.current().getId() == network.getId())
                    .setDataTag(network.getId());

            MenuItemComponent authComponent = new MenuItemComponent(menuItemModel);
            authComponent
                    .setStyle(4)
                    .setChildPolicy(0)
                    .setOnClickListener(item -> onCommunityClicked(menuItemModel, network, item))
                    .setOnLongClickListener(item -> onCommunityLongClicked(network, item));

            switcherContainer.addChild(authComponent);
        }
    }

//*********************************************************************************************************************
// LISTENERS / MANAGERS
//*********************************************************************************************************************

    private void onCommunityClicked(MenuItemModel menuItem, Community network, MenuItemComponent component)
    {
        // The row is marked busy before the branch. Every path below, including both switch
        // callbacks, returns it to idle.
        menuItem.markBusy();

        // The data tag holds the network id set in refreshSwitcherMenu, so casting it to Long
        // matches what was stored. Tapping the current network returns the row to idle and closes the drawer.
        if (((Long) menuItem.getDataTag()) == Community.current().getId())
        {
            menuItem.markIdle();
            getDrawerHost().closeDrawer();
        }
        else
        {
            // The switch runs asynchronously. The row stays busy until exactly one of the two
            // callbacks runs; each of them sets it back to idle and closes the drawer.
            AppManager.getInstance()
                      .switchToSavedNetwork(this, network.getData(),
                              () -> onSwitchFinished(menuItem),
                              error -> onSwitchFailed(menuItem, error));
        }
    }

    private void onSwitchFinished(MenuItemModel menuItem)
    {
        menuItem.markIdle();
        getDrawerHost().closeDrawer();
    }

    /**
     * Does the same as onSwitchFinished, so the row does not stay busy and the drawer still closes
     * after a failed switch.
     */
    private void onSwitchFailed(MenuItemModel menuItem, CommandError commandError)
    {
        menuItem.markIdle();
        getDrawerHost().closeDrawer();
    }

    private void onCommunityLongClicked(Community network, MenuItemComponent item)
    {
        // A long press on the current network does nothing, so the active network cannot be
        // removed from this page.
        if (network.getId() != Community.current().getId())
        {
            confirmRemoveCommunity(network, item);
        }
    }

//*********************************************************************************************************************
// REMOVING COMMUNITIES
//*********************************************************************************************************************

    private void confirmRemoveCommunity(Community network, MenuItemComponent component)
    {
        // A dialog is already open, so a second long press is ignored.
        if (removalPending)
        {
            return;
        }

        removalPending = true;
        SmallDialog dialog = new SmallDialog();
        // The title is the confirm-removal template filled with the network name. Cancel only
        // clears the pending flag; Remove starts the logout for this network and row.
        dialog.show(StringUtil.getStringTemplate(R.string.confirm_remove_network_template, network.getName()),
                StringUtil.getString(R.string.remove_network_subtitle),
                null, Arrays.asList(new ActionWithTitle(R.string.cancel, this::clearRemovalPending),
                        new ActionWithTitle(R.string.remove, () -> removeCommunity(network, component))));
    }

    private void clearRemovalPending()
    {
        removalPending = false;
    }

    private void removeCommunity(Community network, MenuItemComponent component)
    {
        // The flag is cleared before the asynchronous logout starts, so another removal can be
        // confirmed later whichever way the logout ends.
        removalPending = false;
        // The dark loading dialog stays up until onCommunityRemoved or onRemoveCommunityFailed
        // closes it.
        LoadingDialog.showDark();
        Timber.d("Removing Community: %s", network.getName());
        // Logging out the session for this network id is how the network is removed. On success
        // only the tapped row's component is dropped.
        AppManager.getInstance()
                  .logoutAppSession(this, network.getId(),
                          () -> onCommunityRemoved(component),
                          SwitcherPageFragment::onRemoveCommunityFailed);
    }

    private void onCommunityRemoved(MenuItemComponent component)
    {
        Timber.d("Community Successfully Removed");
        LoadingDialog.close();
        // Only this row is taken out, rather than rebuilding the whole list; renderAndPopulate
        // then redraws the page without it.
        switcherContainer.removeChild(component);
        renderAndPopulate();
    }

    /**
     * Static because it touches no fragment state. It closes the loading dialog and logs the
     * message, leaving the row in the list.
     */
    private static void onRemoveCommunityFailed(CommandError commandError)
    {
        LoadingDialog.close();
        Timber.d("Failed To Remove Community: %s", commandError.getMessage());
    }
}
