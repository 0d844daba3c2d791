/*
 * Wraps TagData for a post's space or label, such as a network, circle, course, topic or segment.
 * It can be built from JSON data, from space info or from the current community. Placeholder flags
 * make getName show a section heading, a "posting to" template or an add-topic prompt instead of
 * the tag's own name. canCreate and areTopicsEnabled combine the space type and enabled features
 * with the current user's host and member status.
 */
package com.syrino.android.models.data;

import com.syrino.android.R;
import com.syrino.android.models.json.data.TagData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.utils.ViewHelper;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Tag implements Serializable
{
  public static final int QUESTION_TAG_ID = -3;

  private boolean mIsLocked;
  private boolean mIsSectionPlaceholderTag;
  private boolean mIsSpacePlaceholderTag;
  private boolean mIsTopicPlaceholderTag;

  public TagData tagData;

  /**
   * Builds a visible "Network" tag from the current community, using its secondary colour and a
   * copy of its enabled features.
   */
  public static Tag fromCurrentNetwork()
  {
    TagData tagData = new TagData();
    CommunityData community = Community.current()
                                       .getData();
    tagData.id = community.id;
    tagData.avatarUrl = Community.current()
                                 .getAvatarUrl();
    tagData.type = "Network";
    tagData.color = community.secondaryColor;
    tagData.name = community.name;
    tagData.isVisible = true;
    tagData.enabledFeatures = community.enabledFeatures;
    return new Tag(tagData);
  }

  /**
   * Apart from being visible, the placeholder's TagData is empty; shouldSkipUploadTag returns true
   * for it.
   */
  public static Tag createTopicPlaceholderTag()
  {
    TagData tagData = new TagData();
    tagData.isVisible = true;
    Tag newTag = new Tag(tagData);
    newTag.setIsTopicPlaceholderTag(true);
    return newTag;
  }

  public Tag(TagData tagData)
  {
    this.tagData = tagData;
  }

  public Tag(CircleData data)
  {
    this.tagData = new TagData(data);
  }

  public Tag(CourseData data)
  {
    this.tagData = new TagData(data);
  }

  public Tag(TopicData data)
  {
    this.tagData = new TagData(data);
  }

  public Tag(SegmentData data)
  {
    this.tagData = new TagData(data);
  }

  /**
   * An unmatched space type leaves tagData null. getId, getName, getColor, isPrivate and isVisible
   * then return -1, "", grey, false and false.
   */
  public Tag(SpaceInfo spaceInfo)
  {
    // Space types: 1 circle, 2 course, 3 topic, 4 segment
    switch (spaceInfo.getType())
    {
      // These codes are the same ones getSpaceType returns for the matching tag types.
      case 1:
        this.tagData = new TagData(spaceInfo.getCircle());
        break;
      case 2:
        this.tagData = new TagData(spaceInfo.getCourse());
        break;
      case 3:
        this.tagData = new TagData(spaceInfo.getTopic());
        break;
      case 4:
        this.tagData = new TagData(spaceInfo.getSegment());
        break;
      default:
        break;
    }
  }

  /**
   * Network tags and topic placeholders are left out of uploads.
   */
  public boolean shouldSkipUploadTag()
  {
    return isType("Network") || isTopicPlaceholderTag();
  }

  public boolean isSectionPlaceholderTag()
  {
    return mIsSectionPlaceholderTag;
  }

  public void setIsSectionPlaceholderTag(boolean isPlaceholderTag)
  {
    mIsSectionPlaceholderTag = isPlaceholderTag;
  }

  public boolean isSpacePlaceholderTag()
  {
    return mIsSpacePlaceholderTag;
  }

  public void setIsSpacePlaceholderTag(boolean isSpacePlaceholderTag)
  {
    mIsSpacePlaceholderTag = isSpacePlaceholderTag;
  }

  public boolean isTopicPlaceholderTag()
  {
    return mIsTopicPlaceholderTag;
  }

  public void setIsTopicPlaceholderTag(boolean mIsTopicPlaceholderTag)
  {
    this.mIsTopicPlaceholderTag = mIsTopicPlaceholderTag;
  }

  /**
   * Gives the heading for a section placeholder; Segment, Network and other types get an empty
   * string.
   */
  private String getSectionTitle()
  {
    switch (getType())
    {
      case "Circle":
        return Community.current().getCirclePossessivePluralName();
      case "Course":
        return Community.current().getCoursePossessivePluralName();
      case "Topic":
        return StringUtil.getString(R.string.topics);
      default:
        return "";
    }
  }

  public long getId()
  {
    if (tagData == null)
    {
      return -1;
    }
    return tagData.id;
  }

  /**
   * Checks null data first, then the section, space and topic placeholder flags, and only then
   * falls back to the plain name. A locked space placeholder uses the template without the arrow.
   */
  public String getName()
  {
    if (tagData == null)
    {
      return "";
    }
    else if (isSectionPlaceholderTag())
    {
      return getSectionTitle();
    }
    else if (isSpacePlaceholderTag())
    {
      int text = isLocked()
          ? R.string.posting_to_space_template
          : R.string.posting_to_space_arrow_template;
      return StringUtil.getStringTemplate(text, tagData.name);
    }
    else if (isTopicPlaceholderTag())
    {
      return StringUtil.getString(R.string.plus_add_topic);
    }
    return tagData.name;
  }

  /**
   * Returns grey when there is no data, and 0, a fully transparent colour int, when the colour is
   * blank.
   */
  public int getColor()
  {
    if (tagData == null)
    {
      return ViewHelper.getColor(R.color.grey_4);
    }
    return (tagData.color != null && !tagData.color.isEmpty())
        ? ViewHelper.parseColor(tagData.color)
        : 0;
  }

  public String getType()
  {
    return tagData.type;
  }

  /**
   * The comparison is case-sensitive; for example, "Course" gives 2 and "course" gives -1.
   */
  public int getSpaceType()
  {
    switch (tagData.type)
    {
      case "Network":
        return 0;
      case "Circle":
        return 1;
      case "Course":
        return 2;
      case "Topic":
        return 3;
      case "Segment":
        return 4;
    }
    return -1;
  }

  /**
   * Only Network, Course and Circle tags own spaces, so canCreate and areTopicsEnabled return
   * false for topics and segments.
   */
  public boolean isOwningSpaceTag()
  {
    return isAnyOfTypes("Network", "Course", "Circle");
  }

  public boolean isAnyOfTypes(String... types)
  {
    for (String type : types)
    {
      if (isType(type))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares with exact case; a blank argument always gives false.
   */
  public boolean isType(String type)
  {
    if (StringUtils.isBlank(type))
    {
      return false;
    }
    return type.equals(tagData.type);
  }

  public boolean isPrivate()
  {
    if (tagData == null)
    {
      return false;
    }
    return tagData.isPrivate;
  }

  public boolean isVisible()
  {
    if (tagData == null)
    {
      return false;
    }
    return tagData.isVisible;
  }

  public boolean hasAvatarUrl()
  {
    return StringUtils.isNotBlank(tagData.avatarUrl);
  }

  public String getAvatarUrl()
  {
    return tagData.avatarUrl;
  }

  public void setIsLocked(boolean isLocked)
  {
    mIsLocked = isLocked;
  }

  public boolean isLocked()
  {
    return mIsLocked;
  }

  /**
   * Polls, articles and events need the feature switched on, plus either host status or membership
   * with member creation allowed. For example, with polls on but pollsMemberCreation off, a host
   * can create a poll and a plain member cannot. Tips, prompts and introductions need only
   * membership. Any other post type gives false.
   */
  public boolean canCreate(String postType)
  {
    // Allow only supported space types
    if (!isOwningSpaceTag()) return false;

    // Host and member status are looked up by the tag's id together with its numeric space type.
    boolean isNetworkHost = User.current()
                                .isHostOf(tagData.id, getSpaceType());
    boolean isMember = User.current()
                           .isMemberOf(tagData.id, getSpaceType());

    switch (postType)
    {
      case "poll":
        return tagData.enabledFeatures.polls
            && (isNetworkHost || (isMember && tagData.enabledFeatures.pollsMemberCreation));
      case "article":
        return tagData.enabledFeatures.articles
            && (isNetworkHost || (isMember && tagData.enabledFeatures.articlesMemberCreation));
      case "event":
        return tagData.enabledFeatures.events
            && (isNetworkHost || (isMember && tagData.enabledFeatures.eventsMemberCreation));
      case "tip":
      case "prompt":
      case "introduction":
        return isMember;
    }

    return false;
  }

  /**
   * Returns the topics feature flag of owning spaces only.
   */
  public boolean areTopicsEnabled()
  {
    if(!isOwningSpaceTag())
    {
      return false;
    }

    return tagData.enabledFeatures.topics;
  }
}
