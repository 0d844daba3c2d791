/*
 * Binds one feed row to a FeedCard according to the card's Prompt. It switches the same inflated
 * layout between an advertisement carousel, a discovery card strip, a face-explore section, and a
 * large or small profile-builder panel. populate is the entry point: it stores the card and
 * fragment in inherited fields, resets the sections, then dispatches on the prompt type, and the
 * click handlers and network callbacks read those fields later, so they depend on populate having
 * run. The Prompt reaches handlers through view tags, and its suggested-member list and
 * animation-shown flag act as a cache that decides whether a completed segment or location prompt
 * fetches members again.
 */
package com.syrino.android.views.populators;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.DiscoveryGroup;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.MemberList;
import com.syrino.android.models.data.Prompt;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.impressions.ImpressionsTracker;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.location.LocationTracker;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.permission.DevicePermissionHandler;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.ExternalServiceHelper;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.adapters.AdvertisementCardAdapter;
import com.syrino.android.views.adapters.DiscoveryAdapter;
import com.syrino.android.views.adapters.DiscoveryCardAdapter;
import com.syrino.android.views.adapters.DiscoveryMembersAdapter;
import com.syrino.android.views.component.content.feed.ActionBarComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.AddIntroFragment;
import com.syrino.android.views.fragments.AddMiniBioFragment;
import com.syrino.android.views.fragments.AvatarCameraFragment;
import com.syrino.android.views.fragments.BaseFeedFragment;
import com.syrino.android.views.fragments.GeneralMembersListFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.PromptFragment;
import com.syrino.android.views.fragments.SearchSegmentFragment;
import com.syrino.android.views.fragments.profile.ProfileFragment;
import com.syrino.android.views.fragments.settings.legacy.NotificationSettingFragment;
import com.syrino.android.views.holders.DiscoveryViewHolder;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.DiscoveryViewHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import static com.syrino.android.extensions.ColorPainter.paint;
import static com.syrino.android.extensions.ColorPainter.paintColor;
import static com.syrino.android.extensions.ColorPainter.paintStrokeColor;
import static com.syrino.android.models.utils.StringUtil.getString;
import static com.syrino.android.models.utils.StringUtil.getStringTemplate;
import static com.syrino.android.views.navigation.FragmentNavigator.showFragment;
import static com.syrino.android.views.utils.ViewHelper.getColor;
import static com.syrino.android.views.utils.ViewHelper.getDimen;
import static com.syrino.android.views.utils.ViewHelper.getDrawable;
import static com.syrino.android.views.utils.ViewHelper.removeViews;
import static com.syrino.android.views.utils.ViewHelper.showViews;

/**
 * Wraps the single row layout passed to the constructor. Because that row can be rebound to cards
 * of different prompt types, each bind path explicitly removes or shows the sections it depends on
 * instead of trusting what the previous card left behind.
 */
public class PromptViewPopulator extends BaseFeedPopulator
{
    private PromptViewPopulatorViewHolder viewHolder;
    private FeedProfilePopulator          profilePopulator;
    private FeedTagLayoutPopulator        tagLayoutPopulator;
    private ActionBarComponent            actionBar;
    private FeedFaceExplorePopulator      faceExplorePopulator;

    /**
     * Drives the discovery card strip inside mDiscoveryPromptLayout, built with a spacing
     * decoration and the space info of the current community.
     */
    private DiscoveryViewHolder         discoveryViewHolder;
    /**
     * Two check-mark/spinner widgets: this one belongs to the large profile-builder panel, the
     * next one to the small panel.
     */
    private ProgressButtonViewPopulator profileBuilderProgressPopulator;
    private ProgressButtonViewPopulator smallProgressPopulator;
    private DiscoveryCardAdapter        discoveryCardAdapter;
    private DiscoveryMembersAdapter     discoveryMembersAdapter;
    private AdvertisementCardAdapter    advertisementCardAdapter;
    /**
     * Kept so showAdvertisements can unregister the listener it added on a previous bind before
     * adding a fresh one.
     */
    private RecyclerView.OnScrollListener advertisementScrollListener;
    /**
     * Created lazily in bindSuggestedMembers; the null check there keeps a rebind from adding a
     * second spacing decoration to the members list.
     */
    private RecyclerView.ItemDecoration   membersItemDecoration;

