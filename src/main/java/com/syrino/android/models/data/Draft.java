/*
 * Holds the state of a post or comment being composed: its text, mention spans, links found in the
 * text, an image and a file, and the edit and dirty flags. An image or file is either pending, as
 * a local FileInfo, or an uploaded AssetData. updateContent scans the text for URLs and picks the
 * first one the user hasn't dismissed as the pending link, and removeEmbeddedLink records
 * dismissals in the shared URL map. getFinalText turns mention spans into anchors and then applies
 * the subclass's processFinalText. Image upload goes from uploadPendingImage through AssetHandler
 * to the processImageUpload hook, and only then stores the asset and reports to the caller.
 */
package com.syrino.android.models.data;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.MentionUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.AssetHandler;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.DialogHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class Draft
{
    /**
     * Editable text. After updateContent, newlines are replaced with breaks and the text is
     * trimmed, and getFinalText overwrites it with the processed text.
     */
    protected String          mContent            = "";
    /**
     * When set, getFinalText takes its plain text in place of mContent, so the editable's text
     * wins over the last updateContent.
     */
    private transient MentionsEditable mMentions;
    /**
     * Pending link URL, or empty when there is none.
     */
    private String            mLink               = "";
    /**
     * Once this holds non-empty link data, hasPendingLink reports false even though mLink still
     * holds the URL.
     */
    protected EmbeddedLinkData mLinkData;
    protected boolean         mHasCroppedImage    = false;
    /**
     * -1 means no ratio is known, and DraftPost.hasAspectRatioInfo only accepts values above 0.
     */
    protected float           mImageAspectRatio   = -1;
    protected AssetData       mImageAsset;
    protected AssetData       mFileAsset;
    private transient FileInfo mTransientFile;
    protected transient FileInfo mTransientImage;
    private boolean          mDirty;
    private boolean          mEditMode;
    /**
     * Maps each URL found in the text to true once the user has dismissed it. updateContent prunes
     * URLs that left the text, so a URL that is deleted and typed again can become pending again.
     */
    private final HashMap<String, Boolean> mUrlMap = new HashMap<>();

    public Draft() { }

    /**
     * Returns every base field to its constructed state, including the URL map and both pending
     * and uploaded media; subclasses extend this and call super first.
     */
    public void reset()
    {
        mContent = "";
        mMentions = null;

        mLink = "";
        mLinkData = null;
        mUrlMap.clear();

        mHasCroppedImage = false;
        mImageAspectRatio = -1;

        removePendingImage();
        mImageAsset = null;

        removePendingFile();
        mFileAsset = null;

        markClean();
        mEditMode = false;
    }

    public boolean hasContent()
    {
        // An image asset marked for removal doesn't count as content.
        return !StringUtils.isEmpty(mContent) ||
                hasPendingImage() ||
                (hasImageAsset() && !hasRemovedImageAsset()) ||
                hasPendingFile() ||
                hasPendingLink();
    }

    /**
     * removeEmbeddedLink also marks the current link dismissed, so the next updateContent won't
     * offer it again.
     */
    public void removeAllMedia()
    {
        removeImageAsset();
        removePendingImage();
        removePendingFile();
        removeFileAsset();
        removeEmbeddedLink();
    }

    public final boolean hasMentions()
    {
        return mMentions != null;
    }

    public final MentionsEditable getMentions()
    {
        return mMentions;
    }

    public final void setMentions(MentionsEditable mentions)
    {
        mMentions = mentions;
    }

    /**
     * Example: for "see a.com and b.com" with an empty map, both URLs are added as false and a.com
     * becomes the pending link. After removeEmbeddedLink marks a.com true, the next call makes
     * b.com pending instead.
     */
    public final void updateContent(String newContent)
    {
        // A null argument becomes empty text, so the later steps never see null.
        mContent = (newContent == null) ? "" : newContent;
        mContent = HtmlUtil.replaceNewlineWithBreak(mContent).trim();

        List<String> urls = UrlUtil.findUrlsInString(mContent);

        if(urls.isEmpty())
        {
            mUrlMap.clear();
            mLink = "";
        }
        else
        {
            // Drops URLs no longer in the text so their dismissed state doesn't linger.
            Iterator<Map.Entry<String, Boolean>> iterator = mUrlMap.entrySet().iterator();

            while(iterator.hasNext())
            {
                Map.Entry<String,Boolean> urlAdded = iterator.next();
                if(!urls.contains(urlAdded.getKey()))
                {
                    iterator.remove();
                }
            }

            boolean linkAlreadyFound = false;
            // Cleared first so that, when every URL has been dismissed, no pending link is left.
            mLink = "";

            for(String url : urls)
            {
                if(!mUrlMap.containsKey(url))
                {
                    mUrlMap.put(url, false);
                }

                // Only the first link that has not been dismissed becomes the pending link
                if(!linkAlreadyFound && !HackUtil.getOrDefault(mUrlMap, url, false))
                {
                    mLink = url;
                    linkAlreadyFound = true;
                }
            }
        }
    }

    public final String getText()
    {
        return mContent;
    }

    public final void setText(String value)
    {
        mContent = value;
    }

    /**
     * Builds the text to send and also overwrites mContent with it. Example: for "hi Ann!" with a
     * member span over 3..6, it yields "hi " + anchor + "!". The result is empty when the text,
     * after junk removal, equals the embedded link's URL.
     */
    public final String getFinalText()
    {
        // Grab the mention plain text in case the user didn't edit it.
        if(mMentions != null)
        {
            mContent = mMentions.toString();
        }

        // If there are no mentions or no mention spans, do nothing here.
        if(mMentions == null || mMentions.getMentionSpans().isEmpty())
        {
            // Do Nothing
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            // Community id that goes into each mention anchor.
            long network = Community.current().getId();
            List<MentionSpan> mentionSpans = mMentions.getMentionSpans();
            // Spans must be in text order because the builder copies the gaps between them from a
            // single advancing index.
            Collections.sort(mentionSpans, this::compareMentionSpanStarts);

            int index = 0;
            for(MentionSpan span : mentionSpans)
            {
                // Other mention types are skipped, and since index doesn't move past them, their
                // display text is copied as plain text.
                if(span.getMention() instanceof MemberMention)
                {
                    MemberMention mention = (MemberMention)span.getMention();
                    int start = mMentions.getSpanStart(span);
                    int end = mMentions.getSpanEnd(span);

                    // Adjacent spans leave no gap to copy.
                    if(index < start)
                    {
                        builder.append(mContent.substring(index, start));
                    }

                    builder.append(MentionUtil.createMentionAnchor(network, mention.getMemberId(), span.getDisplayString()));
                    index = end;
                }
            }

            // Copies the text after the last member span, or the whole text when no span was a
            // member mention.
            if(index < mContent.length())
            {
                builder.append(mContent.substring(index));
            }

            mContent = builder.toString();
        }

        mContent = processFinalText(mContent);

        // A body that is just the link URL is sent as empty, since the link is carried by the
        // embed.
        if(mLinkData != null && StringUtil.removeJunk(mContent).equals(mLinkData.url))
        {
            return "";
        }

        return StringUtil.removeJunk(mContent);
    }

    private int compareMentionSpanStarts(MentionSpan span1, MentionSpan span2)
    {
        // Orders spans by start offset within the mentions editable.
        return mMentions.getSpanStart(span1) - mMentions.getSpanStart(span2);
    }

    public final boolean hasLink()
    {
        return hasEmbeddedLink() || hasPendingLink();
    }

    public final boolean hasPendingLink()
    {
        // A URL stays pending until non-empty embed data arrives for it.
        return !StringUtils.isBlank(mLink) && (mLinkData == null || mLinkData.isEmpty());
    }

    public final String getPendingLink()
    {
        return mLink;
    }

    public final void setPendingLink(String url)
    {
        mLink = url;
    }

    /**
     * Also copies the URL into mLink so that removeEmbeddedLink can mark this URL as dismissed.
     */
    public final void setEmbeddedLink(EmbeddedLinkData link)
    {
        mLink = link.url;
        mLinkData = link;
    }

    public final boolean hasEmbeddedLink()
    {
        return mLinkData != null && !mLinkData.isEmpty();
    }

    public final long getEmbeddedLinkId()
    {
        return hasEmbeddedLink() ? mLinkData.id : -1L;
    }

    public final EmbeddedLinkData getEmbeddedLink()
    {
        return mLinkData;
    }

    /**
     * The URL is marked dismissed only if updateContent found it in the text; a link that isn't in
     * the map is just cleared.
     */
    public final void removeEmbeddedLink()
    {
        if(StringUtils.isNotBlank(mLink))
        {
            if(mUrlMap.containsKey(mLink))
            {
                mUrlMap.put(mLink, true);
            }

            mLink = "";
        }

        mLinkData = null;
    }

    public final boolean hasImage()
    {
        return hasImageAsset() || hasPendingImage();
    }

    public final boolean hasImageAsset()
    {
        return mImageAsset != null;
    }

    public final boolean hasRemovedImageAsset()
    {
        // An asset still held after removeImageAsset cleared its id reads as removed here.
        return hasImageAsset() && mImageAsset.id <= -1;
    }

    /**
     * Keeps the asset with a cleared id so an edit can still tell the server to remove it; only a
     * new DraftPost drops the asset outright. A comment draft always keeps it.
     */
    public final void removeImageAsset()
    {
        if(mImageAsset != null)
        {
            Timber.d("Marking image asset for removal.");
            mImageAsset.clearId();
            mImageAspectRatio = -1;

            if(this instanceof DraftPost && !((DraftPost)this).isUpdate())
            {
                Timber.d("This is a new Post, clearing image asset completely");
                mImageAsset = null;
            }
        }
    }

    public final void setImageAsset(AssetData newImageAsset)
    {
        mImageAsset = newImageAsset;
    }

    public final long getImageAssetId()
    {
        return mImageAsset != null ? mImageAsset.id : -1L;
    }

    public final AssetData getImageAsset()
    {
        return mImageAsset;
    }

    public final String getImageAssetUrl()
    {
        return mImageAsset != null ? mImageAsset.assetUrl : "";
    }

    public final boolean hasPendingImage()
    {
        return mTransientImage != null && mTransientImage.isImage();
    }

    public final void removePendingImage()
    {
        if(mTransientImage != null)
        {
            Timber.d("Removing pending image from draft.");
            mTransientImage = null;
        }
    }

    /**
     * The previous pending image is always dropped first, so a null or non-image argument leaves
     * no pending image.
     */
    public final void setPendingImage(FileInfo image)
    {
        removePendingImage();

        if(image != null && image.isImage())
        {
            Timber.d("Setting image for pending upload...");
            mTransientImage = image;
        }
        else
        {
            Timber.w("Attempting to set a null or non-image FileInfo!");
        }
    }

    /**
     * Uploads the pending image and stores the resulting asset on this draft.
     * The callback receives true on success, and false when there is no pending image
     * or the upload failed.
     */
    public final void uploadPendingImage(MBFragment fragment, boolean hasLoadingScreen, boolean showErrorAlert, MNConsumer<Boolean> callback)
    {
        if(!hasPendingImage())
        {
            Timber.w("Attempted to upload the pending image without having an image available.");
            MNCallback.safeInvoke(callback, false);
            return;
        }

        // This dialog is closed in applyUploadedImage or handleImageUploadError.
        if(hasLoadingScreen) LoadingDialog.showDark();

        // Once uploaded, the image is processed before the asset is stored on the draft.
        AssetHandler.uploadAsset(fragment,
                                 mTransientImage,
                                 getImageAssetStyle(),
                                 supportsMainImageAsset(),
                                 (result) -> onImageUploadReady(callback, hasLoadingScreen, result),
                                 (error) -> handleImageUploadError(showErrorAlert, hasLoadingScreen, callback, error));
    }

    /**
     * The subclass hook has to run the action it is given, or the asset is never stored and the
     * callback never fires.
     */
    private void onImageUploadReady(MNConsumer<Boolean> success, boolean hasLoadingScreen, AssetData result)
    {
        processImageUpload(result, () -> applyUploadedImage(result, success, hasLoadingScreen));
    }

    private void applyUploadedImage(AssetData result, MNConsumer<Boolean> success, boolean hasLoadingScreen)
    {
        Timber.d("Successfully uploaded image asset for draft. Asset ID: %s", result.id);
        // Stored before the callback runs, so the callback sees the new asset.
        mImageAsset = result;
        MNCallback.safeInvoke(success, true);
        if(hasLoadingScreen) LoadingDialog.close();
    }

    /**
     * With an alert, the loading dialog is closed before the error dialog appears, and the pending
     * image is removed and false is reported only from the dialog's action. Without an alert, both
     * happen at once.
     */
    private void handleImageUploadError(boolean showErrorAlert, boolean hasLoadingScreen, MNConsumer<Boolean> error, CommandError commandError)
    {
        Timber.e("Failed to upload pending image: %s", commandError.getMessage());
        if(showErrorAlert)
        {
            if(hasLoadingScreen) LoadingDialog.close();

            DialogHelper.showErrorDialog(commandError.getMessage(), () -> notifyImageUploadFailed(error));
        }
        else
        {
            removePendingImage();
            MNCallback.safeInvoke(error, false);
            if(hasLoadingScreen) LoadingDialog.close();
        }
    }

    private void notifyImageUploadFailed(MNConsumer<Boolean> failed)
    {
        removePendingImage();
        MNCallback.safeInvoke(failed, false);
    }

    /**
     * The default hook runs the action immediately; DraftPost first records the image's aspect
     * ratio.
     */
    protected void processImageUpload(AssetData result, MNAction callback)
    {
        callback.run();
    }

    public abstract String processFinalText(String value);
    public abstract float getImageAspectRatio();
    public abstract boolean hasCroppedImage();
    public abstract String getImageAssetStyle();
    public abstract boolean supportsMainImageAsset();

    public final boolean hasFile()
    {
        return hasFileAsset() || hasPendingFile();
    }

    /**
     * Any FileInfo counts here, unlike a pending image, which must also be an image.
     */
    public final boolean hasPendingFile()
    {
        return mTransientFile != null;
    }

    public final FileInfo getPendingFile()
    {
        return mTransientFile;
    }

    public final void setPendingFile(FileInfo fileInfo)
    {
        mTransientFile = fileInfo;
    }

    public final void removePendingFile()
    {
        mTransientFile = null;
    }

    public final boolean hasFileAsset()
    {
        return mFileAsset != null;
    }

    public final boolean hasRemovedFileAsset()
    {
        return hasFileAsset() && mFileAsset.id <= -1;
    }

    public final void setFileAsset(AssetData fileAsset)
    {
        mFileAsset = fileAsset;
    }

    /**
     * Unlike removeImageAsset, this keeps the asset with a cleared id for every draft type.
     */
    public final void removeFileAsset()
    {
        if(mFileAsset != null)
        {
            Timber.d("Marking file asset for removal.");
            mFileAsset.clearId();
        }
    }

    public final long getFileAssetId()
    {
        return mFileAsset != null ? mFileAsset.id : -1L;
    }

    public final AssetData getFileAsset()
    {
        return mFileAsset;
    }

    public void markForEdit()
    {
        // Only reset clears this flag.
        mEditMode = true;
    }

    public boolean isEditing()
    {
        return mEditMode;
    }

    /**
     * DraftComment overrides this to recompute the flag from its contents instead of just setting
     * it.
     */
    public void markDirty()
    {
        mDirty = true;
    }

    public void markClean()
    {
        mDirty = false;
    }

    public boolean isDirty()
    {
        return mDirty;
    }
}
