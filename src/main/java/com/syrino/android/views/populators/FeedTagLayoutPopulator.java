/*
 * Renders a feed card's tags into a horizontal scroll view and decides what a tag tap does.
 * populate stores the card and fragment, loads the post's tags into one model and component pair
 * that is reused across calls, and attaches the click listener when clicks are enabled.
 * onTagClicked branches on three settings made through the setters: whether clicks are on,
 * composer mode, and the owning space. Several branches show a dark loading dialog and start a
 * request whose success and failure callbacks each close it; others change the current feed's
 * filters in place or navigate to a new screen.
 */
package com.syrino.android.views.populators;

import android.widget.HorizontalScrollView;

import com.syrino.android.R;
import com.syrino.android.models.component.content.feed.TagComponentModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.data.cards.FeedCardModel;
import com.syrino.android.models.data.query.FeedQueryOptions;
import com.syrino.android.models.global.FeedQueryCache;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppPresenter;
import com.syrino.android.presenters.ContentController;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.views.component.content.feed.TagComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.fragments.EventsFragment;
import com.syrino.android.views.fragments.FilteredFeedFragment;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.MainFeedFragment;
import com.syrino.android.views.fragments.PostFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class FeedTagLayoutPopulator extends BaseFeedPopulator
{
    /**
     * Created once in the constructor and reused by every populate call, so tags and flags from
     * one card are overwritten by the next.
     */
    private TagComponentModel tagComponentModel;
    private TagComponent tagComponent;

    /**
     * Checked both when populate wires the listener and again at tap time.
     */
    private boolean tagOnClickEnabled = true;
    private boolean composerModeEnabled;

    /**
     * Null means the card is shown outside any particular space, which selects the first branch of
     * onTagClicked.
     */
    private SpaceInfo owningSpaceInfo;

    /**
     * Held in a field so each populate passes the same listener instance.
     */
    private final MNConsumer<Tag> tagClickListener = this::onTagClicked;

    public FeedTagLayoutPopulator(HorizontalScrollView parentLayout)
    {
        mParentLayout = parentLayout;

        tagComponentModel = new TagComponentModel();
        tagComponent = new TagComponent(tagComponentModel);
    }

    private void onTagClicked(Tag tag)
    {
        // The tap-time check covers a listener attached by an earlier populate, because populate
        // only ever sets the listener and never clears it.
        if (!tagOnClickEnabled) return;

        // Tapping the tag of the space already being shown does nothing.
        if (owningSpaceInfo != null && tag.tagData.id == owningSpaceInfo.getSpaceId()) return;

        if (owningSpaceInfo == null) {
            // In composer mode a tap never navigates: locked tags are ignored, topic and
            // placeholder tags open the topic picker and all other tags the space picker, and only
            // when the current fragment is a PostFragment.
            if (composerModeEnabled) {
                if (tag.isLocked()) return;
                if (tag.isType("Topic") || tag.isTopicPlaceholderTag()) {
                    if (FragmentNavigator.getCurrentFragment() instanceof PostFragment) {
                        ((PostFragment)FragmentNavigator.getCurrentFragment()).openTopicPicker(tag);
                    }
                } else {
                    if (FragmentNavigator.getCurrentFragment() instanceof PostFragment) {
                        ((PostFragment)FragmentNavigator.getCurrentFragment()).openSpacePicker(tag);
                    }
                }
                return;
            }
            // Matching here is exact, unlike the equalsIgnoreCase checks in the owning-space
            // branch, so a type of "circle" reaches the default log line.
            switch (tag.tagData.type) {
                case "Circle":
                    LoadingDialog.showDark();
                    AppPresenter.accessCircle(mFragment, tag.tagData.id, this::onCircleAccessed, this::onCircleAccessFailed);
                    break;
                case "Question":
                case "Poll":
                    // owningSpaceInfo is always null in this branch, so updateFeedFilters takes
                    // its community-wide path.
                    updateFeedFilters(owningSpaceInfo, "Content::Questions");
                    break;
                case "Topic":
                    LoadingDialog.showDark();
                    // When the card has an owning space tag the topic is selected within that
                    // space's id, otherwise on its own; both pairs of handlers close the loading
                    // dialog.
                    Tag space = mCard.getOwningSpaceTag();
                    if (space != null) {
                        ContentController.selectTopicId(tag.tagData.id)
                            .withOwningSpaceId(space.getId())
                            .withSuccessHandler(this::onOwningTopicSelected)
                            .withErrorHandler(this::onOwningTopicFailed)
                            .go();
                    } else {
                        ContentController.selectTopicId(tag.tagData.id)
                            .withSuccessHandler(this::onTopicSelected)
                            .withErrorHandler(this::onTopicFailed)
                            .go();
                    }
                    break;
                case "Article":
                    updateFeedFilters(owningSpaceInfo, "Content::Articles");
                    break;
                case "Event":
                    FragmentNavigator.showFragment(EventsFragment.newInstance(Community.current().getId(), StringUtil.getString(R.string.events)));
                    break;
                case "Course":
                    LoadingDialog.showDark();
                    CourseHelper.goToCourse(mFragment, tag.tagData.id, null, this::onCourseOpened, this::onCourseFailed);
                    break;
                default:
                    Timber.d("No click listener set up for this type of tag: %s", tag.tagData.type);
            }
        } else {
            // Inside a space, questions, polls and articles filter that space's feed and events
            // open that space's events; every other type, including circles, topics and courses,
            // loads the tapped space and opens it within the owning space.
            if ("Question".equalsIgnoreCase(tag.tagData.type) || "Poll".equalsIgnoreCase(tag.tagData.type)) {
                updateFeedFilters(owningSpaceInfo, "Content::Questions");
            } else if ("Article".equalsIgnoreCase(tag.tagData.type)) {
                updateFeedFilters(owningSpaceInfo, "Content::Articles");
            } else if ("Event".equalsIgnoreCase(tag.tagData.type)) {
                FragmentNavigator.showFragment(EventsFragment.newInstance(owningSpaceInfo));
            } else {
                // Open this space in context of current space
                LoadingDialog.showDark();
                // mFragment here is the one stored by populate, so taps rely on populate having
                // run.
                NetworkPresenter.getSpace(mFragment, tag.getId(), null, null, this::onSpaceLoaded, FeedTagLayoutPopulator::showSpaceLoadError);
            }
        }
    }

    private void onCircleAccessed()
    {
        dismissLoading();
    }

    private void onCircleAccessFailed(CommandError error)
    {
        logError(error);
    }

    private void onOwningTopicSelected()
    {
        dismissLoading();
    }

    private void onOwningTopicFailed(CommandError error)
    {
        logError(error);
    }

    private void onTopicSelected()
    {
        dismissLoading();
    }

    private void onTopicFailed(CommandError error)
    {
        logError(error);
    }

    private void onCourseOpened()
    {
        dismissLoading();
    }

    private void onCourseFailed(CommandError error)
    {
        logError(error);
    }

    private void onSpaceLoaded(SearchResultData data)
    {
        SpaceInfo spaceInfo = new SpaceInfo(data);

        // The new feed gets both the owning space and the loaded space, so the tapped space opens
        // in the context of the current one.
        FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(owningSpaceInfo, spaceInfo));

        LoadingDialog.close();
    }

    /**
     * Unlike the other failure handlers, this one shows the error message to the user before
     * closing the dialog.
     */
    private static void showSpaceLoadError(CommandError error)
    {
        DialogHelper.showErrorDialog(error.getMessage());

        LoadingDialog.close();
    }

    private void dismissLoading()
    {
        LoadingDialog.close();
    }

    /**
     * Failures are only logged as warnings; the user sees the dialog close and no message.
     */
    private void logError(CommandError error)
    {
        Timber.w(error);

        LoadingDialog.close();
    }

    @Override
    public int getColorId()
    {
        return 0;
    }

    @Override
    public void show()
    {
        ViewHelper.showViews(mParentLayout);
    }

    @Override
    public void hide()
    {
        ViewHelper.removeViews(mParentLayout);
    }

    public void setOwningSpaceInfo(SpaceInfo owningSpaceInfo)
    {
        this.owningSpaceInfo = owningSpaceInfo;
    }

    public void enableTagOnClick(boolean tagOnClickEnabled)
    {
        this.tagOnClickEnabled = tagOnClickEnabled;
    }

    public void enableComposerMode(boolean enabled)
    {
        composerModeEnabled = enabled;
    }

    public void populate(MBFragment fragment, FeedCard card)
    {
        show();

        mCard = card;
        mFeedCardModel = new FeedCardModel(mCard, fragment);
        mFragment = fragment;

        // A dark card still gets light tags when its post is an article or an event.
        boolean darkBackground = mCard.hasDarkBackground() && !mCard.getPost().isAnyOfTypes("article", "event");

        tagComponentModel.setTags(mCard.getPost().getTags());

        tagComponent
            .setDarkBackground(darkBackground)
            .setComposerModeEnabled(composerModeEnabled);

        if (tagOnClickEnabled) tagComponent.setOnTagClickListener(tagClickListener);

        tagComponent.attachRootView(mParentLayout, fragment.getLayoutInflater());
        tagComponent.renderAndPopulate();
    }

    /**
     * Picks default query options for a content type and applies them to whichever feed is
     * showing, looking first at the current fragment and then at the one under a dialog.
     */
    private void updateFeedFilters(SpaceInfo spaceInfo, String type)
    {
        // A null or network-wide space uses the current community's defaults and targets the main
        // feed.
        if (spaceInfo == null || spaceInfo.isNetwork()) {

            FeedQueryOptions options = FeedQueryCache.getDefaultOptions(SpaceInfo.createFromCurrentCommunity(), type);

            if (FragmentNavigator.getCurrentFragment() instanceof MainFeedFragment) {
                ((MainFeedFragment)FragmentNavigator.getCurrentFragment()).updateFilters(options);
            } else if (FragmentNavigator.getCurrentFragmentNonDialog() instanceof MainFeedFragment) {
                // When the main feed sits under a dialog, the full-screen dialog is dismissed
                // before its filters change; if no main feed is found, the stack is popped back to
                // it.
                FullScreenContainerDialog.dismissIfShowing();
                ((MainFeedFragment)FragmentNavigator.getCurrentFragmentNonDialog()).updateFilters(options);
            } else {
                FragmentNavigator.popToMainFeedFragment();
            }
        } else {

            // For a specific space the same lookup targets a FilteredFeedFragment, and if none is
            // showing a new one is opened with the space and the options.
            FeedQueryOptions options = FeedQueryCache.getDefaultOptions(spaceInfo, type);

            if (FragmentNavigator.getCurrentFragment() instanceof FilteredFeedFragment) {
                ((FilteredFeedFragment)FragmentNavigator.getCurrentFragment()).updateFilters(options);
            } else if (FragmentNavigator.getCurrentFragmentNonDialog() instanceof FilteredFeedFragment) {
                FullScreenContainerDialog.dismissIfShowing();
                ((FilteredFeedFragment)FragmentNavigator.getCurrentFragmentNonDialog()).updateFilters(options);
            } else {
                FragmentNavigator.showFragment(FilteredFeedFragment.newInstance(spaceInfo, options));
            }
        }
    }
}
