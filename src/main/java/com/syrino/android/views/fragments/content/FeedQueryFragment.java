/*
 * Builds a popup screen where the user picks feed filters and one sort for a space, then hands the
 * chosen options back as a result. Setup reads the space and options from the arguments, posts the
 * starting options as the result, and lays out two empty containers. It then refetches the space;
 * when that call returns, whether it succeeded or failed, the checkbox lists are filled in from
 * the space's filters and sorts. Each checkbox toggle writes straight into the shared options
 * object. The Done button posts those options again and navigates back, and the floating "clear
 * all" badge is recomputed after every change.
 */
package com.syrino.android.views.fragments.content;

import android.os.Bundle;
import android.view.View;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.CheckBoxModel;
import com.syrino.android.models.component.generic.CheckboxGroup;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.global.FeedQueryCache;
import com.syrino.android.models.json.data.FeedQueryEntry;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.component.generic.CheckBoxComponent;
import com.syrino.android.views.component.generic.ContainerComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.component.FullComponentFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@PopupNavigation
public class FeedQueryFragment extends FullComponentFragment
{
    /**
     * Read from the arguments in parseArguments; a null space passed to newInstance is replaced
     * there by the current community.
     */
    private SpaceInfo spaceInfo;
    /**
     * Live selection state: the filter and sort handlers change it in place, and it is posted as
     * the result when Done is pressed.
     */
    private FeedQueryOptions options;
    /**
     * Null unless the arguments hold a "result_request_id" key, which newInstance never sets.
     */
    private String resultRequestId;

    /**
     * Both groups stay null until the space data arrives, so any handler that can run earlier has
     * to check them first.
     */
    private CheckboxGroup filterGroup;
    private CheckboxGroup sortGroup;

    private ContainerComponent filterContainer;
    private ContainerComponent sortContainer;

    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(FixedTitleHeaderModel.newInstance(this));

    public static FeedQueryFragment newInstance(SpaceInfo spaceInfo, FeedQueryOptions options)
    {
        Bundle args = new Bundle();

        // The fragment works on options.copy() rather than the caller's object.
        args.putSerializable("options", options.copy());
        if (spaceInfo == null)
        {
            args.putSerializable("space", SpaceInfo.createFromCurrentCommunity());
        }
        else
        {
            args.putSerializable("space", spaceInfo);
        }

        FeedQueryFragment componentFragment = new FeedQueryFragment();
        componentFragment.setArguments(args);
        return componentFragment;
    }

