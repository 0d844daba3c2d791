/*
 * Shows FeedCard items from mFeeds in a RecyclerView, with an optional header row first and a
 * footer row last that shows loading, retry or end-of-feed. Binding the footer while
 * mFeeds.moreFeeds is set starts fetchFeed, guarded by mIsLoadingMore. onGetFeedSuccess and
 * onGetFeedError reset that guard and set mIsLoadingFailed, which picks what the footer shows.
 * Card menu actions go through ContentProcessor, and dismissCard then drops the card and rebinds
 * the list. Subclasses must assign mRecyclerView before initialize, and card positions shift by
 * one whenever mHeader is set.
 */
package com.syrino.android.views.fragments;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FeedsContainer;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.impressions.ImpressionsTracker;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.providers.FeedProviderContext;
import com.syrino.android.utils.DirtyFeedUtils;
import com.syrino.android.views.callbacks.FeedInterface;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.populators.FeedCardPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SmoothScrollLinearLayoutManager;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.RecyclerViewHeader;
import com.syrino.android.views.widgets.SpaceDecoration;

import timber.log.Timber;

abstract public class BaseFeedFragment extends MBFragment implements FeedProviderContext, FeedInterface
{
    /**
     * Backing list of cards plus the moreFeeds flag; a card's adapter position is its index here,
     * plus one when mHeader is set.
     */
    protected FeedsContainer mFeeds = new FeedsContainer();
    protected RecyclerViewAdapter mAdapter;
    protected View mView;
    protected MBRecyclerView mRecyclerView;
    protected SmoothScrollLinearLayoutManager mLayoutManager;
    /**
     * Populator of the card currently long-pressed; set by onCardLongClick and cleared by the next
     * ACTION_UP on either the card or the list.
     */
    protected FeedCardPopulator mCurrentFeedPopulator = null;
    protected SpaceInfo mOwningSpace;
    protected SpaceInfo mSecondarySpace;
    /**
     * Guards against starting a second fetchFeed while one is in flight, since the footer row can
     * be bound many times.
     */
    protected boolean mIsLoadingMore = false;
    /**
     * While true the footer shows the retry layout instead of the spinner, and no fetch starts
     * until a retry tap clears it.
     */
    protected boolean mIsLoadingFailed = false;
    protected boolean mHasLoadedAtLeastOnce = false;
    protected RecyclerViewHeader mHeader = null;
    /**
     * Page counter for paging; changed only through resetPage and incrementPage.
     */
    private int page = 0;

    // View types: 1 = loading/end footer, 2 = feed card, 3 = header
    public class RecyclerViewAdapter extends RecyclerView.Adapter<BaseFeedFragment.ViewHolder>
    {
        /**
         * Every row inflates the same feed_item layout holding loading, end and card sections;
         * only view type 3 also gets the header view added, and binding removes the sections a row
         * does not use.
         */
        @Override
        public BaseFeedFragment.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.feed_item, viewGroup, false);

            BaseFeedFragment.ViewHolder holder = new BaseFeedFragment.ViewHolder(itemView);

