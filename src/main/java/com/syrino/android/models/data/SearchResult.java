/*
 * Wraps one search hit's JSON data and chooses a display type from the first non-empty sub-object,
 * checked in a fixed order. Post hits also get a Post wrapper, which the title, detail, creator,
 * colour and image getters prefer over the raw data. The getters derive display text, avatar and
 * thumbnail URLs from the type and the hit's tag. A loading marker made by the int constructor
 * carries no data.
 */
package com.syrino.android.models.data;

import com.syrino.android.R;
import com.syrino.android.models.json.data.MemberData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.models.utils.MemberUtil;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

public class SearchResult
{
  /**
   * Values returned by getType: TYPE_LOADING marks the paging placeholder, and the others name
   * which part of the data filled the result.
   */
  public static final int TYPE_LOADING = 1;
  public static final int TYPE_MEMBER = 2;
  public static final int TYPE_POST = 3;
  public static final int TYPE_TOPIC = 4;
  public static final int TYPE_CIRCLE = 5;
  public static final int TYPE_SEGMENT = 6;
  public static final int TYPE_APP_LINK = 7;
  public static final int TYPE_COMMUNITY = 8;
  public static final int TYPE_COMMENT = 9;
  public static final int TYPE_COURSE = 10;

  private int type;
  private SearchResultData data;
  private Post post;
  private String imageUrl;

  /**
   * Calls isEmpty on each sub-object in turn until one is non-empty, so each one checked must be
   * non-null. The first match wins: a hit with both a user and a post becomes TYPE_MEMBER. If none
   * matches, type stays 0.
   */
  public SearchResult(SearchResultData data)
  {
    if (!data.user.isEmpty())
    {
      type = TYPE_MEMBER;
    }
    else if (!data.topic.isEmpty())
    {
      type = TYPE_TOPIC;
    }
    else if (!data.post.isEmpty())
    {
      type = TYPE_POST;
      // Only post hits get a Post, so post != null in the getters below means a post result.
      post = new Post(data.post);
    }
    else if (!data.circle.isEmpty())
    {
      type = TYPE_CIRCLE;
    }
    else if (!data.segment.isEmpty())
    {
      type = TYPE_SEGMENT;
    }
    else if (!data.appLink.isEmpty())
    {
      type = TYPE_APP_LINK;
    }
    else if (!data.comment.isEmpty())
    {
      type = TYPE_COMMENT;
    }
    else if (!data.course.isEmpty())
    {
      type = TYPE_COURSE;
    }
    this.data = data;
  }

  /**
   * Used for the loading marker. data stays null here, so only getType is meaningful on such an
   * object.
   */
  public SearchResult(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }

  public TopicData getTopic()
  {
    return data.topic;
  }

  public SegmentData getSegment()
  {
    return data.segment;
  }

  /**
   * Returns an empty MemberData instead of null when the hit has no user; getCircle and getCourse
   * do the same.
   */
  public MemberData getUser()
  {
    if (data.user != null)
    {
      return data.user;
    }
    return new MemberData();
  }

  /**
   * Gives the post creator's full name for post hits, the comment author's full name for comment
   * hits, and an empty string otherwise.
   */
  public String getCreatorName()
  {
    if (post != null)
    {
      return MemberUtil.getFullName(post.postData.creator);
    }
    else if (getType() == TYPE_COMMENT)
    {
      return MemberUtil.getFullName(data.comment.user);
    }
    return "";
  }

  public Post getPost()
  {
    return post;
  }

  public CircleData getCircle()
  {
    if (data.circle != null)
    {
      return data.circle;
    }
    return new CircleData();
  }

  public CourseData getCourse()
  {
    if (data.course != null)
    {
      return data.course;
    }
    return new CourseData();
  }

  /**
   * Takes the colour of the post's "Topic" tag. Returns an empty string when there is no post, no
   * such tag, or a blank colour.
   */
  public String getTopicColor()
  {
    if (post == null)
    {
      return "";
    }

    Tag topic = post.getTag("Topic");
    if (topic != null
        && !StringUtils.isBlank(topic.tagData.color))
    {
      return topic.tagData.color;
    }

    return "";
  }

