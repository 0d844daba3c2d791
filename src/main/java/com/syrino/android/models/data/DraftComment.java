/*
 * A draft for a comment on a post, optionally as a reply, that adds a comment id, a post id, a
 * reply target and the comment being edited. markDirty recomputes the dirty flag. A new comment is
 * compared against having content, and an edited one against its original comment.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.utils.HtmlUtil;

import org.apache.commons.lang3.StringUtils;

public class DraftComment extends Draft
{
    /**
     * Null for a new comment; getId reports that as -1.
     */
    protected Long mId;
    public long postId = 0;
    public Long replyToId = null;
    public Comment originalComment;

    public DraftComment() { super(); }

    @Override
    public String processFinalText(String value)
    {
        return HtmlUtil.replaceNewlineWithBreak(value);
    }

    @Override
    public void reset()
    {
        super.reset();
        mId = null;
        postId = 0;
        replyToId = null;
        originalComment = null;
    }

    public boolean hasId()
    {
        return mId != null;
    }

    public long getId()
    {
        return mId == null ? -1 : mId;
    }

    public boolean isReply()
    {
        // Both null and -1 mean the comment isn't a reply.
        return replyToId != null && replyToId != -1;
    }

    /**
     * Records the original's id and keeps the original as the baseline that markDirty compares
     * against.
     */
    public void markForEdit(Comment original)
    {
        super.markForEdit();
        mId = original.getId();
        originalComment = original;
    }

    @Override
    public void markDirty()
    {
        // Cleared first so the flag reflects only the checks below, and an edit that returns to
        // the original state makes the draft clean again.
        super.markClean();

        // A new comment is dirty once it has text, a pending image or an embedded link.
        if(originalComment == null)
        {
            if(StringUtils.isNotBlank(mContent))
            {
                super.markDirty();
            }

            if(hasPendingImage())
            {
                super.markDirty();
            }

            if(hasEmbeddedLink())
            {
                super.markDirty();
            }
        }
        else
        {
            // Compare the draft against the original comment
            if(originalComment.hasImageLink() != (hasImageAsset() || hasPendingImage()))
            {
                super.markDirty();
            }

            if(originalComment.hasFileAttachment() != (hasFileAsset() || hasPendingFile()))
            {
                super.markDirty();
            }

            if(originalComment.hasEmbeddedLink() != hasEmbeddedLink())
            {
                super.markDirty();
            }

            if(!originalComment.getCommentData().text.equals(mContent))
            {
                super.markDirty();
            }
        }
    }

    @Override
    public float getImageAspectRatio()
    {
        // Comments carry no aspect ratio, so this returns the base class's "unknown" value of -1.
        return -1;
    }

    @Override
    public String getImageAssetStyle()
    {
        return "comment";
    }

    @Override
    public boolean hasCroppedImage()
    {
        return false;
    }

    @Override
    public boolean supportsMainImageAsset()
    {
        return false;
    }
}