    public PromptViewPopulator(@NonNull RelativeLayout baseLayout,
                               @NonNull FeedProfilePopulator profilePopulator,
                               @NonNull FeedTagLayoutPopulator tagLayoutPopulator,
                               @NonNull ActionBarComponent actionBar)
    {
        viewHolder = new PromptViewPopulatorViewHolder(baseLayout);
        this.profilePopulator = profilePopulator;
        this.tagLayoutPopulator = tagLayoutPopulator;
        this.actionBar = actionBar;
        // The face-explore section lives in the same base layout and is found by id, so this
        // populator can hide it for every type except suggested_members.
        this.faceExplorePopulator = new FeedFaceExplorePopulator(baseLayout.findViewById(R.id.face_explore_layout));
        this.discoveryViewHolder = new DiscoveryViewHolder(viewHolder.mDiscoveryPromptLayout,
                new DiscoveryAdapter.SpacesItemDecoration(), SpaceInfo.createFromCurrentCommunity());
        // Large-panel check mark: a 78dp image over a 49dp spinner, with the spinner painted white
        // on the next line. bindSuggestedMembers and finishSavingPrompt reapply the size and
        // drawable before reusing it.
        this.profileBuilderProgressPopulator = new ProgressButtonViewPopulator(viewHolder.mBuilderCompleteImageLayout)
                .setImageSize(R.dimen.pixel_78dp)
                .setProgressBarSize(R.dimen.pixel_49dp)
                .setImageDrawable(R.drawable.checked_circle_animation)
                .populate();
        GeneralViewPopulator.populateSpinner(this.profileBuilderProgressPopulator.getProgressBar(), R.color.white);
        // Small-panel counterpart with a 30dp image and a 19dp spinner, used by bindPrompt and
        // bindCompletedPrompt when the prompt is not large size.
        this.smallProgressPopulator = new ProgressButtonViewPopulator(viewHolder.mSmallBuilderCompleteImageView)
                .setImageSize(R.dimen.pixel_30dp)
                .setProgressBarSize(R.dimen.pixel_19dp)
                .setImageDrawable(R.drawable.checked_circle_animation)
                .populate();
        GeneralViewPopulator.populateSpinner(this.smallProgressPopulator.getProgressBar(), R.color.white);

        // The adapters are created once and reused for every card this row shows; populate and
        // showAdvertisements hand each new card to them through updateModels followed by
        // notifyDataSetChanged.
        discoveryCardAdapter = new DiscoveryCardAdapter(mCard);
        discoveryViewHolder.cardsRecyclerView.setAdapter(discoveryCardAdapter);
        discoveryMembersAdapter = new DiscoveryMembersAdapter();
        viewHolder.mMembersRecyclerView.setAdapter(discoveryMembersAdapter);
        advertisementCardAdapter = new AdvertisementCardAdapter(mCard);
        viewHolder.mAdvertisementRecyclerView.setAdapter(advertisementCardAdapter);
        // Horizontal, non-reversed list so advertisement prompts scroll sideways. The impression
        // listener in showAdvertisements casts the layout manager to LinearLayoutManager, so
        // another manager type here would break that cast.
        viewHolder.mAdvertisementRecyclerView.setLayoutManager(new LinearLayoutManager(viewHolder.mAdvertisementRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void show()
    {
        ViewHelper.showViews(viewHolder.mPromptLayout);
    }

    @Override
    public void hide()
    {
        // Leaves the advertisement list and the profile-builder sub-layouts untouched; the bind
        // paths that need those cleared remove them themselves.
        ViewHelper.removeViews(viewHolder.mPromptLayout, viewHolder.mDiscoveryPromptLayout);
        faceExplorePopulator.hide();
    }

    @Override
    public int getColorId()
    {
        return 0;
    }

    /**
     * Must run before any click or network callback in this class, since they read mCard,
     * mFragment and the view tags set here. The FeedCardModel is rebuilt on every call, so it
     * always matches the current card.
     */
    public void populate(MBFragment fragment, FeedCard card)
    {
        this.mCard = card;
        this.mFeedCardModel = new FeedCardModel(card, fragment);
        this.mFragment = fragment;

        // Resets every section a previous card may have left visible. Each case below then turns
        // back on only the parts it needs.
        faceExplorePopulator.hide();
        profilePopulator.hide();
        tagLayoutPopulator.hide();
        actionBar.toggleShowRemove(false);

        // The advertisement list and discovery layout are removed up front, and white is the
        // default background; the grey-backed types replace it later in the switch.
        removeViews(viewHolder.mAdvertisementRecyclerView, viewHolder.mDiscoveryPromptLayout);
        viewHolder.mParentLayout.setBackgroundColor(getColor(R.color.white));

        // The card itself is tagged on the prompt layout so code outside this method can recover
        // which card the row currently shows.
        viewHolder.mPromptLayout.setTag(card);
        Prompt prompt = card.getPrompt();
        // A card without a prompt is treated as a prompt-set advertisement card. Without a prompt
        // set, the method returns with everything reset and nothing shown.
        if (prompt == null) // Ad card
        {
            if (card.getPromptSet() != null)
            {
                // A clicked call to action means the set's content may be stale, so a refresh is
                // requested; errors are swallowed by the empty consumer and the current items stay
                // on screen.
                if (card.getPromptSet().wasCtaClicked())
                {
                    NetworkPresenter.refreshPromptSet(mFragment, card.getPromptSet().getId(), (refreshData) -> onPromptSetRefreshed(card, refreshData), RxUtil.getEmptyConsumer());
                }

                // Shows the ads right away from the existing set data; when a refresh was started,
                // onPromptSetRefreshed rebinds them once new items arrive.
                showAdvertisements();
            }
            return;
        }

        viewHolder.mPromptLayout.setBackground(getDrawable(R.drawable.rounded_rectangle_3dp_fill));
        // The rounded 3dp background is tinted with the prompt's own colour. showAdvertisements
        // clears this background again for ad types.
        paintColor(viewHolder.mPromptLayout.getBackground(), prompt.getBackgroundColor());

        // Consecutive prompt cards sit flush: when the previous card is also a prompt the top
        // margin is 0, otherwise 15dp, so the margins become (15, 15, 0, 15) or (15, 15, 15, 15).
        int topMargin = card.isPreviousCardPrompt() ? 0 :
                ViewHelper.getDimen(R.dimen.pixel_15dp);
        ViewHelper.alterMargins(viewHolder.mPromptLayout,
                ViewHelper.getDimen(R.dimen.pixel_15dp),
                ViewHelper.getDimen(R.dimen.pixel_15dp),
                topMargin,
                ViewHelper.getDimen(R.dimen.pixel_15dp));
        // A type not listed here matches no case, so the row keeps only the reset state and
        // margins set above.
        switch (prompt.getType())
        {
            case "suggested_members":
                // hide() removes the prompt and discovery layouts before the face-explore section
                // is shown, so only one of them is visible.
                hide();
                faceExplorePopulator.show();
                faceExplorePopulator.populate(fragment, card);
                break;
            case "profile_builder":
                // Profile-builder prompts get a grey backdrop; bindPrompt then decides between the
                // large and small panel and between the complete and incomplete content.
                viewHolder.mParentLayout.setBackgroundColor(getColor(R.color.grey_1));
                this.bindPrompt(prompt);
                break;
            case "discovery":
                // The discovery layout is removed by hide() and then shown again below; only its
                // card strip is visible, while the members part and both profile-builder panels
                // are removed.
                hide();
                viewHolder.mParentLayout.setLayoutParams(ViewHelper.getViewLayoutParams(viewHolder.mParentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.mParentLayout.setBackgroundColor(getColor(R.color.grey_1));
                ViewHelper.showViews(viewHolder.mDiscoveryPromptLayout, discoveryViewHolder.cardsLayout);
                ViewHelper.removeViews(viewHolder.mProfileBuilderLayout, viewHolder.mSmallProfileBuilderLayout, discoveryViewHolder.membersLayout);
                discoveryViewHolder.cardsLabelTextView.setText(prompt.getTitle());
                discoveryViewHolder.cardsLabelTextView.setTextColor(prompt.getTitleColor());
                // With more content, a see-more label plus scroll and click hooks are attached.
                // Otherwise the strip's scroll listeners are cleared so hooks left by an earlier
                // card with more content do not fire here.
                if (prompt.hasMore())
                {
                    ViewHelper.showViews(discoveryViewHolder.cardsSeeMoreTextView);
                    DiscoveryViewHelper.addOnScrollListener(discoveryViewHolder.cardsTextLayout, discoveryViewHolder.cardsRecyclerView, discoveryViewHolder.cardsSeeMoreTextView);
                    DiscoveryViewHelper.addSeeMoreOnClickListener(discoveryViewHolder.cardsTextLayout, prompt);
                } else
                {
                    discoveryViewHolder.cardsRecyclerView.clearOnScrollListeners();
                }
                // The adapter is pointed at the current fragment and card before notifying, so
                // clicks inside the strip use the right fragment.
                discoveryCardAdapter.updateFragment(fragment);
                discoveryCardAdapter.updateModels(mCard);
                discoveryCardAdapter.notifyDataSetChanged();
                // Edge animation is deferred 500 ms; its last flag is true when the prompt has no
                // more content.
                fragment.runWithDelay(() -> sinkDiscoveryEdges(prompt), 500);
                break;
            case "advertisement":
            case "generic":
                showAdvertisements();
                break;
        }
    }

    /**
     * Clears the call-to-action flag first so the next populate does not request another refresh,
     * then replaces the set's items with the refreshed list and rebinds the carousel.
     */
    private void onPromptSetRefreshed(@NonNull FeedCard card, @NonNull ListData refreshDataList)
    {
        card.getPromptSet().clearCtaClick();
        card.getPromptSet().resynchronizeSet(refreshDataList.items);
        showAdvertisements();
    }

    private void sinkDiscoveryEdges(Prompt prompt)
    {
        AnimationHelper.sinkingEdges(discoveryViewHolder.cardsRecyclerView, R.id.inner_layout, !prompt.hasMore());
    }

    /**
     * Turns the row into a full-width grey horizontal carousel. It strips the prompt background
     * and margins set in populate and removes both profile-builder panels. populate calls it for
     * the ad-type cases and onPromptSetRefreshed calls it after a refresh.
     */
    private void showAdvertisements()
    {
        show();
        faceExplorePopulator.hide();
        viewHolder.mParentLayout.setLayoutParams(ViewHelper.getViewLayoutParams(viewHolder.mParentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The parent drops any minimum height left by a profile-builder bind, while the list
        // itself keeps a 370dp minimum.
        viewHolder.mParentLayout.setMinimumHeight(0);
        viewHolder.mAdvertisementRecyclerView.setMinimumHeight(ViewHelper.getDimen(R.dimen.pixel_370dp));
        AnimationHelper.sinkingEdges(viewHolder.mAdvertisementRecyclerView, R.id.ad_layout, false, true);
        viewHolder.mPromptLayout.setBackground(null);
        ViewHelper.alterMargins(viewHolder.mPromptLayout, 0, 0, 0, 0);
        viewHolder.mAdvertisementRecyclerView.setBackgroundColor(getColor(R.color.grey_1));
        viewHolder.mParentLayout.setBackgroundColor(getColor(R.color.grey_1));
        ViewHelper.removeViews(viewHolder.mProfileBuilderLayout, viewHolder.mSmallProfileBuilderLayout);
        ViewHelper.showViews(viewHolder.mAdvertisementRecyclerView);
        // Removing the previous listener first means repeated binds of this row leave exactly one
        // impression listener attached.
        viewHolder.mAdvertisementRecyclerView.removeOnScrollListener(advertisementScrollListener);
        viewHolder.mAdvertisementRecyclerView.addOnScrollListener(advertisementScrollListener = new RecyclerView.OnScrollListener()
        {
            // Scroll direction is tracked per listener instance; -1 makes the first settled
            // position, even 0, count as moving forward.
            private boolean scrollingBackward;
            private int     lastFirstVisiblePosition = -1;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int                 firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Direction is derived from the first visible index when scrolling changes state:
                // 2 then 3 sets forward, 3 then 1 sets backward, and an unchanged index keeps the
                // previous direction.
                if (firstVisiblePosition > lastFirstVisiblePosition)
                    scrollingBackward = false;
                else if (firstVisiblePosition < lastFirstVisiblePosition)
                    scrollingBackward = true;
                lastFirstVisiblePosition = firstVisiblePosition;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                LinearLayoutManager layoutManager              = (LinearLayoutManager) recyclerView.getLayoutManager();
                int                 firstVisiblePosition       = layoutManager.findFirstVisibleItemPosition();
                int                 lastVisiblePosition        = layoutManager.findLastVisibleItemPosition();
                int                 screenWidth                = Config.getScreenWidth();
                // Reports an impression for each visible prompt with its on-screen child. Child
                // indexes start at 0 for the first visible position, so with positions 3 to 5
                // visible, position 4 maps to child 1. The item-count check skips positions past
                // the adapter's data.
                for (int visPosition = firstVisiblePosition; visPosition <= lastVisiblePosition; visPosition++)
                {
                    if (visPosition < advertisementCardAdapter.getItemCount())
                    {
                        Prompt prompt = advertisementCardAdapter.getItem(visPosition);
                        View   view   = recyclerView.getChildAt(visPosition - firstVisiblePosition);
                        if (prompt != null && view != null)
                        {
                            ImpressionsTracker.getInstance().setImpressionForAdvertisementPrompt(prompt, view, scrollingBackward, screenWidth);
                        }
                    }
                }
            }
        });
        // The adapter gets the current card only after the listener is in place, then refreshes
        // all items.
        advertisementCardAdapter.updateModels(mCard);
        advertisementCardAdapter.notifyDataSetChanged();

        // Posted so the final edge state is applied after the list has processed the data change
        // above.
        ViewHelper.viewPost(viewHolder.mAdvertisementRecyclerView, this::settleAdvertisementEdges);
    }

    private void settleAdvertisementEdges()
    {
    	// Applies the settled edge look with the same flags used by the sinking call in
    	// showAdvertisements.
    	AnimationHelper.applySunkEdges(viewHolder.mAdvertisementRecyclerView, R.id.ad_layout, false, true);
    }

    //region Profile Builder
    private boolean isProfileBuilderComplete(Prompt prompt)
    {
        // Completion is judged from the current user or app config, not from the prompt, so a
        // prompt becomes complete as soon as the user's data changes. An unrecognised item type
        // counts as incomplete.
        switch (prompt.getItemType())
        {
            case "segment":
                return StringUtils.isNotBlank(User.current().getSegmentTitle());
            case "bio":
                return StringUtils.isNotBlank(User.current().getMiniBio());
            case "avatar":
                return !User.current().isDefaultAvatar();
            case "introduction":
                return StringUtils.isNotBlank(User.current().getIntroductionText());
            case "location":
                return User.current().hasRealLocation();
            case "notifications":
                return AppConfigHelper.hasDeviceToken();
            default:
                return false;
        }
    }

    private void bindPrompt(Prompt prompt)
    {
        // Evaluated before any views change, so both the large and small branches bind from the
        // same snapshot of the user's state.
        boolean isComplete = isProfileBuilderComplete(prompt);
        show();
        faceExplorePopulator.hide();
        removeViews(viewHolder.mNextButtonTextView);
        // Large panel: the parent is given a fixed 370dp height directly on its layout params,
        // while the small panel below uses 125dp.
        if (!prompt.isSmallSize())
        {
            viewHolder.mParentLayout.setGravity(Gravity.CENTER);
            viewHolder.mParentLayout.setBackgroundColor(getColor(R.color.grey_1));
            viewHolder.mParentLayout.getLayoutParams().height = getDimen(R.dimen.pixel_370dp);
            removeViews(viewHolder.mSmallProfileBuilderLayout);
            showViews(viewHolder.mProfileBuilderLayout);
            paint(viewHolder.mProfilebuilderDismissButton, R.color.white_alpha60);
            // The dismiss button asks for confirmation through a dialog; onDismissConfirmed or
            // onDismissFailed handles the outcome.
            viewHolder.mProfilebuilderDismissButton.setOnClickListener(v -> showDismissDialog(prompt, v));

            if (isComplete)
            {
                removeViews(viewHolder.mProfileBuilderContentLayout);
                showViews(viewHolder.mProfileBuilderCompleteLayout);

                // For segment prompts the saved message names the community's segment silo; other
                // types use the prompt's item-type text in the same template.
                if (prompt.isAnyItemType("segment"))
                    viewHolder.mBuilderCompletePrimaryTextView.setText(StringUtil.getStringTemplate(R.string.info_saved_template, Community.current().getSegmentSiloName()));
                else
                    viewHolder.mBuilderCompletePrimaryTextView.setText(StringUtil.getStringTemplate(R.string.info_saved_template, prompt.getItemTypeText()));
                viewHolder.mNextButtonTextView.setOnClickListener(this::onNextClick);
                // Each completed type picks its follow-up. Notifications and the three
                // profile-text/photo types show a secondary link and play the check animation,
                // while segment and location try to show members who match the new data.
                switch (prompt.getItemType())
                {
                    case "notifications":
                        ViewHelper.showViews(viewHolder.mBuilderCompleteSecondaryTextView, viewHolder.mNextButtonTextView);
                        viewHolder.mBuilderCompleteSecondaryTextView.setTag(prompt);
                        viewHolder.mBuilderCompleteSecondaryTextView.setText(StringUtil.getString(R.string.see_more_settings));
                        viewHolder.mBuilderCompleteSecondaryTextView.setOnClickListener(secondaryClickListener);
                        animateProgress(prompt, profileBuilderProgressPopulator, false);
                        break;
                    case "bio":
                    case "introduction":
                    case "avatar":
                        ViewHelper.showViews(viewHolder.mBuilderCompleteSecondaryTextView, viewHolder.mNextButtonTextView);
                        viewHolder.mBuilderCompleteSecondaryTextView.setTag(prompt);
                        viewHolder.mBuilderCompleteSecondaryTextView.setText(StringUtil.getString(R.string.see_more_profile));
                        viewHolder.mBuilderCompleteSecondaryTextView.setOnClickListener(secondaryClickListener);
                        animateProgress(prompt, profileBuilderProgressPopulator, false);
                        break;
                    case "segment":
                    case "location":
                        viewHolder.mProfileBuilderContentLayout.setTag(prompt);
                        // Fetches members only the first time: an empty list with the flag unset
                        // shows the spinner and requests page 1 of 20. After bindSuggestedMembers
                        // stores results and sets the flag, later rebinds reuse the cache. An
                        // empty fetch result with the flag set also takes the else branch and
                        // binds the invite fallback.
                        if (prompt.getSuggestedMembers().isEmpty() && !prompt.getAnimationShown())
                        {
                            ViewHelper.removeViews(viewHolder.mBuilderCompleteSecondaryTextView);
                            animateProgress(prompt, profileBuilderProgressPopulator, true);
                            // Segment prompts ask for members of the user's segment, location
                            // prompts for nearby members; both report to memberFetchSuccess and
                            // memberFetchFailure, which read the prompt back from the content
                            // layout tag set above.
                            if (prompt.isAnyItemType("segment"))
                                NetworkPresenter.getSpaceMembersByProfession(mFragment, User.current().getSegmentId(), 1, 20, memberFetchSuccess, memberFetchFailure);
                            else
                            {
                                NetworkPresenter.getNearbyMember(mFragment, User.current().getId(), 1, 20, memberFetchSuccess, memberFetchFailure);
                                viewHolder.mProfileBuilderContentLayout.setTag(prompt);
                            }
                        } else
                        {
                            bindSuggestedMembers(prompt.getSuggestedMembers());
                        }
                        break;
                }
                // Returns so the incomplete-content setup below never runs for a completed prompt.
                return;
            }
            // Incomplete state: the completed view, members list and next button are removed, and
            // the icon, call-to-action content and primary button are shown.
            removeViews(viewHolder.mProfileBuilderCompleteLayout, viewHolder.mMembersRecyclerViewLayout, viewHolder.mNextButtonTextView);
            showViews(viewHolder.mProfileBuilderContentLayout, viewHolder.mImageViewLayout, viewHolder.mPrimaryButtonTextView);
            // Notifications use fixed resource strings instead of the prompt's title and text.
            if (prompt.isAnyItemType("notifications"))
            {
                viewHolder.mBuilderTextView.setTextAsHtml(getString(R.string.notification_prompt));
                ViewHelper.showViews(viewHolder.mBuilderSecondaryTextView);
                viewHolder.mBuilderSecondaryTextView.setText(getStringTemplate(R.string.notification_prompt_subtitle_template));
            } else
            {
                viewHolder.mBuilderTextView.setTextAsHtml(prompt.getTitle());
                viewHolder.mBuilderTextView.setTextColor(prompt.getTitleColor());
                if (StringUtils.isNotBlank(prompt.getText()))
                {
                    showViews(viewHolder.mBuilderSecondaryTextView);
                    viewHolder.mBuilderSecondaryTextView.setText(prompt.getText());
                    viewHolder.mBuilderSecondaryTextView.setTextColor(prompt.getTextColor());
                } else
                {
                    removeViews(viewHolder.mBuilderSecondaryTextView);
                }
            }
            // The primary button, icon fill and icon border stroke all use the community's
            // secondary colour. Both buttons carry the prompt as their tag so the shared click
            // listeners know which prompt was tapped.
            int secondaryColor = Community.current().getSecondaryColor();
            paintColor(viewHolder.mPrimaryButtonTextView.getBackground(), secondaryColor);
            viewHolder.mPrimaryButtonTextView.setTag(prompt);
            viewHolder.mPrimaryButtonTextView.setOnClickListener(primaryClickListener);
            viewHolder.mSecondaryButton.setTag(prompt);
            viewHolder.mSecondaryButton.setOnClickListener(secondaryClickListener);

            paintColor(viewHolder.mIconImageView, secondaryColor);
            paintStrokeColor(viewHolder.mIconImageViewBorder.getDrawable(), R.dimen.pixel_3dp, secondaryColor);

            // Sets the icon and button labels per item type; a type not listed keeps the icon and
            // labels from the previous bind.
            switch (prompt.getItemType())
            {
                case "bio":
                    viewHolder.mIconImageView.setImageResource(R.drawable.quote_24);
                    viewHolder.mPrimaryButtonTextView.setText(getString(R.string.add_bio));
                    viewHolder.mSecondaryButton.setText(getString(R.string.go_to_profile));
                    break;
                case "introduction":
                    viewHolder.mIconImageView.setImageResource(R.drawable.quote_24);
                    viewHolder.mPrimaryButtonTextView.setText(getString(R.string.add_introduction));
                    viewHolder.mSecondaryButton.setText(getString(R.string.go_to_profile));
                    break;
                case "avatar":
                    viewHolder.mIconImageView.setImageResource(R.drawable.camera_fill_24);
                    viewHolder.mPrimaryButtonTextView.setText(getString(R.string.add_a_photo));
                    viewHolder.mSecondaryButton.setText(getString(R.string.go_to_profile));
                    break;
                case "location":
                    // While location is incomplete, any cached members and the animation flag are
                    // dropped. Once the user completes it, the completed branch above then sees an
                    // empty list and unset flag and fetches fresh members.
                    if (!prompt.getSuggestedMembers().isEmpty() || prompt.getAnimationShown())
                    {
                        prompt.setAnimationShown(false);
                        prompt.getSuggestedMembers().clear();
                    }
                    viewHolder.mIconImageView.setImageResource(R.drawable.location_fill);
                    viewHolder.mPrimaryButtonTextView.setText(getString(R.string.use_my_current_location));
                    viewHolder.mSecondaryButton.setText(getString(R.string.keep_or_edit_location));
                    break;
                case "segment":
                    if (!prompt.getSuggestedMembers().isEmpty() || prompt.getAnimationShown())
                    {
                        prompt.setAnimationShown(false);
                        prompt.getSuggestedMembers().clear();
                    }
                    viewHolder.mIconImageView.setImageResource(R.drawable.segment_24);
                    viewHolder.mPrimaryButtonTextView.setText(getStringTemplate(R.string.add_my_segment_template));
                    viewHolder.mSecondaryButton.setText(getString(R.string.go_to_profile));
                    break;
                case "notifications":
                    viewHolder.mIconImageView.setImageResource(R.drawable.push_notifications);
                    viewHolder.mPrimaryButtonTextView.setText(getString(R.string.okay));
                    viewHolder.mSecondaryButton.setText(getString(R.string.go_to_settings));
                    break;
            }
        } else
        {
            // Small panel: fixed 125dp height and no minimum height, with the large panel removed.
            viewHolder.mParentLayout.getLayoutParams().height = getDimen(R.dimen.pixel_125dp);
            viewHolder.mParentLayout.setMinimumHeight(0);
            removeViews(viewHolder.mProfileBuilderLayout);
            showViews(viewHolder.mSmallProfileBuilderLayout);
            // Completed small prompts show the check animation and a next button; tapping the
            // completed layout advances to the next profile-builder prompt.
            if (isComplete)
            {
                removeViews(viewHolder.mSmallProfileBuilderContentLayout);
                showViews(viewHolder.mSmallProfileBuilderCompleteLayout, viewHolder.mSmallBuilderNextPromptButton);
                animateProgress(prompt, smallProgressPopulator, false);
                viewHolder.mSmallBuilderCompleteTextView.setText(getStringTemplate(R.string.info_saved_template, prompt.getItemTypeText()));
                paint(viewHolder.mSmallBuilderNextPromptButton, R.color.white_alpha60);
                viewHolder.mSmallProfileBuilderCompleteLayout.setOnClickListener(this::onSmallCompleteClick);
            } else
            {
                removeViews(viewHolder.mSmallProfileBuilderCompleteLayout);
                showViews(viewHolder.mSmallProfileBuilderContentLayout);
                paint(viewHolder.mSmallBuilderContentImageView, R.color.white_alpha60);
                viewHolder.mSmallProfileBuilderContentLayout.setTag(prompt);
                // Tapping an incomplete small location prompt opens the user's profile through the
                // secondary listener, while other types take the primary action.
                if (prompt.isAnyItemType("location"))
                    viewHolder.mSmallProfileBuilderContentLayout.setOnClickListener(secondaryClickListener);
                else
                    viewHolder.mSmallProfileBuilderContentLayout.setOnClickListener(primaryClickListener);
                if (prompt.isAnyItemType("notifications"))
                    viewHolder.mSmallBuilderContentTextView.setText(getString(R.string.notification_prompt));
                else
                {
                    viewHolder.mSmallBuilderContentTextView.setTextAsHtml(prompt.getTitle(), true, false);
                    viewHolder.mSmallBuilderContentTextView.setTextColor(prompt.getTitleColor());
                }
            }
        }
    }

    private void showDismissDialog(Prompt prompt, View v)
    {
        DialogHelper.showPromptDismissDialog(mFragment, prompt.getId(), this::onDismissConfirmed, this::onDismissFailed);
    }

    /**
     * Only a BaseFeedFragment can drop the card; with any other fragment, just the loading dialog
     * is closed.
     */
    private void onDismissConfirmed(Object response)
    {
        if (mFragment instanceof BaseFeedFragment)
            ((BaseFeedFragment) mFragment).dismissCard(mCard);
        LoadingDialog.close();
    }

    private void onDismissFailed(Object error)
    {
        LoadingDialog.close();
    }

    private void onNextClick(View v)
    {
        advanceProfileBuilder();
    }

    private void onSmallCompleteClick(View v)
    {
        advanceProfileBuilder();
    }

    /**
     * Advances in place when the card has another profile-builder prompt and repopulates the feed;
     * otherwise the card is dismissed. With a fragment that is not a BaseFeedFragment, nothing
     * happens.
     */
    private void advanceProfileBuilder()
    {
        if (mFragment instanceof BaseFeedFragment)
            if (mCard.loadNextProfileBuilderPrompt())
                ((BaseFeedFragment) mFragment).repopulateFeeds();
            else
                ((BaseFeedFragment) mFragment).dismissCard(mCard);
    }
    //endregion

    //region Ads
    private void onPrimaryClick(View v)
    {
        // Handles primary taps for both ad and profile-builder prompts, reading the prompt from
        // the tapped view's tag. It checks in order: ad types, notifications, location, and then
        // the fragment-based item types.
        Prompt prompt = (Prompt) v.getTag();
        if (prompt.isAnyType("generic", "advertisement"))
        {
            LoadingDialog.showDark();
            // A dark loading dialog covers the deep-link navigation, and both outcome handlers
            // close it.
            DeepLinkManager.handleLink(prompt.getLink(), () -> onNavigationSuccess(), (error) -> onNavigationFailure(error));
            return;
        } else if (prompt.isAnyItemType("notifications"))
        {
            // Notifications are completed in place by registering for push messages, without
            // opening another screen.
            bindCompletedPrompt(prompt);
            return;
        }

        // Location Prompt
        if (prompt.isAnyItemType("location"))
        {
            // Location needs the device permission first; onLocationPermissionResult does the work
            // and returns early if it is denied.
            MNConsumer<Boolean> consumer = (result) -> onLocationPermissionResult(prompt, result);
            DevicePermissionHandler.handlePermission(consumer,
                    new DevicePermissionHandler.Permission[]{DevicePermissionHandler.Permission.LOCATION});
            return;
        }

        // Default Profile Builder Prompt Cases
        PromptFragment fragment = new PromptFragment();
        switch (prompt.getItemType())
        {
            case "avatar":
                fragment = new AvatarCameraFragment();
                break;
            case "bio":
                fragment = new AddMiniBioFragment();
                break;
            case "segment":
                // Choosing a new segment invalidates the cached members and animation flag, so the
                // completed view fetches members for the new segment.
                prompt.setAnimationShown(false);
                prompt.getSuggestedMembers().clear();
                fragment = new SearchSegmentFragment();
                break;
            case "introduction":
                fragment = new AddIntroFragment();
                break;
        }
        fragment.setSaveOnServer(true);
        fragment.setPrompt(prompt);
        // Avatar goes through the camera permission request instead, and its handler opens an
        // AvatarCameraFragment of its own.
        if (prompt.isAnyItemType("avatar"))
        {
            MNConsumer<Boolean> consumer = (result) -> onCameraPermissionResult(prompt, result);
            DevicePermissionHandler.handlePermission(consumer,
                    new DevicePermissionHandler.Permission[]{DevicePermissionHandler.Permission.CAMERA});
            return;
        }
        showFragment(fragment);
    }

    private static void onNavigationSuccess()
    {
        Timber.d("Navigation Success");
        LoadingDialog.close();
    }

    private static void onNavigationFailure(CommandError error)
    {
        Timber.d("Navigation Failure: %s", error.getMessage());
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error);
    }

    /**
     * Takes no action if permission is denied. Coordinates that fail validation show a GPS error
     * and leave the prompt unchanged.
     */
    private void onLocationPermissionResult(Prompt prompt, Boolean result)
    {
        if (!result) return;
        LocationTracker tracker = LocationTracker.getInstance();
        tracker.enableLocation(true);
        tracker.requestRawLocation();
        Double latitude = tracker.getLocationLatitude(true);
        Double longitude = tracker.getLocationLongitude(true);
        if (!LocationTracker.getInstance().areValidCoordinates(latitude, longitude))
        {
            DialogHelper.showErrorDialog(R.string.error_gps_unavailable);
            return;
        }

        // The spinner is shown in the completed layout while the new coordinates are saved on the
        // user.
        removeViews(viewHolder.mProfileBuilderContentLayout, viewHolder.mBuilderCompleteSecondaryTextView);
        showViews(viewHolder.mProfileBuilderCompleteLayout);
        animateProgress(prompt, profileBuilderProgressPopulator, true);
        User.current().setLatitude(latitude);
        User.current().setLongitude(longitude);
        // On success, resetPrompt clears the cache and rebinds so completeness is re-evaluated. On
        // failure, showProfileBuilderError restores the content layout and shows the error.
        User.current().commitChanges(mFragment, () -> resetPrompt(prompt), this::showProfileBuilderError);
    }

    /**
     * Clearing the members and flag before rebinding means a prompt that is now complete takes the
     * fetch path in bindPrompt rather than showing stale members.
     */
    private void resetPrompt(Prompt prompt)
    {
        prompt.setAnimationShown(false);
        prompt.getSuggestedMembers().clear();
        bindPrompt(prompt);
    }

    private void showProfileBuilderError(CommandError error)
    {
        removeViews(viewHolder.mProfileBuilderCompleteLayout);
        showViews(viewHolder.mProfileBuilderContentLayout, viewHolder.mBuilderCompleteSecondaryTextView);
        DialogHelper.showErrorDialog(error);
    }

    /**
     * Does nothing if camera permission is denied; otherwise it opens the camera screen, which
     * saves to the server, for this prompt.
     */
    private static void onCameraPermissionResult(Prompt prompt, Boolean result)
    {
        if (!result) return;
        AvatarCameraFragment fragment = new AvatarCameraFragment();
        fragment.setSaveOnServer(true);
        fragment.setPrompt(prompt);
        showFragment(fragment);
    }

    /**
     * Static so the shared secondary listener needs no instance state. Segment and location clear
     * their member cache before opening the profile, because the user may change that data there.
     */
    private static void onSecondaryClick(View v)
    {
        Prompt prompt = (Prompt) v.getTag();
        switch (prompt.getItemType())
        {
            case "bio":
            case "introduction":
            case "avatar":
                Timber.d("Launching Current User Member Profile");
                showFragment(ProfileFragment.createForCurrentUser());
                break;
            case "segment":
                prompt.setAnimationShown(false);
                prompt.getSuggestedMembers().clear();
                Timber.d("Launching Current User Member Profile");
                showFragment(ProfileFragment.createForCurrentUser());
                break;
            case "location":
                prompt.setAnimationShown(false);
                prompt.getSuggestedMembers().clear();
                Timber.d("Launching Current Member Profile");
                showFragment(ProfileFragment.createForCurrentUser());
                break;
            case "notifications":
                showFragment(new NotificationSettingFragment());
                break;
        }
    }

    /**
     * Shows the loading state and then registers for push messages; the panel is rebound once
     * registration finishes.
     */
    private void bindCompletedPrompt(Prompt prompt)
    {
        // Large prompts hide the secondary link while loading. Small prompts drop the click
        // listener and next button so the user cannot advance mid-registration, and show a loading
        // label.
        if (prompt.isLargeSize())
        {
            removeViews(viewHolder.mProfileBuilderContentLayout);
            showViews(viewHolder.mProfileBuilderCompleteLayout);
            removeViews(viewHolder.mBuilderCompleteSecondaryTextView);
            animateProgress(prompt, profileBuilderProgressPopulator, true);
        } else
        {
            removeViews(viewHolder.mSmallProfileBuilderContentLayout);
            showViews(viewHolder.mSmallProfileBuilderCompleteLayout);
            viewHolder.mSmallProfileBuilderCompleteLayout.setOnClickListener(null);
            removeViews(viewHolder.mSmallBuilderNextPromptButton);
            animateProgress(prompt, smallProgressPopulator, true);
            viewHolder.mSmallBuilderCompleteTextView.setText(getString(R.string.loading));
        }
        // The tag is set before the registration call because both onNotificationsInitialized and
        // onNotificationsInitFailed read the prompt back from it.
        viewHolder.mProfileBuilderLayout.setTag(prompt);
        MBApplication.getMainActivity().initializeFCM(successConsumer, failureConsumer);
    }

    /**
     * With loading set, only the spinner shows. Otherwise the check image shows, and the animation
     * plays once per prompt: the first bind starts it and sets the flag, and a later rebind of the
     * same prompt jumps straight to the final frame.
     */
    private void animateProgress(Prompt prompt, ProgressButtonViewPopulator populator, boolean loading)
    {
        if (loading)
        {
            populator
                    .showImage(false)
                    .showProgressBar(true);
        } else
        {
            if (prompt.getAnimationShown())
            {
                populator
                        .showProgressBar(false)
                        .showImage(true)
                        .setImageAnimationToFinalState();
            } else
            {
                populator
                        .showProgressBar(false)
                        .showImage(true)
                        .startImageAnimation();
                prompt.setAnimationShown(true);
            }
        }
    }

    /**
     * Shared listeners built once per instance; the primary one is bound to this populator, and
     * the secondary one is static.
     */
    private View.OnClickListener primaryClickListener = this::onPrimaryClick;
    private View.OnClickListener secondaryClickListener = PromptViewPopulator::onSecondaryClick;
    //endregion

    //region Suggested Members
    private void onInviteClick(View v)
    {
        ExternalServiceHelper.invite();
    }

    /**
     * Unwraps the page of members returned by the member fetch.
     */
    private void bindSuggestedMemberData(ListData<MemberData> data)
    {
        bindSuggestedMembers(data.items);
    }

    /**
     * Reads the prompt from the content layout tag set in bindPrompt. It stores the members and
     * sets the animation flag, which marks the fetch as done for later rebinds. An empty list
     * shows an invite fallback; otherwise a horizontal members strip is shown.
     */
    private void bindSuggestedMembers(List<MemberData> suggestedMembers)
    {
        Prompt prompt = (Prompt) viewHolder.mProfileBuilderContentLayout.getTag();
        profileBuilderProgressPopulator
                .setImageSize(R.dimen.pixel_78dp)
                .setImageDrawable(R.drawable.checked_circle_animation);
        // Reached from the fetch path after finishSavingPrompt has already played the animation
        // and set the flag, so this call jumps to the final check frame.
        animateProgress(prompt, profileBuilderProgressPopulator, false);
        // Slides the panel change in from the right instead of swapping views abruptly.
        TransitionManager.beginDelayedTransition(viewHolder.mProfileBuilderLayout, new Slide(Gravity.RIGHT));
        removeViews(viewHolder.mProfileBuilderCompleteLayout, viewHolder.mBuilderSecondaryTextView);
        showViews(viewHolder.mProfileBuilderContentLayout, viewHolder.mBuilderTextView, viewHolder.mSecondaryButton, viewHolder.mNextButtonTextView);
        prompt.setSuggestedMembers(suggestedMembers);
        prompt.setAnimationShown(true);
        // Empty result: the primary button becomes an invite button, and the type-specific text
        // and secondary action let the user change the data that produced no matches.
        if (prompt.getSuggestedMembers().isEmpty())
        {
            int secondaryColor = Community.current().getSecondaryColor();
            removeViews(viewHolder.mMembersRecyclerViewLayout);
            showViews(viewHolder.mPrimaryButtonTextView);
            paintColor(viewHolder.mPrimaryButtonTextView.getBackground(), secondaryColor);
            viewHolder.mPrimaryButtonTextView.setTag(prompt);
            viewHolder.mPrimaryButtonTextView.setText(R.string.invite);
            viewHolder.mPrimaryButtonTextView.setOnClickListener(this::onInviteClick);
            viewHolder.mSecondaryButton.setTag(prompt);

            switch (prompt.getItemType())
            {
                case "location":
                    showViews(viewHolder.mImageViewLayout);
                    paintStrokeColor(viewHolder.mIconImageViewBorder.getDrawable(), R.dimen.pixel_3dp, secondaryColor);
                    paintColor(viewHolder.mIconImageView, secondaryColor);
                    viewHolder.mIconImageView.setImageDrawable(getDrawable(R.drawable.location_fill));
                    viewHolder.mBuilderTextView.setTextAsHtml(getStringTemplate(R.string.no_members_near_location_html_template), true);
                    viewHolder.mSecondaryButton.setOnClickListener(secondaryClickListener);
                    viewHolder.mSecondaryButton.setText(getString(R.string.change_location));
                    break;
                case "segment":
                    showViews(viewHolder.mBuilderSecondaryTextView);
                    removeViews(viewHolder.mImageViewLayout);
                    viewHolder.mBuilderTextView.setText(User.current().getSegmentTitle());
                    viewHolder.mBuilderSecondaryTextView.setText(prompt.getCompletionEmptySubtitle());
                    // For segment, the secondary button reuses the primary listener, so tapping it
                    // opens the segment search screen again.
                    viewHolder.mSecondaryButton.setOnClickListener(primaryClickListener);
                    viewHolder.mSecondaryButton.setText(getStringTemplate(R.string.change_segment_template));
                    break;
            }
            return;
        }
        showViews(viewHolder.mMembersRecyclerViewLayout);
        removeViews(viewHolder.mPrimaryButtonTextView, viewHolder.mImageViewLayout);
        DiscoveryGroup group = new DiscoveryGroup(prompt.getSuggestedMembers());
        discoveryMembersAdapter.updateModels(group);
        // The decoration is added only once for the lifetime of this row; adding it on every bind
        // would stack the spacing.
        if (membersItemDecoration == null)
        {
            membersItemDecoration = new DiscoveryAdapter.SpacesItemDecoration();
            viewHolder.mMembersRecyclerView.addItemDecoration(membersItemDecoration);
        }
        // A new horizontal layout manager is set on each bind, and the posted arrow check receives
        // this same instance.
        LinearLayoutManager layoutManager = new LinearLayoutManager(viewHolder.mMembersRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        viewHolder.mMembersRecyclerView.setLayoutManager(layoutManager);
        discoveryMembersAdapter.notifyDataSetChanged();
        // Posted so visible positions are measured after the new data is laid out.
        ViewHelper.viewPost(viewHolder.mMembersRecyclerView, () -> updateMembersScrollArrows(layoutManager));

        switch (prompt.getItemType())
        {
            case "location":
                viewHolder.mBuilderTextView.setTextAsHtml(getStringTemplate(R.string.meet_members_near_location_html_template, User.current().getLocation()), true);
                // Twenty matches the page size requested in bindPrompt, so a full page offers See
                // more, which passes the loaded members on as the initial list.
                if (suggestedMembers.size() >= 20)
                {
                    showViews(viewHolder.mSecondaryButton);
                    viewHolder.mSecondaryButton.setText(getString(R.string.see_more));
                    viewHolder.mSecondaryButton.setOnClickListener((v) -> openNearbyMembers(suggestedMembers, v));
                } else
                {
                    removeViews(viewHolder.mSecondaryButton);
                }
                break;
            case "segment":
                showViews(viewHolder.mBuilderSecondaryTextView);
                viewHolder.mBuilderTextView.setText(User.current().getSegmentTitle());
                viewHolder.mBuilderSecondaryTextView.setText(prompt.getCompletionSubtitle());
                if (suggestedMembers.size() >= 20)
                {
                    showViews(viewHolder.mSecondaryButton);
                    viewHolder.mSecondaryButton.setText(getString(R.string.see_more));
                    viewHolder.mSecondaryButton.setOnClickListener((v) -> openSegmentMembers(suggestedMembers, v));
                } else
                {
                    removeViews(viewHolder.mSecondaryButton);
                }
                break;
        }
    }

    private void updateMembersScrollArrows(LinearLayoutManager layoutManager)
    {
        // Arrows appear only when the list overflows. For example, with 8 members and the last
        // visible index at 4, the right arrow shows; with 3 members all visible, the last index 2
        // equals 3 - 1 and both arrows are removed.
        if (layoutManager.findLastVisibleItemPosition() != discoveryMembersAdapter.getItemCount() - 1)
        {
            paint(viewHolder.mMembersScrollLeftImageView, R.color.grey_4);
            paint(viewHolder.mMembersScrollRightImageView, R.color.grey_4);
            removeViews(viewHolder.mMembersScrollLeftImageView);
            showViews(viewHolder.mMembersScrollRightImageView);
            // The left arrow starts hidden because the strip begins at position 0; the listener
            // added in setupMembersScroll updates both arrows as the user scrolls.
            setupMembersScroll(discoveryMembersAdapter);
        } else
        {
            removeViews(viewHolder.mMembersScrollLeftImageView, viewHolder.mMembersScrollRightImageView);
            viewHolder.mMembersRecyclerView.clearOnScrollListeners();
        }
    }

    private static void openNearbyMembers(List<MemberData> suggestedMembers, View v)
    {
        showFragment(GeneralMembersListFragment.fromInitialList(new MemberList(suggestedMembers), getStringTemplate(R.string.members_near_location_template), 5));
    }

    private static void openSegmentMembers(List<MemberData> suggestedMembers, View v)
    {
        showFragment(GeneralMembersListFragment.fromInitialList(new MemberList(suggestedMembers), User.current().getSegmentTitle(), 4));
    }

    private void setupMembersScroll(DiscoveryMembersAdapter adapter)
    {
        // Each arrow tap scrolls one view-width minus the two arrows, for example 1080 - 2 * 96 =
        // 888 px. The width is captured once here, after the posted layout, and reused by both
        // click handlers.
        int scrollWidth = viewHolder.mMembersRecyclerView.getWidth() - viewHolder.mMembersScrollLeftImageView.getWidth() * 2;
        viewHolder.mMembersScrollLeftImageView.setOnClickListener((v) -> scrollMembersLeft(scrollWidth, v));
        viewHolder.mMembersScrollRightImageView.setOnClickListener((v) -> scrollMembersRight(scrollWidth, v));
        // Keeps the arrows in step with the edges: the left arrow disappears at the first item and
        // the right arrow at the last.
        viewHolder.mMembersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager.findFirstVisibleItemPosition() == 0)
                {
                    removeViews(viewHolder.mMembersScrollLeftImageView);
                } else
                {
                    showViews(viewHolder.mMembersScrollLeftImageView);
                }
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1)
                {
                    removeViews(viewHolder.mMembersScrollRightImageView);
                } else
                {
                    showViews(viewHolder.mMembersScrollRightImageView);
                }
            }
        });
    }

    private void scrollMembersLeft(int scrollWidth, View v)
    {
        viewHolder.mMembersRecyclerView.smoothScrollBy(-scrollWidth, 0);
    }

    private void scrollMembersRight(int scrollWidth, View v)
    {
        viewHolder.mMembersRecyclerView.smoothScrollBy(scrollWidth, 0);
    }
    //endregion

    //region MemberData Finder Callbacks
    private MNConsumer successConsumer = this::onNotificationsInitialized;
    private MNConsumer failureConsumer = this::onNotificationsInitFailed;

    /**
     * Member-fetch results first go through finishSavingPrompt so the check animation plays before
     * the members appear; failures only show the error message.
     */
    private MNConsumer memberFetchSuccess = this::finishSavingPrompt;
    private MNConsumer memberFetchFailure = PromptViewPopulator::onMembersLoadFailed;

    /**
     * Restores the large check image settings, plays the check animation for the tagged prompt,
     * then waits 2000 ms before binding the members so the animation can be seen.
     */
    private void finishSavingPrompt(Object response)
    {
        profileBuilderProgressPopulator
                .setImageSize(R.dimen.pixel_78dp)
                .setImageDrawable(R.drawable.checked_circle_animation);
        animateProgress((Prompt) viewHolder.mProfileBuilderContentLayout.getTag(), profileBuilderProgressPopulator, false);
        mFragment.runWithDelay(() -> onMembersLoaded(response), 2000);
    }

    private void onNotificationsInitialized(Object response)
    {
        // Rebinds from the prompt tagged in bindCompletedPrompt; the completion check then reads
        // the app config's device token again.
        bindPrompt((Prompt) viewHolder.mProfileBuilderLayout.getTag());
    }

    private void onNotificationsInitFailed(Object error)
    {
        DialogHelper.showErrorDialog(R.string.error_notifications_update_failure);
        // A failure shows an error and still rebinds, so the panel leaves its loading state.
        bindPrompt((Prompt) viewHolder.mProfileBuilderLayout.getTag());
    }

    private void onMembersLoaded(Object response)
    {
        // The fetch response is cast unchecked to a member page; a different response type would
        // fail in bindSuggestedMemberData.
        bindSuggestedMemberData((ListData<MemberData>) response);
    }

    private static void onMembersLoadFailed(Object error)
    {
        // Assumes the failure object is a CommandError and shows its message in an error dialog.
        DialogHelper.showErrorDialog(((CommandError) error).getMessage());
    }

    //endregion
}
