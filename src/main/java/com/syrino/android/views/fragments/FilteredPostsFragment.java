/*
 * Shows a paginated, pull-to-refresh list of one space's posts, filtered by a content-type key
 * (articles, questions, simple posts or a pinned category) that the static factories store in the
 * arguments. onCreateView reads those arguments, picks the header title and empty-list text, and
 * sets up a header add button whose click runs deliverPendingResults to open a composer. The inner
 * adapter picks the NetworkPresenter call from the same key, wraps each PostData in a Post and
 * reports through onFetchSuccess or onFetchFail, which update the empty label and stop the refresh
 * indicator. Card menu dismiss and delete remove the post from the feeds model and from this
 * adapter.
 */
package com.syrino.android.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.providers.FeedProviderContext;
import com.syrino.android.utils.DirtyFeedUtils;
import com.syrino.android.views.adapters.PaginatedRecyclerViewAdapter;
import com.syrino.android.views.callbacks.FeedInterface;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.populators.FeedCardPopulator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves both as the provider context passed into network and content calls and as the
 * FeedInterface that each row's FeedCardPopulator calls back into.
 */
@FeedNavigation
public class FilteredPostsFragment extends MBFragment implements FeedProviderContext, FeedInterface {

    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    /**
     * Bound in onCreateView and set back to null by unbind, so code that can run without a view
     * checks this field for null.
     */
    @BindView(R.id.recyclerview) MBRecyclerView mRecyclerView;
    @BindView(R.id.empty_textview) CustomTextView mEmptyListText;
    @BindView(R.id.pull_refresh_layout) SwipeRefreshLayout mRefreshLayout;

    /**
     * Returned by the getView override below.
     */
    private View rootView;
    /**
     * Created with the fragment rather than with its view, so loaded items stay when the view is
     * rebuilt; its item list is registered with AppModel in onCreateView and removed in onDestroy.
     */
    private RecyclerViewAdapter adapter = new RecyclerViewAdapter();
    /**
     * Set after the first fetch ends, whether it succeeded or failed; until then onResume leaves
     * the empty label alone so it does not appear before any data arrives.
     */
    private boolean hasFetched = false;

    /**
     * Space whose posts are listed; when no "space" argument was given, onCreateView falls back to
     * the current community.
     */
    private SpaceInfo spaceInfo;
    /**
     * Switch key used by onCreateView, runCachedUIActions, deliverPendingResults and
     * fetchMoreItems; values must match the case labels exactly, including the single or double
     * colon each label uses.
     */
    private String contentType;
    /**
     * Set only by the pinned factories; used for the header title, the empty text and the pinned
     * fetch.
     */
    private String pinnedType;
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private FixedTitleHeaderComponent headerComponent;