    /**********************************************************************************************
     * Setup
     *********************************************************************************************/
    @Override
    public void onSetupComponents()
    {
        parseArguments();
        setupHeader();

        // Post an independent copy so later edits only take effect once "Done" is pressed
        FeedQueryOptions initialOptions = options.copy();
        MBFragment.postOrUpdateResult(resultRequestId, initialOptions);

        setFloatingBadgeTitle(StringUtil.getString(R.string.clear_all));
        setFloatingBadgeClickListener(this::onClearAllClicked);
        // This first badge state looks only at filters; updateFloatingBadge also counts a
        // non-default sort once the lists exist.
        setShouldShowFloatingBadge(options.hasFilters());
        addBodyComponent(DividerComponent.spaceDivider20dp());
        addBodyComponent(filterContainer = ContainerComponent.create());
        addBodyComponent(DividerComponent.spaceDivider40dp());
        addBodyComponent(sortContainer = ContainerComponent.create());
        addBodyComponent(DividerComponent.spaceDivider40dp());
        withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_40dp), ViewHelper.getDimen(R.dimen.pixel_40dp), null, null);

        // Must run last, because applyFetchedData fills the containers created just above.
        refreshSpace();
    }

    private void onClearAllClicked(View v)
    {
        // The badge can be tapped before the refetch has built either group.
        if (filterGroup == null || sortGroup == null)
        {
            return;
        }
        filterGroup.clearSelection();
        // Finds the space's default sort and selects it. If no entry matches, the current sort is
        // left as it is.
        List<CheckBoxComponent> checkBoxes = sortGroup.getAllCheckboxes();
        int checkBoxesLength = checkBoxes.size();
        for (int i = 0; i < checkBoxesLength; i++)
        {
            CheckBoxComponent checkBox = checkBoxes.get(i);
            FeedQueryEntry sort = getEntry(checkBox);
            if (sort.id.equals(spaceInfo.getDefaultFeedSortId()))
            {
                sortGroup.toggleIndex(i);
                return;
            }
        }
    }

    private void parseArguments()
    {
        Timber.d("Parsing Arguments...");

        if (getArguments() == null)
        {
            return;
        }

        if (getArguments().containsKey("space"))
        {
            Timber.d("Parsing Space Object");
            spaceInfo = (SpaceInfo) getArguments().getSerializable("space");
        }
        else
        {
            spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        if (getArguments().containsKey("options"))
        {
            options = (FeedQueryOptions) getArguments().getSerializable("options");
        }
        else
        {
            // Fallback for arguments that carry no "options" key; newInstance always stores one.
            options = FeedQueryCache.getDefaultOptions(spaceInfo);
        }

        if (getArguments().containsKey("result_request_id"))
        {
            resultRequestId = getArguments().getString("result_request_id");
        }
    }

    /**********************************************************************************************
     * Fetching Space Filter/Sort Settings
     *********************************************************************************************/
    private void refreshSpace()
    {
        MNAction successHandler = this::applyFetchedData;

        // The dialog is closed in both branches of applyFetchedData.
        LoadingDialog.showTransparent();
        // Both outcomes run applyFetchedData. After a failure it works from the space data already
        // held, so the screen can still be built if that data has filters and sorts.
        spaceInfo.refetch(refreshedSpace -> FeedQueryFragment.onSpaceRefreshed(successHandler, refreshedSpace),
                          error -> FeedQueryFragment.onRefreshFailed(successHandler, error));
    }

    private void applyFetchedData()
    {
        // Both lists have to be non-empty. Otherwise the error dialog is shown and the containers
        // keep only their dividers.
        if (spaceInfo.hasFeedFilters() && spaceInfo.hasFeedSorts())
        {
            // Runs before the lists are built, so the initial check states come from options that
            // have already been aligned with this space.
            options.synchronize(spaceInfo);
            buildFilterList();
            buildSortList();

            updateFloatingBadge();
            LoadingDialog.close();
        }
        else
        {
            Timber.d("Filter and/or sort came back empty from the server");
            LoadingDialog.close();
            DialogHelper.showErrorDialog(R.string.error_try_again);
        }
    }

    private static void onSpaceRefreshed(MNAction successHandler, SpaceInfo refreshedSpace)
    {
        Timber.d("Space Refreshed");
        successHandler.run();
    }

    private static void onRefreshFailed(MNAction successHandler, CommandError error)
    {
        Timber.d("Could not refresh the space data");
        successHandler.run();
    }

    /**********************************************************************************************
     * Header
     *********************************************************************************************/
    private void setupHeader()
    {
        // The right-hand header button is the Done button that commits the selection.
        headerComponent.getModel()
                       .setTitle(R.string.filter_and_sort)
                       .setRightButtonText(StringUtil.getString(R.string.done))
                       .markDirty();

        headerComponent.setCornerStyle(1)
                       .setStyle(401)
                       .setRightButtonOnClickListener(this::onHeaderBackClicked);

        TopBarPopulator.populate(headerComponent, this);
    }

    private void onHeaderBackClicked(FixedTitleHeaderComponent component)
    {
        // Posts the same live options object that the handlers edited, replacing the copy posted
        // during setup.
        MBFragment.postOrUpdateResult(resultRequestId, options);
        FragmentNavigator.handleBackPressed();
    }

    /**********************************************************************************************
     * Filters
     *********************************************************************************************/
    private void updateFloatingBadge()
    {
        // StringUtils.equals also copes with a null id. For example, if the default sort is
        // "recent" and "popular" is selected, the badge is shown even when no filter is checked.
        // Callers must have built both groups first.
        boolean sortWasNotTheDefault = sortGroup.hasSelection()
                                       && !StringUtils.equals(getEntry(sortGroup.getSelectedCheckbox()).id, spaceInfo.getDefaultFeedSortId());
        setShouldShowFloatingBadge(filterGroup.hasSelection() || sortWasNotTheDefault);
    }

    private void buildFilterList()
    {
        // Network spaces get an extra description line above the filters, and their checkboxes use
        // a different color style than the space-colored ones.
        if (spaceInfo.isNetwork())
        {
            filterContainer.addChild(TextComponent.create(StringUtil.getString(R.string.filters_description),
                                                          3212288,
                                                          1));
            filterContainer.addChild(DividerComponent.spaceDivider20dp());
        }

        List<CheckBoxComponent> checkBoxes = new ArrayList<>();
        filterContainer.addChild(TextComponent.create(R.string.filter_by_ellipsis, 22));
        filterContainer.addChild(DividerComponent.spaceDivider10dp());
        for (FeedQueryEntry filter : spaceInfo.getFeedFilters())
        {
            CheckBoxComponent checkBox = new CheckBoxComponent(new CheckBoxModel());
            checkBox.getModel()
                    .setText(filter.name)
                    .toggleChecked(options.hasFilter(filter.id))
                    .setDataTag(filter);
            checkBox.setStyle(0);
            if (spaceInfo.isNetwork())
            {
                checkBox.setColorStyle(1);
            }
            else
            {
                checkBox.setColorStyle(2)
                        .setSpaceColor(spaceInfo);
            }
            checkBoxes.add(checkBox);
            filterContainer.addChild(checkBox);
        }

        // The handler is attached after the boxes have their initial check state, so building the
        // list does not write to options.
        filterGroup = new CheckboxGroup(checkBoxes).setSelectionMode(1)
                                                   .setToggleHandler(this::onFilterToggled);
    }

    private void onFilterToggled(CheckboxGroup checkboxGroup)
    {
        // Rebuilds the filter set from every box rather than only the one that changed. Checked
        // entries are added and unchecked ids are removed, so options always matches what is on
        // screen.
        List<CheckBoxComponent> checkboxes = checkboxGroup.getAllCheckboxes();
        for (CheckBoxComponent checkbox : checkboxes)
        {
            if (checkbox.getModel().isChecked())
            {
                options.addFilter(getEntry(checkbox));
            }
            else
            {
                FeedQueryEntry filter = getEntry(checkbox);
                options.removeFilter(filter.id);
            }
        }
        updateFloatingBadge();
    }

    /**********************************************************************************************
     * Sorts
     *********************************************************************************************/
    private void buildSortList()
    {
        sortContainer.addChild(TextComponent.create(R.string.sort_by_ellipsis, 22));
        sortContainer.addChild(DividerComponent.spaceDivider10dp());

        List<CheckBoxComponent> checkBoxes = new ArrayList<>();
        // Starts at 0, so the first sort is selected when the options name none of the listed
        // sorts. If several entries match, the last one wins. For example, with sorts [A, B, C]
        // and options sorted by B, index 1 is selected.
        int selectedSort = 0;
        List<FeedQueryEntry> sorts = spaceInfo.getFeedSorts();
        int sortsSize = sorts.size();
        for (int i = 0; i < sortsSize; i++)
        {
            FeedQueryEntry sort = sorts.get(i);
            CheckBoxComponent checkBox = new CheckBoxComponent(new CheckBoxModel());
            checkBox.getModel().setText(sort.name).setDataTag(sort);
            checkBox.setStyle(1);
            if (spaceInfo.isNetwork())
            {
                checkBox.setColorStyle(1);
            }
            else
            {
                checkBox.setColorStyle(2)
                        .setSpaceColor(spaceInfo);
            }
            sortContainer.addChild(checkBox);
            checkBoxes.add(checkBox);

            if (options.isSort(sort.id)) selectedSort = i;
        }

        // toggleIndex runs before the handler is set, so the initial selection does not call
        // onSortToggled.
        sortGroup = new CheckboxGroup(checkBoxes).setSelectionMode(0)
                                                 .toggleIndex(selectedSort)
                                                 .setToggleHandler(this::onSortToggled);
    }

    private void onSortToggled(CheckboxGroup checkboxGroup)
    {
        // If the group reports no selection, options keep their previous sort, but the badge is
        // still recomputed.
        if (checkboxGroup.hasSelection())
        {
            CheckBoxComponent selectedCheckbox = checkboxGroup.getSelectedCheckbox();
            options.setSort(getEntry(selectedCheckbox));
        }
        updateFloatingBadge();
    }

    /**********************************************************************************************
     * Helpers
     *********************************************************************************************/
    private FeedQueryEntry getEntry(CheckBoxComponent checkBox)
    {
        // Relies on every checkbox in both groups having a FeedQueryEntry as its data tag, which
        // buildFilterList and buildSortList set.
        return (FeedQueryEntry) checkBox.getModel().getDataTag();
    }
}
