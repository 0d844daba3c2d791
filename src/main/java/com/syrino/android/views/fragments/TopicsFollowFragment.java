/*
 * Shows a paged, pull-to-refresh list of topics for one space and lets the user follow or unfollow
 * each topic, open a per-topic menu, or select it. onCreateView takes the space from the arguments
 * or falls back to the current community, binds the views, installs the adapter, and builds the
 * header. The inner adapter loads pages of 20 from NetworkPresenter and then updates the empty
 * text and the refresh indicator. Follow taps go through one shared listener that finds the row's
 * holder from the view tag. A finished request re-binds that row, and updateFollowButton redraws
 * the button from User.current().
 */
package com.syrino.android.views.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.adapters.PaginatedRecyclerViewAdapter;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.navigation.FeedNavigation;
import com.syrino.android.views.navigation.ShowDrawerButton;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.android.views.widgets.SpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@FeedNavigation
@ShowDrawerButton
public class TopicsFollowFragment extends MBFragment {
    /**
     * An inner, non-static class, because it reads the fragment's spaceInfo, topicsAdapter,
     * followClickListener and mRefreshLayout directly.
     */
    protected class TopicsSelectAdapter extends PaginatedRecyclerViewAdapter<TopicData, TopicsSelectAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topics_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindPaginatedViewHolder(ViewHolder holder, int position) {
            TopicData topic = mItems.get(position);
            // Saved on the holder so onFollowClick and updateFollowButton can find the row's topic
            // from the holder alone.
            holder.topic = topic;
            holder.topicTextView.setText(topic.name);
            // Loads an image at full screen width and 120dp height when the topic has one.
            // Otherwise the background is a flat fill of the topic colour.
            if (!topic.isImageUrlEmpty()) {
                holder.bgImageView.load(ImgUtil.generateImagePath(
                        topic.imageUrl,
                        Config.getScreenWidth(),
                        ViewHelper.getDimen(R.dimen.pixel_120dp)));
            } else {
                holder.bgImageView.setImageDrawable(new ColorDrawable(ViewHelper.parseColor(topic.color)));
            }

            // Listeners are set again on every bind, so a recycled holder's lambdas capture the
            // topic now shown and not an earlier one.
            holder.moreMenuButton.setOnClickListener(v -> showMoreMenu(topic, holder, v));

            // Both branches run on every bind. A recycled holder that showed the badge for a
            // host-only topic loses it when it is bound to a normal topic.
            if (topic.isHostOnly()) {
                ViewHelper.showViews(holder.hostOnlyBadgeView);
                BadgeModel badgeModel = BadgeModel.createHostOnlyBadge(new SpaceInfo(topic), true);
                holder.hostOnlyBadgeView.setBadgeModel(badgeModel);
            } else {
                ViewHelper.removeViews(holder.hostOnlyBadgeView);
            }

            // Must run after holder.topic is assigned above, because it reads holder.topic.id.
            updateFollowButton(holder);
            // The tag lets the single shared followClickListener work out which row was tapped.
            holder.followTextView.setTag(holder);
            holder.followTextView.setOnClickListener(followClickListener);

            ColorPainter.paint(holder.topicColorBar.getBackground(), topic.color);

            holder.contentView.setOnClickListener(v -> selectTopic(topic, v));
        }

        /**
         * The menu gets the current blacklist state. Its callback re-binds this row, so the follow
         * button reflects any change the menu made.
         */
        private void showMoreMenu(TopicData topic, ViewHolder holder, View view) {
            DialogHelper.showTopicsMoreMenu(User.current().hasBlacklistedTopic(topic.id), spaceInfo, topic, () -> notifyTopicChanged(holder));
        }

        /**
         * Re-binding through onBindPaginatedViewHolder recomputes the button from User.current(),
         * so nothing row-specific is kept here.
         */
        private void notifyTopicChanged(ViewHolder holder) {
            if (topicsAdapter != null) {
                topicsAdapter.notifyItemChanged(holder.getAdapterPosition());
            }
        }

        /**
         * Network spaces select the topic with no owning space. Any other space passes spaceInfo
         * along. Success and error handlers are both empty.
         */
        private void selectTopic(TopicData topic, View v) {
            if (spaceInfo.isNetwork()) {
                ContentController.selectTopicId(topic.id)
                        .withSuccessHandler(RxUtil.getEmptyAction())
                        .withErrorHandler(RxUtil.getEmptyConsumer())
                        .go();
            } else {
                ContentController.selectTopicId(topic.id)
                        .withOwningSpace(spaceInfo)
                        .withSuccessHandler(RxUtil.getEmptyAction())
                        .withErrorHandler(RxUtil.getEmptyConsumer())
                        .go();
            }
        }

