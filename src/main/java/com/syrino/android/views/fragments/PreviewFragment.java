/*
 * Shows a read-only preview of the shared draft post as a feed card and leads the user through a
 * chain of dialogs before sending it. The top-bar right button starts the chain only when the
 * draft has text or an image and no send is running. The chain runs through an optional space-move
 * confirmation, a check of mentioned members against the owning space, an optional topic pick and
 * an optional notify-members prompt for hosts, then a create or update request. Each step calls
 * the next directly or from a dialog callback, and the two popups that return results are matched
 * in onFragmentResult by the request key saved when they were shown.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.utils.MentionUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.TagPickerFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.FeedCardPopulator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.utils.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@PopupNavigation
public class PreviewFragment extends MBFragment
{
    @BindView(R.id.card_layout) RelativeLayout mCardLayout;
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;

    private View rootView;
    private FeedCard feedCard;
    private DraftPost draftPost;

    private FeedCardPopulator cardPopulator;
    /**
     * Set when a create or update request goes out and cleared only on error, so after a
     * successful send further taps are ignored.
     */
    private boolean postInProgress = false;
    /**
     * Computed once in setupTopBar from the draft's text and image.
     */
    private boolean canPost = false;

    /**
     * headerModel must be initialised before headerComponent, which wraps it; setupTopBar later
     * styles the component and edits the model.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);

    /**
     * Keys of the result-returning popups now open; each is cleared once its result is handled, so
     * the same key is not acted on twice.
     */
    private String membersDialogRequestKey;
    private String tagPickerRequestKey;

    /**
     * Taps on the background or on the overlay above the card leave the preview the same way as
     * the back button.
     */
    @OnClick({R.id.main_layout, R.id.card_layout_overlay})
    protected void onBack()
    {
        MBApplication.getMainActivity().onBackPressed();
    }

    public static PreviewFragment create(FeedCard feedCard)
    {
        PreviewFragment fragment = new PreviewFragment();
        HackUtil.attachFragmentArg(fragment, "feed_card", feedCard);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Falls back to a card around an empty Post when no card argument was attached under the
        // key used in create.
        this.feedCard = getArgumentSafe("feed_card", new FeedCard(new Post()));

        this.rootView = inflater.inflate(R.layout.preview_post_fragment, container, false);
        this.mUnbinder = ButterKnife.bind(this, this.rootView);

        this.draftPost = AppModel.getInstance().getDraftPost();

        this.setupTopBar();

        this.cardPopulator = new FeedCardPopulator(this.mCardLayout, this);
        // Content and tag clicks are switched off so the preview card cannot navigate away.
        this.feedCard.disableContentClick();
        this.cardPopulator.getTagPopulator().enableTagOnClick(false);
        this.cardPopulator.populate(feedCard, 0);

        return this.rootView;
    }

    @Override
    protected void onFragmentResult(String requestKey, Serializable resultData)
    {
        super.onFragmentResult(requestKey, resultData);

        // A true result resumes the flow at the topic check; any other result ends the chain until
        // the next tap.
        if (requestKey.equals(this.membersDialogRequestKey))
        {
            this.membersDialogRequestKey = null;

            if ((Boolean) resultData)
                this.updateViewNow();
        }
        else if (requestKey.equals(this.tagPickerRequestKey))
        {
            this.tagPickerRequestKey = null;
            this.feedCard.updateWithDraft(AppModel.getInstance().getDraftPost());
            this.cardPopulator.populate(this.feedCard, 0);

            if (this.draftPost.hasTopicTag() && !this.draftPost.getTopicTag().isTopicPlaceholderTag())
                this.checkNotifyMembers();
        }
    }

    //region General
    private void deliverPendingResults()
    {
        // First step after a tap: when the draft's owning space differs from its original one, the
        // user must confirm the move before anything is sent.
        if (this.draftPost.isSpaceMoved())
        {
            DialogHelper.showPostMoveSpaceConfirmDialog(this.draftPost.getOriginalSpaceTag().getSpaceType(), this.draftPost.getOwningSpaceTag().getSpaceType(), this.draftPost.getOwningSpaceTag().tagData.name, this::onSpaceMoveAnswered);
        }
        else
            this.runCachedUIActions();
    }

    /**
     * Declining puts the draft's original tags back and stops; accepting continues to the mention
     * check.
     */
    private void onSpaceMoveAnswered(Boolean accepted)
    {
        if (accepted)
            this.runCachedUIActions();
        else
            this.draftPost.restoreOriginalTags();
    }

    private void runCachedUIActions()
    {
        // Mentions are checked only when the draft has an owning space tag; the dark loading
        // dialog stays up until one of the two validation callbacks closes it.
        Tag owningSpaceTag = this.draftPost.getOwningSpaceTag();
        if (owningSpaceTag != null)
        {
            LoadingDialog.showDark();
            NetworkPresenter.validateMemberIdsForMention(this, owningSpaceTag.tagData.id, MentionUtil.getMentionMemberIdsFromMentionsText(this.draftPost.getMentions()), this::onMentionedMembersValidated, PreviewFragment::onMentionValidationError);
        }
        else
            this.updateViewNow();

    }

    private void onMentionedMembersValidated(ListData<MemberData> listData)
    {
        LoadingDialog.close();

        // An empty list lets the flow go straight to the topic step; otherwise the returned
        // members are shown in a popup whose answer comes back through onFragmentResult.
        if (listData.isEmpty())
            this.updateViewNow();
        else
            this.membersDialogRequestKey = MembersNotMentionedPopup.showAppropriateDialog(new ArrayList<>(listData.items));
    }

    private static void onMentionValidationError(CommandError error)
    {
        // Only the dialog closes and the error is logged; postInProgress was never set, so the
        // user can tap again.
        LoadingDialog.close();
        Timber.w(error);
    }

    private void updateViewNow()
    {
        // A topic is required when the owning space has topics enabled and the draft has none or
        // only the placeholder; the dialog offers the picker or skipping to the notify step.
        if (this.draftPost.getOwningSpaceTag().areTopicsEnabled() && (!this.draftPost.hasTopicTag() || this.draftPost.getTopicTag().isTopicPlaceholderTag()))
            DialogHelper.showTagPostDialog(this::showTagPicker, this::onTopicSkipped);
        else
            this.checkNotifyMembers();
    }

    private void showTagPicker()
    {
        this.tagPickerRequestKey = FragmentNavigator.showFragmentForResult(TagPickerFragment.newInstance(this.draftPost.getOwningSpaceTag().getId(), 1));
    }

    private void onTopicSkipped()
    {
        this.checkNotifyMembers();
    }

    private void checkNotifyMembers()
    {
        // Only hosts creating a new post are asked about notifying all members; edits and
        // non-hosts go straight to submission.
        if (User.current().isHost() && !this.draftPost.isUpdate())
            DialogHelper.showNotifyMembersDialog(this::onNotifyMembersAnswered);
        else
            this.submitPost();
    }

    private void onNotifyMembersAnswered(Boolean accepted)
    {
        // The answer is stored on the draft before sending so the request carries it.
        this.draftPost.toggleNotifyAllMembers(accepted);
        this.submitPost();
    }

    private void submitPost()
    {
        // Set before the request so a second tap while sending is stopped by proceedIfReady.
        this.postInProgress = true;
        LoadingDialog.showDark();

        if (this.draftPost.isUpdate())
        {
            ContentProcessor.updatePost(this, this.draftPost, this::onUpdateSuccess, this::onUpdateError);
        }
        else
        {
            ContentProcessor.post(this, this.draftPost, this::onCreateSuccess, this::onCreateError);
        }
    }
    //endregion

    //region Callbacks
    private void onUpdateSuccess(PostData data)
    {
        this.finishPostSuccess(data);
    }

    private void onUpdateError(CommandError error)
    {
        this.showPostError(error);
    }

    private void onCreateSuccess(PostData data)
    {
        this.finishPostSuccess(data);
    }

    private void onCreateError(CommandError error)
    {
        this.showPostError(error);
    }

    private void finishPostSuccess(PostData data)
    {
        // ContentProcessor.onPostSuccess takes over and is handed hideLoadingDialog as its
        // callback; postInProgress is left true here.
        ContentProcessor.onPostSuccess(data, PreviewFragment::hideLoadingDialog);
    }

    private static void hideLoadingDialog()
    {
        LoadingDialog.close();
    }

    private void showPostError(CommandError error)
    {
        // Clearing the flag lets the user retry with another tap after the error dialog.
        this.postInProgress = false;
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error.getMessage());
    }
    //endregion

    //region UI Actions
    private void proceedIfReady()
    {
        // canPost false means the draft has neither text nor an image.
        if (!this.canPost)
            return;

        if (this.postInProgress)
            return;

        this.deliverPendingResults();
    }

    private void setupTopBar()
    {
        this.headerComponent.setStyle(401)
                            .setRightButtonOnClickListener(this::onHeaderRightButtonClick);

        DraftPost draftPost = AppModel.getInstance().getDraftPost();
        int buttonTextResId = draftPost.isUpdate() ? R.string.save : R.string.post;

        // Example: text of only spaces and no image gives false, the button is disabled and
        // proceedIfReady returns at once.
        this.canPost = StringUtils.isNotBlank(draftPost.getText()) || draftPost.hasImage();

        this.headerModel.setRightButtonText(StringUtil.getString(buttonTextResId))
                        .enableRightButton(this.canPost)
                        .markDirty();

        TopBarPopulator.populate(this.headerComponent, this, this.mTopBarLayout);
    }

    private void onHeaderRightButtonClick(FixedTitleHeaderComponent component)
    {
        this.proceedIfReady();
    }
    //endregion
}
