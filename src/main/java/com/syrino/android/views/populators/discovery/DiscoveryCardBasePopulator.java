/*
 * Shared base for the discovery card populators. It holds the adapter, the hosting fragment and
 * the holder, typed as T. It offers setClickHandler overloads that attach one listener per content
 * type to any number of views, and populateBottom overloads that style each card's bottom bar
 * according to its content type. The post "more" menu leads to dismiss and delete flows. On
 * success, each flow removes the card from the adapter using the holder's position as it stands
 * when the callback runs.
 */
package com.syrino.android.views.populators.discovery;

import android.view.View;
import android.view.View.OnClickListener;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.PostFragment;
import com.syrino.android.views.fragments.onboarding.OnboardingManager;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.DiscoveryBottomView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

/**
 * T is the concrete holder type of each subclass, so subclasses reach its view fields through
 * mHolder without casting.
 */
public abstract class DiscoveryCardBasePopulator<T extends RecyclerView.ViewHolder>
{
    protected final DiscoveryCardAdapter mAdapter;
    protected final MBFragment           mFragment;
    protected final T                    mHolder;

    public DiscoveryCardBasePopulator(DiscoveryCardAdapter adapter, MBFragment fragment, RecyclerView.ViewHolder holder)
    {
        mAdapter = adapter;
        mFragment = fragment;
        // Because of type erasure this cast is not checked here. A holder of the wrong type only
        // fails with a ClassCastException later, where a field of T is used.
        mHolder = (T)holder;
    }

    /**
     * Each overload wraps the data in a single listener instance and sets that same instance on
     * every view passed.
     */
    protected void setClickHandler(Post post, View... views)
    {
        ViewHelper.setOnClickToViews(new PostOpenListener(post), views);
    }

    protected void setClickHandler(CircleData circle, View... views)
    {
        ViewHelper.setOnClickToViews(new CircleAccessListener(circle), views);
    }

    protected void setClickHandler(TopicData topic, View... views)
    {
        ViewHelper.setOnClickToViews(new TopicOpenListener(topic), views);
    }

    protected void setClickHandler(CommunityData community, View... views)
    {
        ViewHelper.setOnClickToViews(new CommunityJoinListener(community), views);
    }

    private class PostOpenListener implements OnClickListener
    {
        private Post post;

        private PostOpenListener(Post post)
        {
            this.post = post;
        }

        @Override
        public void onClick(View v)
        {
            // The post is wrapped in a FeedCard, and ContentController opens it.
            ContentController.selectCard(new FeedCard(post)).go();
        }
    }

    private class CircleAccessListener implements OnClickListener
    {
        private CircleData circle;

        public CircleAccessListener(CircleData circle)
        {
            this.circle = circle;
        }

        @Override
        public void onClick(View v)
        {
            // The dark loading dialog is shown before the request. Both the success callback and
            // the error callback close it, so neither outcome leaves it open.
            LoadingDialog.showDark();
            AppPresenter.accessCircle(mFragment, circle.id, this::hideLoading, this::onAccessError);
        }

        private void hideLoading()
        {
            LoadingDialog.close();
        }

        /**
         * The error is not shown to the user. Only the loading dialog is closed.
         */
        private void onAccessError(CommandError error)
        {
            LoadingDialog.close();
        }
    }

    private class TopicOpenListener implements OnClickListener
    {
        private TopicData topic;

        public TopicOpenListener(TopicData topic)
        {
            this.topic = topic;
        }