        @Override
        protected void fetchMoreItems() {
            // Uses the current community's id when spaceInfo is null, and the space's own id
            // otherwise.
            long spaceId = (spaceInfo == null) ? Community.current().getId() : spaceInfo.getSpaceId();
            // The page number and page size come from the paginated base. Results come back
            // through handleFetchData or handleFetchError.
            NetworkPresenter.getTopics(
                    TopicsFollowFragment.this,
                    spaceId,
                    getPage(),
                    getNumberPerPageForFetch(),
                    this::handleFetchData,
                    this::handleFetchError
            );
        }

        private void handleFetchData(ListData data) {
            // Copies the response items into a new list before the base adapter takes them.
            onFetchSuccess(new ArrayList<>(data.items));
            updateEmptyView();
        }

        private void handleFetchError(CommandError error) {
            onFetchFail(error);
        }

        /**
         * Success and failure end the same way: the empty text is updated, the pull-to-refresh
         * indicator stops, and showSpinner(true) is called.
         */
        @Override
        protected void onFetchSuccess(List<TopicData> topics) {
            super.onFetchSuccess(topics);
            updateEmptyView();
            mRefreshLayout.setRefreshing(false);
            showSpinner(true);
        }

        @Override
        protected void onFetchFail(CommandError error) {
            super.onFetchFail(error);
            updateEmptyView();
            mRefreshLayout.setRefreshing(false);
            showSpinner(true);
        }

        @Override
        protected int getNumberPerPageForFetch() {
            return 20;
        }

        /**
         * Besides its bound views, the holder carries the topic it shows and whether a follow
         * request is in flight for it.
         */
        public
        class ViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder {
            @BindView(R.id.content_layout)      View contentView;
            @BindView(R.id.topic_textview)      CustomTextView topicTextView;
            @BindView(R.id.bg_imageview)        AsyncRoundedImageView bgImageView;
            @BindView(R.id.follow_textview)     CustomTextView followTextView;
            @BindView(R.id.host_only_tag)       BadgeView hostOnlyBadgeView;
            @BindView(R.id.progress_bar)        ProgressBar loadingView;
            @BindView(R.id.more_menu_button)    ImageView moreMenuButton;
            @BindView(com.syrino.techaviv.R.id.spinner) ProgressBar spinner;
            @BindView(R.id.topic_color_bar)     View topicColorBar;

            TopicData topic;
            /**
             * True from the moment followTopic or unfollowTopic sends a request until either its
             * success or its error callback runs. onFollowClick ignores taps while it is set, so
             * one row never has two requests at once.
             */
            boolean requestPending = false;

            public ViewHolder(View view) {
                super(view);
                // Must come first, because the lines below use the bound fields.
                ButterKnife.bind(this, view);

                bgImageView.setCornerRadiusDimen(R.dimen.pixel_6dp);
                // DARKEN keeps, for each pixel, the darker of the image and the filter colour.
                bgImageView.setColorFilter(ViewHelper.getColor(R.color.black_alpha50), PorterDuff.Mode.DARKEN);

                ColorPainter.paintLoadingProgressBar(spinner, R.color.grey_7);
                ColorPainter.paintLoadingProgressBar(loadingView, R.color.grey_7);
            }

            /**
             * These overrides let the paginated base adapter reach this row's loading view and
             * content view.
             */
            @Override
            public View getLoadingView() {
                return loadingView;
            }

