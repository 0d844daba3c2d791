/*
 * Lets the user pick a segment from a server list that narrows as they type, or enter a value of
 * their own through the Done button, and stores the choice on the current user. Nothing is
 * requested in onCreateView. Instead hasMore starts true, so the only row is the loading row, and
 * drawing it moves page from 0 to 1 and requests with the field's trimmed text. Each edit clears
 * the list and asks again from page 1, and replies are kept only if they match the current text. A
 * full page of 100 keeps the loading row for the next page, and a chosen or typed segment is then
 * committed on the server or the screen just closes.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@PopupNavigation
public class SearchSegmentFragment extends PromptFragment
{
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.segment_edit)   CustomEditText mEditText;
    @BindView(R.id.segment_list)   ListView       mListView;
    @BindView(R.id.search_icon)    ImageView      mSearchIcon;

    private List<SegmentData>  segments = new ArrayList<>();
    private SegmentAdapter     adapter;
    private boolean            saving  = false;
    /**
     * Last page asked for; the first request moves it from 0 to 1, each edit resets it to 1, and a
     * failed request steps it back by one.
     */
    private int                page    = 0;
    /**
     * Starts true so the first draw shows the loading row, which sends the first request.
     */
    private boolean            hasMore = true;
    /**
     * Set while a request is out so a redrawn loading row does not repeat it.
     */
    private boolean            loading = false;

    private final FixedTitleHeaderModel headerModel     = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    @OnTextChanged(value = R.id.segment_edit, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onTextChanged(Editable s)
    {
        // An edit starts a fresh search from page 1 with an empty list. The old hasMore is kept,
        // but loadSegments sets loading, which stops the loading row from sending a second
        // request.
        page = 1;

        segments.clear();
        mListView.setAdapter(adapter);
        loadSegments(mEditText.getTrimmedText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.search_segment_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, v);

        adapter = new SegmentAdapter();
        mListView.setAdapter(adapter);

        ColorPainter.paint(mSearchIcon, R.color.grey_4);

        setupTopBar();
        Analytics.sendGAScreen("Segment Picker");

        return v;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppUtil.hideKeyboard();
    }

    @Override
    public boolean canScrollUp()
    {
        return mListView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown()
    {
        return mListView.canScrollVertically(1);
    }

    //region Top Bar
    ///////////////////////////////////////////////////////////////////////////
    // Top Bar
    ///////////////////////////////////////////////////////////////////////////

    private void setupTopBar()
    {
        headerModel
                .setTitle(StringUtil.getStringTemplate(R.string.choose_segment_template))
                .setRightButtonText(StringUtil.getString(R.string.done))
                .markDirty();

        // The title tap scrolls to the top, and the right-hand Done button submits whatever is
        // typed.
        headerComponent
                .setStyle(403)
                .setTitleOnClickListener(this::scrollToTop)
                .setRightButtonOnClickListener(this::onDoneClicked);

        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }
    //endregion

    private void scrollToTop(FixedTitleHeaderComponent view)
    {
        mListView.setSelection(0);
    }

    private void onDoneClicked(FixedTitleHeaderComponent view)
    {
        submitTypedSelection();
    }

    //region Web Service
    ///////////////////////////////////////////////////////////////////////////
    // Web Service
    ///////////////////////////////////////////////////////////////////////////

    private void loadSegments(String keyword)
    {
        // Each reply receives the keyword it was asked with so stale replies can be told apart;
        // the page size 100 matches the full-page test in handleSegmentsResult.
        loading = true;

        NetworkPresenter.getSegments(this, page, 100, keyword,
                result -> handleSegmentsResult(keyword, result),
                error -> handleSegmentsError(keyword, error));
    }

    /**
     * Every request here carries the trimmed text, never null, so a plain equality test is enough.
     * A reply for an older text is dropped without clearing loading, which the newer request owns.
     */
    private void handleSegmentsResult(String keyword, ListData result)
    {
        // If this request does not match the current keyword, discard it
        if(!mEditText.getTrimmedText().equals(keyword)) return;

        // A null or empty list ends paging. Otherwise 100 items keep the loading row for another
        // page, while for example 40 items remove it.
        if(!HackUtil.isNullOrEmpty(result.items))
        {
            // A full page means there may be more results to fetch
            hasMore = result.items.size() >= 100;
            segments.addAll(new ArrayList(result.items));
        }
        else
        {
            hasMore = false;
        }

        // This fragment has no empty-state text, so an empty reply just leaves the list without
        // rows.
        adapter.notifyDataSetChanged();
        loading = false;
    }

    private void handleSegmentsError(String keyword, CommandError error)
    {
        Timber.e("Failed to fetch Segment List: %s", error.getMessage());

        // If this request does not match the current keyword, discard it
        if(!mEditText.getTrimmedText().equals(keyword)) return;

        // hasMore is left as it was, so the loading row stays and drawing it sends another
        // request. page steps back so that request asks for the same page again.
        page -= 1;
        // Clearing the flag lets the kept loading row retry; for example a failed page 2 sets page
        // to 1, and the retry asks for page 2 again.
        loading = false;
    }

    /**
     * A listed segment stores both its id and its title before the commit.
     */
    private void applySegment(SegmentData segment)
    {
        User.current().setSegmentId(segment.id);
        User.current().setSegmentTitle(segment.title);

        commitSelection();
    }

    /**
     * Free text that matched no loaded segment title is stored as a custom segment.
     */
    private void applyCustomSegment(String segmentValue)
    {
        User.current().setCustomSegment(segmentValue);
        commitSelection();
    }

    /**
     * Shared by both kinds of choice. With mSaveOnServer set, the user is committed under a
     * loading dialog and the screen closes only on success; otherwise it closes at once.
     */
    private void commitSelection()
    {
        if(mSaveOnServer)
        {
            // While a commit is in flight, further choices return here without sending another
            // one.
            if(saving) return;

            saving = true;
            LoadingDialog.showDark();

            User.current().commitChanges(this,
                                         this::onCommitSuccess,
                                         this::onCommitError);
        }
        else
        {
            FragmentNavigator.handleBackPressed();
        }
    }

    private void onCommitSuccess()
    {
        LoadingDialog.close();
        saving = false;
        FragmentNavigator.handleBackPressed();
    }

    private void onCommitError(CommandError error)
    {
        Timber.d("Failed to update Segment: %s", error.getMessage());

        LoadingDialog.close();
        saving = false;

        // The screen stays open after a failed save so the user can choose again.
        DialogHelper.showErrorDialog(error);
    }
    //endregion

    //region View Helpers
    ///////////////////////////////////////////////////////////////////////////
    // View Helpers
    ///////////////////////////////////////////////////////////////////////////

    private void submitTypedSelection()
    {
        // Only the segments loaded so far are searched, and titles must match exactly, case
        // included. For example, typing "Retail" with a loaded "Retail" row picks that row, while
        // "retail" becomes a custom segment. An empty field with no match does nothing.
        String typedValue = mEditText.getTrimmedText();

        // Prefer an existing segment with the same title over a custom one
        for(SegmentData segment : segments)
        {
            if(segment.title.equals(typedValue))
            {
                applySegment(segment);
                return;
            }
        }

        if(!typedValue.isEmpty())
        {
            applyCustomSegment(typedValue);
        }
    }

    /**
     * Adapter over segments with a trailing loading row while hasMore is set; drawing that row
     * requests the next page.
     */
    private class SegmentAdapter extends BaseAdapter
    {
        @Override
        public Object getItem(int position)
        {
            return getSegment(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public int getCount()
        {
            // One extra row for the loading indicator while more pages are available
            return hasMore ? segments.size() + 1 : segments.size();
        }

        public SegmentData getSegment(int position)
        {
            return segments.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            LayoutInflater inflater = AppUtil.getInflater();

            // With hasMore true and no segments, getCount is 1 and position 0 is the loading row,
            // which is how the first request is made.
            if(hasMore && position == getCount() - 1)
            {
                view = inflater.inflate(R.layout.simple_list_item_loading, parent, false);

                if(!loading)
                {
                    page += 1;
                    loadSegments(mEditText.getTrimmedText());
                }

                // A null tag keeps this view out of the item-row reuse below.
                view.setTag(null);
            }
            else
            {
                SegmentViewHolder vh;

                if(view != null && view.getTag() != null)
                {
                    vh = (SegmentViewHolder) view.getTag();
                }
                else
                {
                    view = inflater.inflate(R.layout.simple_list_item, parent, false);
                    vh = new SegmentViewHolder();

                    vh.titleView = view.findViewById(R.id.item_title);

                    view.setTag(vh);
                }

                SegmentData segment = getSegment(position);

                vh.titleView.setText(segment.title);
                // The holder keeps the bound segment so a click on a recycled view gets this row's
                // data.
                vh.segment = segment;
                view.setOnClickListener(this::onItemClicked);
            }

            return view;
        }

        private void onItemClicked(View view)
        {
            SegmentViewHolder vh = (SegmentViewHolder) view.getTag();

            // A tapped row is applied directly and skips the typed-text matching used by the Done
            // button.
            applySegment(vh.segment);
        }

        class SegmentViewHolder
        {
            CustomTextView titleView;
            SegmentData    segment;
        }
    }
    //endregion
}
