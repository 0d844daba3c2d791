/*
 * Turns one feed entry (a post, a single prompt or a prompt set) into a card model the views can
 * read directly. Every constructor ends with feedData set, and updateWithFeed or updateWithDraft
 * derives the Post or Prompt wrappers from it, along with cheer and comment counts, tag colors,
 * poll choices, sized image URLs, article HTML and the action text. Methods such as addMyCheer,
 * addMyComment and deleteComment change those cached counts and lists in place. refetchData
 * reloads the post over the network and runs updateWithFeed again. Display and permission helpers
 * then read the cached state to pick the card type, colors, background darkness and what the
 * current user may do.
 */
package com.syrino.android.models.data;

import com.syrino.android.R;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.json.data.CheerData;
import com.syrino.android.models.json.data.ChoiceData;
import com.syrino.android.models.json.data.CommentData;
import com.syrino.android.models.json.data.EmbeddedLinkData;
import com.syrino.android.models.json.data.FeedData;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.PostData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.utils.ArticleUtil;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.callbacks.MNPair;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.TagUtil;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FeedCard implements Serializable
{
    /**
     * Joined with the post id to make a feed id for cards built from a bare Post, so post 42 gets
     * "post_42".
     */
    private static final String POST_PREFIX = "post_";
    /**
     * Token that updateWithFeed looks for in the story text and replaces with the relative time of
     * actionAt.
     */
    private static final String TIME_PLACEHOLDER = "$TIME";

    /**
     * Height passed with the screen width when building the main and blurred image URLs.
     */
    static final int MAIN_IMAGE_SIZE          = ViewHelper.getDimen(R.dimen.pixel_500dp);
    private static final int ARTICLE_IMAGE_HEIGHT = ViewHelper.getDimen(R.dimen.pixel_220dp);
    /**
     * Subtracted once for each side of the screen in getCroppedImageWidth.
     */
    public static final int CROPPED_IMAGE_SIDE_MARGINS = ViewHelper.getDimen(R.dimen.pixel_20dp);

    /**
     * Replaced as a whole by updateWithFeed. Most getters read it directly, so it must be set
     * before any of them run.
     */
    public FeedData feedData;

    private Post mPost;
    private Prompt mPrompt;
    private PromptSet mPromptSet;
    /**
     * Created up front and filled only when the post data has choices, so it is never null.
     */
    private ChoicesEntity mChoices = new ChoicesEntity();
    /**
     * Built lazily by getContent and dropped by clearFetchedData. addMyComment and deleteComment
     * use it without a null check, so getContent must have run before them.
     */
    private FeedContentList mContent;
    /**
     * This class only ever sets these two flags to true: in updateWithFeed from the current user's
     * history, and in addMyComment.
     */
    public boolean hasCommented = false;
    public boolean hasCheered = false;
    /**
     * Maps a tag type to its color. getFeedAccentColor looks up the keys "Course", "Circle" and
     * "Topic" in it.
     */
    private Map<String, Integer> mTagColorMap;
    private boolean mIsPreviousCardPrompt;

    /**
     * Derived by updateImageUrls from the post's main image URL. An empty string means that
     * variant is not available.
     */
    private String mMainImageUrl = "";
    private String mBlurredBackgroundImgUrl = "";
    private String mCroppedImgUrl = "";
    private String mArticleImgUrl = "";
    private String mLargeScaledImgUrl = "";

    /**
     * Total cheers as reported by the server. mCheers holds only the ones loaded so far, and the
     * gap between the two is what is still left to fetch.
     */
    private int mCheerCount = 0;
    private List<CheerData> mCheers = new ArrayList<>();
    private int mTopLevelCommentCount = 0;
    private int mTotalCommentCount = 0;
    /**
     * Starts at 2, and clearFetchedData sets it back to 2. resetCheers seeds mCheers from the
     * cheers embedded in the post data.
     */
    private int mNextCheerPage = 2;

    private String mActionText = "";
    private boolean mEnableContentClick = true;

    /**
     * Set only by updateAttributedUsers. They stay 0 and null when the post has neither attributed
     * avatars nor an attributed user.
     */
    private int mAttributedUserCount;
    private List<String> mAttributedUserAvatarUrls;

    /**
     * Zero means no impression is being timed.
     */
    private long mStartImpressionTime;
    /**
     * Filled only for article and event posts that have text.
     */
    private String mHtmlSimpleText;
    private String mHtmlFullText;

    public FeedCard(FeedData feedData)
    {
        updateWithFeed(feedData);
    }

    /**
     * updateWithFeed builds its own Post from the data. After it runs, the id is set to "post_"
     * plus the post id and mPost is replaced by the instance that was passed in.
     */
    public FeedCard(Post post)
    {
        FeedData feedData = new FeedData();
        feedData.post = post.postData;
        updateWithFeed(feedData);
        feedData.id = POST_PREFIX + getPostId();
        mPost = post;
    }

    /**
     * Builds a local "tip" card for a draft with post id 0, stamped with the current server time.
     * The creator is the draft's creator, or the current user when the draft has none. This path
     * skips updateWithFeed and uses updateWithDraft instead, so cheer, comment, prompt and choice
     * state keep their defaults.
     */
    public FeedCard(DraftPost post)
    {
        String time = TimeKeeper.getInstance().getServerTimeISO8601();
        String delta = TimeKeeper.getInstance().getRelativeDeltaString(time, false);

        feedData = new FeedData();
        feedData.post = new PostData();
        feedData.story = StringUtil.getStringTemplate(R.string.feed_story_template, delta);
        feedData.actionAt = time;
        feedData.post.id = 0;
        feedData.post.type = "tip";
        feedData.post.creator = post.getCreator() != null ? post.getCreator() : AppModel.getInstance().getUserInMemberData();

        mPost = new Post(feedData.post);
        updateWithDraft(post);
    }

    /**
     * Codes returned: a tip gives 1. A prompt gives 2 when it is missing or an "advertisement",
     * and 3 when it is a "discovery". A poll gives 4, 5 or 6 for "swipe", "continuous" or
     * "percentage". Every other combination, including unknown prompt or poll types, gives 0. For
     * example, a percentage poll returns 6.
     */
    public int getCardType()
    {
        if (isAnyPostType("tip"))
        {
            return 1;
        }
        else if (isAnyPostType("prompt") && isPrompt())
        {
            if (getPrompt() == null)
            {
                return 2;
            }

            switch (getPrompt().getType())
            {
                case "advertisement":
                    return 2;
                case "discovery":
                    return 3;
            }

        }
        else if (isAnyPostType("poll"))
        {
            switch (getPost().getPollType())
            {
                case "swipe":
                    return 4;
                case "continuous":
                    return 5;
                case "percentage":
                    return 6;
            }
        }

        return 0;
    }

    /**
     * Returns false when there is no post, without creating the empty Post that getPost would
     * make.
     */
    public boolean isAnyPostType(String... s)
    {
        return mPost != null && getPost().isAnyOfTypes(s);
    }

    public boolean isAnyPollType(String... s)
    {
        return mPost != null && getPost().isAnyOfPollTypes(s);
    }

    /**
     * Walks the prompt's search results in order. A result with a real user is kept as that user.
     * An invite placeholder becomes a minimal MemberData that carries only the avatar and the
     * placeholder flag. A result that is neither is skipped.
     */
    public List<MemberData> getUsers()
    {
        List<MemberData> users = new ArrayList<>();

        for (SearchResultData result : feedData.prompt.items)
        {
            if(!result.user.isEmpty())
            {
                users.add(result.user);
            }
            else if(result.isInvitePlaceholder)
            {
                MemberData member = new MemberData();
                member.avatarUrl = result.avatarUrl;
                member.isInvitePlaceholder = result.isInvitePlaceholder;
                users.add(member);
            }
        }

        return users;
    }

    /**
     * Puts cheers back to the embedded ones and the page back to 2, and drops the content list so
     * the next getContent rebuilds it from feedData.
     */
    public void clearFetchedData()
    {
        resetCheers();
        mNextCheerPage = 2;
        mContent = null;
    }

    /*
         Feed Data
    */

    public FeedContentList getContent()
    {
        // On first use, builds the list and seeds it with the comments embedded in the post data,
        // if a post exists.
        if(mContent == null)
        {
            mContent = new FeedContentList(this);
            if (feedData.post != null)
            {
                mContent.addComments(feedData.post.comments, false);
            }
        }
        return mContent;
    }

    public String getFeedId() { return feedData.id; }
    /**
     * A blank position reads as 0. A non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getPosition() { return StringUtils.isBlank(feedData.position) ? 0 : Long.parseLong(feedData.position); }

    // Post Data
    public long getPostPosition() { return feedData.post.position; }
    public long getPostId() { return feedData.post.id; }
    public MemberData getPostCreator() { return feedData.post.creator; }

    /**
     * A course item with a non-empty attributed user returns that user. Every other case falls
     * back to the post creator.
     */
    public MemberData getAttributedUser()
    {
        if (isNotCourseItem() || feedData.post.attributedUser.isEmpty())
        {
            return getPostCreator();
        }

        return feedData.post.attributedUser;
    }

    public long getPostCreatorId() { return feedData.post.creator.id; }
    public boolean isCurrentUserPost() { return User.current().isSelf(feedData.post.creator); }
    public String getLink() { return feedData.post.link; }
    public boolean hasLocation() { return feedData.post != null && StringUtils.isNotBlank(feedData.post.location); }
    public String getLocation() { return feedData.post.location; }

    public String getPostTitle()
    {
        return feedData.post.title;
    }

    public String getContextTitle()
    {
        // Gives the context title only for course overviews, sections and lessons, and "" for
        // anything else.
        return (isCourseOverview() || isCourseSection() || isCourseLesson()) ? feedData.post.contextTitle : "";
    }

    public String getPostText()
    {
        return feedData.post.text;
    }

    /**
     * Both article texts are cached by updateWithFeed and come back as "" when they were never
     * computed.
     */
    public String getArticleSimpleText()
    {
        return mHtmlSimpleText != null ? mHtmlSimpleText : "";
    }

    public String getArticleFullText()
    {
        return mHtmlFullText != null ? mHtmlFullText : "";
    }

    public boolean hasMediaAttachment()
    {
        return hasFileAttachment() || hasEmbeddedLink();
    }

    public boolean hasFileAttachment()
    {
        return feedData.post != null && !HackUtil.isNullOrEmpty(feedData.post.files);
    }

    /**
     * Callers should check hasFileAttachment first, because this reads the first element directly.
     */
    public AssetData getFirstFileAttachment()
    {
        return feedData.post.files.get(0);
    }

    public boolean hasEmbeddedLink()
    {
        return feedData.post != null && feedData.post.embeddedLink != null && !feedData.post.embeddedLink.isEmpty();
    }

    public EmbeddedLinkData getEmbeddedLink()
    {
        return feedData.post.embeddedLink;
    }

    public boolean hasNavigationItems()
    {
        return feedData.post != null && feedData.post.navigationItems != null && !feedData.post.navigationItems.isEmpty();
    }

    /**
     * The first tag in list order whose type is Topic, Course or Circle decides the result. For
     * tags [Other, Circle 7, Topic 3] it returns 7. It returns -1 when no tag matches.
     */
    public long getSpaceId()
    {
        if (getPost().getTags().isEmpty())
        {
            return -1;
        }

        for (Tag tag : getPost().getTags())
        {
            switch (tag.tagData.type)
            {
                case "Topic":
                case "Course":
                case "Circle":
                    return tag.tagData.id;
            }
        }

        return -1;
    }

    /**
     * A blank type returns false without looking at the tags.
     */
    public boolean hasTag(String type)
    {
        if(StringUtils.isBlank(type)) { return false; }
        for (Tag tag : getPost().getTags())
        {
            if(tag.isType(type))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the type lookup to Post.getTag.
     */
    public Tag getOwningSpaceTag()
    {
        return getTag("Course", "Circle");
    }

    public Tag getTopicTag()
    {
        return getTag("Topic");
    }

    public Tag getTag(String... types)
    {
        return getPost().getTag(types);
    }

    /**
     * Returns the id of the first Circle tag, or -1 when there is none.
     */
    public long getCircleId()
    {
        if (getPost().getTags().isEmpty())
        {
            return -1;
        }

        for (Tag tag : getPost().getTags())
        {
            if (tag.isType("Circle"))
            {
                return tag.tagData.id;
            }
        }

        return -1;
    }

    /**
     * Returns the id of the first Course tag, or -1 when there is none.
     */
    public long getCourseId()
    {
        if (getPost().getTags().isEmpty())
        {
            return -1;
        }

        for (Tag tag : getPost().getTags())
        {
            if (tag.isType("Course"))
            {
                return tag.tagData.id;
            }
        }

        return -1;
    }

    public int getCourseAttributedUserCount()
    {
        return mAttributedUserCount;
    }

    public List<String> getCourseAttributedUsersAvatarUrls()
    {
        return mAttributedUserAvatarUrls;
    }

    public Prompt getPrompt()
    {
        return mPrompt;
    }

    public PromptSet getPromptSet()
    {
        return mPromptSet;
    }

    public String getActionText()
    {
        return mActionText;
    }

    public ChoicesEntity getChoices()
    {
        return mChoices;
    }

    public void updateChoice(ChoiceData newChoice)
    {
        getChoices().updateChoice(newChoice);
    }

    public int getTotalResponse()
    {
        return mChoices.getTotalTally();
    }

    /**
     * Creates an empty Post on first access, so this never returns null. Checks written as mPost
     * != null elsewhere still see that no real post exists.
     */
    public Post getPost()
    {
        if (mPost == null)
        {
            mPost = new Post();
        }

        return mPost;
    }

    public PostData getPostData()
    {
        return getPost().postData;
    }

    public boolean isContentClickEnabled()
    {
        return mEnableContentClick;
    }

    public void disableContentClick()
    {
        mEnableContentClick = false;
    }

    public void enableContentClick()
    {
        mEnableContentClick = true;
    }

    /**
     * True only when a post exists and its triggerCompleteVideoId equals the given id.
     */
    public boolean isVideoIdTrigger(int videoId)
    {
        return mPost != null && mPost.postData.triggerCompleteVideoId == videoId;
    }

    /**
     * Loads the post by id against the current fragment. On success, updateWithPostData rebuilds
     * the card. A failure is passed to onFailed.
     */
    public void refetchData(MNAction onFinished, MNConsumer<CommandError> onFailed)
    {
        NetworkPresenter.getPost(FragmentNavigator.getCurrentFragment(), getPostId(), data -> updateWithPostData(onFinished, data), onFailed);
    }

    private void updateWithPostData(MNAction onFinished, PostData data)
    {
        // The card is rebuilt before onFinished runs, so the callback already sees the new state.
        updateWithFeed(FeedData.fromPostData(data));
        onFinished.run();
    }

    /**
     * Fields that belong to the branch not taken are left as they were. A refresh that returns a
     * post does not clear an earlier prompt, and the reverse also holds.
     */
    public void updateWithFeed(FeedData feed)
    {
        feedData = feed;

        if (feedData.post.isEmpty())
        {
            if (!feedData.prompt_set.isEmpty())
            {
                mPromptSet = PromptSet.create(feedData.prompt_set);

                // In a profile-builder set that has prompts, the first prompt becomes the current
                // one. loadNextProfileBuilderPrompt moves forward from there.
                if (mPromptSet.isPromptProfileBuilder() && mPromptSet.getPromptsCount() > 0)
                {
                    mPrompt = mPromptSet.getPromptAt(0);
                }
            }
            else
            {
                mPrompt = new Prompt(feedData.prompt);
            }
        }
        else
        {
            mPost = new Post(feedData.post);

            mCheerCount = feedData.post.cheerCount;
            mTopLevelCommentCount = feedData.post.rootCommentCount;
            mTotalCommentCount = feedData.post.commentCount;
        }

        // These checks only ever set the flags, so a refresh never clears a cheer or comment flag
        // that is already set.
        if(User.current().hasCheeredPost(getPostId()))
        {
            hasCheered = true;
        }

        if(User.current().hasCommentedOnPost(getPostId()))
        {
            hasCommented = true;
        }

        // Replaces any cheers loaded through paging with the ones embedded in the new data.
        resetCheers();

        if(getPostData() != null)
        {
            mTagColorMap = TagUtil.mapTagColors(getPostData().tags);
        }

        // Choices are initialized only when the data has some, so an empty list leaves the earlier
        // choices in place.
        if (!feedData.post.choices.isEmpty())
        {
            mChoices.initialize(feedData.post.choices);
        }

        // Must run after feedData has been replaced, because every URL it builds comes from
        // feedData.post.mainImageUrl.
        updateImageUrls();

        if (mPost != null && mPost.isAnyOfTypes("article", "event") && mPost.postData.text != null)
        {
            String html = mPost.postData.text;
            mHtmlSimpleText = StringUtil.minifySpaces(mPost.postData.simpleText);
            // The full text is the raw post HTML passed through ArticleUtil.kajiggerArticle,
            // together with the post-detail CSS and the community's secondary color string.
            mHtmlFullText = ArticleUtil.kajiggerArticle(AppConfigHelper.getPostDetailCss(), Community.current().getSecondaryColorString(), html);
        }

        // If the story has no $TIME token, mActionText keeps its earlier value, which starts as
        // "".
        if(feedData.story.contains(TIME_PLACEHOLDER))
        {
            mActionText = feedData.story.replace(TIME_PLACEHOLDER, TimeKeeper.getInstance().getRelativeDeltaString(feedData.actionAt, false));
        }

        updateAttributedUsers();
    }

    /**
     * Applies the draft to the card: the final text, the current server time as createdAt, and a
     * full replacement of the tags.
     */
    public void updateWithDraft(DraftPost draft)
    {
        feedData.post.text = draft.getFinalText();
        feedData.post.createdAt = TimeKeeper.getInstance().getServerTimeISO8601();

        mPost.getTags().clear();

        for (Tag tag : draft.getTagsList())
        {
            mPost.getTags().add(tag);
        }

        // The image is kept only when the draft has one and it has not been removed. The aspect
        // ratio comes from the draft only when the image was cropped, and is -1 otherwise.
        // updateImageUrls then compares that value with the configured crop range.
        if(draft.hasImageAsset() && !draft.hasRemovedImageAsset())
        {
            mMainImageUrl = draft.getImageAssetUrl();
            mPost.postData.mainImageUrl = draft.getImageAssetUrl();
            if(draft.hasCroppedImage())
            {
                mPost.postData.mainImageAspectRatio = draft.getImageAspectRatio();
            }
            else
            {
                mPost.postData.mainImageAspectRatio = -1;
            }
        }
        else
        {
            mMainImageUrl = "";
            mPost.postData.mainImageUrl = "";
            mPost.postData.mainImageAspectRatio = -1;
        }
        // Recomputes every derived URL from mainImageUrl. This overwrites the raw draft URL in
        // mMainImageUrl with the generated path.
        updateImageUrls();

        feedData.post.embeddedLink = draft.getEmbeddedLink();
    }

    public void clearCheers() { mCheers.clear(); }
    public void addCheers(List<CheerData> cheers) { mCheers.addAll(cheers); }
    public int getCheerCount() { return mCheerCount; }
    public List<CheerData> getCheers() { return mCheers; }
    /**
     * Puts the new cheer at the front of both the card's list and the post data's list, and raises
     * both counts by one.
     */
    public void addMyCheer(CheerData cheer)
    {
        mCheers.add(0, cheer);
        mCheerCount++;
        mPost.postData.cheers.add(0, cheer);
        mPost.postData.cheerCount++;
    }
    /**
     * Removes the first cheer by the current user from each list. The break right after remove
     * stops the for-each loop from going on over a list it just changed, which would throw
     * ConcurrentModificationException. Both counts go down by one whether or not a match was
     * found.
     */
    public void removeMyCheer()
    {
        long myId = User.current().getId();
        for(CheerData cheer : mCheers)
        {
            if(cheer.user.id == myId)
            {
                mCheers.remove(cheer);
                break;
            }
        }
        mCheerCount--;

        for(CheerData cheer : mPost.postData.cheers)
        {
            if(cheer.user.id == myId)
            {
                mPost.postData.cheers.remove(cheer);
                break;
            }
        }
        mPost.postData.cheerCount--;
    }
    /**
     * With 30 cheers in total and 10 loaded, hasMoreCheerToFetch is true and getRemainCheerCount
     * returns 20.
     */
    public boolean hasMoreCheerToFetch() { return getCheerCount() > mCheers.size(); }
    public int getRemainCheerCount() { return getCheerCount() - mCheers.size(); }
    public int getNextCheerPage() { return mNextCheerPage; }
    /**
     * Post-increment: the first call returns 2 and leaves the next page at 3.
     */
    public int increaseNextCheerPage() { return mNextCheerPage++; }

    public boolean isPrompt() { return !feedData.prompt.isEmpty() || (!feedData.prompt_set.isEmpty()); }

    /**
     * Records whether the card before this one in the feed is a prompt.
     */
    public void setIsPreviousCardPrompt(FeedCard lastCard)
    {
        this.mIsPreviousCardPrompt = lastCard.isPrompt();
    }

    public void setIsPreviousCardPrompt(boolean isPrompt)
    {
        this.mIsPreviousCardPrompt = isPrompt;
    }

    public boolean isPreviousCardPrompt()
    {
        return this.mIsPreviousCardPrompt;
    }

    public boolean hasComments() { return getTotalCommentCount() > 0; }
    public int getTopLevelCommentCount() { return mTopLevelCommentCount; }
    public int getTotalCommentCount() { return mTotalCommentCount; }
    /**
     * Creates the comment list if it is missing, then adds the comment and raises the total
     * counts. A replyToId of -1 marks a top-level comment, so the root and top-level counts go up
     * as well.
     */
    public void addMyComment(CommentData newComment)
    {
        if (feedData.post.comments == null)
        {
            feedData.post.comments = new ArrayList<>();
        }

        feedData.post.comments.add(newComment);
        feedData.post.commentCount++;
        mTotalCommentCount++;

        if (newComment.replyToId == -1)
        {
            feedData.post.rootCommentCount++;
            mTopLevelCommentCount++;
        }

        mContent.addSingleComment(newComment);
        hasCommented = true;
    }
    /**
     * This overload passes oldCommentId on to the content list and raises only the card's total
     * count. The post data is left as it is.
     */
    public void addMyComment(long oldCommentId, CommentData newComment)
    {
        mContent.addSingleComment(oldCommentId, newComment);
        mTotalCommentCount++;
        hasCommented = true;
    }
    /**
     * result.first is the number of comments the content list removed, and it is taken off the
     * total. result.second says whether a top-level comment was removed. For example, if the list
     * reports (3, true), the total drops by 3 and the top-level count by 1.
     */
    public void deleteComment(long commentId)
    {
        MNPair<Integer, Boolean> result = mContent.deleteComment(commentId);
        mTotalCommentCount -= result.first;

        if(result.second)
        {
            mTopLevelCommentCount--;
        }
    }

    public boolean isImageAvailable()
    {
        return StringUtils.isNotBlank(mMainImageUrl);
    }

    public boolean isImageOnly()
    {
        return (isImageAvailable() && StringUtils.isBlank(getPostText()));
    }

    /**
     * The unsized URL straight from the post data, unlike the generated variants below.
     */
    public String getOriginalImageUrl()
    {
        return getPost().postData.mainImageUrl;
    }

    public String getImageUrl()
    {
        return mMainImageUrl;
    }

    public String getBlurImageUrl()
    {
        return mBlurredBackgroundImgUrl;
    }

    public AssetData getImageAsset()
    {
        return getPost().getMainImageAsset();
    }

    public boolean hasCroppedImage()
    {
        return !mCroppedImgUrl.isEmpty();
    }

    /**
     * The height comes from the cropped width and the post's main image aspect ratio, through
     * Config.getHeightFromRatio.
     */
    public int getCroppedImageHeight()
    {
        return Config.getHeightFromRatio(getCroppedImageWidth(), getPost().postData.mainImageAspectRatio);
    }

    public String getCroppedImageUrl()
    {
        return mCroppedImgUrl;
    }

    public String getArticleImageUrl()
    {
        return mArticleImgUrl;
    }
    public String getLargeScaledImageUrl()
    {
        return mLargeScaledImgUrl != null ? mLargeScaledImgUrl : "";
    }

    /**
     * Complex: a tip with a full-size image and no crop, embedded link or file. Also complex: any
     * poll that is not continuous.
     */
    public boolean hasComplexBackground()
    {
        return (isAnyPostType("tip")     && isImageAvailable() && !hasCroppedImage() && !hasEmbeddedLink() && !hasFileAttachment()) ||
               (isAnyPostType("poll") && !isAnyPollType("continuous"));
    }

    /**
     * Swipe and percentage polls are dark and continuous polls are not. Other poll types fall
     * through to the image rule: dark when an image is present and it is not cropped.
     */
    public boolean hasDarkBackground()
    {
        if(isAnyPostType("poll"))
        {
            switch (mPost.getPollType())
            {
                case "swipe":
                case "percentage":
                    return true;
                case "continuous":
                    return false;
            }
        }
        return StringUtils.isNotBlank(mMainImageUrl) && !hasCroppedImage();
    }

    public boolean shouldShowBottomBarDarkMode()
    {
        return !hasDarkBackground() || isAnyPostType("article", "event");
    }

    /**
     * Uses the topic tag's color when one is set, and the community's secondary color otherwise.
     */
    public int getPollColor()
    {
        Tag topicTag = getTopicTag();
        if(topicTag != null && !StringUtils.isBlank(topicTag.tagData.color))
        {
            return ViewHelper.parseColor(topicTag.tagData.color);
        }

        return Community.current().getSecondaryColor();
    }

    public int getCheerButtonColor(){ return getButtonColor(hasCheered); }
    public int getCommentButtonColor(){ return getButtonColor(hasCommented); }

    /**
     * The three course checks compare the post's promptType. Equals is called on the literal, so a
     * null promptType gives false.
     */
    public boolean isCourseOverview()
    {
        return "course_overview".equals(feedData.post.promptType);
    }

    public boolean isCourseSection()
    {
        return "course_section".equals(feedData.post.promptType);
    }

    public boolean isCourseLesson()
    {
        return "course_lesson".equals(feedData.post.promptType);
    }

    public boolean isCourseItem()
    {
        return isCourseOverview() || isCourseSection() || isCourseLesson();
    }

    public boolean isNotCourseItem()
    {
        return !isCourseItem();
    }

    /**
     * Drops the front prompt and makes the next one current, returning true. It returns false when
     * there is no set, the set is empty, or the removal emptied it. In that case mPrompt still
     * refers to the prompt just removed.
     */
    public boolean loadNextProfileBuilderPrompt()
    {
        boolean didLoad = true;

        if(mPromptSet != null && mPromptSet.getPromptsCount() != 0)
        {
            mPromptSet.removePromptAt(0);

            if(mPromptSet.getPromptsCount() == 0)
            {
                didLoad = false;
            }
            else
            {
                mPrompt = mPromptSet.getPromptAt(0);
            }
        }
        else
        {
            didLoad = false;
        }

        return didLoad;
    }

    public boolean areCommentsEnabled()
    {
        return getPost().postData.commentsEnabled;
    }

    /**
     * Only the first start time is kept until setEndImpression sets it back to zero. A second call
     * while the impression is running is ignored.
     */
    public void setStartImpressionTime(Long milliseconds)
    {
        if(this.mStartImpressionTime == 0)
        {
            this.mStartImpressionTime = milliseconds;
        }
    }

    public void setEndImpression()
    {
        mStartImpressionTime = 0;
    }

    /**
     * Server time now minus the start time. A start of 1000 and a current time of 4500 give 3500
     * ms. When no impression is running the result is 0.
     */
    public long getImpressionDelta()
    {
        if(mStartImpressionTime == 0)
        {
            return 0;
        }

        return TimeKeeper.getInstance().getServerTimeMillis() - mStartImpressionTime;
    }

    /**
     * Tip, poll and article posts map to their screen names. Any other type, or no post at all,
     * gives "".
     */
    public String getDetailGAScreenName()
    {
        if(mPost != null)
        {
            switch (mPost.getType())
            {
                case "tip":
                    return "Tip Detail";
                case "poll":
                    return "Poll Detail";
                case "article":
                    return "Article Detail";
            }
        }
        return "";
    }

    /**
     * The card must be a lesson, and the current user's id must equal the post's attributedUserId.
     */
    public boolean isCurrentUserInstructor()
    {
        return isCourseLesson() && User.current().getId() == getPost().postData.attributedUserId;
    }

    /**
     * A lesson can be edited by a host or its instructor. Otherwise only tips, articles and events
     * are editable, by a host or by the post's creator.
     */
    public boolean canCurrentUserEdit()
    {
        boolean isAdmin      = User.current().isHost();
        boolean isInstructor = isAdmin || isCurrentUserInstructor();

        if (isCourseLesson() && isInstructor)
        {
            return true;
        }

        boolean isType          = isAnyPostType("tip", "article", "event");
        boolean currentUserPost = User.current().isHost() || isCurrentUserPost();

        return isType && currentUserPost;
    }

    /**
     * Lessons can never be deleted here. Other posts can be deleted by a host or by their creator.
     */
    public boolean canCurrentUserDelete()
    {
        return !isCourseLesson() && (User.current().isHost() || isCurrentUserPost());
    }

    public boolean canCurrentUserShare()
    {
        return !isCourseLesson();
    }

    public boolean hasHeaderVideo()
    {
        return mPost != null && mPost.postData.isVideo;
    }

    public boolean hasChildren()
    {
        return mPost != null && mPost.postData.hasVisibleChildren;
    }

    public String getCompletionCriteria()
    {
        return getPost().postData.completionCriteria;
    }

    /**
     * False for a blank criterion or a card that is not a course item. Otherwise the criterion
     * must exactly match the post's completion criteria.
     */
    public boolean hasCompletionCriteria(String criteria)
    {
        if (StringUtils.isBlank(criteria) || !isCourseItem())
        {
            return false;
        }

        return criteria.equals(getCompletionCriteria());
    }

    /**
     * True as soon as any one criterion passes hasCompletionCriteria. A null or empty array gives
     * false.
     */
    public boolean hasAnyCompletionCriteria(String... criteria)
    {
        if (criteria == null || criteria.length == 0)
        {
            return false;
        }

        for (String c : criteria)
        {
            if (hasCompletionCriteria(c))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the post data's embedded cheers into mCheers. With no post or no cheers, the list
     * stays empty.
     */
    private void resetCheers()
    {
        mCheers.clear();
        if(feedData.post!= null && feedData.post.cheers != null)
        {
            mCheers.addAll(feedData.post.cheers);
        }
    }

    /**
     * Dark cards get white buttons, except articles and events. Otherwise a button shows the
     * accent color after the user has acted, and grey_5 before.
     */
    private int getButtonColor(boolean hasAction)
    {
        if(hasDarkBackground() && !isAnyPostType("article", "event"))
        {
            return ViewHelper.getColor(R.color.white);
        }
        return hasAction ? getFeedAccentColor() : ViewHelper.getColor(R.color.grey_5);
    }

    /**
     * With no feed context, or any context other than FILTERED, the result is the community
     * secondary color. FILTERED looks up tag colors in the order Course, Circle, Topic. When none
     * of those keys is present it falls through to the default case.
     */
    private int getFeedAccentColor()
    {
        if (AppModel.getInstance().getFeedContext() == null)
        {
            return Community.current().getSecondaryColor();
        }
        else
        {
            switch (AppModel.getInstance().getFeedContext())
            {
                case FILTERED:
                    if (mTagColorMap.containsKey("Course"))
                    {
                        return mTagColorMap.get("Course");
                    }
                    else if (mTagColorMap.containsKey("Circle"))
                    {
                        return mTagColorMap.get("Circle");
                    }
                    else if (mTagColorMap.containsKey("Topic"))
                    {
                        return mTagColorMap.get("Topic");
                    }

                default:
                    return Community.current().getSecondaryColor();
            }
        }
    }

    /**
     * A non-empty avatar list supplies both the server's count and its list. Without that list, a
     * lone attributed user gives a count of 1 and just that user's avatar. With neither, the
     * earlier values stay.
     */
    private void updateAttributedUsers()
    {
        if (mPost != null && !mPost.postData.isEmpty())
        {
            if (!mPost.postData.attributedUserAvatarUrls.isEmpty() || !mPost.postData.attributedUser.isEmpty())
            {
                if (mPost.postData.attributedUserAvatarUrls.isEmpty())
                {
                    mAttributedUserCount = 1;
                    mAttributedUserAvatarUrls = new ArrayList<>();
                    mAttributedUserAvatarUrls.add(mPost.postData.attributedUser.avatarUrl);
                }
                else
                {
                    mAttributedUserCount = mPost.postData.attributedUserCount;
                    mAttributedUserAvatarUrls = mPost.postData.attributedUserAvatarUrls;
                }
            }
        }
    }

    /**
     * For example, a 1080 px screen with 20 px margins gives a width of 1080 − 40 = 1040 px.
     */
    private int getCroppedImageWidth()
    {
        return Config.getScreenWidth() - CROPPED_IMAGE_SIDE_MARGINS * 2;
    }

    /**
     * Every variant is built from the raw main image URL. The main and blurred images are screen
     * width by MAIN_IMAGE_SIZE, the article image is screen width by ARTICLE_IMAGE_HEIGHT, and the
     * large image is 2048 by 2048. A blank source sets every variant to "".
     */
    private void updateImageUrls()
    {
        if (StringUtils.isNotBlank(feedData.post.mainImageUrl))
        {
            int imageSideLength = Config.getScreenWidth();
            mMainImageUrl = ImgUtil.generateImagePath(feedData.post.mainImageUrl, imageSideLength, MAIN_IMAGE_SIZE, 3);
            mBlurredBackgroundImgUrl = ImgUtil.generateBlurImagePath(feedData.post.mainImageUrl, imageSideLength, MAIN_IMAGE_SIZE, 3);

            float aspectRatio = feedData.post.mainImageAspectRatio;
            float minAspectRatio = AppManager.getInstance().getAppConfig().minimumImageCroppingAspectRatio;
            float maxAspectRatio = AppManager.getInstance().getAppConfig().maximumImageCroppingAspectRatio;

            // The range check includes both ends. A ratio outside the configured minimum and
            // maximum leaves the cropped URL empty, and hasCroppedImage then reports false.
            if (aspectRatio >= minAspectRatio && aspectRatio <= maxAspectRatio)
            {
                mCroppedImgUrl = ImgUtil.generateImagePath(
                        feedData.post.mainImageUrl,
                        getCroppedImageWidth(),
                        getCroppedImageHeight(),
                        3);
            }
            else
            {
                mCroppedImgUrl = "";
            }

            mArticleImgUrl = ImgUtil.generateImagePath(feedData.post.mainImageUrl, imageSideLength,
                    ARTICLE_IMAGE_HEIGHT, 3);

            mLargeScaledImgUrl = ImgUtil.generateImagePath(feedData.post.mainImageUrl, 2048, 2048, 2);
        }
        else
        {
            mMainImageUrl = "";
            mBlurredBackgroundImgUrl = "";
            mCroppedImgUrl = "";
            mArticleImgUrl = "";
            mLargeScaledImgUrl = "";
        }
    }
}