    /**
     * No "space" argument is stored, so the list covers the space built from the current
     * community.
     */
    public static FilteredPostsFragment createForContentType(String contentType) {
        FilteredPostsFragment fragment = new FilteredPostsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the one-argument form, with an explicit space serialized into the arguments.
     */
    public static FilteredPostsFragment createForContentType(SpaceInfo spaceInfo, String contentType) {
        FilteredPostsFragment fragment = new FilteredPostsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putSerializable("space", spaceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Always forces the content type to "Content:Pinned" and stores the pinned category name
     * alongside it.
     */
    public static FilteredPostsFragment createForPinnedType(String pinnedType) {
        FilteredPostsFragment fragment = new FilteredPostsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Content:Pinned");
        bundle.putString("pinned_type", pinnedType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static FilteredPostsFragment createForPinnedType(SpaceInfo spaceInfo, String pinnedType) {
        FilteredPostsFragment fragment = new FilteredPostsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Content:Pinned");
        bundle.putString("pinned_type", pinnedType);
        bundle.putSerializable("space", spaceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMoreButtonClicked(FeedCardModel cardModel) {
        FeedCard card = cardModel.getCard();
        // Hands the menu callbacks for composing a new post, dismissing with a one-time
        // confirmation, deleting, and delegating to DirtyFeedUtils.refreshFeedIfNeeded.
        DialogHelper.showCardMoreDialog(
                card,
                FilteredPostsFragment::showNewPostFragment,
                () -> dismissFeedWithConfirm(card),
                () -> onDeleteClicked(card),
                this::refreshFeedIfNeeded,
                false
        );
    }

    private static void showNewPostFragment() {
        FragmentNavigator.showFragment(PostFragment.create());
    }

    private void dismissFeedWithConfirm(FeedCard card) {
        // Once a dismissal has been confirmed the feeds model keeps that flag, so later dismissals
        // skip the dialog.
        if (AppModel.getInstance().getFeeds().isDismissFeedConfirmed()) {
            dismissFeed(card);
        }
        else {
            DialogHelper.showDismissConfirmDialog(() -> onDismissFeedConfirmed(card));
        }
    }

    private void onDismissFeedConfirmed(FeedCard card) {
        // The flag is recorded before dismissing, so this confirmation is the last one asked for.
        AppModel.getInstance().getFeeds().confirmDismissFeed();
        dismissFeed(card);
    }

    private void onDeleteClicked(FeedCard card) {
        deletePost(card);
    }

    private void refreshFeedIfNeeded() {
        DirtyFeedUtils.refreshFeedIfNeeded(this);
    }

    @Override
    public void onCommentButtonClicked(FeedCardModel cardModel) {
        ContentController.selectCard(cardModel.getCard())
                         .withStartNewComment()
                         .go();
    }

    @Override
    public void enableScrollParentInterceptTouchEvent(boolean enable) {
        // The flag is inverted because the RecyclerView call takes "disallow" rather than
        // "enable".
        mRecyclerView.requestDisallowInterceptTouchEvent(!enable);
    }

    @Override
    public int getContentContainerHeight() {
        return mRecyclerView.getHeight();
    }

    @Override
    public void notifyItemChanged(FeedCardModel card) {
        // Linear search by post id; only the first matching row is refreshed, and nothing happens
        // when the card is not in this list.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (adapter.getItems().get(i).postData.id == card.getCard().getPostId()) {
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get bundle
        if (getArguments() != null) {
            spaceInfo = (SpaceInfo) getArguments().getSerializable("space");
            contentType = getArguments().getString("content_type");
            pinnedType = getArguments().getString("pinned_type");
        }
        // Runs whether or not arguments exist, so spaceInfo is never null after this point, which
        // the header, permission and fetch code rely on.
        if (spaceInfo == null) {
            spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        // setup
        rootView = inflater.inflate(R.layout.filtered_posts_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        headerComponent = new FixedTitleHeaderComponent(headerModel).setStyle(403);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(adapter);
        // Registers the adapter's item list with AppModel so model updates reach these posts;
        // onDestroy removes it again.
        AppModel.getInstance().addToUpdateModelsList(adapter.getItems());

        // These defaults equal the articles strings, so a content type matching no case shows the
        // articles title and empty text.
        String headerTitle = StringUtil.getString(R.string.articles);
        String emptyText = StringUtil.getString(R.string.no_articles);
        switch (contentType) {
            case "Content::Articles" -> {
                headerTitle = StringUtil.getString(R.string.articles);
                emptyText = StringUtil.getString(R.string.no_articles);
            }
            case "Content::Questions" -> {
                headerTitle = StringUtil.getString(R.string.questions_and_polls);
                emptyText = StringUtil.getString(R.string.no_questions);
            }
            case "Content:Posts" -> {
                headerTitle = StringUtil.getString(R.string.posts);
                emptyText = StringUtil.getString(R.string.no_posts);
            }
            case "Content:Pinned" -> {
                // For example a pinnedType of "events" gives the header "Events" and fills the
                // empty-text template with "events".
                headerTitle = StringUtils.capitalize(pinnedType);
                emptyText = StringUtil.getStringTemplate(R.string.no_pinned_template, pinnedType);
            }
            default -> {
            }
        }
        mEmptyListText.setText(emptyText);

        // setup header
        if (!spaceInfo.isNetwork()) {
            // A space-specific view combines the type title with the space title through the
            // template and limits the result to 40 via the truncating helper; a network-wide view
            // shows only the type title.
            String contentTypeText = StringUtil.getStringTemplate(R.string.filtered_feed_title_template, headerTitle, spaceInfo.getSpaceTitle());
            headerModel.setTitle(StringUtil.truncateTextWithEllipsis(contentTypeText, 40));
        }
        else {
            headerModel.setTitle(headerTitle);
        }
        headerModel.markDirty();

        // Must follow the creation of headerComponent, since it registers the right-button
        // listener on it.
        runCachedUIActions();

        headerComponent.setTitleOnClickListener(this::scrollToTop);
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
        mRefreshLayout.setOnRefreshListener(refreshListener);

        return rootView;
    }

    private void scrollToTop(FixedTitleHeaderComponent component) {
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows each time the fragment resumes.
        adapter.notifyDataSetChanged();

        // show/hide views
        if (hasFetched) {
            updateViewNow();
        }
    }

    @Override
    public void onDestroyView() {
        FragmentNavigator.removeComposerButtonAction();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreateView and done here rather than in onDestroyView,
        // because the adapter and its list outlive the view.
        AppModel.getInstance().removeFromUpdateModelsList(adapter.getItems());
        super.onDestroy();
    }

    @Override
    protected void onUpdateFragmentView(Intent intent) {
        super.onUpdateFragmentView(intent);
        // mRecyclerView is null after unbind, so an update arriving without a view is ignored.
        if (mRecyclerView != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected FragmentModel onCreateFragmentModel() {
        return new FragmentModel(this, contentType);
    }

    @Override
    public void fetchFeed() {
        adapter.fetchMoreItems();
    }

    @Override
    public void refreshFeed() {
        // Passes false to showSpinner while the swipe indicator shows; fetch completion passes
        // true again.
        adapter.showSpinner(false);
        adapter.refresh();
    }

    @Override
    public boolean isRefreshing() {
        // Reports false when no view is bound.
        if (mRefreshLayout != null) {
            return mRefreshLayout.isRefreshing();
        }
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * The LoadingDialog shown here is closed by onPostBlacklisted or by showError.
     */
    protected void dismissFeed(FeedCard card) {
        LoadingDialog.showDark();
        // On success the card leaves both the feeds model and this list; on failure only the error
        // dialog is shown and the list is unchanged.
        ContentProcessor.blacklistPost(this, card, () -> onPostBlacklisted(card), FilteredPostsFragment::showError);
    }

    private void onPostBlacklisted(FeedCard card) {
        LoadingDialog.close();
        AppModel.getInstance().getFeeds().removeCard(card);
        removeFromAdapter(card);
    }

    private static void showError(CommandError e) {
        DialogHelper.showErrorDialog(e.getMessage());
        LoadingDialog.close();
    }

    /**
     * Opens the composer for the current content type: articles go to the space's web article
     * creator, posts and questions to PostFragment with the draft prepared, and pinned or unknown
     * types do nothing; each path returns early without the needed create permission.
     */
    private void deliverPendingResults() {
        switch (contentType) {
            case "Content::Articles" -> {
                if (!spaceInfo.canCreate("article")) {
                    return;
                }
                WebUiNavigator.inSpace(spaceInfo).createArticle().show();
            }
            case "Content:Posts", "Content::Questions" -> {
                if (contentType.equals("Content::Questions") && !spaceInfo.canCreate("poll")) {
                    return;
                }
                // Questions must pass both the "poll" and the "tip" checks, plain posts only the
                // "tip" check.
                if (!spaceInfo.canCreate("tip")) {
                    return;
                }

                // The draft obtained from AppModel is configured here before PostFragment is
                // shown.
                DraftPost draftPost = AppModel.getInstance().getDraftPost();
                if (contentType.equals("Content::Questions")) {
                    draftPost.setupQuestion();
                }
                // Network-wide views add no space tag to the draft.
                if (!spaceInfo.isNetwork()) {
                    // space types: 1 = circle, 2 = course, 3 = topic
                    switch (spaceInfo.getType()) {
                        case 1 -> draftPost.addTag(new Tag(spaceInfo.getCircle()));
                        case 2 -> draftPost.addTag(new Tag(spaceInfo.getCourse()));
                        case 3 -> draftPost.addTag(new Tag(spaceInfo.getTopic()));
                        default -> {
                        }
                    }
                }
                FragmentNavigator.showFragment(PostFragment.create());
            }
            default -> {
            }
        }
    }

    /**
     * Rebuilds the header right button: it is removed first and re-added only when the content
     * type and space allow it. The early returns skip markDirty and the listener registration, so
     * no click handler is attached then; for articles with a blank creation link the listener is
     * set but no icon is.
     */
    private void runCachedUIActions() {
        headerModel.removeRightButton();
        switch (contentType) {
            case "Content::Articles" -> {
                if (!spaceInfo.canCreate("article")) {
                    return;
                }
                if (StringUtils.isNotBlank(Community.current().getArticleCreationLink())) {
                    headerModel.setRightButtonIcon(R.drawable.add_boxed_24);
                }
            }
            // Shows the button for questions when polls may be created and the user is a member,
            // and for posts whenever the user is a member; deliverPendingResults runs its own
            // permission checks on click.
            case "Content:Posts", "Content::Questions" -> {
                if (contentType.equals("Content::Questions") && !spaceInfo.canCreate("poll")) {
                    return;
                }
                if (!spaceInfo.isMember()) {
                    return;
                }
                headerModel.setRightButtonIcon(R.drawable.add_boxed_24);
            }
            default -> {
            }
        }
        headerModel.markDirty();
        headerComponent.setRightButtonOnClickListener(this::onRightButtonClicked);
    }

    private void onRightButtonClicked(FixedTitleHeaderComponent component) {
        deliverPendingResults();
    }

    /**
     * Kept as a field so the same listener instance is handed to each new refresh layout.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = this::onRefreshRequested;

    private void onRefreshRequested() {
        refreshFeed();
    }

    private void updateViewNow() {
        // The empty label shows only when the adapter holds no posts.
        if (adapter.getItems().isEmpty()) {
            ViewHelper.showViews(mEmptyListText);
        }
        else {
            ViewHelper.removeViews(mEmptyListText);
        }
    }

    private void deletePost(FeedCard feedCard) {
        // Either callback closes this dialog, so it never stays open after the request ends.
        LoadingDialog.showDark();

        ContentProcessor.deletePost(
                this,
                feedCard,
                () -> onPostDeleted(feedCard),
                FilteredPostsFragment::showDeleteError
        );
    }

    private void onPostDeleted(FeedCard feedCard) {
        LoadingDialog.close();
        AppModel.getInstance().getFeeds().removeCard(feedCard);
        removeFromAdapter(feedCard);
    }

    private static void showDeleteError(CommandError e) {
        DialogHelper.showErrorDialog(e.getMessage());
        LoadingDialog.close();
    }

    private void removeFromAdapter(FeedCard feedCard) {
        // Only the first post with a matching id is removed, followed by a full redraw rather than
        // a single-row removal.
        adapter.removeCardItem(feedCard);
        // The result callback can arrive after unbind has nulled the view, hence both null checks.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Paginated adapter of Post items whose rows come from filtered_post_item and are drawn by a
     * FeedCardPopulator that reports back to the fragment.
     */
    private class RecyclerViewAdapter extends PaginatedRecyclerViewAdapter<Post, PaginatedRecyclerViewAdapter.ViewHolder> {
        public class ViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder {
            public RelativeLayout contentLayout;
            public ProgressBar spinner;
            public FeedCardPopulator cardPopulator;

            public ViewHolder(View contentView) {
                super(contentView);
                contentLayout = contentView.findViewById(R.id.content_layout);
                spinner = contentView.findViewById(R.id.progress_bar);
                // Tints the row spinner with the grey_7 colour.
                ColorPainter.paintLoadingProgressBar(spinner, R.color.grey_7);

                // One populator per view holder, reused each time the row is rebound.
                cardPopulator = new FeedCardPopulator(contentLayout, FilteredPostsFragment.this);
            }

            @Override
            public View getLoadingView() {
                return spinner;
            }

            @Override
            public View getContentView() {
                return contentLayout;
            }
        }

        @Override
        public void onBindPaginatedViewHolder(PaginatedRecyclerViewAdapter.ViewHolder viewHolder, int position) {
            bindViewHolder((ViewHolder) viewHolder, position);
        }

        @Override
        public PaginatedRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPostViewHolder(parent, viewType);
        }

        public ViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filtered_post_item, parent, false);
            return new ViewHolder(view);
        }

        public void bindViewHolder(final ViewHolder viewHolder, int position) {
            Post post = mItems.get(position);
            // A fresh FeedCard is built from the Post on every bind; no card object is kept per
            // row.
            FeedCard feedCard = new FeedCard(post);
            viewHolder.cardPopulator.populate(feedCard, 0);
        }

        @Override
        protected void fetchMoreItems() {
            // Each type calls its own endpoint with the space id, current page and page size; a
            // type matching no case sends no request, so neither fetch callback runs and
            // hasFetched stays false.
            switch (contentType) {
                case "Content::Articles" -> NetworkPresenter.getSpaceArticles(
                        FilteredPostsFragment.this,
                        spaceInfo.getSpaceId(),
                        getPage(),
                        getNumberPerPageForFetch(),
                        this::onArticlesFetched,
                        this::onArticlesFailed
                );
                case "Content::Questions" -> NetworkPresenter.getSpaceQuestions(
                        FilteredPostsFragment.this,
                        spaceInfo.getSpaceId(),
                        getPage(),
                        getNumberPerPageForFetch(),
                        this::onQuestionsFetched,
                        this::onQuestionsFailed
                );
                case "Content:Posts" -> NetworkPresenter.getSpaceSimplePosts(
                        FilteredPostsFragment.this,
                        spaceInfo.getSpaceId(),
                        getPage(),
                        getNumberPerPageForFetch(),
                        this::onPostsFetched,
                        this::onPostsFailed
                );
                case "Content:Pinned" -> NetworkPresenter.getPinnedPosts(
                        FilteredPostsFragment.this,
                        spaceInfo.getSpaceId(),
                        getPage(),
                        getNumberPerPageForFetch(),
                        pinnedType,
                        this::onPinnedFetched,
                        this::onPinnedFailed
                );
                default -> {
                }
            }
        }

        /**
         * All four success handlers funnel into onItemsFetched and all four failure handlers into
         * onFetchFail, so the types differ only in which endpoint is called.
         */
        private void onArticlesFetched(ListData listData) {
            onItemsFetched(listData);
        }

        private void onArticlesFailed(CommandError e) {
            onFetchFail(e);
        }

        private void onQuestionsFetched(ListData listData) {
            onItemsFetched(listData);
        }

        private void onQuestionsFailed(CommandError e) {
            onFetchFail(e);
        }

        private void onPostsFetched(ListData listData) {
            onItemsFetched(listData);
        }

        private void onPostsFailed(CommandError e) {
            onFetchFail(e);
        }

        private void onPinnedFetched(ListData listData) {
            onItemsFetched(listData);
        }

        private void onPinnedFailed(CommandError e) {
            onFetchFail(e);
        }

        @Override
        protected void onFetchSuccess(List items) {
            // Base bookkeeping runs first, then the first fetch is marked done, the empty label
            // updated and the swipe indicator stopped.
            super.onFetchSuccess(items);
            hasFetched = true;
            updateViewNow();
            mRefreshLayout.setRefreshing(false);
            showSpinner(true);
        }

        @Override
        protected void onFetchFail(CommandError e) {
            // Failure resets the view the same way as success, so a failed load still ends the
            // refresh and can show the empty label.
            super.onFetchFail(e);
            hasFetched = true;
            updateViewNow();
            mRefreshLayout.setRefreshing(false);
            showSpinner(true);
        }

        private void onItemsFetched(ListData<PostData> listData) {
            List<Post> posts = new ArrayList<>();
            // For example a page of three PostData items becomes a list of three Posts in the same
            // order.
            for (PostData pData : listData.items) {
                posts.add(new Post(pData));
            }
            onFetchSuccess(posts);
        }

        /**
         * Removes at most one item and sends no notification; removeFromAdapter redraws
         * afterwards.
         */
        private void removeCardItem(FeedCard card) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).postData.id == card.getPostId()) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        @Override
        protected int getNumberPerPageForFetch() {
            // Page size passed with every fetch call.
            return 10;
        }
    }
}