            @Override
            public View getContentView() {
                return contentView;
            }
        }
    }

    /**
     * Set in onCreateView and never null after it, since a missing argument falls back to the
     * current community.
     */
    private SpaceInfo spaceInfo;
    private FixedTitleHeaderComponent headerComponent;

    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.topics_listview) MBRecyclerView mRecyclerView;
    @BindView(R.id.empty_text_view) CustomTextView mEmptyTextView;
    @BindView(R.id.tags_scroll_view) HorizontalScrollView mTagsScrollView;
    @BindView(R.id.tags_layout) LinearLayout mTagsLayout;
    @BindView(R.id.pull_refresh_layout) SwipeRefreshLayout mRefreshLayout;

    /**
     * Built when the fragment is constructed. setupHeader and setupHeaderRightButton change it and
     * then mark it dirty.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private TopicsSelectAdapter topicsAdapter;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = this::refreshTopics;

    /**
     * Calls showSpinner(false) before refresh(). The fetch callbacks call showSpinner(true) once
     * the page arrives.
     */
    private void refreshTopics() {
        topicsAdapter.showSpinner(false);
        topicsAdapter.refresh();
    }

    /**
     * One instance serves every row. It finds the row from the tag set in
     * onBindPaginatedViewHolder.
     */
    private View.OnClickListener followClickListener = this::onFollowClick;

    /**
     * A tap is ignored while the row's request is pending or when the topic is hidden. Otherwise
     * it switches the state: a followed topic is unfollowed, and any other topic is followed.
     */
    private void onFollowClick(View view) {
        TopicsSelectAdapter.ViewHolder holder = (TopicsSelectAdapter.ViewHolder) view.getTag();
        if (holder.requestPending) return;
        if (User.current().hasBlacklistedTopic(holder.topic.id)) return;

        if (User.current().hasFollowedTopic(holder.topic.id)) {
            unfollowTopic(holder);
        } else {
            followTopic(holder);
        }
    }

    /**
     * Without arguments, onCreateView falls back to the current community.
     */
    public static TopicsFollowFragment newInstance() {
        return new TopicsFollowFragment();
    }

    public static TopicsFollowFragment newInstance(SpaceInfo spaceInfo) {
        TopicsFollowFragment fragment = new TopicsFollowFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView.
        args.putSerializable("space", spaceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null for the no-argument newInstance.
        if (getArguments() != null) {
            spaceInfo = (SpaceInfo) getArguments().getSerializable("space");
        }

        //Default to the current community
        if (spaceInfo == null) {
            spaceInfo = SpaceInfo.createFromCurrentCommunity();
        }

        View view = inflater.inflate(R.layout.topics_follow_fragment, container, false);
        // Binding must come before any m-prefixed view field is used below.
        mUnbinder = ButterKnife.bind(this, view);

        ViewHelper.setTopBarDefaultElevation(mTopBarLayout);

        topicsAdapter = new TopicsSelectAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(topicsAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.addItemDecoration(new SpaceDecoration(ViewHelper.getDimen(R.dimen.pixel_5dp), true));
        setupHeader();
        mRefreshLayout.setOnRefreshListener(refreshListener);
        Analytics.sendGAScreen("Profile Topics");

        return view;
    }

    @Override
    protected FragmentModel onCreateFragmentModel() {
        // The space is attached to the model only for non-network spaces.
        FragmentModel fragmentModel = new FragmentModel(this, "topics");

        if (!spaceInfo.isNetwork()) {
            fragmentModel.attachField("field:space_info", spaceInfo);
        }

        return fragmentModel;
    }

    /**
     * Non-network spaces get a title built from a template with the space title. Network spaces
     * get the plain "topics" string.
     */
    private void setupHeader() {
        if (!spaceInfo.isNetwork()) {
            headerModel.setTitle(StringUtil.getStringTemplate(R.string.topics_in_template, spaceInfo.getSpaceTitle()));
        } else {
            headerModel.setTitle(StringUtil.getString(R.string.topics));
        }

        headerModel.markDirty();
        headerComponent = new FixedTitleHeaderComponent(headerModel)
                .setStyle(403);

        // Must run after headerComponent is assigned above, because it sets the click listener on
        // headerComponent.
        setupHeaderRightButton();
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }

    private void setupHeaderRightButton() {
        // Picks at most one button, checked in order. A host whose space has a settings link gets
        // settings. Otherwise a creation link plus canCreateSpace(3) gets the add button.
        // Otherwise the button is removed.
        if (StringUtils.isNotBlank(spaceInfo.getTopicSettingsLink()) && spaceInfo.isHost()) {
            headerModel.setRightButtonIcon(R.drawable.settings_24);
            headerComponent.setRightButtonOnClickListener(this::openTopicSettings);
        } else if (StringUtils.isNotBlank(spaceInfo.getTopicCreationLink()) && spaceInfo.canCreateSpace(3)) {
            headerModel.setRightButtonIcon(R.drawable.add_boxed_24);
            headerComponent.setRightButtonOnClickListener(this::openCreateTopic);
        } else {
            headerModel.removeRightButton();
        }

        headerModel.markDirty();
    }

    /**
     * The header component parameter is unused; it exists only so the method fits the right-button
     * listener type.
     */
    private void openTopicSettings(FixedTitleHeaderComponent fixedTitleHeaderComponent) {
        WebUiNavigator.inSpace(spaceInfo)
                .topicSettings()
                .show();
    }

    private void openCreateTopic(FixedTitleHeaderComponent fixedTitleHeaderComponent) {
        WebUiNavigator.inSpace(spaceInfo)
                .createTopic()
                .show();
    }

    /**
     * Shows the empty text only when the adapter holds zero items. An error on the first page
     * therefore still shows it.
     */
    private void updateEmptyView() {
        mEmptyTextView.setVisibility((topicsAdapter.getItems().size() == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * Has three states, and hidden wins over the others. A blacklisted topic shows "hidden" even
     * if it is also followed. Each branch resets the text, colour and background, because holders
     * are recycled across topics.
     */
    private void updateFollowButton(TopicsSelectAdapter.ViewHolder holder) {
        if (User.current().hasBlacklistedTopic(holder.topic.id)) {
            holder.followTextView.setText(StringUtil.getString(R.string.hidden));
            holder.followTextView.setTextColor(ViewHelper.getColor(R.color.white));
            holder.followTextView.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_3dp_fill));
            ColorPainter.paint(holder.followTextView.getBackground(), R.color.grey_3);
            return;
        }
        if (User.current().hasFollowedTopic(holder.topic.id)) {
            holder.followTextView.setText(StringUtil.getString(R.string.following));
            holder.followTextView.setTextColor(ViewHelper.getColor(R.color.grey_3));
            holder.followTextView.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_3dp_fill));
            ColorPainter.paint(holder.followTextView.getBackground(), R.color.white);
        } else {
            holder.followTextView.setText(StringUtil.getString(R.string.follow));
            holder.followTextView.setTextColor(getResources().getColor(R.color.white));
            holder.followTextView.setBackground(getResources().getDrawable(R.drawable.rounded_rectangle_3dp));
            // paintStroke takes a GradientDrawable, so this background is cast to one. It gets a
            // 1dp white outline with no fill.
            ColorPainter.paintStroke((GradientDrawable) holder.followTextView.getBackground(), R.dimen.pixel_1dp, R.color.white);
        }
    }

    /**
     * The spinner and the pending flag are set before the request, so repeat taps are ignored
     * right away. The API takes a list, so the single id is wrapped in a list of one.
     */
    private void followTopic(TopicsSelectAdapter.ViewHolder holder) {
        ViewHelper.showViews(holder.spinner);
        holder.requestPending = true;
        List<Long> topicIds = new ArrayList<>(1);
        topicIds.add(holder.topic.id);

        NetworkPresenter.followTopics(
                this,
                topicIds,
                listData -> {
                    onFollowSuccess(holder, listData);
                },
                error -> {
                    onFollowError(holder, error);
                });
    }

    /**
     * Clears the pending state, then re-binds the row. updateFollowButton reads the new follow
     * state from User.current().
     */
    private void onFollowSuccess(TopicsSelectAdapter.ViewHolder holder, ListData listData) {
        holder.requestPending = false;
        ViewHelper.removeViews(holder.spinner);

        topicsAdapter.notifyItemChanged(holder.getAdapterPosition());
    }

    /**
     * Only clears the pending state and logs. The row is not re-bound, so the button keeps its
     * earlier look.
     */
    private static void onFollowError(TopicsSelectAdapter.ViewHolder holder, CommandError error) {
        holder.requestPending = false;
        ViewHelper.removeViews(holder.spinner);

        Timber.d("Error in follow topic: %s", error.getMessage());
    }

    /**
     * Mirrors followTopic, but the unfollow call takes a single id and its success callback gets
     * no data.
     */
    private void unfollowTopic(TopicsSelectAdapter.ViewHolder holder) {
        ViewHelper.showViews(holder.spinner);
        holder.requestPending = true;
        NetworkPresenter.unfollowTopic(
                this,
                holder.topic.id,
                () -> {
                    onUnfollowSuccess(holder);
                },
                error -> {
                    onUnfollowError(holder, error);
                });
    }

    private void onUnfollowSuccess(TopicsSelectAdapter.ViewHolder holder) {
        holder.requestPending = false;
        ViewHelper.removeViews(holder.spinner);

        topicsAdapter.notifyItemChanged(holder.getAdapterPosition());
    }

    private static void onUnfollowError(TopicsSelectAdapter.ViewHolder holder, CommandError error) {
        holder.requestPending = false;
        ViewHelper.removeViews(holder.spinner);

        Timber.d("Error in unfollowing topic: %s", error.getMessage());
    }
}