            if (mHeader != null && viewType == 3) {
                holder.headerView = mHeader.inflate(LayoutInflater.from(viewGroup.getContext()));
                holder.feedLayout.addView(holder.headerView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(BaseFeedFragment.ViewHolder holder, int position)
        {
            // Example with a header, three cards and moreFeeds false: getItemCount is 5, position
            // 0 binds the header, positions 1 to 3 bind cards 0 to 2, and position 4 binds the
            // footer.
            switch (getItemViewType(position))
            {
                case 1:
                    ViewHelper.showViews(holder.loadingLayout);
                    AnimationHelper.fadeInSetup(holder.feedEndText);
                    ViewHelper.removeViews(holder.headerView, holder.cardLayout, holder.feedEndLayout);

                    // A failed load takes priority over moreFeeds, so the retry layout stays until
                    // onRetryClicked clears the flag.
                    if (mIsLoadingFailed)
                    {
                        ViewHelper.showViews(holder.retryLayout);
                        ViewHelper.removeViews(holder.progressBar);
                        holder.loadingLayout.setOnClickListener(this::onRetryClicked);
                    }
                    else if (mFeeds.moreFeeds)
                    {
                        ViewHelper.showViews(holder.progressBar);
                        ViewHelper.removeViews(holder.retryLayout);

                        // Reaching the footer is the load-more trigger; the flag stops repeated
                        // binds from starting parallel fetches until a success or error callback
                        // resets it.
                        if (!mIsLoadingMore)
                        {
                            mIsLoadingMore = true;
                            fetchFeed();
                        }
                    }
                    else
                    {
                        ViewHelper.showViews(holder.feedEndLayout);
                        // No more feeds: after a 500 ms delay the end text fades in over 300 ms,
                        // starting from the state fadeInSetup reset above.
                        runWithDelay(
                                () -> fadeInEndText(holder),
                                500L);
                        ViewHelper.removeViews(holder.loadingLayout, holder.cardLayout, holder.headerView);
                    }
                    break;

                case 3:
                    ViewHelper.showViews(holder.headerView);
                    AnimationHelper.fadeInSetup(holder.feedEndText);
                    ViewHelper.removeViews(holder.cardLayout, holder.loadingLayout, holder.feedEndLayout);

                    mHeader.populate(holder.headerView);

                    break;

                default:
                    ViewHelper.showViews(holder.cardLayout);
                    AnimationHelper.fadeInSetup(holder.feedEndText);
                    ViewHelper.removeViews(holder.loadingLayout, holder.headerView, holder.feedEndLayout);

                    // With a header, adapter position 1 is card 0, so one is subtracted.
                    FeedCard item = mFeeds.getFeed(mHeader != null
                            ? position - 1
                            : position);

                    // Tag setup changes only when an owning space is set: with no secondary space
                    // the owning space goes to the tag populator, otherwise tag clicks are turned
                    // off.
                    if (mOwningSpace != null)
                    {
                        if (mSecondarySpace == null)
                        {
                            holder.cardPopulator.getTagPopulator().setOwningSpaceInfo(mOwningSpace);
                        }
                        else
                        {
                            holder.cardPopulator.getTagPopulator().enableTagOnClick(false);
                        }
                    }

                    // The first card has no previous card: position 0 without a header, or
                    // position 1 with one. Otherwise the card before it is passed, e.g. with a
                    // header position 3 passes card 1.
                    if (position == 0 || (mHeader != null && position < 2))
                    {
                        item.setIsPreviousCardPrompt(false);
                    }
                    else
                    {
                        item.setIsPreviousCardPrompt(mFeeds.getFeed(mHeader != null ? position-2 : position-1));
                    }

                    holder.cardPopulator.populate(item, 0);
                    setupCardClicks(holder.cardPopulator, item);
                    // The populator is kept as the row's tag so it can be read back from the row
                    // view.
                    holder.itemView.setTag(holder.cardPopulator);
                    break;
            }
        }

        /**
         * Clearing the failure flag and rebinding all rows makes the footer, while moreFeeds
         * holds, call fetchFeed again.
         */
        private void onRetryClicked(View view) {
            mIsLoadingFailed = false;
            notifyDataSetChanged();
        }

        private static void fadeInEndText(BaseFeedFragment.ViewHolder holder) {
            AnimationHelper.fadeIn(300L,
                    holder.feedEndText);
        }

        /**
         * Prompt cards return before any listener is set. Other cards open their detail on click,
         * with the populator stored as the layout's tag for the handlers to read. Touch and
         * long-click handlers apply only to tip cards with an image, and are cleared otherwise
         * because a recycled row would keep those set for an earlier tip card.
         */
        private void setupCardClicks(FeedCardPopulator cardPopulator, FeedCard card)
        {
            if (card.getPost().isType("prompt")) {
                return;
            }

            RelativeLayout relativeLayout = cardPopulator.getParentLayout();
            relativeLayout.setOnClickListener(BaseFeedFragment.RecyclerViewAdapter::openCardDetail);
            relativeLayout.setTag(cardPopulator);

            if (card.getPost().isType("tip") && card.isImageAvailable())
            {
                ViewHelper.setOnTouchToViews(this::onCardTouch, relativeLayout);
                relativeLayout.setOnLongClickListener(this::onCardLongClick);
            }
            else
            {
                relativeLayout.setOnTouchListener(null);
                relativeLayout.setOnLongClickListener(null);
            }
        }

        /**
         * Reads the populator from the clicked view's tag, skips prompt posts, sends the
         * post_detail analytics event and then opens the card detail through ContentController.
         */
        private static void openCardDetail(View view) {
            FeedCardPopulator populator = (FeedCardPopulator) view.getTag();
            if (populator == null) return;

            // Don't open prompt cards
            if (!populator.getFeedCard().getPost().isEmpty()) {
                if ("prompt".equals(populator.getFeedCard().getPost().getType())) {
                    return;
                }
            }

            Analytics.sendGAEvent("user_gesture_interaction",
                    "button_pressed",
                    "post_detail");
            ContentController.selectCard(populator.getFeedCard()).go();
        }

        /**
         * Always returns false, so the touch is not consumed; an ACTION_UP ends the long-press
         * state set by onCardLongClick.
         */
        private Boolean onCardTouch(View view, MotionEvent motionEvent)
        {
            FeedCardPopulator cardPopulator = (FeedCardPopulator)view.getTag();
            if (cardPopulator == null) return false;

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mCurrentFeedPopulator = null;
            }

            return false;
        }

        /**
         * Returns true to consume the long click, so no regular click follows it, and records the
         * pressed card's populator.
         */
        private boolean onCardLongClick(View view)
        {
            FeedCardPopulator cardPopulator = (FeedCardPopulator)view.getTag();

            mCurrentFeedPopulator = cardPopulator;
            return true;
        }

        /**
         * Cards, plus one footer row whenever more feeds are expected or any card is loaded, plus
         * one header row when mHeader is set. An empty, finished feed with no header gives zero
         * rows.
         */
        @Override
        public int getItemCount()
        {
            int count = mFeeds.size();
            if (mFeeds.moreFeeds || !isEmpty()) count++;

            if (mHeader != null) {
                count++;
            }

            return count;
        }

        public boolean isEmpty()
        {
            return mFeeds == null || mFeeds.size() == 0;
        }

        public int getRawCount() {
            return mFeeds.size();
        }

        public FeedCard getItem(int position) {
            return mFeeds.getFeed(position);
        }

        /**
         * The footer test runs first but matches only the last row, and only when getItemCount
         * added a footer; so with a header and an empty, finished feed the single row is the
         * header.
         */
        @Override
        public int getItemViewType(int position)
        {
            if ((mFeeds.moreFeeds || !isEmpty()) && position == getItemCount() - 1)
            {
                return 1;
            }
            else if (mHeader != null && position == 0) {
                return 3;
            }
            else
            {
                return 2;
            }
        }

        /**
         * Only changes mFeeds; callers must notify the adapter, as dismissCard does.
         */
        public void removeItem(FeedCard card)
        {
            mFeeds.removeCard(card);
        }
    }