        @Override
        public void onClick(View v)
        {
            // Opens a filtered feed for the topic, wrapped as a SpaceInfo.
            FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(new SpaceInfo(topic)));
        }
    }

    private class CommunityJoinListener implements OnClickListener
    {
        private CommunityData community;

        public CommunityJoinListener(CommunityData community)
        {
            this.community = community;
        }

        @Override
        public void onClick(View v)
        {
            // The click only does something while the active onboarding flow equals 300. In any
            // other state, tapping the card has no effect.
            if (OnboardingManager.getActiveFlow() == 300)
                OnboardingManager.getInstance().beginLoadNetworkWithId(community.id, null, null);
        }
    }


    protected void populateBottom(Post post)
    {
        // This overload requires the holder to be a BottomViewHolder; any other holder type throws
        // a ClassCastException.
        DiscoveryBottomView bottomViewLayout = ((DiscoveryCardAdapter.BottomViewHolder) mHolder).bottomView;
        ViewHelper.showViews(bottomViewLayout);

        FeedCard card = new FeedCard(post);

        // Style 1 is used for polls, and for dark-background cards that are not articles or
        // events. Everything else gets style 0. For example, a dark-background article gets 0, and
        // a poll on a light background gets 1.
        if ((card.hasDarkBackground() && !card.getPost().isAnyOfTypes("article", "event")) || (card.getPost().isType("poll")))
        {
            bottomViewLayout.setStyle(1);
        }
        else
        {
            bottomViewLayout.setStyle(0);
        }

        bottomViewLayout.showMoreMenu(true);
        bottomViewLayout.setOnMoreClickListener(new PostMoreListener(post));
        // The right text is the creation time shown relative to now.
        bottomViewLayout.showRightText(TimeKeeper.getInstance().getRelativeDeltaString(post.postData.createdAt));
    }

    protected void populateBottom(TopicData topic)
    {
        DiscoveryBottomView bottomViewLayout = ((DiscoveryCardAdapter.TopicViewHolder) mHolder).bottomView;
        // Topic cards use style 2, keep the more menu, and clear the right text.
        bottomViewLayout.setStyle(2);

        bottomViewLayout.showMoreMenu(true);
        bottomViewLayout.setOnMoreClickListener(new TopicMoreListener(topic));
        bottomViewLayout.removeRightText();
    }

    protected void populateBottom(CircleData circle)
    {
        DiscoveryBottomView bottomViewLayout = ((DiscoveryCardAdapter.GroupViewHolder) mHolder).bottomView;
        // Circle cards have no left items and no more menu listener. The right text is the
        // "active" template filled with the time since the last update.
        bottomViewLayout.removeLeftItems();

        bottomViewLayout.setStyle(1);
        bottomViewLayout.showRightText(StringUtil.getStringTemplate(R.string.active_time_template, TimeKeeper.getInstance().getRelativeDeltaString(circle.updatedAt)));
    }

    protected void populateBottom(CommunityData community)
    {
        DiscoveryBottomView bottomViewLayout = ((DiscoveryCardAdapter.NetworkViewHolder) mHolder).bottomView;
        bottomViewLayout.setStyle(1);

        // The member count is shown only when it is above 1000. For example, 1500 is shown
        // minified, while exactly 1000 removes the left items.
        if (community.memberCount > 1000)
        {
            bottomViewLayout.showLeftText(StringUtil.minifyNumber(community.memberCount));
        }
        else
        {
            bottomViewLayout.removeLeftItems();
        }

        bottomViewLayout.showRightText(StringUtil.getStringTemplate(R.string.x_arrow_template, StringUtil.getString(R.string.join_us)));
    }

    private class PostMoreListener implements OnClickListener
    {
        private Post post;

        public PostMoreListener(Post post)
        {
            this.post = post;
        }

        @Override
        public void onClick(View v)
        {
            // A fresh FeedCard is built on each click, so the dialog's callbacks all act on this
            // one card.
            FeedCard card = new FeedCard(post);

            // The callbacks are, in order: open the post, dismiss it, delete it, and an empty
            // action.
            DialogHelper.showCardMoreDialog(card,
                    PostMoreListener::openPost,
                    () -> dismissFeed(card),
                    () -> deleteCard(card),
                    RxUtil.getEmptyAction(), true);
        }

        private static void openPost()
        {
            FragmentNavigator.showFragment(new PostFragment());
        }

        private void dismissFeed(FeedCard card)
        {
            // The dismiss confirmation is asked only until the user has confirmed it once. After
            // that, the post is blacklisted right away.
            if(AppModel.getInstance().getFeeds().isDismissFeedConfirmed())
                blacklistPost(card, mHolder.getAdapterPosition());
            else
                DialogHelper.showDismissConfirmDialog(() -> confirmDismissFeed(card));
        }

        private void confirmDismissFeed(FeedCard card)
        {
            // Records the confirmation first, so later dismissals skip the dialog.
            AppModel.getInstance().getFeeds().confirmDismissFeed();
            blacklistPost(card, mHolder.getAdapterPosition());
        }

        private void deleteCard(FeedCard card)
        {
            deletePostAt(card, mHolder.getAdapterPosition());
        }

        private void blacklistPost(FeedCard card, int position)
        {
            // The position is read again when the callback removes the item, since the list may
            // have changed while the request ran.
            ContentProcessor.blacklistPost(mFragment,
                    card,
                    () -> onBlacklisted(mHolder.getAdapterPosition()),
                    PostMoreListener::showDeleteError);
        }

        private void onBlacklisted(int position)
        {
            removeItemAt(position);
        }

        private static void showDeleteError(CommandError error)
        {
            DialogHelper.showErrorDialog(error.getMessage());
        }

        private void deletePostAt(FeedCard card, int position)
        {
            // The loading dialog is closed in both onDeleteSuccess and onDeleteFailure.
            LoadingDialog.showDark();

            // The position is read when success arrives rather than when the click happens,
            // because the list may have shifted while the request ran.
            ContentProcessor.deletePost(mFragment, card, () -> onDeleteSuccess(mHolder.getAdapterPosition()), PostMoreListener::onDeleteFailure);
        }

        private void onDeleteSuccess(int position)
        {
            LoadingDialog.close();

            removeItemAt(position);
        }

        private static void onDeleteFailure(CommandError error)
        {
            DialogHelper.showErrorDialog(error.getMessage());
            LoadingDialog.close();
        }

        private void removeItemAt(int position)
        {
            // NO_POSITION means the holder is no longer bound to an item, so there is nothing to
            // remove at that index.
            if (position == RecyclerView.NO_POSITION)
                return;
            // The data is removed before notifying, so the adapter's item count already matches
            // when RecyclerView handles the removal.
            mAdapter.removeItem(position);
            mAdapter.notifyItemRemoved(position);
        }
    }

    private class TopicMoreListener implements OnClickListener
    {
        private final TopicData topicData;

        public TopicMoreListener(TopicData topicData)
        {
            this.topicData = topicData;
        }

        @Override
        public void onClick(View v)
        {
            // The blacklist state is read at click time, so the menu reflects any change made
            // since the card was bound.
            boolean isTopicBlacklistedByCurrentUser = User.current().hasBlacklistedTopic(topicData.id);
            DialogHelper.showTopicsMoreMenu(isTopicBlacklistedByCurrentUser,
                    mAdapter.getSpaceInfo(),
                    topicData,
                    this::refreshItem);
        }

        /**
         * After a menu action, the card at the holder's current position is rebound so it shows
         * the changed state.
         */
        private void refreshItem()
        {
            notifyItemChanged(mHolder.getAdapterPosition());
        }

        private void notifyItemChanged(int position)
        {
            mAdapter.notifyItemChanged(position);
        }
    }
}
