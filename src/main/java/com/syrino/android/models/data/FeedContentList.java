/*
 * Keeps the flat, ordered row list that a feed item's detail screen shows: an optional cheer row,
 * an optional root "see previous" header, root comments each followed by its thread rows, an
 * optional root "see more" footer and a trailing reply row. Index getters find these rows by their
 * position relative to the list ends and to parent comments, and the add, delete and collapse
 * methods are written around that layout. Per-parent pagination counts decide whether header and
 * footer rows are inserted or removed on each load. mRootCount, which many checks require to be
 * above zero, tracks root comments only.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.data.CommentData;
import com.syrino.android.presenters.callbacks.MNPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class FeedContentList implements Serializable
{
	/**
	 * Also used as the parent id of root-level rows and as the pagination key for the root level,
	 * matching the -1 parent id FeedDetailContent gives rows built without one.
	 */
	private static final int NOT_FOUND = -1;
	private static final int CHEER_INDEX = 0;

	private final FeedCard mCard;
	/**
	 * Rows in display order. A reply is a row whose parent id is its parent comment's id, placed
	 * after that comment along with its own optional header, footer and reply rows.
	 */
	private final List<FeedDetailContent> mContent;
	/**
	 * Counts keyed by parent comment id, with -1 for the root level.
	 */
	private final HashMap<Long, PaginationInfo> mPaginationInfo;
	/**
	 * Counts root comments only; replies and fixed rows are not included.
	 */
	private int mRootCount;

	public FeedContentList(FeedCard card)
	{
		mCard = card;
		mContent = new ArrayList<>();
		mPaginationInfo = new HashMap<>();
		populateInitialContent();
	}

	public void reinitialize(List<CommentData> comments)
	{
		// The course-lesson test comes first, so hasCheerView is not reached when
		// getCheerViewIndex would give -1. Existing cheer and reply rows are kept across the
		// reset, and new ones are built when they are absent, which includes whenever there were
		// no root comments, since both has checks need mRootCount above zero.
		FeedDetailContent cheerView = !mCard.isCourseLesson() && hasCheerView()
		                              ? mContent.get(getCheerViewIndex())
		                              : new FeedDetailContent(FeedDetailContent.TYPE_CHEER_VIEW);
		FeedDetailContent rootReplyView = mCard.areCommentsEnabled() && hasReplyView()
		                                  ? mContent.get(getReplyViewIndex())
		                                  : new FeedDetailContent(FeedDetailContent.TYPE_COMMENT_REPLY);
		mContent.clear();
		mRootCount = 0;
		if(!mCard.isCourseLesson())
		{
			mContent.add(cheerView);
		}

		if(mCard.areCommentsEnabled())
		{
			mContent.add(rootReplyView);
		}

		// Runs with mRootCount reset, so the count covers only the new comments.
		addComments(comments, false);
	}

	public int size()
	{
		return mContent.size();
	}

	public int rootCommentCount()
	{
		return mRootCount;
	}

	public FeedDetailContent get(int position)
	{
		return mContent.get(position);
	}

	/**
	 * Returns the live backing list, so changes made by the caller alter this model directly.
	 */
	public List<FeedDetailContent> getList()
	{
		return mContent;
	}

	/**
	 * Returns a snapshot array of the rows, typed as Object.
	 */
	public Object toArray()
	{
		return mContent.toArray();
	}

	/***********************************************************************************************
	 *                        ROOT COMMENT MANIPULATION METHODS
	 **********************************************************************************************/

	//region Root Manipulation

	public boolean hasCheerView()
	{
		// Needs at least one root comment and more than one row before it looks at index 0.
		return mRootCount > 0
		       && mContent.size() > 0 + 1
		       && mContent.get(getCheerViewIndex()).getType() == FeedDetailContent.TYPE_CHEER_VIEW;
	}

	public int getCheerViewIndex()
	{
		// Index 0 holds the cheer row except in course lessons, which have none, so each index
		// derived from this one shifts by one between the two cases.
		return mCard.isCourseLesson() ? NOT_FOUND : (0);
	}

	public boolean hasSeePreviousView()
	{
		// The header's slot is right after the cheer row, so the list must hold more rows than the
		// limit here (2, or 1 in a course lesson), leaving room for at least one row after the
		// header.
		int size = mCard.isCourseLesson() ? 1 : 2;
		return mRootCount > 0
		       && mContent.size() > size
		       && mContent.get(getSeePreviousViewIndex()).getType() == FeedDetailContent.TYPE_COMMENT_PREVIOUS;
	}

	public boolean hasReplyView()
	{
		// Only checks that the last row has the reply type, not that its parent id is -1.
		int size = mCard.isCourseLesson() ? 0 : 1;
		return mRootCount > 0
		       && mContent.size() > size
		       && mContent.get(getReplyViewIndex()).getType() == FeedDetailContent.TYPE_COMMENT_REPLY;
	}

	public int getSeePreviousViewIndex()
	{
		return getCheerViewIndex() + 1;
	}

	public int getReplyViewIndex()
	{
		// Derived from the list end, so this names the reply row only while that row is last; when
		// comments are disabled it is simply the last row.
		return mContent.size() - 1;
	}

	public boolean hasSeeMoreView()
	{
		// The footer is expected directly above the trailing reply row, at size - 2; for rows
		// [cheer, A, more, reply] that is index 2. Requiring an index above 0 rules out a one-row
		// list and the cheer slot.
		return mContent.size() > 0
		       && getSeeMoreViewIndex() > 0
		       && mContent.get(getSeeMoreViewIndex()).getType() == FeedDetailContent.TYPE_COMMENT_MORE;
	}

	public int getSeeMoreViewIndex()
	{
		return getReplyViewIndex() - 1;
	}

	//endregion

	/***********************************************************************************************
	 *                        REPLY COMMENT MANIPULATION METHODS
	 **********************************************************************************************/

	//region Reply Manipulation

	public boolean hasChildSeePreviousView(long parentId)
	{
		int index = getChildSeePreviousViewIndex(parentId);
		return index >= 0
		       && mContent.get(index).getType() == FeedDetailContent.TYPE_COMMENT_PREVIOUS;
	}

	/**
	 * A thread's header, when present, is the row directly after its parent comment; -1 when the
	 * parent is not in the list.
	 */
	public int getChildSeePreviousViewIndex(long parentId)
	{
		int commentPosition = getCommentPosition(parentId);
		if(commentPosition < 0)
		{
			return NOT_FOUND;
		}

		return commentPosition + 1;
	}

	public boolean hasChildSeeMoreView(long parentId)
	{
		int index = getChildSeeMoreViewIndex(parentId);
		return index >= 0
		       && mContent.get(index).getType() == FeedDetailContent.TYPE_COMMENT_MORE;
	}

	public int getChildSeeMoreViewIndex(long parentId)
	{
		// getLastCommentIndex gives the parent's own index when the thread has no header and no
		// child comments, so the footer slot then falls right after the parent.
		int lastCommentIndex = getLastCommentIndex(parentId);
		if(lastCommentIndex < 0)
		{
			return NOT_FOUND;
		}

		return lastCommentIndex + 1;
	}

	public boolean hasChildReplyView(long parentId)
	{
		// The parent id is checked as well, so another thread's reply row in the same slot does
		// not count.
		int index = getChildReplyViewIndex(parentId);
		return index >= 0
		       && mContent.get(index).getParentId() == parentId
		       && mContent.get(index).getType() == FeedDetailContent.TYPE_COMMENT_REPLY;
	}

	public int getChildReplyViewIndex(long parentId)
	{
		// A thread is ordered parent, optional header, child comments, optional footer, reply row.
		// The reply row is one past the last child comment, or two past it when a footer sits
		// between them. Example: parent at 4, children at 5 and 6, footer at 7, gives 8.
		int lastCommentIndex = getLastCommentIndex(parentId);
		if(lastCommentIndex < 0)
		{
			return NOT_FOUND;
		}

		if(hasChildSeeMoreView(parentId))
		{
			lastCommentIndex += 1;
		}

		return lastCommentIndex + 1;
	}

	//endregion

	/***********************************************************************************************
	 *                     CONTENT MANIPULATION PUBLIC METHODS
	 **********************************************************************************************/

	//region Pagination Values

	public void updatePagination(int available_above, int available_below)
	{
		// The root level uses key -1, which is NOT_FOUND widened to long.
		updatePagination(NOT_FOUND, available_above, available_below);
	}

	public void updatePagination(long parentId, int available_above, int available_below)
	{
		// The first update for a parent creates its entry with both counts at zero.
		if(!mPaginationInfo.containsKey(parentId))
		{
			mPaginationInfo.put(parentId, new PaginationInfo());
		}

		PaginationInfo info = mPaginationInfo.get(parentId);

		// A negative argument leaves that count unchanged, so a caller can update one direction
		// and pass -1 for the other.
		if(available_above >= 0)
		{
			info.availableAbove = available_above;
		}

		if(available_below >= 0)
		{
			info.availableBelow = available_below;
		}
	}

	public int getAvailableCommentsAbove()
	{
		return getAvailableCommentsAbove(NOT_FOUND);
	}

	public int getAvailableCommentsAbove(long parentId)
	{
		// Ids never updated report 0, which makes addComments remove or skip their header and
		// footer rows.
		if(mPaginationInfo.containsKey(parentId))
		{
			return mPaginationInfo.get(parentId).availableAbove;
		}

		return 0;
	}

	public int getAvailableCommentsBelow()
	{
		return getAvailableCommentsBelow(NOT_FOUND);
	}

	public int getAvailableCommentsBelow(long parentId)
	{
		if(mPaginationInfo.containsKey(parentId))
		{
			return mPaginationInfo.get(parentId).availableBelow;
		}

		return 0;
	}

	//endregion

	//region Individual Manipulations

	public void addSingleComment(CommentData comment)
	{
		// The position comes from getIndexToInsertSingleComment: after the last root comment or
		// thread reply row, or right after the cheer row.
		int expectedPosition = getIndexToInsertSingleComment();
		mContent.add(expectedPosition, new Comment(comment, mCard));
		mRootCount += 1;
	}

	public void addSingleComment(long parentId, CommentData comment)
	{
		// Returns with no change while there are no root comments.
		if(mRootCount <= 0) return;
		// getLastCommentIndex(parentId) returns the parent's own index when it has no child
		// comments, so the first reply goes straight under the parent.
		mContent.add(getLastCommentIndex(parentId) + 1, new Comment(comment, mCard));

		// The thread's reply row is added only once, after the new comment and any thread footer.
		if(!hasChildReplyView(parentId))
		{
			mContent.add(getChildReplyViewIndex(parentId),
			             new FeedDetailContent(FeedDetailContent.TYPE_COMMENT_REPLY, parentId));
		}

		// The parent's reply count goes up, but mRootCount does not, because replies are not root
		// comments.
		getCommentById(parentId).incrementReply();
	}

	public MNPair<Integer, Boolean> deleteComment(long commentId)
	{
		// Returns how many comments went (this one plus its reply count) and whether it was a
		// root; (0, false) when the id is not found.
		int commentIndex = getCommentPosition(commentId);
		if(commentIndex < 0)
		{
			return new MNPair<>(0, false);
		}

		boolean isRoot = false;

		Comment comment = (Comment) mContent.get(commentIndex);

		// Root comments have parent id -1.
		if(comment.getParentId() == NOT_FOUND)
		{
			// ROOT
			isRoot = true;
			// Thread rows lie after the comment, so removing them first leaves commentIndex
			// pointing at the comment.
			collapseThread(commentId);
			mContent.remove(commentIndex);
			mRootCount -= 1;

			return new MNPair<>(comment.getReplyCount() + 1, isRoot);
		}

		// REPLY
		Comment parent = getCommentById(comment.getParentId());

		// While other replies remain, only this row is removed. The last reply instead collapses
		// the whole thread, which takes the thread's header, footer and reply rows along with it.
		if(parent.getReplyCount() > 1)
		{
			mContent.remove(commentIndex);
		}
		else
		{
			collapseThread(comment.getParentId());
		}

		// The parent's count goes down in both branches; mRootCount is untouched for replies.
		parent.decrementReply();
		return new MNPair<>(comment.getReplyCount() + 1, isRoot);
	}

	public void collapseThread(long threadParentId)
	{
		// The root id is refused, because cheer, header, root comments, footer and reply row all
		// carry parent id -1.
		if(threadParentId == NOT_FOUND) return;
		// Walks backward from the thread's last row, removing rows that carry this parent id, and
		// stops at the parent comment. Example: parent at 3 with thread rows 4 to 6 removes 6, 5
		// and 4, then stops at 3. A comment with no thread rows leaves the list unchanged.
		int index = getLastItemIndex(threadParentId);
		FeedDetailContent content = mContent.get(index);
		while(content.getParentId() == threadParentId)
		{
			mContent.remove(index);
			content = mContent.get(--index);
		}
	}

	public void addComments(List<CommentData> comments, boolean isLoadMorePaging)
	{
		if(comments == null) return;
		int currentIndex;
		// The header is synced before insertion, so the paging branch can anchor right after it.
		if(getAvailableCommentsAbove() > 0)
		{
			if(!hasSeePreviousView())
			{
				Timber.d("Inserting Root See Previous Header View");
				mContent.add(getSeePreviousViewIndex(), new FeedDetailContent(FeedDetailContent.TYPE_COMMENT_PREVIOUS));
			}
		}
		else
		{
			if(hasSeePreviousView())
			{
				Timber.d("Removing Root See Previous Header View");
				mContent.remove(getSeePreviousViewIndex());
			}
		}

		if(isLoadMorePaging)
		{
			// Iterating in reverse while always inserting right after the header (or the cheer
			// row) keeps the page in its given order above older comments. Example: [cheer, prev,
			// X] with page [A, B]: B goes in at 2, then A at 2, giving [cheer, prev, A, B, X].
			// With no header in a course lesson, the cheer index -1 puts rows at 0.
			for(int i = comments.size() - 1; i > -1; i--)
			{
				if(hasSeePreviousView())
				{
					currentIndex = getSeePreviousViewIndex();
				}
				else
				{
					currentIndex = getCheerViewIndex();
				}

				FeedDetailContent comment = new Comment(comments.get(i), mCard);
				mContent.add((currentIndex + 1), comment);
			}
		}
		else
		{
			// Appends after the last root comment and its thread, or else before the last row.
			// Math.max clamps an empty list (size - 1 = -1) to 0.
			currentIndex = Math.max(0, mRootCount > 0
			                           ? getIndexToInsertSingleComment()
			                           : mContent.size() - 1);

			List<FeedDetailContent> commentContent = new ArrayList<>();
			for(CommentData comment : comments)
			{
				FeedDetailContent content = new Comment(comment, mCard);
				commentContent.add(content);
			}
			mContent.addAll(currentIndex, commentContent);
		}

		// The footer is synced after insertion and goes in just above the trailing row.
		if(getAvailableCommentsBelow() > 0)
		{
			if(!hasSeeMoreView())
			{
				Timber.d("Inserting Root See More Footer View");
				mContent.add(getReplyViewIndex(), new FeedDetailContent(FeedDetailContent.TYPE_COMMENT_MORE));
			}
		}
		else
		{
			if(hasSeeMoreView())
			{
				Timber.d("Removing Root See More Footer View");
				mContent.remove(getSeeMoreViewIndex());
			}
		}

		// Counted last, so every has check during this call still sees the earlier root count.
		mRootCount += comments.size();
	}

	public void addComments(long parentId, List<CommentData> comments, boolean isLoadMorePaging)
	{
		if(comments == null) return;
		// Replies need an existing root comment and a parent found in the list; otherwise nothing
		// changes.
		if(mRootCount <= 0)
		{
			return;
		}

		int parentIndex = getCommentPosition(parentId);
		if(parentIndex == NOT_FOUND)
		{
			return;
		}

		int currentIndex;
		// The thread header goes directly after the parent and is kept only while the parent has
		// comments available above.
		if(getAvailableCommentsAbove(parentId) > 0)
		{
			if(!hasChildSeePreviousView(parentId))
			{
				Timber.d("Inserting Child See Previous Header View");
				mContent.add(getChildSeePreviousViewIndex(parentId),
				             new FeedDetailContent(FeedDetailContent.TYPE_COMMENT_PREVIOUS, parentId));
			}
		}
		else
		{
			if(hasChildSeePreviousView(parentId))
			{
				Timber.d("Removing Child See Previous Header View");
				mContent.remove(getChildSeePreviousViewIndex(parentId));
			}
		}

		if(isLoadMorePaging)
		{
			// Uses the same reverse insertion as the root level, anchored right after the thread
			// header or, without one, the parent.
			for(int i = comments.size() - 1; i > -1; i--)
			{
				if(hasChildSeePreviousView(parentId))
				{
					currentIndex = getChildSeePreviousViewIndex(parentId);
				}
				else
				{
					currentIndex = parentIndex;
				}

				FeedDetailContent comment = new Comment(comments.get(i), mCard);
				mContent.add((currentIndex + 1), comment);
			}
		}
		else
		{
			// Appends after the thread's last child comment, which is the parent itself when the
			// thread has none yet.
			currentIndex = getLastCommentIndex(parentId) >= 0
			               ? getLastCommentIndex(parentId) + 1
			               : getChildSeeMoreViewIndex(parentId) - 1;

			List<FeedDetailContent> commentContent = new ArrayList<>();
			for(CommentData comment : comments)
			{
				FeedDetailContent content = new Comment(comment, mCard);
				commentContent.add(content);
			}
			mContent.addAll(currentIndex, commentContent);
		}

		if(getAvailableCommentsBelow(parentId) > 0)
		{
			if(!hasChildSeeMoreView(parentId))
			{
				Timber.d("Inserting Child See More Footer View");
				mContent.add(getChildSeeMoreViewIndex(parentId),
				             new FeedDetailContent(FeedDetailContent.TYPE_COMMENT_MORE, parentId));
			}
		}
		else
		{
			if(hasChildSeeMoreView(parentId))
			{
				Timber.d("Removing Child See More Footer View");
				mContent.remove(getChildSeeMoreViewIndex(parentId));
			}
		}

		// Adds the thread's reply row if it is missing. Neither mRootCount nor the parent's reply
		// count changes in this method.
		if(!hasChildReplyView(parentId))
		{
			mContent.add(getChildReplyViewIndex(parentId),
			             new FeedDetailContent(FeedDetailContent.TYPE_COMMENT_REPLY, parentId));
		}
	}

	public void updateComment(long commentId, CommentData commentData)
	{
		int commentPosition = getCommentPosition(commentId);
		if(commentPosition < 0) return;

		// Replaces the row in place; counts and thread rows are left as they are.
		mContent.set(commentPosition, new Comment(commentData, mCard));
	}

	//endregion

	//region Getters

	public Comment getComment(int index)
	{
		// Out-of-range or non-comment positions yield a new empty Comment rather than null. The
		// other Comment getters below use the same fallback when no comment is found.
		if(index < 0 || index > mContent.size() - 1)
		{
			return new Comment(new CommentData(), mCard);
		}

		FeedDetailContent detail = mContent.get(index);

		if(detail.getType() == FeedDetailContent.TYPE_COMMENT_CONTENT)
		{
			return (Comment) detail;
		}

		return new Comment(new CommentData(), mCard);
	}

	public Comment getCommentById(long commentId)
	{
		int commentIndex = getCommentPosition(commentId);
		if(commentIndex < 0) return new Comment(new CommentData(), mCard);
		return getComment(commentIndex);
	}

	public int getCommentPosition(long commentId)
	{
		// A linear scan over every row that matches comment rows only. Many methods here call it,
		// often several times in one operation.
		for(int i = 0; i < mContent.size(); i++)
		{
			FeedDetailContent content = mContent.get(i);

			if(content.mType == FeedDetailContent.TYPE_COMMENT_CONTENT
			   && ((Comment) content).getId().equals(commentId))
			{
				return i;
			}
		}

		return NOT_FOUND;
	}

	public boolean hasPreviousComment(long commentId)
	{
		int commentPosition = getCommentPosition(commentId);
		if(commentPosition <= 0) return false;

		// True only when the row directly above is a comment row, which may be this comment's
		// parent or a comment from another thread.
		return mContent.get(commentPosition - 1).getType() == FeedDetailContent.TYPE_COMMENT_CONTENT;
	}

	public Comment getPreviousComment(long commentId)
	{
		int commentIndex = getCommentPosition(commentId);
		if(commentIndex <= 0) return new Comment(new CommentData(), mCard);
		return (Comment) mContent.get(commentIndex - 1);
	}

	public Comment getFirstComment()
	{
		int commentIndex = getFirstCommentIndex();
		if(commentIndex < 0) return new Comment(new CommentData(), mCard);
		return (Comment) mContent.get(commentIndex);
	}

	public int getFirstCommentIndex()
	{
		if(mRootCount <= 0) return NOT_FOUND;

		// Root comments start at the header's slot, or one row further when the header is present:
		// index 2 for a non-lesson card with a header, 1 without.
		int firstCommentIndex = getSeePreviousViewIndex();
		if(hasSeePreviousView()) firstCommentIndex++;

		if(mContent.get(firstCommentIndex).getType() == FeedDetailContent.TYPE_COMMENT_CONTENT)
		{
			return firstCommentIndex;
		}

		return NOT_FOUND;
	}

	public Comment getLastComment()
	{
		int commentIndex = getLastCommentIndex();
		if(commentIndex < 0) return new Comment(new CommentData(), mCard);
		return (Comment) mContent.get(commentIndex);
	}

	public int getLastCommentIndex()
	{
		if(mRootCount <= 0) return NOT_FOUND;

		// Looks at the row above the footer, or above the trailing row when there is no footer. If
		// the last root comment's thread ends in a reply row, that row is not a comment and this
		// gives -1.
		int lastCommentIndex = getSeeMoreViewIndex();
		if(hasSeeMoreView()) lastCommentIndex--;

		if(mContent.get(lastCommentIndex).getType() == FeedDetailContent.TYPE_COMMENT_CONTENT)
		{
			return lastCommentIndex;
		}

		return NOT_FOUND;
	}

	public int getIndexToInsertSingleComment()
	{
		int cheerViewIndex = getCheerViewIndex();

		// With no root comments, the new comment goes right after the cheer row: index 1, or 0 in
		// a course lesson.
		if(mRootCount <= 0)
		{
			return cheerViewIndex + 1;
		}

		int indexInsert = getSeeMoreViewIndex();
		if(hasSeeMoreView())
		{
			indexInsert--;
		}
		// The row above the footers counts as the end of the root list when it is a comment or a
		// thread's reply row; otherwise the new comment goes right after the cheer row. Example:
		// [cheer, A, reply] gives 2.
		boolean hasComment = mContent.get(indexInsert).getType() == FeedDetailContent.TYPE_COMMENT_CONTENT;
		boolean hasNestedComment = mContent.get(indexInsert).getType()
		                           == FeedDetailContent.TYPE_COMMENT_REPLY
		                           && mContent.get(indexInsert).getParentId()
		                              != NOT_FOUND;

		if(!hasComment && !hasNestedComment)
		{
			return cheerViewIndex + 1;
		}

		return indexInsert + 1;
	}

	public boolean hasChildren(long parentId)
	{
		int commentIndex = getCommentPosition(parentId) + 1;
		// True when the row directly after the comment carries its id as parent, whether that row
		// is a child comment, header or reply row.
		return commentIndex != NOT_FOUND
		       && commentIndex < mContent.size()
		       && mContent.get(commentIndex).getParentId() == parentId;
	}

	public int getFirstCommentIndex(long parentId)
	{
		int commentIndex = getCommentPosition(parentId);
		if(commentIndex < 0) return NOT_FOUND;
		int firstIndex = commentIndex + 1;
		FeedDetailContent content = mContent.get(firstIndex);

		// A thread header is skipped, so the first child comment may sit one or two rows after the
		// parent.
		if(content.getType() == FeedDetailContent.TYPE_COMMENT_PREVIOUS)
		{
			firstIndex++;
			content = mContent.get(firstIndex);
		}
		if(content.getType() == FeedDetailContent.TYPE_COMMENT_CONTENT
		   && content.getParentId() == parentId)
		{
			return firstIndex;
		}

		return -1;
	}

	public int getLastCommentIndex(long parentId)
	{
		int commentIndex = getCommentPosition(parentId);
		if(commentIndex < 0) return NOT_FOUND;
		// Scans from just after the parent, skipping a thread header, while rows are child
		// comments, then returns the last row passed if it is a comment. With no header and no
		// child comments, that row is the parent itself. Example: parent at 3 with children at 4
		// and 5 followed by its reply row gives 5.
		int compare = commentIndex + 1;
		FeedDetailContent d = mContent.get(compare);

		if(d.getType() == FeedDetailContent.TYPE_COMMENT_PREVIOUS)
		{
			d = mContent.get(commentIndex + 2);
			compare++;
		}

		while(compare < mContent.size() - 1
		      && d.getParentId() == parentId
		      && d.getType() == FeedDetailContent.TYPE_COMMENT_CONTENT)
		{
			compare++;
			d = mContent.get(compare);
		}

		if(mContent.get(compare - 1).getType() == FeedDetailContent.TYPE_COMMENT_CONTENT)
		{
			return compare - 1;
		}

		return NOT_FOUND;
	}

	public int getLastItemIndex(long parentId)
	{
		// The root level ends at the trailing reply row.
		if(parentId == NOT_FOUND)
		{
			return getReplyViewIndex();
		}

		// Starts after the last child comment and moves past any footer and reply rows that carry
		// this parent id, returning the thread's final row.
		int compare = getLastCommentIndex(parentId) + 1;
		while(compare < mContent.size()
		      && mContent.get(compare).getParentId() == parentId)
		{
			compare++;
		}
		return compare - 1;
	}
	//endregion

	/***********************************************************************************************
	 *                         GENERAL USE PRIVATE METHODS
	 **********************************************************************************************/

	//region General Methods

	private void populateInitialContent()
	{
		// Called once from the constructor, so the list starts with at most these two fixed rows
		// and no comments.
		if(!mCard.isCourseLesson())
		{
			mContent.add(new FeedDetailContent(FeedDetailContent.TYPE_CHEER_VIEW));
		}

		if(mCard.areCommentsEnabled())
		{
			mContent.add(new FeedDetailContent(FeedDetailContent.TYPE_COMMENT_REPLY));
		}
	}

	//endregion

	/***********************************************************************************************
	 *                              PAGINATION HELPER CLASS
	 **********************************************************************************************/

	//region Pagination Helper

	private class PaginationInfo implements Serializable
	{
		/**
		 * Holds the above and below counts for one parent id; both start at zero, the same value
		 * reported for ids with no entry.
		 */
		int availableAbove;
		int availableBelow;

		public PaginationInfo()
		{
			availableAbove = 0;
			availableBelow = 0;
		}
	}

	//endregion
}