    /**
     * Finds each section of feed_item once; headerView stays null unless onCreateViewHolder adds a
     * header to this holder. Each holder owns its own FeedCardPopulator bound to the card section.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        View headerView = null;
        final FrameLayout feedLayout;
        final RelativeLayout loadingLayout;
        final SpinnerView progressBar;
        final LinearLayout retryLayout;
        final FrameLayout feedEndLayout;
        final CustomTextView feedEndText;
        final RelativeLayout cardLayout;
        final FeedCardPopulator cardPopulator;
        public ViewHolder(View itemView)
        {
            super(itemView);
            feedLayout = (FrameLayout) itemView;
            loadingLayout = (RelativeLayout) itemView.findViewById(R.id.feed_loading_layout);
            progressBar = loadingLayout.findViewById(R.id.progress_bar);
            retryLayout = loadingLayout.findViewById(R.id.retry_layout);
            feedEndLayout = (FrameLayout) itemView.findViewById(R.id.feed_end_layout);
            feedEndText = (CustomTextView) feedEndLayout.findViewById(R.id.feed_end_text);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.feed_card_layout);
            cardPopulator = new FeedCardPopulator(cardLayout, BaseFeedFragment.this);
        }
    }

    /**
     * Opens the card menu with callbacks for opening a new post, dismissing with confirmation,
     * removing the post and refreshing the feed if needed.
     */
    @Override
    public void onMoreButtonClicked(FeedCardModel cardModel)
    {
        final FeedCard card = cardModel.getCard();

        DialogHelper.showCardMoreDialog(card,
                BaseFeedFragment::openNewPost,
                () -> dismissPostWithConfirm(card),
                () -> removePost(card),
                this::refreshFeedIfNeeded,
                false);
    }

