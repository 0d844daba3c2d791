/*
 * Shows one fragment's paginated list of groups, either circles or courses depending on
 * mGroupType, fetched by the listing chosen in mTarget (top, nearby, the user's own, or newest),
 * ten per page. On the top and newest listings a horizontal carousel of bundles sits above the
 * list as position 0. The first page waits for up to three asynchronous loads (the bundle fetch,
 * the parent fragment's refresh of the current user, and the group page itself), and each
 * completion calls updateViewIfReady so that whichever finishes last redraws the list. Each row is
 * a member card or a non-member promo card, decided by the current user's membership. The
 * non-member card's right button drives join, invite-request and purchase flows. While resumed,
 * the user's-own listing also listens for a local payment-success broadcast and reloads itself.
 */
package com.syrino.android.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.FragmentModel;
import com.syrino.android.models.component.content.ItemPreviewCardModel;
import com.syrino.android.models.component.content.PromoCardModel;
import com.syrino.android.models.component.generic.RecyclerModel;
import com.syrino.android.models.constants.BundlePlanType;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.DiscoveryEmpty;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.query.BundleQueryOptions;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.SpaceRequestData;
import com.syrino.android.models.json.data.UserData;
import com.syrino.android.models.json.data.finance.BundleData;
import com.syrino.android.models.json.data.finance.BundleThinData;
import com.syrino.android.models.json.data.finance.PlanData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.utils.LocaleUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.PaymentController;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.BroadcastUtil;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.PaginatedRecyclerViewAdapter;
import com.syrino.android.views.component.content.ItemPreviewCardComponent;
import com.syrino.android.views.component.content.PromoCardComponent;
import com.syrino.android.views.component.generic.RecyclerComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.ui.SwipeRefreshWithOverscroll;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import org.jetbrains.annotations.NotNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GroupsListFragment extends MBFragment
{
    /**
     * View type codes returned by getItemViewType and read back by buildViewHolder to choose the
     * holder class; SOURCE retention means they exist only as plain ints at runtime.
     */
    @IntDef(value = {
                        ItemType.MEMBER,
                        ItemType.NON_MEMBER,
                        ItemType.CAROUSEL })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType
    {
        int MEMBER = 0;
        int NON_MEMBER = 1;
        int CAROUSEL = 2;
    }

    /**
     * Built once in onCreateView from mGroupType and mTarget, then reused for every page-one
     * bundle fetch, so later changes to those two fields do not reach it.
     */
    private BundleQueryOptions bundleQueryOptions;
    /**
     * Feeds the carousel row; its re-render callback redraws the whole outer list, not just the
     * carousel.
     */
    private DiscoveryCardAdapter discoveryAdapter;

    /**
     * Neither field is assigned in this class but both are read in onCreateView, so they must hold
     * their final values before the view is created; left at 0 they give a circle list on the top
     * listing, with the carousel header.
     */
    protected int mGroupType;
    protected int mTarget;

    /**
     * Set true when a page-one bundle fetch starts and false on its success or error;
     * updateViewIfReady will not redraw while it is true.
     */
    private boolean bundlesLoading;
    /**
     * Kept so the getView override can return the same view that onCreateView inflated.
     */
    private View rootView;

    @BindView(R.id.recyclerview)           MBRecyclerView           mRecyclerView;
    @BindView(R.id.pull_refresh_layout)    SwipeRefreshWithOverscroll mRefreshLayout;
    @BindView(R.id.empty_textview)         CustomTextView           mEmptyListText;

    private PaginatedRecyclerViewAdapter listAdapter;

    /**
     * Registered in onResume and unregistered in onPause, both only when mTarget is 2, so it is
     * null on every other listing.
     */
    private BroadcastReceiver bundleReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.groups_list_fragment, container, false);
        // Binding must happen before the bound views are touched below; the unbinder is stored in
        // the parent class's field.
        this.mUnbinder = ButterKnife.bind(this, rootView);

        // Scoped to the community that is current when the view is built; the fragment is handed
        // over so the carousel adapter can work against it.
        this.discoveryAdapter = new DiscoveryCardAdapter(SpaceInfo.createFromCurrentCommunity());
        this.discoveryAdapter.updateFragment(this);
        this.discoveryAdapter.setOnReRenderCallback(this::notifyAdapterChanged);

        // Target 3 sorts bundles newest-first and every other target sorts by top; for example
        // mTarget 1 gives multiple bundles sorted top.
        this.bundleQueryOptions = new BundleQueryOptions().withMultipleBundles();

        if (this.mTarget == 3)
        {
            this.bundleQueryOptions.withSortNew();
        }
        else
        {
            this.bundleQueryOptions.withSortTop();
        }

        // Course lists (mGroupType 1) ask for "Course" bundles; every other group type asks for
        // "Circle" bundles.
        if (this.mGroupType == 1)
        {
            this.bundleQueryOptions.withSpaceTypes(new String[] { "Course" });
        }
        else
        {
            this.bundleQueryOptions.withSpaceTypes(new String[] { "Circle" });
        }

        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this.mRecyclerView.getContext()));

        this.listAdapter = new GroupsListAdapter();

        this.mRecyclerView.setAdapter(listAdapter);

        // The community's plural silo name is inserted into the empty-list message, so the wording
        // follows the community's own term for these groups.
        String circlePlural;

        if (this.mGroupType == 1)
        {
            circlePlural = Community.current().getCourseSiloPluralName();
        }
        else
        {
            circlePlural = Community.current().getCircleSiloPluralName();
        }

        String noGroupsText;

        // Targets 0 to 3 pick the top, nearby, your and new templates in that order; any other
        // value falls back to the same template as target 2.
        switch (this.mTarget)
        {
            case 0:
                noGroupsText = StringUtil.getStringTemplate(R.string.no_top_groups_template, circlePlural);
                break;
            case 1:
                noGroupsText = StringUtil.getStringTemplate(R.string.no_nearby_groups_template, circlePlural);
                break;
            case 2:
                noGroupsText = StringUtil.getStringTemplate(R.string.no_your_groups_template, circlePlural);
                break;
            case 3:
                noGroupsText = StringUtil.getStringTemplate(R.string.no_new_groups_template, circlePlural);
                break;
            default:
                noGroupsText = StringUtil.getStringTemplate(R.string.no_your_groups_template, circlePlural);
        }

        this.mEmptyListText.setText(noGroupsText);

        // Pull-to-refresh goes through reloadAdapter, which passes false to showSpinner before
        // refreshing; the later completion paths pass true again.
        this.mRefreshLayout.setOnRefreshListener(this::reloadAdapter);

        // Called last, after the query options, adapter and empty-list text are in place.
        this.listAdapter.refresh();

        return this.rootView;
    }

    /**
     * Used as the carousel adapter's re-render callback, so a change inside the carousel rebinds
     * every row of the outer list.
     */
    private void notifyAdapterChanged()
    {
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike refreshAdapter, this passes false to showSpinner first; onFetchSuccess, onFetchFail
     * and updateViewIfReady each pass true once the load ends.
     */
    private void reloadAdapter()
    {
        this.listAdapter.showSpinner(false);
        this.listAdapter.refresh();
    }

    /**
     * The model's name is "courses" for group type 1 and "circles" for any other value, the same
     * split used for the bundle space types.
     */
    @Override
    protected FragmentModel onCreateFragmentModel()
    {
        if (this.mGroupType == 1)
        {
            return new FragmentModel(this, "courses");
        }
        else
        {
            return new FragmentModel(this, "circles");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Only the user's-own listing (target 2) reacts to purchases, since a successful payment
        // can add a group to that list.
        if (this.mTarget == 2)
        {
            this.bundleReceiver = BroadcastUtil.registerLocalReceiver(this, "event:payment_success", this::onPaymentSuccess);
        }
    }

    /**
     * Turns the refresh indicator on at once and resets the list before the delayed reload; the
     * indicator is turned off again by whichever completion path ends that reload.
     */
    private void onPaymentSuccess(Bundle bundle)
    {
        Timber.d("Refreshing YOURS tab after purchase");
        this.mRefreshLayout.setRefreshing(true);
        this.listAdapter.reset();

        // wait 2 sec before re-fetching content
        runWithDelay(this::refreshAdapter, 2000);
    }

    /**
     * Package-private hook for the parent fragment. The null check covers calls made before
     * onCreateView has built the adapter, and the cast always holds because onCreateView only ever
     * assigns a GroupsListAdapter.
     */
    void onParentRefreshed()
    {
        if (this.listAdapter != null)
        {
            ((GroupsListAdapter) this.listAdapter).updateViewIfReady();
        }
    }

    /**
     * Plain refresh with no spinner toggle, used as the delayed step after a payment success.
     */
    private void refreshAdapter()
    {
        this.listAdapter.refresh();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Uses the same target-2 condition as onResume, so the unregister always pairs with an
        // earlier register.
        if (this.mTarget == 2)
        {
            BroadcastUtil.unregisterLocalReceiver(this, this.bundleReceiver);
        }
    }

    /**
     * Returns the view stored in onCreateView, so it is null until that has run.
     */
    @Override
    public View getView()
    {
        return this.rootView;
    }

    public void scrollToTop()
    {
        this.mRecyclerView.scrollToPosition(0);
    }

    /**
     * Checks the raw item list rather than getItemCount, so the carousel row never counts toward
     * the list being non-empty.
     */
    private void updateEmptyState()
    {
        if (this.listAdapter.getItems().isEmpty())
        {
            ViewHelper.showViews(this.mEmptyListText);
        }
        else
        {
            ViewHelper.removeViews(this.mEmptyListText);
        }
    }

    /**
     * Gives 2 for course lists and 1 otherwise; the value is passed with a space id to
     * User.isMemberOf.
     */
    private int getGroupViewType()
    {
        return (this.mGroupType == 1) ? 2 : 1;
    }

    /**
     * False whenever the parent is not a GroupsFragment; otherwise the result is whatever the
     * parent's deliverPendingResults returns.
     */
    private boolean isParentLoading()
    {
        return getParentFragment() instanceof GroupsFragment && ((GroupsFragment) getParentFragment()).deliverPendingResults();
    }

    /**
     * When hasHeaderCard is true, adapter position 0 is the carousel and every group sits one
     * position later than its index in getItems.
     */
    private class GroupsListAdapter extends PaginatedRecyclerViewAdapter
    {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return buildViewHolder(parent, viewType);
        }

        /**
         * The carousel holder is built in code around a bare FrameLayout. Every type other than
         * CAROUSEL and MEMBER falls through to the non-member layout.
         */
        public ViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (viewType == ItemType.CAROUSEL)
            {
                return new CarouselViewHolder(new FrameLayout(parent.getContext()));
            }
            else if (viewType == ItemType.MEMBER)
            {
                return new MemberViewHolder(inflater.inflate(R.layout.member_group_list_item, parent, false));
            }
            else
            {
                return new NonMemberViewHolder(inflater.inflate(R.layout.non_member_group_list_item, parent, false));
            }
        }

        @Override
        public void onBindPaginatedViewHolder(@NonNull ViewHolder holder, int position)
        {
            // The carousel reuses the single fragment-wide discoveryAdapter, so rebinding this row
            // re-attaches the same data instead of creating new data.
            if (this.getItemViewType(position) == ItemType.CAROUSEL)
            {
                final CarouselViewHolder carouselViewHolder
                        = (CarouselViewHolder) holder;

                carouselViewHolder.mRecyclerComponent
                        .withTopMarginRes(R.dimen.pixel_8dp)
                        .withBottomMarginRes(R.dimen.pixel_8dp)
                        .setAdapter(GroupsListFragment.this.discoveryAdapter);

                carouselViewHolder.mRecyclerComponent.renderAndPopulate();

                // The sunk-edge styling is applied 500 ms after binding rather than at once.
                runWithDelay(() -> this.applyCarouselSunkEdges(carouselViewHolder), 500);
            }
            else if (this.getItemViewType(position) == ItemType.NON_MEMBER)
            {
                final SpaceInfo spaceInfo = this.getSpaceInfoAt(position);
                final NonMemberViewHolder nonMemberViewHolder
                        = (NonMemberViewHolder) holder;

                this.applyBottomMargin(nonMemberViewHolder, position);

                // A price is shown only when the group is paid and has a suggested plan; every
                // other case clears the price block.
                if (spaceInfo.isPaid() && spaceInfo.hasSuggestedPlan())
                {
                    String intervalType = spaceInfo.getSuggestedPlanBundlePlanType();
                    PlanData plan = spaceInfo.getSuggestedPlan();
                    // The price is shown as absolute when the suggested bundle's plan type is
                    // "month_year" or the suggestion spans multiple bundles; the currency symbol
                    // comes from the plan's currency code.
                    nonMemberViewHolder.promoCardModel.setPriceAbsolute("month_year".equals(intervalType) || spaceInfo.isSuggestedPlanBundleTypeMultiple())
                            .setPriceSymbol(LocaleUtil.getCurrencySymbol(plan.currency));

                    if (plan.isFree())
                    {
                        nonMemberViewHolder.promoCardModel.setPriceFree();
                    }
                    else
                    {
                        nonMemberViewHolder.promoCardModel.setPriceAmount(plan.buildPriceAmountText(false,false));
                    }

                    // Monthly and yearly plans get a lower-cased interval label; any other plan,
                    // such as a one-off payment, has its interval removed.
                    if (plan.isMonthly())
                    {
                        nonMemberViewHolder.promoCardModel.setPriceInterval(StringUtil.getString(R.string.monthly).toLowerCase());
                    }
                    else if (plan.isYearly())
                    {
                        nonMemberViewHolder.promoCardModel.setPriceInterval(StringUtil.getString(R.string.annually).toLowerCase());
                    }
                    else
                    {
                        nonMemberViewHolder.promoCardModel.removePriceInterval();
                    }
                }
                else
                {
                    nonMemberViewHolder.promoCardModel.removePrice();
                }

                // markDirty flags the model as changed after all its fields are set, and the
                // component renders it at the end of this branch.
                nonMemberViewHolder.promoCardModel.setAvatarUrl(spaceInfo.getAvatarUrl())
                        .setTitle(spaceInfo.getSpaceTitle())
                        .setSubTitle(spaceInfo.getSpaceSubTitle())
                        .setBadge(BadgeModel.createPrivacyBadge(spaceInfo, false))
                        .setLeftButtonText(R.string.more_details)
                        .markDirty();

                // The right button's text and clickable state must be set before renderAndPopulate
                // below, or the card would draw with the previous holder's button.
                bindRightButton(nonMemberViewHolder, spaceInfo);

                // The listeners capture this position's spaceInfo, so each click acts on the group
                // that was bound, even after the holder is recycled and rebound.
                nonMemberViewHolder.promoCardComponent.setStyle(2)
                        .setSpaceColor(spaceInfo)
                        .setLeftButtonClickListener(this.makeLeftButtonListener(spaceInfo))
                        .setRightButtonClickListener(this.makeRightButtonListener(nonMemberViewHolder, spaceInfo))
                        .setOnClickListener(component -> this.onCardClick(spaceInfo, component))
                        .renderAndPopulate();
            }
            else
            {
                final SpaceInfo spaceInfo = this.getSpaceInfoAt(position);
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;

                this.applyBottomMargin(memberViewHolder, position);

                // A grey_2 background would be swapped for grey_3 as the side bar colour; any
                // other background colour is used unchanged.
                int sideBarColor = spaceInfo.getBgColor();

                if (sideBarColor == ViewHelper.getColor(R.color.grey_2))
                {
                    sideBarColor = ViewHelper.getColor(R.color.grey_3);
                }

                // setDataTag stores the SpaceInfo on the card so onMemberCardClick can read it
                // back from the component's root view.
                ItemPreviewCardModel itemPreviewCardModel = memberViewHolder.itemPreviewCardModel.setImageUrl(spaceInfo.getAvatarUrl())
                        .setTitle(spaceInfo.getSpaceTitle())
                        .setContentText(spaceInfo.getSpaceSubTitle())
                        .setInfoText(StringUtil.getStringTemplate(R.string.last_active_template, TimeKeeper.getInstance().getRelativeDeltaString(spaceInfo.getLastActivityAt())))
                        .setSideBarColor(sideBarColor)
                        .setInfoBadge(BadgeModel.createPrivacyBadge(spaceInfo, false))
                        .setMembershipBadge(BadgeModel.createMembershipBadge(spaceInfo, false))
                        .setDataTag(spaceInfo);

                itemPreviewCardModel.markDirty();

                memberViewHolder.itemPreviewCardComponent.setStyle(1)
                        .setOnClickListener(this::onMemberCardClick)
                        .renderAndPopulate();
            }
        }

        private void applyCarouselSunkEdges(CarouselViewHolder carouselViewHolder)
        {
            carouselViewHolder.mRecyclerComponent.applySunkEdges(R.id.inner_layout, true, true);
        }

        /**
         * Opens the group directly for members or public groups; otherwise shows the group info.
         */
        private void onCardClick(SpaceInfo spaceInfo, PromoCardComponent component)
        {
            Timber.d("Card Click Event");

            // Public groups are opened directly even for non-members. Any other group opens the
            // info screen under a dark loading dialog, which the success and error handlers close.
            if (spaceInfo.isPublic() || spaceInfo.isMember())
            {
                Timber.d("Accessing Group...");
                AppPresenter.accessGroup(GroupsListFragment.this, spaceInfo.getSpaceId(), GroupsListAdapter::onGroupAccessSuccess, GroupsListAdapter::onGroupAccessError);
            }
            else
            {
                LoadingDialog.showDark();
                Timber.d("Showing Group Info...");
                ContentController.selectSpaceInfo(spaceInfo)
                        .withDismissListener(this::onSpaceInfoDismissed)
                        .withSuccessHandler(GroupsListAdapter::onSpaceInfoSuccess)
                        .withErrorHandler(GroupsListAdapter::onSpaceInfoError)
                        .go();
            }
        }

        /**
         * Static handlers take no state from the adapter; they only log and close the shared
         * loading dialog, and the error path also shows a dialog.
         */
        private static void onGroupAccessSuccess()
        {
            Timber.d("Group Access Success");
            LoadingDialog.close();
        }

        private static void onGroupAccessError(CommandError commandError)
        {
            Timber.w(commandError);
            LoadingDialog.close();
            DialogHelper.showErrorDialog(commandError);
        }

        /**
         * Leaves the loading dialog as it is; it only checks the dismiss intent for a payment
         * result.
         */
        private void onSpaceInfoDismissed(Intent intent)
        {
            handleDismissResult(intent);
        }

        private static void onSpaceInfoSuccess()
        {
            LoadingDialog.close();
        }

        private static void onSpaceInfoError(CommandError error)
        {
            LoadingDialog.close();
        }

        /**
         * The tag read here is the SpaceInfo set with setDataTag during binding, so the cast holds
         * only for cards bound by the member branch.
         */
        private void onMemberCardClick(ItemPreviewCardComponent component)
        {
            SpaceInfo spaceInfo = (SpaceInfo) component.getRootView().getTag();

            LoadingDialog.showDark();
            AppPresenter.accessGroup(GroupsListFragment.this, spaceInfo.getSpaceId(), GroupsListAdapter::onMemberAccessSuccess, GroupsListAdapter::onMemberAccessError);
        }

        private static void onMemberAccessSuccess()
        {
            LoadingDialog.close();
        }

        private static void onMemberAccessError(CommandError error)
        {
            Timber.w(error);
            LoadingDialog.close();
        }

        /**
         * Page 1 also starts the carousel bundle fetch (header listings only) and asks the parent
         * to refresh the current user when it is not already loading. Every page then fetches
         * groups by group type and target, and a target outside 0 to 3 fetches no groups at all.
         */
        @Override
        protected void fetchMoreItems()
        {
            if (getPage() == 1)
            {
                if (this.hasHeaderCard())
                {
                    // Set before the request is sent so an early updateViewIfReady from another
                    // load cannot redraw before the carousel data has arrived.
                    bundlesLoading = true;

                    NetworkPresenter.getBundles(GroupsListFragment.this,
                                                bundleQueryOptions,
                                                getListData -> this.acceptBundles(getListData),
                                                error -> this.onBundlesFetchError(error));
                }

                // When the parent is already loading, no second user refresh is started here; a
                // later onParentRefreshed call reaches updateViewIfReady instead.
                if (!isParentLoading())
                {
                    ((GroupsFragment) getParentFragment()).refreshCurrentUser(this::tryFinishLoading, this::onGroupsFetchError);
                }
            }

            // Course lists use the course endpoints and every other group type uses the circle
            // endpoints; both switches map targets 0 to 3 to top, nearby, the user's own and
            // newest.
            if (mGroupType == 1)
            {
                switch (mTarget)
                {
                    case 3:
                        NetworkPresenter.getNewestCourses(GroupsListFragment.this,
                                                          getPage(),
                                                          getNumberPerPageForFetch(),
                                                          this::onNewestCoursesLoaded,
                                                          this::onNewestCoursesError);
                        break;

                    case 1:
                        NetworkPresenter.getNearbyCourses(GroupsListFragment.this,
                                                          getPage(),
                                                          getNumberPerPageForFetch(),
                                                          this::onNearbyCoursesLoaded,
                                                          this::onNearbyCoursesError);
                        break;

                    case 0:
                        NetworkPresenter.getTopCourses(GroupsListFragment.this,
                                                       getPage(),
                                                       getNumberPerPageForFetch(),
                                                       this::onTopCoursesLoaded,
                                                       this::onTopCoursesError);
                        break;

                    case 2:
                        NetworkPresenter.getCurrentUserCourses(GroupsListFragment.this,
                                                               getPage(),
                                                               getNumberPerPageForFetch(),
                                                               this::onMyCoursesLoaded,
                                                               this::onMyCoursesError);
                        break;

                }
            }
            else
            {
                switch (mTarget)
                {
                    case 3:
                        NetworkPresenter.getNewestCircles(GroupsListFragment.this,
                                                          getPage(),
                                                          getNumberPerPageForFetch(),
                                                          this::onNewestCirclesLoaded,
                                                          this::onNewestCirclesError);
                        break;
                    case 1:
                        NetworkPresenter.getNearbyCircles(GroupsListFragment.this,
                                                          getPage(),
                                                          getNumberPerPageForFetch(),
                                                          this::onNearbyCirclesLoaded,
                                                          this::onNearbyCirclesError);
                        break;
                    case 0:
                        NetworkPresenter.getTopCircles(GroupsListFragment.this,
                                                       getPage(),
                                                       getNumberPerPageForFetch(),
                                                       this::onTopCirclesLoaded,
                                                       this::onTopCirclesError);
                        break;
                    case 2:
                        NetworkPresenter.getCurrentUserCircles(GroupsListFragment.this,
                                                               getPage(),
                                                               getNumberPerPageForFetch(),
                                                               this::onMyCirclesLoaded,
                                                               this::onMyCirclesError);
                        break;
                }
            }
        }

        /**
         * The carousel has no label and no "more" link, which is why DiscoveryEmpty is used as its
         * header.
         */
        private void acceptBundles(ListData<BundleThinData> bundles)
        {
            // The bundle items are converted for the carousel adapter, and the flag is cleared
            // only after that, so updateViewIfReady sees the new carousel data.
            discoveryAdapter.updateModels(new DiscoveryEmpty(), BundleThinData.toHackSearchResult(bundles.items));
            bundlesLoading = false;

            updateViewIfReady();
        }

        /**
         * A failed carousel fetch still clears the flag, so the page can finish without its
         * header; onFetchFail also stops the refresh indicator.
         */
        private void onBundlesFetchError(CommandError error)
        {
            bundlesLoading = false;
            onFetchFail(error);

            updateViewIfReady();
        }

        /**
         * Success callback for the parent's user refresh; it only retries the combined redraw.
         */
        private void tryFinishLoading()
        {
            updateViewIfReady();
        }

        private void onGroupsFetchError(CommandError error)
        {
            this.onFetchFail(error);
        }

        /**
         * Every loaded callback below passes its page items to acceptCourses or acceptCircles, and
         * every error callback passes its error to onFetchFail, so all listings end in the same
         * two paths.
         */
        private void onTopCoursesLoaded(ListData<CourseData> courseDataListData)
        {
            this.acceptCourses(courseDataListData.items);
        }

        private void onTopCoursesError(CommandError commandError)
        {
            this.onFetchFail(commandError);
        }

        private void onNearbyCoursesLoaded(ListData<CourseData> courseDataListData)
        {
            this.acceptCourses(courseDataListData.items);
        }

        private void onNearbyCoursesError(CommandError commandError)
        {
            this.onFetchFail(commandError);
        }

        private void onNewestCoursesLoaded(ListData<CourseData> courseDataListData)
        {
            this.acceptCourses(courseDataListData.items);
        }

        private void onNewestCoursesError(CommandError commandError)
        {
            this.onFetchFail(commandError);
        }

        private void onMyCoursesLoaded(ListData<CourseData> courseDataListData)
        {
            this.acceptCourses(courseDataListData.items);
        }

        private void onMyCoursesError(CommandError commandError)
        {
            this.onFetchFail(commandError);
        }

        private void onMyCirclesLoaded(ListData<CircleData> circleDataListData)
        {
            this.acceptCircles(circleDataListData.items);
        }

        private void onMyCirclesError(CommandError commandError)
        {
            this.onFetchFail(commandError);
        }

        private void onNewestCirclesLoaded(ListData<CircleData> circleDataListData)
        {
            this.acceptCircles(circleDataListData.items);
        }

        private void onNewestCirclesError(CommandError commandError)
        {
            this.onFetchFail(commandError);
        }

        private void onNearbyCirclesLoaded(ListData<CircleData> circleDataListData)
        {
            this.acceptCircles(circleDataListData.items);
        }

        private void onNearbyCirclesError(CommandError commandError)
        {
            this.onFetchFail(commandError);
        }

        private void onTopCirclesLoaded(ListData<CircleData> circleDataListData)
        {
            this.acceptCircles(circleDataListData.items);
        }

        private void onTopCirclesError(CommandError commandError)
        {
            this.onFetchFail(commandError);
        }

        /**
         * Only the top (0) and newest (3) listings carry the carousel header.
         */
        private boolean hasHeaderCard()
        {
            return mTarget == 0 || mTarget == 3;
        }

        /**
         * Maps an adapter position to a list index. With the header, position 1 reads item 0 and
         * position 0 must not be passed; without it the two are equal.
         */
        private SpaceInfo getSpaceInfoAt(int position)
        {
            if (this.hasHeaderCard())
            {
                return (SpaceInfo) this.getItems().get(position - 1);
            }
            else
            {
                return (SpaceInfo) this.getItems().get(position);
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // Example with the header and 3 groups: groupListSize is 4, position 0 is the carousel
            // and positions 1 to 3 are groups; any position from 4 on, or any position while the
            // list is empty, reports MEMBER.
            int groupListSize = hasHeaderCard() ? getItems().size() + 1 : getItems().size();

            if (!getItems().isEmpty() && position < groupListSize)
            {
                if (position == 0 && this.hasHeaderCard())
                {
                    return ItemType.CAROUSEL;
                }

                // Membership comes from the current User rather than the SpaceInfo's own flag, so
                // a join recorded on the user changes the card type at the next bind.
                boolean isMember = User.current().isMemberOf(getSpaceInfoAt(position).getSpaceId(), getGroupViewType());

                return isMember ? ItemType.MEMBER : ItemType.NON_MEMBER;
            }

            return ItemType.MEMBER;
        }

        @Override
        public int getItemCount()
        {
            // The extra carousel row is added only when there are groups; with the header and 10
            // groups this returns the base count plus one, and an empty list shows no carousel.
            if (hasHeaderCard() && getItems().size() > 0)
            {
                return super.getItemCount() + 1;
            }
            else
            {
                return super.getItemCount();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onFetchSuccess(@NotNull List newItems)
        {
            // The base class gets false as its second argument. Pages after the first redraw at
            // once, but page 1 defers to updateViewIfReady so it does not redraw ahead of the
            // carousel and user loads.
            super.onFetchSuccess(newItems, false);

            if (getPage() != 1)
            {
                updateEmptyState();
                mRefreshLayout.setRefreshing(false);
                showSpinner(true);
                notifyDataSetChanged();
            }
            else
            {
                this.updateViewIfReady();
            }
        }

        @Override
        protected void onFetchFail(@NonNull CommandError commandError)
        {
            // Runs for group, bundle and user-refresh failures alike; it does not call
            // notifyDataSetChanged itself.
            super.onFetchFail(commandError);

            updateEmptyState();
            mRefreshLayout.setRefreshing(false);
            showSpinner(true);
        }

        private void updateViewIfReady()
        {
            // All three loads must be idle: the carousel bundles, the parent's work and the
            // adapter's own fetch. Because each completion calls this, only the last one to finish
            // performs the redraw.
            if (!bundlesLoading && !isParentLoading() && !isLoading())
            {
                updateEmptyState();
                mRefreshLayout.setRefreshing(false);
                showSpinner(true);
                notifyDataSetChanged();
            }
        }

        private void acceptCircles(List<CircleData> circles)
        {
            // The list is sized to the page and keeps the server's order; an empty page still goes
            // through onFetchSuccess.
            List<SpaceInfo> fetchedList = new ArrayList<>(circles.size());

            for (CircleData circle : circles)
            {
                fetchedList.add(new SpaceInfo(circle));
            }

            this.onFetchSuccess(fetchedList);
        }

        private void acceptCourses(List<CourseData> courses)
        {
            List<SpaceInfo> fetchedList = new ArrayList<>(courses.size());

            for (CourseData course : courses)
            {
                fetchedList.add(new SpaceInfo(course));
            }

            this.onFetchSuccess(fetchedList);
        }

        @Override
        protected int getNumberPerPageForFetch()
        {
            // Page size sent with every group request, whatever the listing.
            return 10;
        }

        /**
         * Captures spaceInfo at bind time so the click always opens the info screen for the card's
         * own group.
         */
        private MNConsumer<PromoCardComponent> makeLeftButtonListener(SpaceInfo spaceInfo)
        {
            return component -> onLeftButtonClick(spaceInfo, component);
        }

        private void onLeftButtonClick(SpaceInfo spaceInfo, PromoCardComponent component)
        {
            LoadingDialog.showDark();
            Timber.d("Showing Group Info...");
            ContentController.selectSpaceInfo(spaceInfo)
                    .withDismissListener(this::onGroupInfoDismissed)
                    .withSuccessHandler(GroupsListAdapter::onGroupInfoSuccess)
                    .withErrorHandler(GroupsListAdapter::onGroupInfoError)
                    .go();
        }

        /**
         * Unlike onSpaceInfoDismissed, this also closes the loading dialog before checking the
         * result intent.
         */
        private void onGroupInfoDismissed(Intent intent)
        {
            LoadingDialog.close();
            handleDismissResult(intent);
        }

        private static void onGroupInfoSuccess()
        {
            LoadingDialog.close();
        }

        private static void onGroupInfoError(CommandError error)
        {
            LoadingDialog.close();
            DialogHelper.showErrorDialog(error);
        }

        private MNConsumer<PromoCardComponent> makeRightButtonListener(NonMemberViewHolder viewHolder, SpaceInfo spaceInfo)
        {
            return component -> onRightButtonClick(spaceInfo, viewHolder, component);
        }

        /**
         * Members open the group; public non-members join; paid groups with multiple suggested
         * bundles open the info screen scrolled to the bottom, while other paid groups load their
         * suggested bundle and start payment; any remaining group sends an invite request.
         */
        private void onRightButtonClick(SpaceInfo spaceInfo, NonMemberViewHolder viewHolder, PromoCardComponent component)
        {
            LoadingDialog.showDark();

            if (spaceInfo.isMember() || spaceInfo.isPublic())
            {
                if (spaceInfo.isMember())
                {
                    AppPresenter.accessGroup(GroupsListFragment.this, spaceInfo.getSpaceId(), GroupsListAdapter::onAccessGrantedAfterRequest, GroupsListAdapter::onAccessGrantError);
                }
                else
                {
                    this.requestJoin(viewHolder, spaceInfo, component);
                }
            }
            else
            {
                if (spaceInfo.isPaid())
                {
                    LoadingDialog.showDark();

                    if (spaceInfo.isSuggestedPlanBundleTypeMultiple())
                    {
                        ContentController.selectSpaceInfo(spaceInfo).withScrolledToBottom(true)
                                .withDismissListener(GroupsListAdapter.this::onPaymentDismissed)
                                .withSuccessHandler(GroupsListAdapter::onPurchaseFlowSuccess)
                                .withErrorHandler(GroupsListAdapter::onPurchaseFlowError)
                                .go();
                    }
                    else
                    {
                        NetworkPresenter.getBundle(GroupsListFragment.this,
                                                   spaceInfo.getSuggestedPlan().bundleId,
                                                   this::onBundleLoaded,
                                                   GroupsListAdapter::onPaymentFlowError);
                    }
                }
                else
                {
                    NetworkPresenter.requestInviteForSpace(GroupsListFragment.this,
                                                           spaceInfo.getSpaceId(),
                                                           spaceRequestData -> this.onInviteRequested(spaceInfo, viewHolder, component, spaceRequestData),
                                                           commandError -> onInviteRequestError(spaceInfo, commandError));
                }
            }
        }

        /**
         * The dismiss result is only checked for a payment flag; a completed purchase then redraws
         * the list.
         */
        private void onPaymentDismissed(Intent intent)
        {
            handleDismissResult(intent);
        }

        private static void onPurchaseFlowSuccess()
        {
            LoadingDialog.close();
        }

        private static void onPurchaseFlowError(CommandError error)
        {
            LoadingDialog.close();
            DialogHelper.showErrorDialog(error);
        }

        /**
         * Starts payment with the loaded bundle's default plan, not with the suggested plan shown
         * on the card.
         */
        private void onBundleLoaded(BundleData bundle)
        {
            PaymentController.beginPaymentFlow(bundle, bundle.getDefaultPlan(),
                                               GroupsListAdapter::onPaymentFlowSuccess,
                                               this::onPaymentFlowDismissed);
        }

        private static void onPaymentFlowSuccess()
        {
            LoadingDialog.close();
        }

        private void onPaymentFlowDismissed(Intent intent)
        {
            handleDismissResult(intent);
        }

        private static void onPaymentFlowError(CommandError error)
        {
            LoadingDialog.close();
            DialogHelper.showErrorDialog(error);
        }

        /**
         * Only the local SpaceInfo is marked as having a pending request; rebinding the button
         * makes it non-clickable with the request-sent text, and just this card is re-rendered.
         */
        private void onInviteRequested(SpaceInfo spaceInfo, NonMemberViewHolder viewHolder, PromoCardComponent component, SpaceRequestData requestData)
        {
            LoadingDialog.close();
            spaceInfo.setHasPendingInviteRequest(true);

            bindRightButton(viewHolder, spaceInfo);

            component.renderAndPopulate();
        }

        /**
         * The failure is logged with the space id so it can be traced per group.
         */
        private static void onInviteRequestError(SpaceInfo spaceInfo, CommandError commandError)
        {
            LoadingDialog.close();
            DialogHelper.showErrorDialog(commandError.getMessage());
            Timber.e("Request Access Failed for Space: %d because %s", spaceInfo.getSpaceId(), commandError.getMessage());
        }

        private static void onAccessGrantedAfterRequest()
        {
            Timber.d("Group Access Success");
            LoadingDialog.close();
        }

        private static void onAccessGrantError(CommandError error)
        {
            Timber.w(error);
            LoadingDialog.close();
        }

        /**
         * A pending invite request overrides privacy. For paid groups the button text is chosen in
         * order: trial, then "month_year" or multiple bundles, then interval plans, else buy; for
         * example an interval plan with a trial reads try free. A paid group with no suggested
         * plan gets empty text, and any privacy other than paid or public gets request access.
         */
        private void bindRightButton(NonMemberViewHolder viewHolder, SpaceInfo spaceInfo)
        {
            if (spaceInfo.hasPendingInviteRequest())
            {
                viewHolder.promoCardModel.setRightButtonClickable(false).setRightButtonText(R.string.request_sent).markDirty();
            }
            else
            {
                viewHolder.promoCardModel.setRightButtonClickable(true).markDirty();

                switch (spaceInfo.getPrivacy())
                {
                    case "paid":
                        if (spaceInfo.hasSuggestedPlan())
                        {
                            String bundleType = spaceInfo.getSuggestedPlanBundlePlanType();

                            String buttonText = StringUtil.getString(R.string.buy);

                            if (spaceInfo.getSuggestedPlan().hasTrial())
                            {
                                buttonText = StringUtil.getString(R.string.try_free);
                            }
                            else if ("month_year".equals(bundleType) || spaceInfo.isSuggestedPlanBundleTypeMultiple())
                            {
                                buttonText = StringUtil.getString(R.string.choose_plan);
                            }
                            else if (BundlePlanType.Companion.isInterval(bundleType))
                            {
                                buttonText = StringUtil.getString(R.string.subscribe);
                            }

                            viewHolder.promoCardModel.setRightButtonText(buttonText);
                        }
                        else
                        {
                            viewHolder.promoCardModel.setRightButtonText("");
                        }

                        break;

                    case "public":
                        if (spaceInfo.isCourse())
                        {
                            viewHolder.promoCardModel.setRightButtonText(StringUtil.getString(R.string.start));
                        }
                        else
                        {
                            viewHolder.promoCardModel.setRightButtonText(StringUtil.getString(R.string.join));
                        }

                        break;

                    default:
                        viewHolder.promoCardModel.setRightButtonText(R.string.request_access);
                        break;
                }
            }
        }

        private void requestJoin(NonMemberViewHolder viewHolder, SpaceInfo spaceInfo, final PromoCardComponent component)
        {
            // One success action serves both join endpoints; the UserData each endpoint returns is
            // passed along but not used.
            MNAction joinSuccess = () -> this.onJoinSuccess(spaceInfo, viewHolder, component);

            if (mGroupType == 1)
            {
                NetworkPresenter.joinCourse(GroupsListFragment.this, spaceInfo.getSpaceId(), (user) -> runCourseJoinAction(joinSuccess, user), GroupsListAdapter::onCourseJoinError);
            }
            else
            {
                NetworkPresenter.joinCircle(GroupsListFragment.this, spaceInfo.getSpaceId(), (user) -> runCircleJoinAction(joinSuccess, user), GroupsListAdapter::onCircleJoinError);
            }
        }

        /**
         * Updates the local SpaceInfo (member flag and member count plus one) and re-renders the
         * card before opening the group; the loading dialog shown on click is closed by the access
         * handlers.
         */
        private void onJoinSuccess(SpaceInfo spaceInfo, NonMemberViewHolder viewHolder, PromoCardComponent component)
        {
            Timber.d("Join Group Success");
            spaceInfo.setIsMember(true);
            spaceInfo.setMemberCount(spaceInfo.getMemberCount() + 1);

            bindRightButton(viewHolder, spaceInfo);

            component.renderAndPopulate();

            AppPresenter.accessGroup(
                    GroupsListFragment.this,
                    spaceInfo.getSpaceId(),
                    GroupsListAdapter::onJoinAccessSuccess,
                    GroupsListAdapter::onJoinAccessError);
        }

        private static void onJoinAccessSuccess()
        {
            Timber.d("Group Access Success");
            LoadingDialog.close();
        }

        private static void onJoinAccessError(CommandError error)
        {
            Timber.w(error);
            LoadingDialog.close();
        }

        private static void runCourseJoinAction(MNAction successRunnable, UserData user)
        {
            successRunnable.run();
        }

        private static void onCourseJoinError(CommandError error)
        {
            Timber.w(error);
            LoadingDialog.close();
        }

        private static void runCircleJoinAction(MNAction successRunnable, UserData user)
        {
            successRunnable.run();
        }

        private static void onCircleJoinError(CommandError error)
        {
            Timber.w(error);
            LoadingDialog.close();
        }

        /**
         * A missing extra defaults to false, so only an intent that reports a payment success
         * triggers the redraw.
         */
        private void handleDismissResult(Intent intent)
        {
            Timber.d("Space or Plan Info dismissed");

            if (intent.getBooleanExtra("Key::payment_success", false))
            {
                Timber.d("Got payment success, re-rendering adapter");
                listAdapter.notifyDataSetChanged();
            }
        }

        private void applyBottomMargin(ViewHolder holder, int position)
        {
            // Only the last adapter position gets the 20dp bottom margin; every other row is set
            // to 0, which also clears a margin left on a recycled holder. With 11 items, only
            // position 10 gets it.
            Integer bottomMargin = (position == getItemCount() - 1) ? ViewHelper.getDimen(R.dimen.pixel_20dp) : 0;
            // Passes null for the other three sides and gives only the bottom margin.
            ViewHelper.alterMargins(holder.itemView, null, null, null, bottomMargin);
        }
    }

    /**
     * Built entirely in code: a horizontal recycler component with a spinner stacked above it in
     * the same FrameLayout. The two overrides give the base adapter its loading and content views.
     */
    public class CarouselViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder
    {
        public FrameLayout mContainer;
        public RecyclerComponent mRecyclerComponent;
        public SpinnerView mSpinner;

        public CarouselViewHolder(View itemView)
        {
            super(itemView);

            this.mContainer = (FrameLayout) itemView;
            this.mRecyclerComponent = new RecyclerComponent(new RecyclerModel());
            this.mSpinner = new SpinnerView(itemView.getContext());

            // The component's view must be created before its root view is added to the container
            // below.
            this.mRecyclerComponent.createView(LayoutInflater.from(mContainer.getContext()));

            this.mRecyclerComponent.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

            this.mContainer.addView(mRecyclerComponent.getRootView());
            this.mContainer.addView(mSpinner);
        }

        @Override
        public View getLoadingView()
        {
            return mSpinner;
        }

        @Override
        public View getContentView()
        {
            return mRecyclerComponent.getRootView();
        }
    }

    /**
     * Expects the inflated layout to contain progress_bar and promo_card_component; the card
     * component attaches to the latter using the fragment's layout inflater.
     */
    public class NonMemberViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder
    {
        private final PromoCardModel promoCardModel;
        private final PromoCardComponent promoCardComponent;
        private final View rootView;
        private final SpinnerView progressSpinner;
        private final RelativeLayout contentLayout;

        public NonMemberViewHolder(View itemView)
        {
            super(itemView);
            promoCardModel = new PromoCardModel();
            promoCardComponent = new PromoCardComponent(promoCardModel);
            rootView = itemView;
            progressSpinner = rootView.findViewById(R.id.progress_bar);
            contentLayout = rootView.findViewById(R.id.promo_card_component);

            promoCardComponent.attachRootView(contentLayout, getLayoutInflater());
        }

        @Override
        public View getLoadingView()
        {
            return progressSpinner;
        }

        @Override
        public View getContentView()
        {
            return contentLayout;
        }
    }

    /**
     * Same shape as the non-member holder, but the preview card component attaches to
     * content_layout.
     */
    public class MemberViewHolder extends PaginatedRecyclerViewAdapter.ViewHolder
    {
        private final ItemPreviewCardModel itemPreviewCardModel;
        private final ItemPreviewCardComponent itemPreviewCardComponent;
        private final View rootView;
        private final SpinnerView progressSpinner;
        private final RelativeLayout contentLayout;

        public MemberViewHolder(View itemView)
        {
            super(itemView);
            itemPreviewCardModel = new ItemPreviewCardModel();
            itemPreviewCardComponent = new ItemPreviewCardComponent(itemPreviewCardModel);
            rootView = itemView;
            progressSpinner = rootView.findViewById(R.id.progress_bar);
            contentLayout = rootView.findViewById(R.id.content_layout);

            itemPreviewCardComponent.attachRootView(contentLayout, getLayoutInflater());
        }

        @Override
        public View getLoadingView()
        {
            return progressSpinner;
        }

        @Override
        public View getContentView()
        {
            return contentLayout;
        }
    }
}
