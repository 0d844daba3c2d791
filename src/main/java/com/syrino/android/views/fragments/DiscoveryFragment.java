/*
 * Shows the discovery groups of one space, passed in the arguments or built from the current
 * community, in a list under a header whose search button opens a search scoped the same way.
 * onCreateView builds the header, creates the DiscoveryAdapter, then either shows groups cached in
 * discoveryGroups by an earlier view of this fragment or marks the adapter as loading and fetches
 * the groups through AppPresenter. Each displayed group's items are added to AppModel's
 * update-models list, and onDestroy removes them again. After loading ends, runCachedUIActions
 * toggles the empty text view based on whether the adapter has any items.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.DiscoveryGroupData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.views.adapters.DiscoveryAdapter;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.ShowDrawerButton;
import com.syrino.android.views.ui.AnimatedRecyclerView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.List;

import timber.log.Timber;

@FeedNavigation
@ShowDrawerButton
public class DiscoveryFragment extends MBFragment
{
    @BindView(R.id.top_bar_layout)               RelativeLayout mTopBarLayout;
    @BindView(R.id.discovery_recycler_view)      AnimatedRecyclerView mDiscoveryRecyclerView;
    @BindView(R.id.empty_textview)               CustomTextView mEmptyTextView;

    public static final String ARGUMENT_SPACE_INFO = "space_info";

    private DiscoveryAdapter adapter;
    private View rootView;
    private SpaceInfo spaceInfo;

    private List<DiscoveryGroupData> discoveryGroups;

    /**
     * Stores spaceInfo in the argument bundle, which the framework restores with the fragment, so
     * the space survives recreation.
     */
    public static DiscoveryFragment newInstance(SpaceInfo spaceInfo)
    {
        Bundle argsBundle = new Bundle();
        argsBundle.putSerializable(ARGUMENT_SPACE_INFO, spaceInfo);

        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(argsBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.discovery_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // Without that argument, for example when the fragment is created with its plain
        // constructor, the space falls back to the current community.
        if (getArguments() != null && getArguments().containsKey(ARGUMENT_SPACE_INFO))
        {
            spaceInfo = (SpaceInfo) getArguments().getSerializable(ARGUMENT_SPACE_INFO);
        }
        else
        {
            spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        // Builds the header; it reads spaceInfo, so it must run after spaceInfo is assigned above.
        deliverPendingResults();
        adapter = new DiscoveryAdapter(this, spaceInfo);
        mDiscoveryRecyclerView.setLayoutManager(new LinearLayoutManager(mDiscoveryRecyclerView.getContext()));
        mDiscoveryRecyclerView.setAdapter(adapter);
        mDiscoveryRecyclerView.setNestedScrollingEnabled(false);

        // Groups cached by an earlier view of this same fragment instance are reused without a new
        // fetch.
        if ( discoveryGroups != null && !discoveryGroups.isEmpty() )
        {
            showDiscoveryResults(discoveryGroups);
        }
        else
        {
            // The adapter is put in loading state before the request so the list shows it until a
            // callback turns it off.
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();

            AppPresenter.fetchDiscoveryContents(this,
                                                spaceInfo.getSpaceId(),
                                                10,
                                                this::onDiscoveryLoaded,
                                                this::onDiscoveryLoadFailed);
        }

        return rootView;
    }

    /**
     * Keeps the groups in the fragment, not the view, so onDestroy can unregister them and a
     * recreated view can show them again.
     */
    private void onDiscoveryLoaded(ListData data)
    {
        // Cache the loaded groups so a recreated view can reuse them
        discoveryGroups = data.items;
        showDiscoveryResults(data.items);
    }

    private void onDiscoveryLoadFailed(CommandError error)
    {
        showLoadError(error);
    }

    /**
     * Network spaces use the base model; any other space gets a "discovery" model that carries
     * spaceInfo as "field:space_info".
     */
    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        if (spaceInfo.isNetwork())
            return super.onCreateFragmentModel();

        return new FragmentModel(this, "discovery")
                .attachField("field:space_info", spaceInfo);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // adapter is created in onCreateView, which runs before onResume, so it is set here; the
        // redraw picks up model changes made while the fragment was paused.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs when the fragment is destroyed rather than its view, matching the lifetime of
     * discoveryGroups, so items stay registered while only the view is recreated.
     */
    @Override
    public void onDestroy()
    {
        // Unregister the discovery results from the update models list
        if ( discoveryGroups != null && !discoveryGroups.isEmpty() )
        {
            for ( int i = 0; i < discoveryGroups.size(); i++ )
            {
                AppModel.getInstance().removeDiscoveryResultsFromUpdateModelsList(discoveryGroups.get(i).items);
            }
        }

        super.onDestroy();
    }

    /**
     * Builds the header with a search icon; a network space gets the plain discovery title, any
     * other space gets the template filled with its type name.
     */
    private void deliverPendingResults()
    {
        FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this)
                .setRightButtonIcon(R.drawable.search_24);

        if (spaceInfo.isNetwork())
        {
            headerModel.setTitle(StringUtil.getString(R.string.discovery));
        }
        else
        {
            headerModel.setTitle(StringUtil.getStringTemplate(R.string.space_discovery_template,
                                                              spaceInfo.getTypeName()));
        }

        FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel)
                .setStyle(403)
                .setRightButtonOnClickListener(this::onHeaderRightButtonClick);
        headerComponent.attachRootView(mTopBarLayout, getLayoutInflater());
        headerComponent.renderAndPopulate();
    }

    /**
     * A network space opens an unscoped SearchAllFragment; any other space passes spaceInfo so the
     * search stays within that space.
     */
    private void onHeaderRightButtonClick(FixedTitleHeaderComponent component)
    {
        if (spaceInfo.isNetwork())
        {
            FragmentNavigator.showFragment(new SearchAllFragment());
        }
        else
        {
            FragmentNavigator.showFragment(SearchAllFragment.newInstance(spaceInfo));
        }
    }

    /**
     * Loading is switched off and the list set before notifying, and runCachedUIActions runs last
     * so the empty check sees the new list and loading state.
     */
    private void showDiscoveryResults(List<DiscoveryGroupData> results)
    {
        adapter.setLoading(false);
        adapter.setResultList(results);
        // Register the discovery results in the update models list
        if ( results != null && !results.isEmpty() )
        {
            for (int i = 0; i < results.size(); i++)
            {
                AppModel.getInstance().addDiscoveryResultsToUpdateModelsList(results.get(i).items);
            }
        }
        adapter.notifyDataSetChanged();
        runCachedUIActions();
    }

    /**
     * Keeps whatever the adapter already holds and only ends loading, so the empty text can appear
     * when nothing was loaded before.
     */
    private void showLoadError(CommandError error)
    {
        adapter.setLoading(false);
        adapter.notifyDataSetChanged();
        Timber.d(error.getMessage());
        runCachedUIActions();
    }

    private void runCachedUIActions()
    {
        // Passes whether the adapter currently reports zero items to ViewHelper.toggleViews for
        // the empty text view.
        ViewHelper.toggleViews(adapter.getItemCount() == 0, mEmptyTextView);
    }
}