    private static void openNewPost() {
        FragmentNavigator.showFragment(PostFragment.create());
    }

    /**
     * Once the user has confirmed a dismissal, later ones blacklist at once; the first shows a
     * dialog whose confirmation records that choice before blacklisting.
     */
    private void dismissPostWithConfirm(FeedCard card) {
        if (AppModel.getInstance().getFeeds().isDismissFeedConfirmed()) {
            blacklistPost(card);
        }
        else {
            DialogHelper.showDismissConfirmDialog(() -> confirmDismissPost(card));
        }
    }

    private void confirmDismissPost(FeedCard card) {
        AppModel.getInstance().getFeeds().confirmDismissFeed();
        blacklistPost(card);
    }

    private void removePost(FeedCard card) {
        deletePost(card);
    }

    private void refreshFeedIfNeeded() {
        DirtyFeedUtils.refreshFeedIfNeeded(this);
    }

    @Override
    public void onCommentButtonClicked(FeedCardModel cardModel) {
        ContentController.selectCard(cardModel.getCard()).withStartNewComment().go();
    }

    /**
     * Inverted because the RecyclerView call takes a disallow value.
     */
    @Override
    public void enableScrollParentInterceptTouchEvent(boolean allowed) {
        mRecyclerView.requestDisallowInterceptTouchEvent(!allowed);
    }

    @Override
    public int getContentContainerHeight() {
        return mRecyclerView.getHeight();
    }

