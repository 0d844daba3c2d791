/*
 * Offers a search box over one space or a set of filtered spaces and lists paged results. Typing
 * is debounced, and each new non-blank query starts a fresh search; further pages come through
 * resetAndSearch and deliverPendingResults, guarded by searchInProgress. Results gather in a
 * SearchEntity that the adapter renders and that is registered with AppModel while the fragment
 * lives. Failed page requests are retried automatically a limited number of times before a
 * try-again button appears.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SearchEntity;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.adapters.SearchResultAdapter;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@FeedNavigation
public class SearchAllFragment extends MBFragment
{
    @BindView(R.id.top_bar_layout) LinearLayout mTopBarLayout;
    @BindView(R.id.clear_search_button) ImageView mClearSearchButton;
    @BindView(R.id.search_recyclerview) MBRecyclerView mRecyclerView;
    @BindView(R.id.search_edittext) CustomEditText mEditText;
    @BindView(R.id.no_result_textview) CustomTextView mNoResultTextView;
    @BindView(com.syrino.techaviv.R.id.spinner) SpinnerView mSpinner;

    /**
     * Holds the gathered results and the next page number; it is shared with the adapter, so every
     * change is followed by notifyDataSetChanged.
     */
    private SearchEntity searchEntity = new SearchEntity();
    private SearchResultAdapter resultAdapter;
    private View rootView;
    /**
     * Last query sent from the text box, so repeated events with the same text start no new
     * search.
     */
    private String lastQuery;
    private SpaceInfo spaceInfo;
    private boolean searchInProgress = false;
    /**
     * Reset to 3 only in resetAndSearch, so successive pages share whatever budget is left.
     */
    private int retriesLeft = 3;
    /**
     * null means no space filter goes with the search.
     */
    private long[] spaceFilterIds = null;

    public static SearchAllFragment newInstance(SpaceInfo spaceInfo)
    {
        Bundle args = new Bundle();
        args.putSerializable("space_info", spaceInfo);
        SearchAllFragment fragment = new SearchAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchAllFragment newInstance(long... spaceFilterIds)
    {
        Bundle args = new Bundle();
        args.putLongArray("space_filter_ids", spaceFilterIds);
        SearchAllFragment fragment = new SearchAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchAllFragment newInstance(SpaceInfo spaceInfo, long... spaceFilterIds)
    {
        Bundle args = new Bundle();
        args.putSerializable("space_info", spaceInfo);
        args.putLongArray("space_filter_ids", spaceFilterIds);
        SearchAllFragment fragment = new SearchAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.search_all_fragment, container, false);

        this.mUnbinder = ButterKnife.bind(this, this.rootView);

        // Arguments are optional; a missing key leaves the matching field null.
        if (this.getArguments() != null)
        {
            if (this.getArguments().containsKey("space_info"))
                this.spaceInfo = (SpaceInfo) this.getArguments().getSerializable("space_info");

            if (this.getArguments().containsKey("space_filter_ids"))
                this.spaceFilterIds = this.getArguments().getLongArray("space_filter_ids");
        }

        if (this.spaceInfo == null)
        {
            // Without a space argument the search covers the current community.
            this.spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        // For types 3 and 4 the filter is forced to that one space, replacing any ids passed in.
        if (this.spaceInfo.isAnyOfTypes(3, 4))
            this.spaceFilterIds = new long[]{this.spaceInfo.getSpaceId()};

        this.mTopBarLayout.setBackgroundColor(this.getStatusBarColor());
        ColorPainter.paint((ImageView) this.rootView.findViewById(R.id.back_button_icon), R.color.white);

        this.mEditText.setHint(StringUtil.getStringTemplate(R.string.search_space_template, spaceInfo.getTypeName()));
        this.resultAdapter = new SearchResultAdapter(this, spaceInfo, this.searchEntity, this::resetAndSearch);

        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        this.mRecyclerView.setAdapter(this.resultAdapter);
        // The keyboard is raised after a short delay, and only while the box is still empty.
        this.runWithDelay(this::updateViewNow, 200L);

        // Events stop with the fragment's lifecycle and are debounced by 250 ms on the main
        // thread, so typing "cats" quickly yields one event instead of four.
        RxTextView.afterTextChangeEvents(this.mEditText)
                  .compose(RxUtil.bindToLifecycle(this))
                  .debounce(250, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                  .subscribe(this::onSearchTextChanged);


        Analytics.sendGAScreen("Search");

        return this.rootView;
    }
    /**
     * Handed to the adapter; restores the full retry budget and requests the page SearchEntity now
     * reports.
     */
    private void resetAndSearch()
    {
        this.retriesLeft = 3;
        this.deliverPendingResults();
    }
    private void updateViewNow()
    {
        boolean isEditTextEmpty = StringUtils.isBlank(this.mEditText.getText());
        if(isEditTextEmpty)
        {
            this.mEditText.requestFocus();
            AppUtil.showKeyboard();
        }
    }

    private void onSearchTextChanged(TextViewAfterTextChangeEvent event)
    {
        // Debounced events can arrive after the view is gone; they are ignored then.
        if (!this.isViewAvailable())
            return;

        String text = ViewHelper.getTextAndTrim(this.mEditText);
        // A new non-blank query empties the results, clears the in-progress flag so page loads are
        // not blocked, and hides the no-result text before fetching ten items of the page
        // SearchEntity reports after clearing.
        if (!text.equals(this.lastQuery) && !StringUtils.isBlank(text))
        {
            this.lastQuery = text;
            this.searchEntity.clear();
            this.searchInProgress = false;
            this.resultAdapter.showTryAgainButton(false);
            this.resultAdapter.notifyDataSetChanged();

            ViewHelper.toggleViews(true, this.mSpinner);
            ViewHelper.showViews(mClearSearchButton);
            ViewHelper.removeViews(mNoResultTextView);

            // This request does not set searchInProgress, so its errors are not retried and show
            // no try-again button.
            AppPresenter.search(this, this.runCachedUIActions(), this.searchEntity.getPage(), 10, text, this.spaceFilterIds, this::onInitialResults, this::onInitialError);
        }
        else if (StringUtils.isBlank(text))
        {
            this.lastQuery = null;
            ViewHelper.removeViews(mClearSearchButton);
            ViewHelper.toggleViews(false, this.mSpinner);
        }
    }

    private void onInitialResults(List<SearchResultData> searchResultDataList, String query)
    {
        this.applyResults(searchResultDataList, query);
    }

    private void onInitialError(CommandError error)
    {
        this.handleSearchError(error);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Clearing the flag keeps a request left unanswered from blocking the next page load.
        AppUtil.hideKeyboard();
        this.searchInProgress = false;
    }

    @Override
    public void onDestroy()
    {
        // Undoes the AppModel registration made in applyResults, for the results held now.
        AppModel.getInstance().removeSearchResultsFromUpdateModelsList(this.searchEntity.getResults());

        super.onDestroy();
    }

    @Override
    public Integer getStatusBarColor()
    {
        // Networks use their primary colour, types 3 and 4 a fixed grey, all others the space's
        // background colour.
        if (this.spaceInfo.isNetwork())
            return this.spaceInfo.getPrimaryColor();

        if (this.spaceInfo.isAnyOfTypes(3, 4))
            return ViewHelper.getColor(R.color.grey_1);

        return this.spaceInfo.getBgColor();
    }

    @Override
    public View getView()
    {
        return this.rootView;
    }

    @OnClick(com.syrino.techaviv.R.id.back_button)
    protected void close()
    {
        MBApplication.getMainActivity().onBackPressed();
    }

    @OnClick(R.id.clear_search_button)
    protected void clearSearchInput()
    {
        // Emptying the text also fires a text event, which later takes the blank branch of
        // onSearchTextChanged.
        this.mEditText.setText("");
        this.searchEntity.clear();
        this.resultAdapter.notifyDataSetChanged();
    }

    //region General
    private void deliverPendingResults()
    {
        // Only one paged request at a time; calls while one runs are ignored.
        if (this.searchInProgress)
            return;

        this.searchInProgress = true;
        AppPresenter.search(this, this.runCachedUIActions(), this.searchEntity.getPage(), 10, ViewHelper.getTextAndTrim(this.mEditText), this.spaceFilterIds, this::onPageResults, this::onPageError);
    }
    //endregion

    //region Callbacks
    private void onPageResults(List<SearchResultData> searchResultDataList, String query)
    {
        this.applyResults(searchResultDataList, query);
    }

    private void onPageError(CommandError error)
    {
        this.handleSearchError(error);
    }
    //endregion

    //region UI Actions
    private long runCachedUIActions()
    {
        // The id sent with every search: the current community for types 3 and 4, whose own id
        // goes into the filter instead, otherwise the space's own id.
        if (this.spaceInfo.isAnyOfTypes(3, 4))
            return Community.current().getId();

        return this.spaceInfo.getSpaceId();
    }
    //endregion

    //region Helpers
    private void applyResults(List<SearchResultData> searchResultDataList, String query)
    {
        // Cleared before the query check, so even a stale response frees the way for the next
        // request.
        this.searchInProgress = false;

        String currentQuery = ViewHelper.getTextAndTrim(this.mEditText);
        // Responses for an older query are dropped: if results for "cat" arrive while the box
        // reads "cats", nothing is added.
        if (!currentQuery.equals(query))
            return;

        this.searchEntity.addListOfResults(searchResultDataList);
        this.resultAdapter.notifyDataSetChanged();
        // The whole gathered list is registered each time, matching the removal in onDestroy.
        AppModel.getInstance().addSearchResultsToUpdateModelsList(this.searchEntity.getResults());

        // Checked against the results gathered so far, not against this response only.
        if (this.searchEntity.getResults().isEmpty())
        {
            ViewHelper.showViews(this.mNoResultTextView);
        }

        ViewHelper.toggleViews(false, this.mSpinner);
    }

    private void handleSearchError(CommandError error)
    {
        // Retry a paged search while retries remain, otherwise offer a manual retry
        if (this.searchInProgress && this.retriesLeft > -1)
        {
            // From 3, failures take the count to 2, 1, 0 and -1, each followed by a new request;
            // the fifth failure in a row finds -1 and shows the button instead.
            --this.retriesLeft;
            this.searchInProgress = false;
            this.deliverPendingResults();
        }
        else
        {
            // With no request in progress, as after a failed first search, no button is shown.
            if (this.searchInProgress)
            {
                this.resultAdapter.showTryAgainButton(true);
                this.resultAdapter.notifyDataSetChanged();
            }

            this.searchInProgress = false;
        }

        // Both branches show the no-result text and stop the spinner, even while an automatic
        // retry is under way.
        ViewHelper.showViews(this.mNoResultTextView);
        ViewHelper.toggleViews(false, this.mSpinner);

        Timber.d(error.getMessage());
    }
    //endregion
}
