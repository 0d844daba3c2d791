/*
 * Holds one post as parsed by Gson from JSON, with each field keeping its initializer when its key
 * is absent from the response. A negative id marks a post that was never filled in, and isEmpty
 * reports that. updatePost relies on this check to ignore such sources when it refreshes an
 * existing instance in place. toHackSearchResult wraps posts in SearchResultData items so they can
 * be passed to code that handles search results.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostData extends JsonData
{
    /**
     * Status strings that nothing in this class reads; their meaning lies with the callers that
     * compare against them.
     */
    public static final String POST_VIEWED = "viewed";
    public static final String POST_COMPLETED = "completed";

    //region Data
    @SerializedName("id") public long id = -1;
    /**
     * Numeric fields default to -1 so that an absent key can be told apart from a real zero; id
     * follows the same rule and drives isEmpty.
     */
    @SerializedName("position") public long position = -1;
    @SerializedName("type") public String type = "";
    @SerializedName("prompt_type") public String promptType = "";
    @SerializedName("answer_type") public String answerType = "";
    @SerializedName("tags") public List<TagData> tags = new ArrayList<>();
    @SerializedName("main_image_id") public long mainImageId = -1;
    @SerializedName("main_image_url") public String mainImageUrl = "";
    /**
     * Stays at -1 when no ratio is sent, a value that no real aspect ratio can have.
     */
    @SerializedName("main_image_aspect_ratio") public float mainImageAspectRatio = -1;
    @SerializedName("link") public String link = "";
    @SerializedName("embedded_link") public EmbeddedLinkData embeddedLink = new EmbeddedLinkData();
    @SerializedName("files") public List<AssetData> files = new ArrayList<>();
    @SerializedName("cheers") public List<CheerData> cheers = new ArrayList<>();
    @SerializedName("created_at") public String createdAt = "";
    @SerializedName("updated_at") public String updatedAt = "";
    @SerializedName("last_activity_at") public String lastActivityAt = "";
    @SerializedName("last_edited_at") public String lastEditedAt = "";
    /**
     * Comments start enabled when the key is missing, unlike the other booleans here, which
     * default to false.
     */
    @SerializedName("comments_enabled") public boolean commentsEnabled = true;
    @SerializedName("comment_count") public int commentCount;
    @SerializedName("root_comment_count") public int rootCommentCount = 0;
    @SerializedName("comment_prompt") public String commentPrompt = "";
    @SerializedName("comments") public List<CommentData> comments = new ArrayList<>();
    @SerializedName("header_title") public String headerTitle = "";
    @SerializedName("context_title") public String contextTitle = "";
    @SerializedName("title") public String title = "";
    @SerializedName("simple_text") public String simpleText = "";
    @SerializedName("text") public String text = "";
    @SerializedName("choices") public List<ChoiceData> choices = new ArrayList<>();
    @SerializedName("poll_type") public String pollType = "";
    @SerializedName("poll_treatment") public String pollTreatment = "";
    @SerializedName("event_type") public String eventType = "";
    @SerializedName("time_zone") public String timeZone = "";
    @SerializedName("starts_at") public String startsAt = "";
    @SerializedName("ends_at") public String endsAt = "";
    @SerializedName("location") public String location = "";
    @SerializedName("street") public String street = "";
    /**
     * The JSON key city is read into cityAndZip; the different name only matters inside Java code.
     */
    @SerializedName("city") public String cityAndZip = "";
    @SerializedName("external_event_link") public String externalEventLink = "";
    @SerializedName("google_hangout_link") public String googleHangoutLink = "";
    @SerializedName("external_event_link_text") public String externalEventLinkText = "";
    @SerializedName("live_chat_link") public String liveChatLink = "";
    @SerializedName("creator") public MemberData creator = new MemberData();
    @SerializedName("attributed_user") public MemberData attributedUser = new MemberData();
    @SerializedName("attributed_user_avatar_urls") public List<String> attributedUserAvatarUrls = new ArrayList<String>();
    @SerializedName("attributed_user_count") public int attributedUserCount;
    /**
     * Stays at -1 when no attributed user id is sent, and updatePost never copies it from a newer
     * post.
     */
    @SerializedName("attributed_user_id") public int attributedUserId = -1;
    @SerializedName("cheer_count") public int cheerCount;
    @SerializedName("trigger_complete_video_id") public int triggerCompleteVideoId = -1;
    @SerializedName("has_visible_children") public boolean hasVisibleChildren = false;
    @SerializedName("navigation_items") public List<NavigationMenuItemData> navigationItems = new ArrayList<>();
    /**
     * Defaults to button when the response leaves the key out; a value present in the JSON
     * replaces it.
     */
    @SerializedName("completion_criteria") public String completionCriteria = "button";
    @SerializedName("show_poll_results") public boolean showPollResults;
    @SerializedName("is_trending") public boolean isTrending;
    @SerializedName("is_video") public boolean isVideo;
    @SerializedName("max_value") public int maxValue;
    @SerializedName("min_value") public int minValue;
    @SerializedName("rsvp_enabled") public boolean rsvpEnabled;
    @SerializedName("rsvp_maybe_count") public int rsvpMaybeCount;
    @SerializedName("rsvp_no_count") public int rsvpNoCount;
    @SerializedName("rsvp_yes_count") public int rsvpYesCount;
    //endregion

    public static final String PROMPT_TYPE_OVERVIEW = "course_overview";
    public static final String PROMPT_TYPE_LESSON = "course_lesson";
    public static final String PROMPT_TYPE_SECTION = "course_section";

    @Override
    public boolean isEmpty()
    {
        return id < 0;
    }

    /**
     * Refreshes this post in place from a newer copy. Lists and nested objects are taken by
     * reference, so afterwards both posts share them and a change to one list shows in the other.
     * mainImageId, mainImageAspectRatio, files, simpleText, attributedUserId,
     * triggerCompleteVideoId, completionCriteria and isVideo are not copied and keep their current
     * values.
     */
    public void updatePost(PostData data)
    {
        // A null source, or one whose id is below zero, is ignored, so a blank response cannot
        // reset an already loaded post to defaults.
        if (data == null ||  data.isEmpty())
        {
            return;
        }
        // The id is copied too, so passing a different post turns this instance into that post.
        this.id = data.id;
        this.position = data.position;
        this.commentsEnabled = data.commentsEnabled;
        this.commentCount = data.commentCount;
        this.rootCommentCount = data.rootCommentCount;
        this.cheerCount = data.cheerCount;
        this.commentPrompt = data.commentPrompt;
        this.contextTitle = data.contextTitle;
        this.title = data.title;
        this.createdAt = data.createdAt;
        this.updatedAt = data.updatedAt;
        this.lastActivityAt = data.lastActivityAt;
        this.lastEditedAt = data.lastEditedAt;
        this.text = data.text;
        this.choices = data.choices;
        this.creator = data.creator;
        this.type = data.type;
        this.pollType = data.pollType;
        this.pollTreatment = data.pollTreatment;
        this.link = data.link;
        this.comments = data.comments;
        this.cheers = data.cheers;
        this.showPollResults = data.showPollResults;
        this.isTrending = data.isTrending;
        this.mainImageUrl = data.mainImageUrl;
        this.answerType = data.answerType;
        this.minValue = data.minValue;
        this.maxValue = data.maxValue;
        this.embeddedLink = data.embeddedLink;
        this.tags = data.tags;
        this.eventType = data.eventType;
        this.rsvpEnabled = data.rsvpEnabled;

        this.timeZone = data.timeZone;
        this.startsAt = data.startsAt;
        this.endsAt = data.endsAt;
        this.location = data.location;
        this.street = data.street;
        this.cityAndZip = data.cityAndZip;
        this.externalEventLink = data.externalEventLink;
        this.googleHangoutLink = data.googleHangoutLink;
        this.externalEventLinkText = data.externalEventLinkText;
        this.rsvpMaybeCount = data.rsvpMaybeCount;
        this.rsvpNoCount = data.rsvpNoCount;
        this.rsvpYesCount = data.rsvpYesCount;
        this.liveChatLink = data.liveChatLink;
        this.promptType = data.promptType;
        this.attributedUser = data.attributedUser;
        this.attributedUserAvatarUrls = data.attributedUserAvatarUrls;
        this.attributedUserCount = data.attributedUserCount;
        this.headerTitle = data.headerTitle;
        this.hasVisibleChildren = data.hasVisibleChildren;
        this.navigationItems = data.navigationItems;
    }

    /**
     * Wraps each post in a SearchResultData whose id is the post id as a decimal string. Post 42
     * becomes "42", and a post with id -1 becomes "-1", which SearchResultData.isEmpty does not
     * treat as empty. posts and its items list must be non-null, and an empty list yields an empty
     * result.
     */
    public static List<SearchResultData> toHackSearchResult(ListData<PostData> posts)
    {
        // Presized to the item count, since exactly one result is added per post.
        List<SearchResultData> searchResultDatas = new ArrayList<>(posts.items.size());
        for (PostData post : posts.items)
        {
            // Only post and id are set; every other field of the wrapper keeps its default nested
            // object.
            SearchResultData hack = new SearchResultData();
            hack.post = post;
            hack.id = Long.toString(post.id);
            searchResultDatas.add(hack);
        }
        return searchResultDatas;
    }
}