  public String getTagText()
  {
    if (data.tag != null && !data.tag.isEmpty())
    {
      return data.tag.name;
    }

    return "";
  }

  /**
   * Members whose tag text is "Question", in any case, get no avatar.
   */
  public boolean shouldShowAvatar()
  {
    return type == TYPE_MEMBER && !getTagText().equalsIgnoreCase("Question");
  }

  /**
   * Every type other than member or comment reads the avatar from the post's creator.
   */
  public String getAvatarUrl()
  {
    if (type == TYPE_MEMBER)
    {
      return data.user.avatarUrl;
    }
    else if (type == TYPE_COMMENT)
    {
      return data.comment.user.avatarUrl;
    }
    return data.post.creator.avatarUrl;
  }

  /**
   * Builds an 80dp-square thumbnail path and caches it in imageUrl on the first call. A post's
   * main image takes priority over its embedded link image. Comment hits use the comment's image.
   * The post and comment branches share the same cache field.
   */
  public String getImageUrl()
  {
    if (post != null && (post.hasMainImageUrl() || post.hasEmbeddedLinkImage()))
    {
      if (imageUrl == null)
      {
        String url = post.hasMainImageUrl()
            ? post.getMainImageUrl()
            : post.getEmbeddedLinkImage();
        imageUrl = ImgUtil.generateImagePath(
            url,
            ViewHelper.getDimen(R.dimen.pixel_80dp),
            ViewHelper.getDimen(R.dimen.pixel_80dp),
            3);
      }
      return imageUrl;
    }
    else if (getType() == TYPE_COMMENT && data.comment.imageUrl != null)
    {
      if (imageUrl == null)
      {
        imageUrl = ImgUtil.generateImagePath(
            data.comment.imageUrl,
            ViewHelper.getDimen(R.dimen.pixel_80dp),
            ViewHelper.getDimen(R.dimen.pixel_80dp),
            3);
      }
      return imageUrl;
    }
    return "";
  }

  /**
   * Picks the title by priority: member full name, stripped segment title, raw post text for posts
   * tagged "Question", creator name for "tip" posts, stripped post title, then stripped app-link
   * title. Any other type gets an empty string. The "Question" check comes before the tip check.
   */
  public String getTitleText()
  {
    String text = "";

    if (type == TYPE_MEMBER)
    {
      return MemberUtil.getFullName(data.user);
    }
    else if (type == TYPE_SEGMENT)
    {
      return HtmlUtil.stripHtml(data.segment.title);
    }
    else if (post != null && getTagText().equalsIgnoreCase("Question"))
    {
      return post.postData.text;
    }
    else if (post != null && post.isType("tip"))
    {
      return MemberUtil.getFullName(post.postData.creator);
    }
    else if (post != null)
    {
      return HtmlUtil.stripHtml(post.postData.title);
    }
    else if (type == TYPE_APP_LINK)
    {
      text = data.appLink.title;
      return HtmlUtil.stripInvalidHtml(text);
    }
    return text;
  }

  /**
   * Members, polls and posts tagged "Question" get no detail text; a "Question" post's text
   * already serves as its title.
   */
  public String getDetailText()
  {
    if (type == TYPE_MEMBER)
    {
      return "";
    }
    else if (post != null && (post.isType("poll")
        || getTagText().equalsIgnoreCase("Question")))
    {
      return "";
    }
    else if (post != null)
    {
      return post.postData.text;
    }
    else if (getType() == TYPE_COMMENT)
    {
      return data.comment.text;
    }
    return "";
  }

  /**
   * getLink, getPostId and getCommentId read the app-link and comment parts without null checks,
   * so they fit only those result types.
   */
  public String getLink()
  {
    return data.appLink.link;
  }

  public long getPostId()
  {
    return data.comment.postId;
  }

  public long getCommentId()
  {
    return data.comment.id;
  }
}
