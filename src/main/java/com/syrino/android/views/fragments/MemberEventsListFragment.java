/*
 * Shows a paged list of one member's upcoming events in the current community, under a top bar
 * with that member's avatar and full name. create stores the Person as the "person" argument, and
 * onCreateView reads it back, fills the header, gives the shared events list to the adapter and
 * adds a parallax title header above the rows. The inner adapter asks NetworkPresenter for pages
 * of 10, turns each PostData into a Post, and after every successful page shows or hides the
 * empty-list text. fetchMoreItems reads the person field, so it relies on onCreateView having
 * replaced the empty default with the argument.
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
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.Person;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.adapters.PaginatedRecyclerViewAdapter;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.holders.EventViewHolder;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.HeaderDecoration;

import java.util.ArrayList;
import java.util.List;

public class MemberEventsListFragment extends MBFragment
{
    @BindView(R.id.recyclerview) MBRecyclerView mRecyclerView;
    @BindView(R.id.empty_textview) CustomTextView mEmptyListText;
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;

    /**
     * Starts as Person.empty() so the field is never null; onCreateView overwrites it, and
     * fetchMoreItems sends its id with every page request.
     */
    private       Person              person          = Person.empty();
    private final EventListAdapter    adapter         = new EventListAdapter();
    /**
     * Handed to the adapter with setItems each time the view is created.
     */
    private final List<Post>          events          = new ArrayList<>();
    private final FixedTitleHeaderModel headerModel     = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    /**
     * The key "person" must match the one onCreateView reads, or the fragment falls back to an
     * empty person.
     */
    public static MemberEventsListFragment create(Person person)
    {
        MemberEventsListFragment fragment = new MemberEventsListFragment();
        HackUtil.attachFragmentArg(fragment, "person", person);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.member_events_list_fragment, container, false);
        // Binding must come before any use of mRecyclerView, mEmptyListText or mTopBarLayout
        // below; the returned Unbinder is kept in mUnbinder.
        mUnbinder = ButterKnife.bind(this, view);

        // A missing argument yields Person.empty(), so the header calls below still get a non-null
        // object.
        person = getArgumentSafe("person", Person.empty());
        headerModel.setTitleAvatar(person.getAvatarUrl()).setTitle(person.getFullName());
        headerComponent.setStyle(403);
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);

        adapter.setItems(events);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(adapter);

        // The decoration inflates list_title_header over the list, with a -2dp top margin, a 4dp
        // bottom margin and a parallax factor of 0.6; the next line sets its title to the events
        // string.
        HeaderDecoration decoration = HeaderDecoration.with(mRecyclerView).inflate(R.layout.list_title_header).setTopMargin(ViewHelper.getDimen(R.dimen.pixel_neg_2dp)).setBottomMargin(ViewHelper.getDimen(R.dimen.pixel_4dp)).parallax(0.6f).build();
        ((CustomTextView) decoration.getView().findViewById(com.syrino.techaviv.R.id.title_textview)).setText(StringUtil.getString(R.string.events));
        mRecyclerView.addItemDecoration(decoration);
        // The empty text starts removed and comes back only when deliverPendingResults finds no
        // items after a fetch.
        ViewHelper.removeViews(mEmptyListText);

        return view;
    }

    // Shows the empty-list text only when no events were loaded
    private void deliverPendingResults()
    {
        ViewHelper.toggleViews(adapter.getItems().isEmpty(), mEmptyListText);
    }

    private class EventListAdapter extends PaginatedRecyclerViewAdapter
    {
        @Override
        protected void onFetchSuccess(List newItems)
        {
            // The base class runs first so the adapter's items already include the new page when
            // the emptiness check runs.
            super.onFetchSuccess(newItems);
            deliverPendingResults();
        }

        @Override
        protected void fetchMoreItems()
        {
            // Sends the current community id, the person id, the adapter's page and the page size;
            // a success is cast to ListData for onEventsLoaded, and an error goes to
            // onEventsError.
            NetworkPresenter.getMemberUpcomingEvents(MemberEventsListFragment.this, Community.current().getId(), person.getId(), getPage(), getNumberPerPageForFetch(), (value) -> onEventsLoaded((ListData) value), this::onEventsError);
        }

        @Override
        protected int getNumberPerPageForFetch()
        {
            return 10;
        }

        /**
         * Every entry in list.items is cast to PostData, so any other type throws
         * ClassCastException; three entries give three Posts, passed on as one page. The local
         * list shadows the fragment's events field, which this method leaves alone.
         */
        private void onEventsLoaded(ListData list)
        {
            List<Post> events = new ArrayList<>();
            for (Object item : list.items)
            {
                PostData postData = (PostData) item;
                events.add(new Post(postData));
            }
            onFetchSuccess(events);
        }

        private void onEventsError(CommandError e)
        {
            // Hands the failure to the base adapter's fail handling.
            onFetchFail(e);
        }

        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false));
        }

        @Override
        public void onBindPaginatedViewHolder(PaginatedRecyclerViewAdapter.ViewHolder holder, int position)
        {
            // The holder cast holds because onCreateViewHolder only returns EventViewHolder; the
            // item cast relies on this adapter only adding Post objects.
            GeneralViewPopulator.populateEventListItemView((EventViewHolder) holder, (Post) mItems.get(position), MemberEventsListFragment.this);
        }
    }
}
