/*
 * Shows the notification list held in AppModel, reloading it through AppPresenter when the view is
 * created, on swipe-to-refresh and on every onUpdateFragmentView. It also lets the user open a
 * notification's link or mark all notifications read. Each load first shows the spinner, and both
 * success and failure end in updateView, which hides the spinner, stops the refresh indicator,
 * toggles the empty text and the mark-all-as-read toast, and redraws the adapter. The adapter
 * reads the AppModel list directly for both its count and its items, so list changes reach the
 * screen only after notifyDataSetChanged. While unread notifications exist, scrolling slides the
 * toast out of view and back.
 */
package com.syrino.android.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.content.ItemPreviewCardModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.NotificationData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.content.ItemPreviewCardComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.settings.legacy.NotificationSettingFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.ShowDrawerButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.StickyToastView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

@ShowDrawerButton
public class NotificationFragment extends MBFragment
{
    /**
     * Scroll delta in pixels that a single onScrolled call must exceed before the toast moves, so
     * small jitters leave it where it is.
     */
    private static final int ANIM_DISTANCE = 15;

    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerview) MBRecyclerView mRecyclerView;
    @BindView(R.id.empty_textview) CustomTextView mEmptyTextView;
    @BindView(R.id.mark_as_read_toast) StickyToastView mMarkAllAsReadToast;
    @BindView(R.id.notification_loading_spinner) ProgressBar mSpinner;

    private RecyclerViewAdapter adapter;

    /**
     * Set only by updateView from the AppModel unread count; the scroll listener moves the toast
     * only while it is true.
     */
    private boolean hasUnreadNotifications;
    /**
     * Tracks where the toast was last sent, so each scroll event starts a hide or show animation
     * only on a change of direction rather than restarting it.
     */
    private boolean badgeVisible = true;

    private MNConsumer<ItemPreviewCardComponent> itemClickListener = NotificationFragment::onNotificationClicked;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = this::onRefreshRequested;

    /**
     * Reads the NotificationData from the card's root view tag and hands its link to
     * DeepLinkManager, with a dark loading dialog covering the navigation; both outcomes close
     * that dialog.
     */
    private static void onNotificationClicked(ItemPreviewCardComponent cardComponent)
    {
        NotificationData notificationData = (NotificationData) HackUtil.magicCast(cardComponent.getRootView().getTag());

        LoadingDialog.showDark();

        DeepLinkManager.handleLink(
                notificationData.link,
                NotificationFragment::onNavigationSucceeded,
                NotificationFragment::onNavigationFailed);
    }

    private static void onNavigationSucceeded()
    {
        Timber.d("Navigation Success");
        LoadingDialog.close();
    }

    /**
     * Closes the loading dialog before showing the error dialog, so the two are not on screen
     * together.
     */
    private static void onNavigationFailed(CommandError error)
    {
        Timber.d("Navigation Failed: %s", error.getMessage());
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error);
    }

    /**
     * Bound to the sticky toast's click; the dialog opened here is closed by whichever of the two
     * callbacks runs.
     */
    @OnClick(R.id.mark_as_read_toast)
    protected void markAllAsRead()
    {
        LoadingDialog.showDark();

        NetworkPresenter.markAllNotificationsAsRead(this, this::onMarkAllAsReadSucceeded, NotificationFragment::onMarkAllAsReadFailed);
    }

    /**
     * The local model is marked read before updateView, so updateView reads a zero unread count
     * and hides the toast and the unread indicators.
     */
    private void onMarkAllAsReadSucceeded(Object response)
    {
        AppModel.getInstance().markAllNotificationsAsRead();
        updateView();

        // Broadcasts the local "event:notification" action so other local receivers can refresh
        // their notification state.
        Intent intent = new Intent("event:notification");
        LocalBroadcastManager.getInstance(MBApplication.getContext()).sendBroadcast(intent);

        LoadingDialog.close();
    }

    private static void onMarkAllAsReadFailed(CommandError error)
    {
        ToastUtil.showShort(R.string.error_try_again);
        Timber.d("Error marking notifications as read: %s", error.getMessage());

        LoadingDialog.close();
    }

    /**
     * A swipe reloads through the same path as any other update; updateView later clears the
     * refresh indicator.
     */
    private void onRefreshRequested()
    {
        deliverPendingResults();
    }

    public static NotificationFragment create()
    {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.notification_fragment, container, false);
        // The unbinder is stored so the bound view fields can be cleared later.
        mUnbinder = ButterKnife.bind(this, v);

        FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this)
                                                                 .setTitle(StringUtil.getString(R.string.notifications))
                                                                 .setRightButtonIcon(R.drawable.settings_24);
        FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel)
                                                        .setStyle(403)
                                                        .setLeftButtonOnClickListener(NotificationFragment::onLeftButtonClicked)
                                                        .setTitleOnClickListener(this::onTitleClicked)
                                                        .setRightButtonOnClickListener(NotificationFragment::onRightButtonClicked);
        // The header is attached into the top bar layout and rendered at once, before the list is
        // set up.
        headerComponent.attachRootView(mTopBarLayout, inflater);
        headerComponent.renderAndPopulate();

        // Setup RecyclerView
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        adapter = new RecyclerViewAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with unread items, dy = 20 hides a visible toast, dy = -20 brings back
                // a hidden one, and dy = 10 does nothing because it does not exceed ANIM_DISTANCE.
                if(hasUnreadNotifications)
                {
                    if( dy > ANIM_DISTANCE && badgeVisible )
                    {
                        badgeVisible = false;
                        hideMarkAsReadBadge();
                    }
                    else if( dy < -ANIM_DISTANCE && !badgeVisible )
                    {
                        badgeVisible = true;
                        showMarkAsReadBadge();
                    }
                }
            }
        });

        ColorPainter.paintLoadingProgressBar(mSpinner, R.color.grey_7);
        // After this, the current user is refreshed in the background, and
        // onUpdateFragmentView(null) starts the first notification load.
        mMarkAllAsReadToast.setTitle(StringUtil.getString(R.string.mark_all_as_read));

        // Refresh the current user in the background
        User.current().refresh(this, NotificationFragment::updateViewNow, NotificationFragment::onUserRefreshFailed);

        // Update view with current data
        onUpdateFragmentView(null);

        return v;
    }

    private static void onLeftButtonClicked(FixedTitleHeaderComponent component)
    {
        MBApplication.getMainActivity().openDrawer(true);
    }

    private void onTitleClicked(FixedTitleHeaderComponent component)
    {
        mRecyclerView.scrollToPosition(0);
    }

    private static void onRightButtonClicked(FixedTitleHeaderComponent component)
    {
        FragmentNavigator.showFragment(new NotificationSettingFragment());
    }

    /**
     * Only logs; the notification list is not redrawn from here.
     */
    private static void updateViewNow()
    {
        Timber.d("Successfully refreshed current user.");
    }

    private static void onUserRefreshFailed(CommandError ignored)
    {
        Timber.d("Failed to refresh current user: %s", ignored.getMessage());
    }

    /*
     *
     *
     * LIFECYCLE
     *
     *
     */

    @Override
    protected void onUpdateFragmentView(Intent intent)
    {
        super.onUpdateFragmentView(intent);

        // Every update request reloads notifications; the intent is passed only to the superclass.
        deliverPendingResults();
    }


    /*
     *
     *
     * VIEW UPDATES
     *
     *
     */

    public void updateView()
    {
        // Reached from asynchronous callbacks, so it leaves the views alone whenever
        // isViewAvailable reports false.
        if(!isViewAvailable()) return;

        ViewHelper.removeViews(mSpinner);
        // Stops the swipe indicator whether the load came from a swipe or not.
        mSwipeRefreshLayout.setRefreshing(false);

        // Example: three unread notifications give true and show the toast; zero gives false and
        // removes it.
        hasUnreadNotifications = AppModel.getInstance().getUnreadNotificationsCount() > 0;
        ViewHelper.toggleViews(hasUnreadNotifications, mMarkAllAsReadToast);

        // Only the empty text differs between the branches; both redraw the whole list, because
        // the adapter holds no copy of the data.
        if(AppModel.getInstance().getNotifications().isEmpty())
        {
            ViewHelper.showViews(mEmptyTextView);

            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            ViewHelper.removeViews(mEmptyTextView);

            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void deliverPendingResults()
    {
        // The empty text is hidden while loading so it does not sit under the spinner; updateView
        // shows it again if the list is still empty.
        ViewHelper.showViews(mSpinner);
        ViewHelper.removeViews(mEmptyTextView);
        AppPresenter.getNotifications(
            this,
            this::runCachedUIActions,
            this::onNotificationsLoadFailed);
    }

    private void runCachedUIActions()
    {
        updateView();
    }


    /**
     * A failed load still calls updateView, so the spinner and refresh indicator stop and any
     * notifications already held are shown.
     */
    private void onNotificationsLoadFailed(CommandError error)
    {
        updateView();
        Timber.d("Error fetching notifications: %s", error.getMessage());
    }

    /*
     *
     *
     * Badge Animation
     *
     *
     */

    public void hideMarkAsReadBadge()
    {
        // Example: a toast 48 px tall with a 16 px bottom margin moves 64 px down, which places it
        // below its laid-out spot by its own height plus its margin.
        int bottomMargin = ((RelativeLayout.LayoutParams)mMarkAllAsReadToast.getLayoutParams()).bottomMargin;

        mMarkAllAsReadToast.animate().translationY(mMarkAllAsReadToast.getHeight() + bottomMargin)
                .setInterpolator(new AccelerateInterpolator(2))
                .start();
    }

    public void showMarkAsReadBadge()
    {
        // Translation 0 puts the toast back at its laid-out position, decelerating as it arrives.
        mMarkAllAsReadToast.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .start();
    }

    /*
     *
     *
     * RECYCLER VIEW
     *
     *
     */

    private class RecyclerViewAdapter extends RecyclerView.Adapter
    {
        /**
         * Each holder owns one card model and one component, attached to its row once and then
         * refilled on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            private final ItemPreviewCardModel cardModel = new ItemPreviewCardModel();
            private final ItemPreviewCardComponent cardComponent = new ItemPreviewCardComponent(cardModel);
            private final View rootView;

            public ViewHolder(View itemView)
            {
                super(itemView);

                rootView = itemView;
                cardComponent.attachRootView(rootView, getLayoutInflater());
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
        {
            // viewType is not used; every row uses the same preview-card layout.
            return createCardViewHolder(parent, viewType);
        }

        public ViewHolder createCardViewHolder(ViewGroup parent, final int viewType)
        {
            View layoutView = LayoutInflater.from(parent.getContext())
                                            .inflate(R.layout.component_item_preview_card, parent, false);

            return new ViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            bindCard((ViewHolder)viewHolder, position);
        }

        public void bindCard(ViewHolder holder, int position)
        {
            // The position indexes the live AppModel list, the same list that getItemCount
            // measures, so the two must change together.
            NotificationData data = AppModel.getInstance().getNotifications().get(position);

            // Unread notifications show the indicator; markDirty flags the reused model as changed
            // before it is rendered again.
            holder.cardModel
                    .setImageUrl(data.avatartUrl)
                    .setContentHtmlText(data.text)
                    .setInfoText(TimeKeeper.getInstance().getRelativeDeltaString(data.lastActivityAt))
                    .setShowIndicator(!data.isRead)
                    .setDataTag(data).markDirty();

            // Read notifications use style 3 and unread ones style 2.
            holder.cardComponent
                    .setStyle(data.isRead ? 3 : 2)
                    .setOnClickListener(itemClickListener)
                    .renderAndPopulate();
        }

        @Override
        public int getItemCount()
        {
            return AppModel.getInstance().getNotifications().size();
        }


    }
}
