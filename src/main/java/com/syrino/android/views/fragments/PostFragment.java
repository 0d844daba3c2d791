/*
 * Composes a new post or edits an existing one, working on the draft that AppModel shares and
 * previewing it through a FeedCard that is rebuilt from the draft after each change. Typed text
 * flows from the mention-aware editor into draftPost. Mention suggestions and embedded-link
 * lookups are each started after a delay on the fragment's handler. The photo and file buttons
 * refuse an attachment that conflicts with one already present, and they are blocked while a link
 * lookup is running. The header's right button starts a chain of steps: confirm a space move,
 * check the mentioned members, ask for a topic tag, ask whether to notify members, then create or
 * update the post through ContentProcessor. onStop saves a draft that has content and onDestroy
 * resets the shared draft, so the next composer recovers the saved copy.
 */
package com.syrino.android.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.extensions.IntentUtil;
import com.syrino.android.extensions.ViewKt;
import com.syrino.android.models.component.content.feed.EmbeddedMediaModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.DraftPost;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.FileInfo;
import com.syrino.android.models.data.MemberMention;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.global.CoachmarksModel;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.json.data.ListData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.models.utils.MentionUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.ContentProcessor;
import com.syrino.android.presenters.asset.RemoteAsset;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.threads.AsyncExecutor;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.BroadcastUtil;
import com.syrino.android.presenters.utils.MathUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.adapters.MentionMemberAdapter;
import com.syrino.android.views.callbacks.OnFragmentBackListener;
import com.syrino.android.views.component.content.feed.EmbeddedMediaComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.TagPickerFragment;
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.FeedCardPopulator;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.IconView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The spyglass interfaces let the editor hand @-queries to this fragment and let it show or hide
 * the mention list, and OnFragmentBackListener lets back navigation ask this fragment before
 * leaving.
 */
