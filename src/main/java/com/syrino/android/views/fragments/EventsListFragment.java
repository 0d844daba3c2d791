/*
 * Shows one paginated list of event posts for a space, picking the query from the list type passed
 * in its arguments. onCreateView reads the arguments, attaches a RecyclerViewAdapter, and sets the
 * empty-list text for that type. The adapter's fetchMoreItems chooses the NetworkPresenter
 * request. Success and failure callbacks both refresh the empty-list text, stop the
 * pull-to-refresh indicator and re-enable the paging spinner. Card actions from FeedCardPopulator
 * arrive through the FeedInterface methods. Dismissing or deleting a card goes through
 * ContentProcessor and, once that succeeds, removes the card from the adapter.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.providers.FeedProviderContext;
import com.syrino.android.utils.DirtyFeedUtils;
import com.syrino.android.views.adapters.PaginatedRecyclerViewAdapter;
import com.syrino.android.views.callbacks.FeedInterface;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.populators.FeedCardPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

public class EventsListFragment extends MBFragment implements FeedProviderContext, FeedInterface
{
    private View rootView;
    private SpaceInfo spaceInfo;
    private long spaceId;
    private EventsFragment.EVENTS_LIST_TYPE listType;
    private RecyclerViewAdapter adapter;

    @BindView(R.id.pull_refresh_layout) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerview) MBRecyclerView mRecyclerView;
    @BindView(R.id.empty_textview) CustomTextView mEmptyListText;

    /**
     * Hands the card's menu its actions in order: an empty action, dismiss (with confirmation),
     * delete, and a dirty-feed refresh.
     */
    @Override
    public void onMoreButtonClicked(FeedCardModel cardModel)
    {
        FeedCard card = cardModel.getCard();
        DialogHelper.showCardMoreDialog(card,
                                        RxUtil.getEmptyAction(),
                                        () -> this.dismissFeedWithConfirm(card),
                                        () -> this.deleteCard(card),
                                        () -> this.refreshDirtyFeed(),
                false
                );
    }
    /**
     * The confirmation is shown only until the user has confirmed once; after that, dismissals go
     * straight through.
     */
    private void dismissFeedWithConfirm(FeedCard card)
    {
        if(AppModel.getInstance().getFeeds().isDismissFeedConfirmed())
        {
            this.dismissFeed(card);
        }
        else
        {
            DialogHelper.showDismissConfirmDialog(() -> confirmAndDismissFeed(card));
        }
    }

    /**
     * Records the confirmation before dismissing, so later calls to dismissFeedWithConfirm skip
     * the dialog.
     */
    private void confirmAndDismissFeed(FeedCard card)
    {
        AppModel.getInstance().getFeeds().confirmDismissFeed();
        this.dismissFeed(card);
    }

    private void deleteCard(FeedCard card)
    {
        this.deletePost(card);
    }

    private void refreshDirtyFeed()
    {
        DirtyFeedUtils.refreshFeedIfNeeded(this);
    }
    @Override
    public void onCommentButtonClicked(FeedCardModel model)
    {
        ContentController.selectCard(model.getCard())
            .withStartNewComment()
                         .go();
    }
    @Override
    public void enableScrollParentInterceptTouchEvent(boolean enabled)
    {
        // Inverted because the call expresses "disallow"; passing true lets the parent intercept
        // touches again.
        mRecyclerView.requestDisallowInterceptTouchEvent(!enabled);
    }
    @Override
    public int getContentContainerHeight()
    {
        return mRecyclerView.getHeight();
    }
    @Override
    public void notifyItemChanged(FeedCardModel model)
    {
        // Linear search by post id that notifies only the first match; every item is cast to Post,
        // so the list must hold only Posts.
        for(int i = 0; i < this.adapter.getItems().size(); i ++)
        {
            if(((Post)this.adapter.getItems().get(i)).postData.id == model.getCard().getPostId())
            {
                this.adapter.notifyItemChanged(i);
                return;
            }
        }
    }
    @Override
    public void notifyDataSetChanged()
    {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * An empty public constructor lets the framework recreate the fragment; state comes only from
     * the arguments.
     */
    public EventsListFragment() {}

    private SwipeRefreshLayout.OnRefreshListener refreshListener = this::updateViewNow;

    private void updateViewNow()
    {
        this.refreshFeed();
    }

    /**
     * A static reference, so the handler gets its card from the clicked view's tag rather than
     * from fragment state.
     */
    private View.OnClickListener itemClickListener = EventsListFragment::onCardTagClicked;

    private static void onCardTagClicked(View view)
    {
        FeedCardPopulator populator = (FeedCardPopulator)view.getTag();
        // Clicks on a card with an empty post return before the analytics event, so nothing is
        // sent or opened.
        if(populator.getFeedCard().getPost().isEmpty()) return;
        Analytics.sendGAEvent("user_gesture_interaction", "button_pressed", "post_detail");
        ContentController.selectCard(populator.getFeedCard()).go();
    }

    /**
     * Exactly one of "space_id" or "space" is stored; onCreateView and fetchMoreItems prefer the
     * SpaceInfo when both could apply.
     */
    public static EventsListFragment newInstance(EventsFragment.EVENTS_LIST_TYPE type, long spaceId)
    {
        EventsListFragment fragment = new EventsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("events_list_type", type);
        args.putSerializable("space_id", spaceId);
        fragment.setArguments(args);
        return fragment;
    }

    public static EventsListFragment newInstance(EventsFragment.EVENTS_LIST_TYPE type, SpaceInfo spaceInfo)
    {
        EventsListFragment fragment = new EventsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("events_list_type", type);
        args.putSerializable("space", spaceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(getArguments() != null)
        {
            this.spaceInfo = (SpaceInfo)getArguments().getSerializable("space");
        }
        // When the key is absent, spaceId keeps 0, and the adapter then uses the SpaceInfo's id.
        if(getArguments().getSerializable("space_id") != null)
        {
            this.spaceId = (long)getArguments().getSerializable("space_id");
        }
        this.listType = (EventsFragment.EVENTS_LIST_TYPE)getArguments().getSerializable("events_list_type");

        this.rootView = inflater.inflate(R.layout.events_list_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        this.adapter = new RecyclerViewAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(this.adapter);
        mRecyclerView.addItemDecoration(new SpaceDecoration(ViewHelper.getDimen(R.dimen.pixel_5dp)));

        // Resets the spinner and refresh indicator only after the refresh layout has been posted,
        // not during view creation.
        ViewHelper.viewPost(mRefreshLayout, () -> runCachedUIActions());

        // This default is overwritten by the switch, which covers all four list types.
        int emptyTextId = R.string.no_events_yours;
        switch(this.listType)
        {
            case YOURS:
                emptyTextId = R.string.no_events_yours;
                break;

            case NEAR_YOU:
                emptyTextId = R.string.no_events_near_you;
                break;

            case UPCOMING:
                emptyTextId = R.string.no_events_upcoming;
                break;

            case PAST:
                emptyTextId = R.string.no_events_past;
                break;
        }

        mEmptyListText.setText(StringUtil.getString(emptyTextId));

        mRefreshLayout.setOnRefreshListener(this.refreshListener);

        return this.rootView;
    }

    /**
     * Hides both loading indicators; a fetch result turns the paging spinner back on through
     * onFetchSuccess or onFetchFail.
     */
    private void runCachedUIActions()
    {
        this.adapter.showSpinner(false);
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Returns the root kept from onCreateView, so callers get the same view this fragment bound.
     */
    @Override
    public View getView()
    {
        return this.rootView;
    }

    @Override
    public void fetchFeed()
    {
        this.adapter.fetchMoreItems();
    }

    @Override
    public void refreshFeed()
    {
        mRefreshLayout.setRefreshing(true);
        this.adapter.showSpinner(false);
        this.adapter.refresh();
    }

    @Override
    public boolean isRefreshing()
    {
        // The binding is null before onCreateView and after unbinding, so this reports false at
        // those times.
        if(mRefreshLayout == null) return false;

        return mRefreshLayout.isRefreshing();
    }

    /**
     * Removes the card only after the blacklist call succeeds; on failure the card stays and an
     * error dialog appears.
     */
    protected void dismissFeed(FeedCard card)
    {
        ContentProcessor.blacklistPost(this,
                                       card,
                                       () -> onCardDismissed(card),
                                       EventsListFragment::showError);
    }

    private void onCardDismissed(FeedCard card)
    {
        removeCardAndRefresh(card);
    }

    private static void showError(CommandError commandError)
    {
        DialogHelper.showErrorDialog(commandError.getMessage());
    }

    /**
     * Shows the empty text when the adapter has no items and removes it otherwise; called after
     * every fetch and every removal.
     */
    private void deliverPendingResults()
    {
        if(adapter.getItems().isEmpty()) ViewHelper.showViews(mEmptyListText);
        else ViewHelper.removeViews(mEmptyListText);
    }

    private void setCardClickListener(FeedCardPopulator populator, FeedCard card)
    {
        // Prompt cards get no click listener, so tapping them does not open the post.
        if(card.getPost().isType("prompt")) return;

        populator.getParentLayout().setOnClickListener(this.itemClickListener);
    }

    /**
     * The dark loading dialog is closed on both outcomes, by onCardDeleted on success and by
     * onDeleteError on failure.
     */
    private void deletePost(FeedCard card)
    {
        LoadingDialog.showDark();
        ContentProcessor.deletePost(this,
                                    card,
                                    () -> onCardDeleted(card),
                EventsListFragment::onDeleteError);
    }

    private void onCardDeleted(FeedCard card)
    {
        LoadingDialog.close();
        removeCardAndRefresh(card);
    }

    private static void onDeleteError(CommandError commandError)
    {
        DialogHelper.showErrorDialog(commandError.getMessage());
        LoadingDialog.close();
    }


    /**
     * removeCard already updates the empty text; the full redraw is skipped when the view has been
     * unbound before the callback arrived.
     */
    private void removeCardAndRefresh(FeedCard card)
    {
        this.adapter.removeCard(card);

        if(mRecyclerView == null) return;
        if(mRecyclerView.getAdapter() == null) return;
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private class RecyclerViewAdapter extends PaginatedRecyclerViewAdapter
    {

        /**
         * Returns no separate content or loading view; each item is the inflated card itself.
         */
        public class ViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder
        {
            public final View mView;

            public ViewHolder(View view)
            {
                super(view);
                mView = view;
            }

            @Override
            public View getContentView()
            {
                return null;
            }

            @Override
            public View getLoadingView()
            {
                return null;
            }
        }

        @Override
        protected int getNumberPerPageForFetch()
        {
            // Each request asks for 10 posts for the adapter's current page.
            return 10;
        }

        @Override
        public void onBindPaginatedViewHolder(PaginatedRecyclerViewAdapter.ViewHolder holder, int position)
        {
            bindCardViewHolder((ViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createCardViewHolder(parent, viewType);
        }

        public ViewHolder createCardViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card, parent, false);
            view.setBackgroundColor(ViewHelper.getColor(R.color.grey_1));
            return new ViewHolder(view);
        }

        public void bindCardViewHolder(ViewHolder holder, int position)
        {
            // A new FeedCard and FeedCardPopulator are built on every bind, so nothing from a
            // recycled holder carries over.
            FeedCard feedCard = new FeedCard((Post) this.mItems.get(position));
            FeedCardPopulator populator = new FeedCardPopulator(holder.itemView, EventsListFragment.this);

            // Inside a specific space the card's tags are not clickable.
            if(EventsListFragment.this.spaceInfo != null)
            {
                populator.getTagPopulator().enableTagOnClick(false);
            }

            populator.populate(feedCard, 0);
            setCardClickListener(populator, feedCard);

            // Stores the populator on the item view so onCardTagClicked can read the card back
            // from the view's tag.
            holder.itemView.setTag(populator);
        }

        @Override
        protected void fetchMoreItems()
        {
            // Every branch uses the SpaceInfo's id when present and the argument id otherwise;
            // YOURS also passes the current user's id so only that member's upcoming events are
            // queried.
            switch(EventsListFragment.this.listType)
            {
                case YOURS:
                    long spaceId = EventsListFragment.this.spaceInfo == null ? EventsListFragment.this.spaceId :
                            EventsListFragment.this.spaceInfo.getSpaceId();
                    NetworkPresenter.getMemberUpcomingEvents(EventsListFragment.this, spaceId, User.current().getId(), this.getPage(), this.getNumberPerPageForFetch(), this::onMemberEventsLoaded,
                            this::onMemberEventsFailed);
                    break;

                case NEAR_YOU:
                    spaceId = EventsListFragment.this.spaceInfo == null ? EventsListFragment.this.spaceId :
                            EventsListFragment.this.spaceInfo.getSpaceId();
                    NetworkPresenter.getSpaceNearbyEvents(EventsListFragment.this, spaceId, this.getPage(), this.getNumberPerPageForFetch(), this::onNearbyEventsLoaded,
                            this::onNearbyEventsFailed);
                    break;

                case UPCOMING:
                    spaceId = EventsListFragment.this.spaceInfo == null ? EventsListFragment.this.spaceId :
                            EventsListFragment.this.spaceInfo.getSpaceId();
                    NetworkPresenter.getSpaceUpcomingEvents(EventsListFragment.this, spaceId, this.getPage(), this.getNumberPerPageForFetch(), this::onUpcomingEventsLoaded,
                            this::onUpcomingEventsFailed);
                    break;

                case PAST:
                    spaceId = EventsListFragment.this.spaceInfo == null ? EventsListFragment.this.spaceId :
                            EventsListFragment.this.spaceInfo.getSpaceId();
                    NetworkPresenter.getSpacePastEvents(EventsListFragment.this, spaceId, this.getPage(), this.getNumberPerPageForFetch(), this::onPastEventsLoaded,
                            this::onPastEventsFailed);
                    break;
            }
        }

        private void onMemberEventsLoaded(ListData<PostData> listData)
        {
            appendPosts(listData);
        }

        private void onMemberEventsFailed(CommandError commandError)
        {
            onFetchFail(commandError);
        }

        private void onNearbyEventsLoaded(ListData<PostData> listData)
        {
            appendPosts(listData);
        }

        private void onNearbyEventsFailed(CommandError commandError)
        {
            onFetchFail(commandError);
        }

        private void onUpcomingEventsLoaded(ListData<PostData> listData)
        {
            appendPosts(listData);
        }

        private void onUpcomingEventsFailed(CommandError commandError)
        {
            onFetchFail(commandError);
        }

        private void onPastEventsLoaded(ListData<PostData> listData)
        {
            appendPosts(listData);
        }

        private void onPastEventsFailed(CommandError commandError)
        {
            onFetchFail(commandError);
        }

        public void removeCard(FeedCard card)
        {
            super.removeItem(card.getPost());
            deliverPendingResults();
        }

        /**
         * Wraps each PostData in a Post, keeping the response order, before handing the page to
         * the base adapter.
         */
        private void appendPosts(ListData<PostData> listData)
        {
            List<Post> posts = new ArrayList<>();
            for (PostData data : listData.items)
                posts.add(new Post(data));

            onFetchSuccess(posts);
        }

        @Override
        protected void onFetchSuccess(List items)
        {
            // The base class stores the page first, so deliverPendingResults sees the updated item
            // count.
            super.onFetchSuccess(items);
            deliverPendingResults();
            mRefreshLayout.setRefreshing(false);
            showSpinner(true);
        }

        @Override
        protected void onFetchFail(CommandError cError)
        {
            // Failure resets the indicators the same way as success, so a failed refresh does not
            // leave the pull indicator spinning.
            super.onFetchFail(cError);
            deliverPendingResults();
            mRefreshLayout.setRefreshing(false);
            showSpinner(true);
        }
    }
}