    /**
     * Finds the card by feed id and notifies its adapter position, shifted past the header; e.g.
     * card 2 with a header is position 3. Nothing is notified if no id matches.
     */
    @Override
    public void notifyItemChanged(FeedCardModel feedCardModel) {
        int length = mFeeds.size();
        for (int i = 0; i < length; i++) {
            FeedCard feedCard = mFeeds.getFeed(i);
            if (feedCard.getFeedId().equals(feedCardModel.getCard().getFeedId())) {
                mAdapter.notifyItemChanged(mHeader != null ? i + 1 : i);
                break;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Removes the card from mFeeds and, if the list has an adapter, lets MainFeedFragment update
     * its empty view before all rows rebind.
     */
    public void dismissCard(FeedCard card)
    {
        mAdapter.removeItem(card);
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            if (this instanceof MainFeedFragment) {
                ((MainFeedFragment) this).toggleEmptyView();
            }
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void repopulateFeeds() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Scrolls smoothly to the first card in list order whose getPosition is below timestampMs,
     * shifted by one past the header; no scroll happens if none matches.
     */
    public void scrollToNextCard(long timestampMs)
    {
        for (int i = 0; i < mAdapter.getRawCount(); i++) {
            if (mAdapter.getItem(i).getPosition() < timestampMs) {
                int position = mHeader != null ? i + 1 : i;
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, position);
                break;
            }
        }
    }

    protected void disableScrolling() {
        mLayoutManager.disableVerticalScrolling();
    }

    protected void enableScrolling() {
        mLayoutManager.enableVerticalScrolling();
    }

    protected int getPage() {
        return page;
    }

    protected void resetPage() {
        this.page = 0;
    }

    protected void incrementPage() {
        page++;
    }

    protected void initialize() {
        initialize(true);
    }

    /**
     * mRecyclerView must already be set, since its context builds the layout manager. Installs the
     * adapter, an optional spacing decoration, the list touch handler and a scroll listener that
     * reports visible cards to ImpressionsTracker, then clears mIsLoadingMore.
     */
    protected void initialize(boolean addSpace)
    {
        mAdapter = new RecyclerViewAdapter();
        mLayoutManager = new SmoothScrollLinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

        if (addSpace) mRecyclerView.addItemDecoration(new SpaceDecoration(ViewHelper.getDimen(R.dimen.pixel_5dp)));

        ViewHelper.setOnTouchToViews(this::onFeedTouch, mRecyclerView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastFirstVisible;
            private boolean isScrollingUp;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                final int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // Direction comes from comparing first visible positions between state changes; an
                // unchanged position keeps the previous direction.
                if (firstVisibleItem > lastFirstVisible) isScrollingUp = false;
                else if (firstVisibleItem < lastFirstVisible) isScrollingUp = true;

                lastFirstVisible = firstVisibleItem;
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                final int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                final int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // A negative position means no row is laid out, so there is nothing to track.
                if (firstVisibleItem < 0) return;
                
                int screenHeight = Config.getScreenHeight();

                for (int i = firstVisibleItem; i <= lastVisibleItem; i++)
                {
                    // Rows outside the card range (header and footer) are skipped so getItem never
                    // reads beyond the cards.
                    int cardIndex = mHeader != null ? i - 1 : i;
                    if (cardIndex < 0 || cardIndex >= mAdapter.getRawCount()) continue;
                    FeedCard card = mAdapter.getItem(cardIndex);
                    // Children are indexed from the first visible row, so adapter position i maps
                    // to child i - firstVisibleItem.
                    View visibleComponent = mRecyclerView.getChildAt(i - firstVisibleItem);

                    if (card != null && visibleComponent != null)
                    {
                        ImpressionsTracker.getInstance().setImpressionForCard(card, visibleComponent, isScrollingUp, screenHeight);
                    }
                }
            }
        });
        mIsLoadingMore = false;
    }

    /**
     * Ends any long-press state on ACTION_UP anywhere in the list and returns false so the list
     * still handles the touch.
     */
    private Boolean onFeedTouch(View view, MotionEvent motionEvent)
    {
        Boolean returnValue = false;

        if (mCurrentFeedPopulator != null && motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            mCurrentFeedPopulator = null;
        }

        return returnValue;
    }

    /**
     * Setting a header shifts every card position by one; the adapter is not notified here.
     */
    protected void setHeader(RecyclerViewHeader recyclerViewHeader) {
        mHeader = recyclerViewHeader;
    }

    /**
     * On success the card leaves the list through dismissCard; a failure shows the command error's
     * message.
     */
    protected void blacklistPost(FeedCard card)
    {
        ContentProcessor.blacklistPost(this, card,
                () -> onPostBlacklisted(card),
                BaseFeedFragment::showCommandError);
    }

    private void onPostBlacklisted(FeedCard card)
    {
        dismissCard(card);
    }

    private static void showCommandError(CommandError error)
    {
        DialogHelper.showErrorDialog(error.getMessage());
    }

    /**
     * Shows a loading dialog that both the success and the error path close.
     */
    protected void deletePost(FeedCard card)
    {
        LoadingDialog.showDark();
        ContentProcessor.deletePost(this, card,
                () -> onPostDeleted(card),
                BaseFeedFragment::showDeleteError);
    }

    private void onPostDeleted(FeedCard card)
    {
        LoadingDialog.close();
        dismissCard(card);
    }

    private static void showDeleteError(CommandError error)
    {
        DialogHelper.showErrorDialog(error.getMessage());
        LoadingDialog.close();
    }

    /**
     * Marks the first load done, rebinds all rows and clears both flags, so a later footer bind
     * can start the next fetch.
     */
    protected void onGetFeedSuccess()
    {
        mHasLoadedAtLeastOnce = true;
        mAdapter.notifyDataSetChanged();
        mIsLoadingMore = false;
        mIsLoadingFailed = false;
    }

    /**
     * Sets the failure flag and posts a rebind through mHandler so the footer switches to its
     * retry layout.
     */
    protected void onGetFeedError(CommandError error)
    {
        mIsLoadingMore = false;
        mIsLoadingFailed = true;

        Timber.w(error);

        mHandler.post(this::deliverPendingResults);
    }

    private void deliverPendingResults()
    {
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
    }

}
