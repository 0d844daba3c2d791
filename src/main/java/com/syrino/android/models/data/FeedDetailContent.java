/*
 * Describes one row of the feed detail list by an int type code and the id of its parent comment,
 * where -1 marks a row outside any thread. The six TYPE constants are the codes the list model
 * compares against. toString prints the type's label, prefixed with "Child:" when the row has a
 * parent.
 */
package com.syrino.android.models.data;

import java.io.Serializable;

public class FeedDetailContent implements Serializable
{
	public static final int TYPE_FEED_CARD = 0;
	public static final int TYPE_CHEER_VIEW = 1;
	public static final int TYPE_COMMENT_CONTENT = 2;
	public static final int TYPE_COMMENT_PREVIOUS = 3;
	public static final int TYPE_COMMENT_MORE = 4;
	public static final int TYPE_COMMENT_REPLY = 5;

	/**
	 * Protected, so subclasses such as the comment row can read it directly; FeedContentList also
	 * reads it from the same package.
	 */
	protected int mType;
	protected long mParentId;

	public FeedDetailContent(int type)
	{
		mType = type;
		mParentId = -1;
	}

	public FeedDetailContent(int type, long parentId)
	{
		mType = type;
		mParentId = parentId;
	}

	public int getType()
	{
		return mType;
	}

	public long getParentId()
	{
		return mParentId;
	}

	@Override
	public String toString()
	{
		if(mParentId == -1)
		{
			return "FeedDetailContent{" + typeName() + "}";
		}
		return "Child:FeedDetailContent{" + typeName() + "}";
	}

	private String typeName()
	{
		switch(mType)
		{
			case TYPE_FEED_CARD:
				return "Card";
			case TYPE_CHEER_VIEW:
				return "Cheer";
			case TYPE_COMMENT_CONTENT:
				return "Comment";
			case TYPE_COMMENT_MORE:
				return "ShowMore";
			case TYPE_COMMENT_PREVIOUS:
				return "ShowPrevious";
			case TYPE_COMMENT_REPLY:
				return "Reply";
			default:
				return "Unknown";
		}
	}
}