@PopupNavigation
public class PostFragment extends MBFragment
        implements SuggestionsResultListener,
                   SuggestionsVisibilityManager,
                   QueryTokenReceiver,
                   OnFragmentBackListener
{
    //region Bindings
    @BindView(R.id.parent_layout)      RelativeLayout   mParentLayout;
    @BindView(R.id.top_bar_layout)     RelativeLayout   mTopBarLayout;
    @BindView(R.id.mentions_layout)    LinearLayout     mMentionsLayout;
    @BindView(R.id.mentions_shadow)    View             mMentionsShadow;
    @BindView(R.id.scroll_view)        ScrollView       mScrollView;
    @BindView(R.id.mentions_recylerview) RecyclerView   mMentionsRecyclerview;
    @BindView(R.id.file_button)        ImageView        mFileButton;
    @BindView(R.id.photo_button)       ImageView        mPhotoButton;
    @BindView(R.id.photo_button_layout) FrameLayout     mPhotoButtonLayout;
    @BindView(R.id.tag_button)         ImageView        mTagButton;
    @BindView(R.id.tag_button_layout)  FrameLayout      mTagButtonLayout;
    /**
     * The editor is the source of the draft's text and mention markup; onTextChanged copies its
     * trimmed text on each change and syncDraftFromEditor copies the text and mentions before
     * submitting or switching mode.
     */
    @BindView(R.id.content_edit_text)  CustomEditText   mContentEditText;
    @BindView(R.id.link_spinner)       ProgressBar      mLinkSpinner;
    @BindView(R.id.card_layout)        RelativeLayout   mCardLayout;
    /**
     * Shows the draft's image full-size behind the editor when the image is not cropped;
     * refreshCard hides it in every other case.
     */
    @BindView(R.id.post_imageview)     AsyncImageView   mTipImageView;
    @BindView(R.id.tip_switch_to_cropped_button) IconView mTipSwitchToCroppedButton;
    @BindView(R.id.tip_remove_bg_image_button)   IconView mTipRemoveBgImageButton;
    //endregion

    //region Private Variables
    private String           spacePickerResultKey;
    /**
     * Keys returned by FragmentNavigator.showFragmentForResult; onFragmentResult compares an
     * incoming key with each one and sets the matching field back to null, so each result is
     * handled once.
     */
    private String           tagPickerResultKey;
    private String           membersNotMentionedResultKey;
    /**
     * Taken from AppModel in onCreateView rather than created here, so the same draft object is
     * shared with AppModel's save and recover calls.
     */
    private DraftPost        draftPost;
    /**
     * Preview model derived from draftPost; after any change to the draft, updateWithDraft must
     * run before refreshCard or the card shows stale content.
     */
    private FeedCard         feedCard;
    /**
     * Assigned only in applyComposerMode's non-question branch; scheduleLinkResolve queues
     * whatever this field holds.
     */
    private Runnable         linkResolveRunnable;
    private Runnable         suggestionsRunnable;
    private MentionMemberAdapter mentionAdapter;
    private FeedCardPopulator feedCardPopulator;
    /**
     * Created in code by setupAttachmentViews and shown by refreshCard only for a cropped image.
     */
    private BadgeView        switchImageBadge;
    private IconView         removeImageButton;
    /**
     * Latest @-query saved by onQueryReceived, because fetchMentionSuggestions and
     * onSuggestionsReceived run later and read it from here.
     */
    private QueryToken       queryToken;

    /**
     * Set when the member chooses to save; it makes isDirty false and lets onBack leave without
     * asking again.
     */
    private boolean draftSaved = false;
    /**
     * True from submitPost until finishPost or showSubmitError, and deliverPendingResults ignores
     * the right button while it is set, so a second tap cannot start a second submission.
     */
    private boolean publishing = false;
    /**
     * Copy of draftPost.hasContent() taken by updateRightButton, read by deliverPendingResults.
     */
    private boolean hasContent = false;
    /**
     * True while an embedded-link lookup is in flight; addPhoto and addFile return early while it
     * is set.
     */
    private boolean pendingOperation = false;
    /**
     * The header model holds the title and right-button state, and the component renders it;
     * changes to the model take effect after markDirty.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(headerModel);
    /**
     * Model and component for the file or link preview shown below the editor;
     * showAttachmentPreview fills the model.
     */
    private final EmbeddedMediaModel embeddedMediaModel = new EmbeddedMediaModel();
    private final EmbeddedMediaComponent embeddedMediaComponent = new EmbeddedMediaComponent(embeddedMediaModel);
    //endregion

    //region Static Initializers
    public static PostFragment create()
    {
        return new PostFragment();
    }
    //endregion

    //region View Lifecycle
    @OnTextChanged(callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED, value = R.id.content_edit_text)
    protected void onTextChanged(Editable editable)
    {
        // In question mode the editor's question-mark handling runs before the text is read, so
        // the draft receives the editor's text after that call.
        if(draftPost.isQuestion())
        {
            mContentEditText.appendQuestionMark();
        }

        // The trimmed text becomes the draft content, and hasContent and hasPendingLink below are
        // then judged on it.
        draftPost.updateContent(ViewHelper.getTextAndTrim(mContentEditText));

        // Link detection applies only to ordinary posts; each qualifying keystroke restarts the
        // 1000 ms delay, so the lookup runs once typing pauses.
        if(!draftPost.isQuestion() && draftPost.hasPendingLink())
        {
            scheduleLinkResolve();
        }

        // Keeps the right button's enabled state in step with the new content.
        updateRightButton();
    }

    @OnClick(R.id.photo_button)
    protected void addPhoto()
    {
        // A link lookup is still running; accepting an image now could clash with the link it
        // returns.
        if(pendingOperation)
        {
            Timber.d("Ignoring click event due to previous pending operation.");
            return;
        }
        else if(draftPost.hasLink())
        {
            // An image cannot be added beside an embedded link or a file; the member must remove
            // the other attachment first.
            DialogHelper.showErrorDialog(R.string.error_composer_link_conflict);
            return;
        }
        else if(draftPost.hasFile())
        {
            DialogHelper.showErrorDialog(R.string.error_composer_file_conflict);
            return;
        }

        // Clears every callback queued on mHandler, such as a delayed link lookup or focus
        // request, before the image dialog opens.
        mHandler.removeCallbacksAndMessages(null);

        // When the dialog calls back, any pending image is uploaded first and refreshComposer then
        // rebuilds the card, refocuses the editor and updates the right button.
        MNAction onRemoveSelected = this::refreshComposer;
        DialogHelper.showPostImageSelectDialog(() -> {
            runAfterImageUpload(onRemoveSelected);
        });
        // Hides the keyboard so it does not stay open under the image dialog.
        AppUtil.hideKeyboard();
    }

    /**
     * Order matters: the card model is updated from the draft before it is drawn, and the focus
     * request is queued with the 800 ms delay of scheduleFocus.
     */
    private void refreshComposer()
    {
        feedCard.updateWithDraft(draftPost);
        refreshCard();
        scheduleFocus();
        updateRightButton();
    }

    /**
     * Uploads the pending image (if any) and then runs the given action.
     */
    private void runAfterImageUpload(MNAction action)
    {
        // With no pending image the action runs at once; otherwise it runs from the upload
        // callback.
        if(!draftPost.hasPendingImage())
        {
            MNCallback.safeInvoke(action);
        }
        else
        {
            // The upload callback passes a confirmation flag, but runAction ignores it, so the
            // action runs whether or not the upload was confirmed.
            draftPost.uploadPendingImage(this, true, true, (confirmed) -> runAction(action, confirmed));
        }
    }

    private static void runAction(MNAction action, Boolean unused)
    {
        MNCallback.safeInvoke(action);
    }

    @OnClick(R.id.tag_button)
    protected void addTag()
    {
        // Passes a fresh placeholder tag, so openTopicPicker takes its branch that opens the
        // picker without an existing topic.
        openTopicPicker(Tag.createTopicPlaceholderTag());
    }

    @OnClick(R.id.file_button)
    protected void addFile()
    {
        // Same guard as addPhoto: no attachment while a link lookup is in flight.
        if(pendingOperation)
        {
            Timber.d("Ignoring click event due to previous pending operation.");
            return;
        }
        else if(draftPost.hasLink())
        {
            // A file cannot be added beside an embedded link or an image.
            DialogHelper.showErrorDialog(R.string.error_composer_link_conflict);
            return;
        }
        else if(draftPost.hasImage())
        {
            DialogHelper.showErrorDialog(R.string.error_composer_image_conflict);
            return;
        }

        // Asks the system content picker for any openable item of any MIME type.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        // The result is delivered to the full-screen container dialog, so its handler is set
        // before the picker starts; 935 is the request code that handleFileResult checks.
        FullScreenContainerDialog.getInstance().setActivityResultHandler((requestCode, resultCode, data) -> handleFileResult(requestCode, resultCode, data));
        FullScreenContainerDialog.getInstance().startActivityForResult(intent, 935);
    }

    /**
     * Turns the picked content into a FileInfo; an image becomes the pending image and is uploaded
     * right away, while anything else becomes the pending file shown in the embedded preview.
     */
    private void handleFileResult(Integer requestCode, Integer resultCode, Intent data)
    {
        Timber.d("Got activity result : %s, %s, %s",
                 requestCode,
                 resultCode,
                 IntentUtil.toDebugString(data)
        );

        // No data comes back when the picker is cancelled, so the draft is left untouched.
        if(data == null)
        {
            return;
        }

        // Other request codes and non-OK results are ignored, leaving the draft as it was.
        if(requestCode == 935 && resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            FileInfo result = FileInfo.fromUri(uri);

            // When fromUri returns null nothing is attached, but the right button and preview are
            // still refreshed below.
            if(result != null)
            {
                if(result.isImage())
                {
                    draftPost.setPendingImage(result);
                    draftPost.uploadPendingImage(this,
                                                 true,
                                                 true,
                                                 (confirmed) -> onImageUploaded(confirmed)
                    );
                }
                else
                {
                    draftPost.setPendingFile(result);
                }
            }

            // Runs for both branches, so an added file shows its preview straight away while an
            // image card waits for onImageUploaded.
            updateRightButton();
            showAttachmentPreview();
        }
    }

    /**
     * The card is rebuilt only when the upload reports confirmed; otherwise the preview stays as
     * it was.
     */
    private void onImageUploaded(Boolean confirmed)
    {
        if(confirmed)
        {
            feedCard.updateWithDraft(draftPost);
            refreshCard();
        }
    }

    /**
     * Clears both the pending file and the embedded link, since the preview shows one of them, and
     * hides the preview's remove control.
     */
    protected void removeAttachment()
    {
        draftPost.removePendingFile();
        draftPost.removeEmbeddedLink();
        embeddedMediaComponent.toggleShowRemove(false);
        updateRightButton();
    }

    /**
     * Entry point of the submit chain; it does nothing when the draft is empty or a submission is
     * already running.
     */
    private void deliverPendingResults()
    {
        if(hasContent && !publishing)
        {
            confirmSpaceMove();
        }
    }

    @OnClick(R.id.tip_switch_to_cropped_button)
    protected void switchImageMode()
    {
        // Three cases: a cropped image switches back to background mode; an image with a known
        // aspect ratio is cropped at once; otherwise the ratio is measured first.
        if(draftPost.hasCroppedImage())
        {
            draftPost.switchToBackgroundImage();
            feedCard.updateWithDraft(draftPost);
            refreshCard();
        }
        else if(draftPost.hasAspectRatioInfo())
        {
            draftPost.switchToCroppedImage();
            feedCard.updateWithDraft(draftPost);
            refreshCard();
        }
        else
        {
            // The loading dialog stays up until applyMeasuredRatio or applyMinimumCropRatio closes
            // it.
            LoadingDialog.showDark();
            RemoteAsset.getImageSize(this,
                                     ImgUtil.generateImagePathForRatio(draftPost.getImageAssetUrl()),
                                     this::applyMeasuredRatio,
                                     this::applyMinimumCropRatio
            );
        }
    }

    /**
     * Stores the ratio MathUtil derives from the measured width and height, then switches to
     * cropped mode and redraws the card.
     */
    private void applyMeasuredRatio(Size size)
    {
        draftPost.setImageAspectRatio(MathUtil.getRatioFromHeight(size.getWidth(), size.getHeight()));
        draftPost.switchToCroppedImage();

        LoadingDialog.close();
        feedCard.updateWithDraft(draftPost);
        refreshCard();
    }

    /**
     * Used when the size lookup fails: the app config's minimum cropping ratio stands in for the
     * measured one so cropping can still go ahead.
     */
    private void applyMinimumCropRatio()
    {
        draftPost.setImageAspectRatio(AppManager.getInstance().getAppConfig().minimumImageCroppingAspectRatio);
        draftPost.switchToCroppedImage();

        LoadingDialog.close();
        feedCard.updateWithDraft(draftPost);
        refreshCard();
    }

    /**
     * Order matters here: setupAttachmentViews must create the badge and remove button before
     * refreshTags calls refreshCard, and draftPost must be assigned before setupHeader,
     * updateRightButton and the editor setup read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.post_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        embeddedMediaComponent.attachRootView(view.findViewById(R.id.attachment_preview_layout));

        setupAttachmentViews(view.getContext());

        // An empty shared draft means no composer is holding it, so the draft saved by a previous
        // composer is recovered into it.
        if(!AppModel.getInstance().getDraftPost().hasContent())
        {
            AppModel.getInstance().recoverDraftPost();
        }

        draftPost = AppModel.getInstance().getDraftPost();
        feedCard = new FeedCard(draftPost);

        setupHeader();

        ColorPainter.paint(mPhotoButton, R.color.white);
        ColorPainter.paint(mFileButton, R.color.white);
        ColorPainter.paint(mTagButton, R.color.white);

        updateRightButton();

        // The tokenizer needs one character after the explicit mention character before it reports
        // a query, and a query may span up to three words.
        WordTokenizerConfig tokenizerConfig = new WordTokenizerConfig.Builder()
                .setThreshold(1)
                .setMaxNumKeywords(3)
                .build();

        mContentEditText.setTokenizer(new WordTokenizer(tokenizerConfig));
        mContentEditText.setQueryTokenReceiver(this);
        mContentEditText.setSuggestionsVisibilityManager(this);

        Community community = Community.current();

        // Mention spans are drawn in the current community's secondary colour.
        MentionSpanConfig config = new MentionSpanConfig.Builder()
                .setMentionTextColor(community.getSecondaryColor()).build();
        mContentEditText.setMentionSpanConfig(config);

        // Restores the draft's text, mentions included, into the editor.
        mContentEditText.setMentionText(draftPost.getText());

        mMentionsRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mentionAdapter = new MentionMemberAdapter(this, mContentEditText);
        mMentionsRecyclerview.setAdapter(mentionAdapter);

        feedCardPopulator = new FeedCardPopulator(mCardLayout, this);

        // Ensures the owning space tag and any topic placeholder exist before the first card
        // render.
        refreshTags();
        GeneralViewPopulator.populateSpinner(mLinkSpinner, R.color.grey_1);

        scheduleFocus();

        // Assigned once here and reused for every debounced lookup that onQueryReceived queues.
        suggestionsRunnable = this::fetchMentionSuggestions;

        // Sets the hint, the length limit and the link-lookup runnable for the draft's current
        // mode.
        applyComposerMode();

        // The dirty listener asks whether to save the draft.
        setDirtyListener(this::confirmSaveDraft);
        Analytics.sendGAScreen("Compose");

        // The coachmark is consumed only when the composer opens on an empty draft, and it is
        // marked shown before the broadcast so it fires once.
        if(!draftPost.hasContent() && CoachmarksModel.getInstance()
                                                     .shouldShowCoachmark("pref_bottom_bar_post_tab_pulse"))
        {
            CoachmarksModel.getInstance().markCoachmarkShown("pref_bottom_bar_post_tab_pulse");
            BroadcastUtil.sendLocalBroadcast("event:notification", new Bundle());
        }

        return view;
    }

    /**
     * Runs 500 ms after the last @-query and asks the adapter for members matching the stored
     * token's keywords.
     */
    private void fetchMentionSuggestions()
    {
        final String keywords = queryToken.getKeywords().trim();

        // Skips a lookup that only extends a query already known to have no results; for example,
        // after "jo" found nobody, "jon" starts with "jo" and sends no request.
        if(StringUtils.isNotBlank(mentionAdapter.getLastNoResultKeywords()) &&
          StringUtils.startsWith(keywords, mentionAdapter.getLastNoResultKeywords()))
        {
            return;
        }

        // The list is shown before results arrive and hidden again if none come back.
        displaySuggestions(true);

        mentionAdapter.setKeywords(keywords,
                                   (members) -> onSuggestionsReceived(members));
    }

    private void onSuggestionsReceived(List<MemberMention> members)
    {
        // No matches hides the list, but the empty result is still passed on to
        // onReceiveSuggestionsResult.
        if(members.isEmpty())
        {
            displaySuggestions(false);
        }

        onReceiveSuggestionsResult(
                new SuggestionsResult(queryToken, members),
                "");
    }

    /**
     * Registered as the dirty listener in onCreateView; the dialog is handed the draft.
     */
    private void confirmSaveDraft()
    {
        DialogHelper.showSavePostDraftDialog(draftPost, (shouldSave) -> onDraftSaveChoice(shouldSave));
    }

    /**
     * Only a save choice acts: it marks the draft saved and then leaves, dismissing the
     * full-screen container under popup navigation or going back otherwise. Declining does nothing
     * here.
     */
    private void onDraftSaveChoice(Boolean shouldSave)
    {
        if(shouldSave)
        {
            draftSaved = true;

            if(FragmentNavigator.isPopupNavigation(this))
            {
                FullScreenContainerDialog.dismissIfShowing();
            }
            else
            {
                FragmentNavigator.handleBackPressed();
            }
        }
    }

    /**
     * Refocuses the editor and re-shows the preview when the draft already carries a pending file
     * or link.
     */
    @Override
    public void onResume()
    {
        mContentEditText.requestFocus();

        if(draftPost.hasPendingFile() || draftPost.hasPendingLink())
        {
            showAttachmentPreview();
        }

        super.onResume();
    }

    @Override
    public void onStop()
    {
        AppUtil.hideKeyboard();

        // Only a draft with content is saved. The save runs on the main thread, so it completes
        // before onDestroy resets the shared draft.
        if(draftPost.hasContent())
        {
            saveDraft();
        }

        super.onStop();
    }

    /**
     * Saves the shared draft held by AppModel; nothing from this instance is passed.
     */
    private static void saveDraft()
    {
        AppModel.getInstance().saveDraftPost();
    }

    /**
     * Resetting the shared draft leaves it empty, so the next onCreateView calls recoverDraftPost
     * to load the copy saved in onStop.
     */
    @Override
    public void onDestroy()
    {
        MBApplication.getMainActivity().getWindow().setBackgroundDrawableResource(R.color.black);

        if (draftPost != null)
        {
            draftPost.reset();
        }

        super.onDestroy();
    }

    /**
     * Only a token beginning with "@" and having non-blank keywords starts a lookup; any other
     * token hides the list. The empty return value means no results are given back directly, and
     * they arrive later through onSuggestionsReceived.
     */
    @Override
    public List<String> onQueryReceived(QueryToken queryToken)
    {
        if(StringUtils.isNotBlank(queryToken.getKeywords()) && queryToken.getTokenString().startsWith("@"))
        {
            this.queryToken = queryToken;

            // Clearing mHandler's queue drops any earlier suggestion lookup, so only the newest
            // query runs after its 500 ms delay.
            mHandler.removeCallbacksAndMessages(null);
            runWithDelay(suggestionsRunnable, 500L);
        }
        else
        {
            displaySuggestions(false);
        }

        return new ArrayList<>();
    }

    /**
     * Moves the scroll view's ABOVE anchor between the mentions list and the bottom bar;
     * RelativeLayout.addRule replaces the earlier anchor for the same verb, so the editor always
     * ends above whichever is visible.
     */
    @Override
    public void displaySuggestions(boolean display)
    {
        if(display)
        {
            ViewHelper.showViews(mMentionsLayout);
            ((RelativeLayout.LayoutParams) mScrollView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.mentions_layout);
        }
        else
        {
            ViewHelper.removeViews(mMentionsLayout);
            ((RelativeLayout.LayoutParams) mScrollView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.bottom_bar_layout);
        }
    }

    /**
     * Visibility of the mentions layout is the only state used to answer this.
     */
    @Override
    public boolean isDisplayingSuggestions()
    {
        return mMentionsLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket)
    {
        //no op
    }

    /**
     * Three cases: an empty draft deletes any saved draft and leaves; a draft already saved
     * leaves; otherwise the member is asked whether to save.
     */
    @Override
    public void onBack(Intent extras, MNAction onHandled, MNConsumer<CommandError> onIssue)
    {
        if(!draftPost.hasContent())
        {
            AppModel.getInstance().deleteSavedDraftPost();
            onHandled.run();
        }
        else if(draftSaved)
        {
            onHandled.run();
        }
        else
        {
            DialogHelper.showSavePostDraftDialog(draftPost, (saved) -> applyBackDecision(onHandled, saved));
        }
    }

    /**
     * Leaves whatever the member chose, but records the choice so isDirty reflects it.
     */
    private void applyBackDecision(MNAction onHandled, Boolean saved)
    {
        draftSaved = saved;
        onHandled.run();
    }
    //endregion

    //region Listeners

    @Override
    public boolean canScrollUp()
    {
        // Direction -1 checks upward scrolling and 1 downward, reported from the composer's scroll
        // view.
        return mScrollView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown()
    {
        return mScrollView.canScrollVertically(1);
    }

    @Override
    protected void onFragmentResult(String resultKey, Serializable resultBundle)
    {
        // The parent's handling runs first; each branch then clears its key before acting, so a
        // repeated delivery of the same key is ignored.
        super.onFragmentResult(resultKey, resultBundle);

        if(resultKey.equals(membersNotMentionedResultKey))
        {
            membersNotMentionedResultKey = null;
            // The mentioned-members popup returns a Boolean; true continues the submit chain at
            // the topic step, false stops it.
            boolean proceed = (Boolean) resultBundle;

            if(proceed)
            {
                promptTopicTag();
            }
        }
        else if(resultKey.equals(spacePickerResultKey))
        {
            spacePickerResultKey = null;
            // The picked space may turn topics on or off, so tags are ensured again and the card
            // redrawn.
            refreshTags();
        }
        else if(resultKey.equals(tagPickerResultKey))
        {
            tagPickerResultKey = null;
            feedCard.updateWithDraft(draftPost);
            refreshCard();

            // A real topic continues the submit chain at the notify step; a placeholder means no
            // topic was picked and the chain stops.
            if(draftPost.hasTopicTag() && !draftPost.getTopicTag().isTopicPlaceholderTag())
            {
                promptNotifyMembers();
            }
        }
    }

    @Override
    public boolean isDirty()
    {
        // Unsaved content makes the composer dirty; an empty draft or one the member saved does
        // not.
        return draftPost.hasContent() && !draftSaved;
    }
    //endregion

    //region Internal Methods

    /**
     * Asks for confirmation when the post was moved to another space; restores the original tags if
     * the member declines.
     */
    private void confirmSpaceMove()
    {
        if(draftPost.isSpaceMoved())
        {
            // The dialog receives the original and new space types and the new space's name.
            DialogHelper.showPostMoveSpaceConfirmDialog(draftPost.getOriginalSpaceTag().getSpaceType(),
                                                        draftPost.getOwningSpaceTag().getSpaceType(),
                                                        draftPost.getOwningSpaceTag().tagData.name,
                                                        (confirmed) -> onSpaceMoveChoice(confirmed)
            );
        }
        else
        {
            updateViewNow();
        }
    }

    /**
     * Declining restores the original tags and redraws them, and the chain stops until the member
     * taps again.
     */
    private void onSpaceMoveChoice(Boolean confirmed)
    {
        if(confirmed)
        {
            updateViewNow();
        }
        else
        {
            draftPost.restoreOriginalTags();
            refreshTags();
        }
    }

    /**
     * Mentioned member IDs are checked against the owning space through the network; with no
     * owning space the check is skipped and the topic step follows.
     */
    private void updateViewNow()
    {
        Tag owningSpace = draftPost.getOwningSpaceTag();

        if(owningSpace != null)
        {
            LoadingDialog.showDark();
            // check with API
            NetworkPresenter.validateMemberIdsForMention(this,
                                                         owningSpace.tagData.id,
                                                         MentionUtil.getMentionMemberIdsFromMentionsText(mContentEditText.getMentionsText()),
                                                         (data) -> onMentionMembersChecked(data),
                                                         (error) -> onValidateError(error)
            );
        }
        else
        {
            promptTopicTag();
        }
    }

    /**
     * An empty list means every mentioned member is valid, so the chain moves on; otherwise the
     * members-not-mentioned popup opens and its answer returns through onFragmentResult.
     */
    private void onMentionMembersChecked(ListData data)
    {
        LoadingDialog.close();

        if(data.isEmpty())
        {
            promptTopicTag();
        }
        else
        {
            membersNotMentionedResultKey = MembersNotMentionedPopup.showAppropriateDialog(new ArrayList<>(
                    data.items));
        }
    }

    /**
     * The error is logged and the loading dialog closed; the chain ends and the member can tap the
     * right button again.
     */
    private static void onValidateError(CommandError error)
    {
        LoadingDialog.close();
        Timber.w(error);
    }

    /**
     * Prompts the user for a topic tag if the owning space supports topics and no topic tag has been
     * selected. Advances to {@link #promptNotifyMembers()} after the user makes a choice (or immediately
     * when topics are not required).
     */
    private void promptTopicTag()
    {
        // Example: topics enabled and the topic tag is the placeholder gives true; topics disabled
        // gives false whatever topic tag is set.
        boolean needsTopicTag = draftPost.getOwningSpaceTag()
                                         .areTopicsEnabled() && (!draftPost.hasTopicTag() || draftPost.getTopicTag()
                                                                                                      .isTopicPlaceholderTag());
        if(!needsTopicTag)
        {
            promptNotifyMembers();
        }
        else
        {
            // The first callback opens the tag picker and the second skips straight to the notify
            // step.
            DialogHelper.showTagPostDialog(this::openTagPickerForResult, this::proceedToNotify);
        }
    }

    private void openTagPickerForResult()
    {
        // Opens the tag picker for the owning space's id; its result is handled in
        // onFragmentResult's tag-picker branch.
        tagPickerResultKey = FragmentNavigator.showFragmentForResult(TagPickerFragment.newInstance(draftPost.getOwningSpaceTag()
                                                                                                            .getId(), 1));
    }

    private void proceedToNotify()
    {
        promptNotifyMembers();
    }

    /**
     * Lets the host choose whether to notify all space members. Skipped for non-host users and for
     * updates of existing posts.
     */
    private void promptNotifyMembers()
    {
        // Only a host creating a new post is asked; everyone else goes straight to submission.
        if(User.current().isHost() && !draftPost.isUpdate())
        {
            DialogHelper.showNotifyMembersDialog((shouldNotify) -> onNotifyChoice(shouldNotify));
        }
        else
        {
            submitPost();
        }
    }

    private void onNotifyChoice(Boolean shouldNotify)
    {
        // The host's answer is stored on the draft before it is submitted.
        draftPost.toggleNotifyAllMembers(shouldNotify);
        submitPost();
    }

    /**
     * Finalizes the draft from the editor state and posts it (or updates an existing post).
     */
    private void submitPost()
    {
        // Set first so right-button taps during the network call are ignored.
        publishing = true;
        LoadingDialog.showDark();

        // Copies the current text and mentions so the submitted draft matches the editor.
        syncDraftFromEditor();
        AppUtil.hideKeyboard();

        // An update sends the draft to updatePost, a new post to post; both give the loading
        // dialog instance to ContentProcessor.
        if(draftPost.isUpdate())
        {
            ContentProcessor.updatePost(
                    LoadingDialog.getInstance(),
                    draftPost,
                    (data) -> onPostUpdated(data),
                    (error) -> onUpdateError(error)
            );
        }
        else
        {
            ContentProcessor.post(
                    LoadingDialog.getInstance(),
                    draftPost,
                    (data) -> onPostCreated(data),
                    (error) -> onPostError(error)
            );
        }
    }

    /**
     * Passing false skips the posted toast for an update.
     */
    private void onPostUpdated(PostData data)
    {
        finishPost(data, false);
    }

    private void onUpdateError(CommandError error)
    {
        showSubmitError(error);
    }

    /**
     * Passing true shows the posted toast for a new post.
     */
    private void onPostCreated(PostData data)
    {
        finishPost(data, true);
    }

    private void onPostError(CommandError error)
    {
        showSubmitError(error);
    }

    /**
     * Clears the publishing state and hands the created/updated post on; the loading dialog closes
     * once that is done.
     */
    private void finishPost(PostData data, boolean created)
    {
        // Cleared before handing the post on, so the composer accepts a new submission if it stays
        // open.
        publishing = false;

        if(created)
        {
            ToastUtil.showShort(R.string.posted);
        }

        // ContentProcessor receives the returned post and closes the loading dialog through the
        // callback when it is done.
        ContentProcessor.onPostSuccess(data, PostFragment::dismissLoading);
    }

    private static void dismissLoading()
    {
        LoadingDialog.close();
    }

    /**
     * Clears publishing and closes the loading dialog so the member can read the error and try
     * again.
     */
    private void showSubmitError(CommandError error)
    {
        publishing = false;
        LoadingDialog.close();
        DialogHelper.showErrorDialog(error.getMessage());
    }
    //endregion

    //region Composer Flow

    public void openSpacePicker(Tag spaceTag)
    {
        // The tag's placeholder flag is cleared before it is passed to the picker; the result key
        // comes back to onFragmentResult.
        spaceTag.setIsSpacePlaceholderTag(false);
        spacePickerResultKey = FragmentNavigator.showFragmentForResult(TagPickerFragment.newInstance(spaceTag,
                                                                                                     0
        ));
    }

    public void openTopicPicker(Tag tag)
    {
        // Uses the id of the card's owning space tag, or the current community's id when the card
        // has none.
        long networkId = feedCard.getOwningSpaceTag() == null ? Community.current()
                                                                         .getId() : feedCard.getOwningSpaceTag()
                                                                                            .getId();

        // A placeholder tag opens the picker with only the id; a real tag is passed to the picker
        // as well.
        spacePickerResultKey = FragmentNavigator.showFragmentForResult(tag.isTopicPlaceholderTag() ? TagPickerFragment.newInstance(
                networkId,
                1
        ) : TagPickerFragment.newInstance(networkId, tag, 1));

        AppUtil.hideKeyboard();
    }
    //endregion

    //region Header
    private void setupHeader()
    {
        // Three title modes: a new post whose user can create polls, events or articles gets a
        // menu; a new post without that right gets a notice; an update gets a plain title that
        // ignores taps.
        boolean isNewPost = !draftPost.isUpdate();
        // With no owning space tag yet, the current network's tag is used for the permission check
        // and the dialogs.
        Tag owningSpace = draftPost.hasOwningSpaceTag() ? draftPost.getOwningSpaceTag() : Tag.fromCurrentNetwork();
        boolean canCreate = User.current().canCreate(owningSpace,
                                                      "poll",
                                                      "event",
                                                      "article"
        );

        if(canCreate && isNewPost)
        {
            headerModel.setTitle(draftPost.isQuestion() ? R.string.ask_question_down_arrow : R.string.quick_post_down_arrow);
            headerComponent.setTitleOnClickListener((component) -> showCreateMenu(owningSpace, component));
        }
        else if(isNewPost)
        {
            headerModel.setTitle(draftPost.isQuestion() ? R.string.ask_question_down_arrow : R.string.quick_post_down_arrow);
            headerComponent.setTitleOnClickListener((component) -> showSpaceQuickPostsNotice(owningSpace, component));
        }
        else
        {
            headerModel.setTitle(draftPost.isQuestion() ? R.string.ask_question : R.string.quick_post);
            headerComponent.setTitleOnClickListener(RxUtil.getEmptyConsumer());
        }

        // The button starts disabled; updateRightButton, called right after setupHeader in
        // onCreateView, enables it when the draft has content.
        int rightButtonText = draftPost.isUpdate() ? R.string.save : R.string.post;

        headerModel.setRightButtonText(StringUtil.getString(rightButtonText))
                   .enableRightButton(false)
                   .markDirty();
        headerComponent.setStyle(401)
                       .setRightButtonStyle(100)
                       .setRightButtonOnClickListener(this::onRightButtonClicked);

        // Draws the configured header into the top bar layout.
        TopBarPopulator.populate(headerComponent, this, mTopBarLayout);
    }

    /**
     * Shows the create menu when the title is tapped, letting the member switch between a quick post
     * and a question, or start an event or an article.
     */
    private void showCreateMenu(Tag owningSpace, FixedTitleHeaderComponent componentFromPopulator)
    {
        DialogHelper.showCreateMenuDialog(owningSpace, draftPost, (choice) -> onCreateMenuChoice(owningSpace, choice));
    }

    /**
     * A quick post drops the question; a question first removes all media and attachments and then
     * sets up the question. Both then copy the editor text, redraw the card and switch hint and
     * length limit. Event and article leave the draft unchanged and open the matching creation
     * screen.
     */
    private void onCreateMenuChoice(Tag owningSpace, Integer choice)
    {
        switch(choice)
        {
            case CreateMenuChoice.QUICK_POST:
                headerModel.setTitle(StringUtil.getString(R.string.quick_post_down_arrow)).markDirty();
                headerComponent.renderAndPopulate();
                draftPost.removeQuestion();
                syncDraftFromEditor();
                refreshCard();
                applyComposerMode();
                break;
            case CreateMenuChoice.QUESTION:
                headerModel.setTitle(StringUtil.getString(R.string.ask_question_down_arrow)).markDirty();
                headerComponent.renderAndPopulate();
                draftPost.removeAllMedia();
                removeAttachment();
                draftPost.setupQuestion();
                syncDraftFromEditor();
                refreshCard();
                applyComposerMode();
                break;
            case CreateMenuChoice.EVENT:
                WebUiNavigator.inNetwork().createEvent(owningSpace).show();
                break;
            case CreateMenuChoice.ARTICLE:
                WebUiNavigator.inNetwork().createArticle(owningSpace).show();
                break;
        }
    }

    /**
     * The dialog is told the owning space's type.
     */
    private static void showSpaceQuickPostsNotice(Tag owningSpace, FixedTitleHeaderComponent componentFromPopulator)
    {
        DialogHelper.showSpaceOnlyQuickPostsDialog(owningSpace.getSpaceType());
    }

    /**
     * The header's right button starts the submit chain through deliverPendingResults.
     */
    private void onRightButtonClicked(FixedTitleHeaderComponent component)
    {
        deliverPendingResults();
    }

    /**
     * Choices offered by the create menu.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CreateMenuChoice
    {
        int QUICK_POST = 0;
        int QUESTION = 1;
        int EVENT = 2;
        int ARTICLE = 3;
    }
    //endregion

    //region Rendering
    private void scheduleFocus()
    {
        // Focus and the keyboard come back 800 ms after this call.
        runWithDelay(this::focusEditor, 800L);
    }

    private void focusEditor()
    {
        mContentEditText.requestFocus();
        AppUtil.showKeyboard();
    }

    private void refreshCard()
    {
        // Callbacks such as image uploads or size lookups may call this when isViewAvailable
        // reports false; it then does nothing.
        if(!isViewAvailable())
        {
            return;
        }

        feedCardPopulator.getTagPopulator().enableComposerMode(true);
        feedCardPopulator.populate(feedCard, 2);

        // Every image control is hidden first, and only the set for the current image mode is
        // shown again below.
        ViewHelper.removeViews(mTipImageView,
                               switchImageBadge,
                               removeImageButton,
                               mTipSwitchToCroppedButton,
                               mTipRemoveBgImageButton
        );

        // An image asset that has not been removed is shown in one of two modes; otherwise the
        // plain white layout is used.
        if(draftPost.hasImageAsset() && !draftPost.hasRemovedImageAsset())
        {
            applyImageTextColors(!draftPost.hasCroppedImage());

            // A cropped image sits in the card with the editor below it and no extra margin; a
            // background image keeps a pixel_110dp bottom margin under the editor's text.
            int marginBottom = draftPost.hasCroppedImage() ? 0 : ViewHelper.getDimen(R.dimen.pixel_110dp);
            ViewHelper.alterMargins(mContentEditText, null, null, marginBottom, null);

            if(draftPost.hasCroppedImage())
            {
                // Cropped mode places the editor below the card on a white background, with the
                // switch badge and remove button.
                ViewKt.addRelativeLayoutRule(mContentEditText, RelativeLayout.BELOW, R.id.card_layout);
                mParentLayout.setBackgroundColor(ViewHelper.getColor(R.color.white));
                ViewHelper.showViews(switchImageBadge, removeImageButton);
            }
            else
            {
                // Background mode lets the editor overlap the image, tints the parent and shows
                // the full image with its own switch and remove buttons.
                ViewKt.removeRelativeLayoutRule(mContentEditText, RelativeLayout.BELOW);
                mParentLayout.setBackgroundColor(ViewHelper.getColor(R.color.grey_1_alpha35));
                mTipImageView.load(draftPost.getUrlForBackgroundImage());
                ViewHelper.showViews(mTipImageView,
                                     mTipSwitchToCroppedButton,
                                     mTipRemoveBgImageButton
                );
            }

            // The darker shadow goes with either image mode; the lighter one is used without an
            // image.
            mMentionsShadow.setBackground(ViewHelper.getDrawable(R.drawable.gradient_background_shadow_dark));
        }
        else
        {
            applyImageTextColors(false);
            mTipImageView.setImageDrawable(null);
            mTipImageView.setBackgroundColor(ViewHelper.getColor(R.color.white));
            mParentLayout.setBackgroundColor(ViewHelper.getColor(R.color.transparent));
            mMentionsShadow.setBackground(ViewHelper.getDrawable(R.drawable.gradient_background_shadow));
        }

        // Photo and file buttons are hidden in question mode.
        ViewHelper.toggleViews(!draftPost.isQuestion(), mPhotoButtonLayout, mFileButton);
        updateRightButton();
    }

    /**
     * White text with a light hint on a background image, black text with a grey hint otherwise.
     */
    private void applyImageTextColors(boolean isImageBackground)
    {
        if(isImageBackground)
        {
            mContentEditText.setTextColor(ViewHelper.getColor(R.color.white));
            mContentEditText.setHintTextColor(ViewHelper.getColor(R.color.grey_6));
        }
        else
        {
            mContentEditText.setTextColor(ViewHelper.getColor(R.color.black));
            mContentEditText.setHintTextColor(ViewHelper.getColor(R.color.grey_4));
        }
    }

    /**
     * Pushes the latest editor state into the draft and the feed card.
     */
    private void syncDraftFromEditor()
    {
        // Copies the raw editor text and the mention markup, then rebuilds the card model.
        draftPost.updateContent(mContentEditText.getText().toString());
        draftPost.setMentions(mContentEditText.getMentionsText());
        feedCard.updateWithDraft(draftPost);
    }

    /**
     * The right button and hasContent both follow draftPost.hasContent(); markDirty makes the
     * header pick up the change.
     */
    private void updateRightButton()
    {
        if(!draftPost.hasContent())
        {
            headerModel.enableRightButton(false);
            hasContent = false;
        }
        else
        {
            headerModel.enableRightButton(true);
            hasContent = true;
        }

        headerModel.markDirty();
    }
    //endregion

    //region Attachments

    private void scheduleLinkResolve()
    {
        // Clears mHandler's queue only when a lookup runnable exists, so the next lookup starts
        // 1000 ms after the last qualifying edit.
        if (this.linkResolveRunnable != null)
        {
            mHandler.removeCallbacksAndMessages(null);
        }

        runWithDelay(linkResolveRunnable, 1000L);
    }

    private void showAttachmentPreview()
    {
        // The remove control is shown when a file or link is attached.
        boolean error = draftPost.hasPendingFile() || draftPost.hasEmbeddedLink();

        embeddedMediaModel.markEnabled(false);
        embeddedMediaComponent.toggleCloseButton(true)
                              .setCloseButtonClickListener((component) -> onAttachmentRemoved(component))
                              .toggleShowRemove(error);

        // A pending file takes precedence; a link is previewed only when no file is pending.
        if (draftPost.hasPendingFile())
        {
            embeddedMediaModel.populateFromAsset(draftPost.getPendingFile().toAssetData(), true).markDirty();
        }
        else if(draftPost.hasEmbeddedLink())
        {
            embeddedMediaModel.populateFromEmbeddedLink(draftPost.getEmbeddedLink()).markDirty();
        }
    }

    /**
     * Closing the preview removes both the file and the link.
     */
    private void onAttachmentRemoved(EmbeddedMediaComponent component)
    {
        removeAttachment();
    }

    private void applyComposerMode()
    {
        // Questions hide the photo button and cap length at the maximum title length; posts show
        // it, cap length at the maximum post text length and enable link lookup.
        if(draftPost.isQuestion())
        {
            ViewHelper.removeViews(mPhotoButtonLayout);
            mContentEditText.setHint(R.string.question_hint);
            mContentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfigHelper.getMaximumPostTitleLength())});
        }
        else
        {
            ViewHelper.showViews(mPhotoButtonLayout);
            mContentEditText.setHint(R.string.post_hint_ellipsis);
            mContentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfigHelper.getMaximumPostTextLength())});
            this.linkResolveRunnable = this::resolveEmbeddedLink;
        }
    }

    private void resolveEmbeddedLink()
    {
        // Checked again when the delayed lookup runs, since an image or file may have been added,
        // or the link removed, during the delay.
        if(!draftPost.hasImage() && !draftPost.hasFile() && draftPost.hasPendingLink())
        {
            ViewHelper.showViews(mLinkSpinner);
            pendingOperation = true;
            // Each callback receives the link it was started for as its key, so stale replies can
            // be told apart.
            NetworkPresenter.resolveEmbeddedLink(this,
                                                 draftPost.getPendingLink(),
                                                 (key, linkData) -> onLinkResolved(key, linkData),
                                                 (key, error) -> onLinkResolveError(key, error)
            );
        }
    }

    /**
     * A response is applied only while its key still equals the draft's pending link, so a late
     * reply for a link the member has since edited away is dropped. pendingOperation then stays
     * true until the reply for the current link arrives, or is cleared when no link is pending.
     */
    private void onLinkResolved(String key, EmbeddedLinkData linkData)
    {
        if(key.equals(draftPost.getPendingLink()))
        {
            draftPost.setEmbeddedLink(linkData);
            ViewHelper.removeViews(mLinkSpinner);
            pendingOperation = false;
            AppUtil.hideKeyboard();
            showAttachmentPreview();
        }
        else if(!draftPost.hasPendingLink())
        {
            ViewHelper.removeViews(mLinkSpinner);
            pendingOperation = false;
        }
    }

    /**
     * A reply matching the current pending link clears the spinner and the embedded link;
     * otherwise it only clears the spinner when no link is pending, following the same rule as
     * onLinkResolved.
     */
    private void onLinkResolveError(String key, CommandError error)
    {
        if(key.equals(draftPost.getPendingLink()))
        {
            ViewHelper.removeViews(mLinkSpinner);
            pendingOperation = false;
            draftPost.removeEmbeddedLink();
        }
        else if(!draftPost.hasPendingLink())
        {
            ViewHelper.removeViews(mLinkSpinner);
            pendingOperation = false;
        }
    }

    /**
     * Ensures the tags, then rebuilds and redraws the card so the tag row reflects them.
     */
    private void refreshTags()
    {
        ensureTags();
        feedCard.updateWithDraft(draftPost);
        refreshCard();
    }

    private void ensureTags()
    {
        // A draft without an owning space falls back to the current network, and the line after
        // this block reads the owning space tag at once.
        if(!draftPost.hasOwningSpaceTag())
        {
            draftPost.addTag(Tag.fromCurrentNetwork());
        }

        // With topics enabled the tag button is shown and a placeholder topic is added when none
        // exists; otherwise the button is hidden and any topic tag removed.
        if(draftPost.getOwningSpaceTag().areTopicsEnabled())
        {
            ViewHelper.showViews(mTagButtonLayout);

            if(!draftPost.hasTopicTag())
            {
                draftPost.addTag(Tag.createTopicPlaceholderTag());
            }
        }
        else
        {
            ViewHelper.removeViews(mTagButtonLayout);
            draftPost.removeTopicTag();
        }
    }

    /**
     * Creates the cropped-image badge and remove button inside the card layout, anchored to the
     * top of tip_image_view, with the remove button at the right edge. This must run before the
     * first refreshCard shows or hides them.
     */
    private void setupAttachmentViews(Context context)
    {
        switchImageBadge = new BadgeView(context);
        mCardLayout.addView(switchImageBadge);
        switchImageBadge.setOnClickListener(this::onSwitchImageClicked);
        switchImageBadge.setBadgeModel(BadgeModel.createSwitchToBgImageBadge());
        ViewHelper.alterMargins(switchImageBadge,
                                ViewHelper.getDimen(R.dimen.pixel_16dp) + FeedCard.CROPPED_IMAGE_SIDE_MARGINS,
                                null,
                                ViewHelper.getDimen(R.dimen.pixel_16dp),
                                null
        );
        ViewKt.addRelativeLayoutRule(switchImageBadge, RelativeLayout.ALIGN_TOP, R.id.tip_image_view);

        removeImageButton = new IconView(context);
        mCardLayout.addView(removeImageButton);
        styleRemoveButton(removeImageButton);
        ViewHelper.alterMargins(removeImageButton,
                                null,
                                ViewHelper.getDimen(R.dimen.pixel_16dp) + FeedCard.CROPPED_IMAGE_SIDE_MARGINS,
                                ViewHelper.getDimen(R.dimen.pixel_16dp),
                                null
        );
        ViewKt.addRelativeLayoutRule(removeImageButton, RelativeLayout.ALIGN_TOP, R.id.tip_image_view);
        ViewKt.addRelativeLayoutRule(removeImageButton, RelativeLayout.ALIGN_PARENT_RIGHT);

        // Gives the background-mode switch button a dark translucent backdrop and a white icon.
        ColorPainter.paint(mTipSwitchToCroppedButton.getBackground(), R.color.black_alpha50);
        ColorPainter.paint(mTipSwitchToCroppedButton, R.color.white);

        styleRemoveButton(mTipRemoveBgImageButton);
    }

    private void onSwitchImageClicked(View view)
    {
        switchImageMode();
    }

    /**
     * Shared styling for both remove-image buttons, which also get the same click handler.
     */
    private void styleRemoveButton(IconView button)
    {
        button.setBackground(ViewHelper.getDrawable(R.drawable.circle_no_border));
        ColorPainter.paint(button.getBackground(), R.color.black_alpha50);
        button.setImageResource(R.drawable.close_16);
        button.setIconSize(16);
        ColorPainter.paint(button, R.color.white);
        int pad = ViewHelper.getDimen(R.dimen.pixel_4dp);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener((v) -> onRemoveImageClicked(v));
    }

    private void onRemoveImageClicked(View view)
    {
        // Clears both the pending image and the image asset, so refreshCard falls into its
        // no-image branch.
        draftPost.removePendingImage();
        draftPost.removeImageAsset();

        feedCard.updateWithDraft(draftPost);
        refreshCard();
    }
    //endregion
}
