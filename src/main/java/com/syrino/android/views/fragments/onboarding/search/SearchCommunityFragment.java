/*
 * Runs a search-as-you-type list of communities during onboarding. Text changes, debounced by 300,
 * reset the list and request page 1 of the trimmed query. Each reply is used only if it belongs to
 * the current search generation and its query still matches the text. While more results may
 * exist, the adapter adds a trailing loading row, and drawing that row requests the next page
 * unless a request is already pending. Tapping a community shows a loading dialog and starts
 * loading that network.
 */
package com.syrino.android.views.fragments.onboarding.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.onboarding.BaseOnboardingLegacyFragment;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BottomBarView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SearchCommunityFragment extends BaseOnboardingLegacyFragment
{
    private CommunityListAdapter   adapter;
    /**
     * Results of the current query gathered across pages, in arrival order. The list is cleared on
     * every new search.
     */
    private List<CommunityData>    communities    = new ArrayList<>();
    /**
     * When true, the list shows one extra loading row at the end.
     */
    private boolean                hasMoreResults = false;
    /**
     * Set while a page request is pending, so that drawing the loading row again does not send a
     * duplicate request.
     */
    private boolean                requestInFlight = false;
    /**
     * The one-based page to request next. It advances only after a successful reply.
     */
    private int                    nextPage = 1;
    /**
     * Incremented on every new search. The callbacks compare it with the value captured at request
     * time and drop stale replies.
     */
    private int                    searchGeneration = 0;
    @BindView(R.id.community_edittext)  CustomEditText mEditText;
    @BindView(R.id.community_listview)  ListView       mListView;
    @BindView(R.id.search_hint_textview)CustomTextView mHintTextView;
    @BindView(R.id.clear_search_button) ImageView      mClearSearchButton;
    @BindView(R.id.bottom_bar)          BottomBarView  mBottomBar;

    @Override
    public View onCreateView(LayoutInflater $inflater, ViewGroup $container, Bundle $savedInstanceState)
    {
        View view = $inflater.inflate(R.layout.search_community_fragment, $container, false);
        this.mUnbinder = ButterKnife.bind(this, view);

        this.mBottomBar.setNextButtonText(StringUtil.getString(R.string.find_yours).toUpperCase());

        this.adapter = new CommunityListAdapter();
        this.mListView.setAdapter(this.adapter);

        // Each debounced change restarts the search through runCachedUIActions.
        ViewHelper.setDebouncedTextChangeListener(this::runCachedUIActions, 300, this.mEditText, this);
        // Focus and the keyboard are requested 500 after creation, through deliverPendingResults.
        this.runWithDelay(this::deliverPendingResults, 500);

        return view;
    }

    private void runCachedUIActions()
    {
        // The callback arrives after a delay, so it checks that the view still exists before
        // touching any widget.
        if (!this.isViewAvailable())
            return;

        // Resets the paging state and bumps the generation before any new request, so replies to
        // older queries are ignored. For example, typing ab and then abc makes the ab reply fail
        // the generation check. Clearing requestInFlight lets the new query fetch immediately.
        this.communities.clear();
        this.requestInFlight = false;
        this.searchGeneration++;
        this.nextPage = 1;
        // Re-attaching the adapter makes the list rebuild from the emptied data.
        this.mListView.setAdapter(this.adapter);

        // A blank query shows the hint and no loading row. A non-blank query shows the clear
        // button, sets hasMoreResults so the loading row appears, and requests page 1.
        if (this.mEditText.isBlank())
        {
            this.hasMoreResults = false;
            ViewHelper.showViews(this.mHintTextView);
            ViewHelper.removeViews(this.mClearSearchButton);
            this.mHintTextView.setText(StringUtil.getString(R.string.search_mighty_network_hint));
        }
        else
        {
            this.hasMoreResults = true;
            ViewHelper.showViews(this.mClearSearchButton);
            ViewHelper.removeViews(this.mHintTextView);

            this.searchCommunities(this.mEditText.getTrimmedText());
        }
    }

    private void deliverPendingResults()
    {
        // Focuses the search field, puts the cursor at the end of its text and raises the
        // keyboard.
        this.mEditText.requestFocus();
        this.mEditText.setSelection(this.mEditText.getText().length());
        AppUtil.showKeyboard();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // With no results, the hint shows the search prompt for a blank field and the no-results
        // text otherwise.
        if (this.communities.isEmpty())
        {
            ViewHelper.showViews(this.mHintTextView);
            this.mHintTextView.setText(StringUtil.getString(this.mEditText.isBlank() ? R.string.search_mighty_network_hint : R.string.no_results));
        }
        else ViewHelper.removeViews(this.mHintTextView);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        AppUtil.hideKeyboard();
    }

    @OnClick(R.id.clear_search_button)
    protected void clearSearchInput()
    {
        this.mEditText.setText("");
    }

    @OnClick(R.id.close_imageview)
    protected void closeKeyboardAndClearInput()
    {
        AppUtil.hideKeyboard();
        this.clearSearchInput();
        // Hides the keyboard and clears the query before leaving through the main activity's back
        // handling.
        MBApplication.getMainActivity().onBackPressed();
    }

    @OnClick(R.id.bottom_button)
    protected void findYourNetworks()
    {
        this.branchOnboarding(310);
    }

    private void searchCommunities(String query)
    {
        // Requests pages of 20. The >= 20 check in onSearchResults relies on this size to decide
        // whether another page may exist. Both callbacks capture the generation at call time and
        // do nothing if a newer search has started.
        this.requestInFlight = true;
        final int generation = this.searchGeneration;
        NetworkPresenter.getCommunities(this,
                                        query,
                                        this.nextPage,
                                        20,
                                        $data -> { if (generation == searchGeneration) onSearchResults(query, $data); },
                                        $error -> { if (generation == searchGeneration) onSearchError(query, $error); });
    }


    private void onSearchResults(String query, ListData $data)
    {
        // A second guard that drops any reply whose query no longer matches the trimmed text.
        if (!this.mEditText.getTrimmedText().equals(query))
            return;

        this.requestInFlight = false;
        this.nextPage++;
        List<CommunityData> pageResults = $data.items;

        if (!HackUtil.isNullOrEmpty(pageResults))
        {
            // A full page of 20 means another page may follow. Fewer results, or an empty or null
            // page, end paging and remove the loading row; for example, 20 results keep the row
            // and 7 remove it.
            this.hasMoreResults = pageResults.size() >= 20;
            this.communities.addAll(pageResults);
        }
        else this.hasMoreResults = false;

        this.adapter.notifyDataSetChanged();

        // Only the empty case is handled here, because for a non-blank query the hint was already
        // removed when the search started.
        if (this.communities.isEmpty())
        {
            ViewHelper.showViews(this.mHintTextView);
            this.mHintTextView.setText(StringUtil.getString(this.mEditText.isBlank() ? R.string.search_mighty_network_hint : R.string.no_results));
        }
    }

    private void onSearchError(String query, CommandError $error)
    {
        Timber.e("Community Search Failed: %s", $error.getMessage());
        // nextPage is not advanced on failure, so clearing requestInFlight lets the loading row
        // retry the same page when it is drawn again.
        if (this.mEditText.getTrimmedText().equals(query))
            this.requestInFlight = false;
    }

    // --------------------------------------------------------------------------------------------
    // Adapter
    // --------------------------------------------------------------------------------------------

    private class CommunityListAdapter extends BaseAdapter
    {
        @Override
        public Object getItem(int position)
        {
            return this.getCommunityAt(position);
        }

        @Override
        public long getItemId(int id)
        {
            return 0;
        }

        @Override
        public int getCount()
        {
            // One more than the number of results while more may exist; the extra row is the
            // loading row.
            return hasMoreResults ? communities.size() + 1 : communities.size();
        }

        public CommunityData getCommunityAt(int position)
        {
            // Positions past the results, that is the loading row, get an empty CommunityData
            // instead of an exception. For example, with 3 results, position 3 returns a blank
            // item.
            return (position > communities.size() - 1) ? new CommunityData() : communities.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup $parent)
        {
            LayoutInflater inflater = AppUtil.getInflater();

            // The last row is the loading row only while more results may exist.
            if (hasMoreResults && position == this.getCount() - 1)
            {
                // Loading row: fetch the next page when it comes into view
                view = inflater.inflate(R.layout.simple_list_item_loading, $parent, false);
                // Skips the fetch while a request is pending, since this row is redrawn often.
                if (!requestInFlight)
                    searchCommunities(mEditText.getTrimmedText());
                // The null tag means that if this view is recycled for an item row, it fails the
                // tag check below and a fresh item layout is inflated.
                view.setTag(null);
            }
            else
            {
                CommunityViewHolder holder;

                // Reuses the holder only from views that carry one.
                if (view != null && view.getTag() != null)
                {
                    holder = (CommunityViewHolder) view.getTag();
                }

                else
                {
                    view = inflater.inflate(R.layout.community_list_item, $parent, false);

                    holder = new CommunityViewHolder();
                    holder.nameTextView = (CustomTextView) view.findViewById(R.id.community_textview);
                    holder.descriptionTextView = (CustomTextView) view.findViewById(R.id.community_description);
                    holder.iconImageView = (AsyncCircularImageView) view.findViewById(R.id.community_icon);
                    holder.privacyBadgeTextView = (CustomTextView) view.findViewById(R.id.privacy_badge);

                    view.setTag(holder);
                }

                CommunityData communityData = this.getCommunityAt(position);
                if (communityData != null)
                {
                    Community community = Community.from(communityData);

                    holder.nameTextView.setText(community.getName());
                    // Sets visibility both ways because a recycled row may still have the
                    // description hidden from a previous item.
                    if (StringUtils.isBlank(community.getSubtitle()))
                    {
                        ViewHelper.removeViews(holder.descriptionTextView);
                    }
                    else
                    {
                        ViewHelper.showViews(holder.descriptionTextView);
                        holder.descriptionTextView.setText(communityData.subtitle);
                    }
                    holder.iconImageView.load(community.getAvatarUrl());
                    holder.community = communityData;
                    // A new listener is set on every bind, so a recycled row opens the community
                    // it currently shows.
                    view.setOnClickListener((_view) -> this.onCommunityClicked(community, _view));

                    ColorPainter.paint(holder.privacyBadgeTextView.getBackground(), R.color.white_alpha15);

                    // Checked in order: public takes precedence over paid, and anything neither
                    // public nor paid is labeled private.
                    if (community.isPublic())
                    {
                        holder.privacyBadgeTextView.setText(StringUtil.getString(R.string.space_public));
                    }
                    else if (community.isPaid())
                    {
                        holder.privacyBadgeTextView.setText(StringUtil.getString(R.string.space_premium));
                    }
                    else
                        holder.privacyBadgeTextView.setText(StringUtil.getString(R.string.space_private));
                }
            }

            return view;
        }

        private void onCommunityClicked(Community community, View view)
        {
            // Shows the dark loading dialog, which both callbacks close. Failures also show an
            // error dialog.
            Timber.d("Begin Load Network for: %s", community.getName());
            LoadingDialog.showDark();
            beginLoadNetworkWithId(community.getId(), CommunityListAdapter::dismissLoading, CommunityListAdapter::showLoadError);
        }

        private static void dismissLoading()
        {
            LoadingDialog.close();
        }

        private static void showLoadError(CommandError error)
        {
            Timber.w(error);
            DialogHelper.showErrorDialog(error);
            LoadingDialog.close();
        }

        /**
         * Caches a row's subviews so that recycled rows skip the view lookups.
         */
        class CommunityViewHolder
        {
            CustomTextView           nameTextView;
            CustomTextView           descriptionTextView;
            AsyncCircularImageView   iconImageView;
            CommunityData            community;
            CustomTextView           privacyBadgeTextView;
        }
    }
}
