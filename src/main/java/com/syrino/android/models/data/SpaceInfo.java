/*
 * Wraps at most one of five space records (network, circle, course, topic or segment) behind an
 * integer type code, and answers display, permission and link questions by switching on that code,
 * so callers need not know which record is held. The constructors set the code and the one
 * matching field, leaving the other record fields null, and most accessors read only the field
 * that matches the code. Permission checks combine the record's flags with the current user and
 * the current community, and creation links start from the community's base links. refetch reloads
 * the held record over the network and hands this same instance, with its field replaced, to the
 * callback.
 */
package com.syrino.android.models.data;

import com.syrino.android.R;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.data.EnabledFeaturesData;
import com.syrino.android.models.json.data.FeedQueryEntry;
import com.syrino.android.models.json.data.HeaderVideoData;
import com.syrino.android.models.json.data.NavigationMenuItemData;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.json.data.finance.PlanData;
import com.syrino.android.models.json.data.space.CircleData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.json.data.space.CourseData;
import com.syrino.android.models.json.data.space.OwnableSpaceData;
import com.syrino.android.models.json.data.space.SegmentData;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.ViewHelper;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Implements Serializable, so serializing an instance also writes whichever record fields are
 * non-null, and those record classes must be serializable as well.
 */
public class SpaceInfo implements Serializable
{
    // Space types: 0 network, 1 circle, 2 course, 3 topic, 4 segment, -1 unknown
    private int mType = -1;
    /**
     * Only the record matching mType is expected to be non-null; the rest stay null unless code
     * assigns them directly.
     */
    private CommunityData mNetwork;
    private CircleData mCircle;
    private CourseData mCourse;
    private SegmentData mSegment;
    private TopicData mTopic;

    /**
     * Wraps a community record as a network space.
     */
    public SpaceInfo(CommunityData network)
    {
        mType = 0;
        mNetwork = network;
    }

    public SpaceInfo(SearchResultData data)
    {
        // Takes the first non-empty result in the order network, circle, course, segment, topic,
        // so a result carrying both a course and a topic becomes a course. Each checked part of
        // data must be non-null because isEmpty is called on it.
        if (!data.network.isEmpty())
        {
            mType = 0;
            mNetwork = data.network;
        }
        else if (!data.circle.isEmpty())
        {
            mType = 1;
            mCircle = data.circle;
        }
        else if (!data.course.isEmpty())
        {
            mType = 2;
            mCourse = data.course;
        }
        else if (!data.segment.isEmpty())
        {
            mType = 4;
            mSegment = data.segment;
        }
        else if (!data.topic.isEmpty())
        {
            mType = 3;
            mTopic = data.topic;
        }
        else
        {
            // Nothing is thrown here: mType stays -1 with every record null, getSpaceId then
            // returns 0 and isValid is false, which is how callers can detect this case.
            Timber.d("Search Result Data contained an unknown result type");
        }
    }

    public SpaceInfo(CircleData circle)
    {
        mType = 1;
        mCircle = circle;
    }


    public SpaceInfo(CourseData course)
    {
        mType = 2;
        mCourse = course;
    }

    public SpaceInfo(TopicData topic)
    {
        mType = 3;
        mTopic = topic;
    }

    public SpaceInfo(SegmentData segment)
    {
        mType = 4;
        mSegment = segment;
    }

    /*
        Factory
     */

    public static SpaceInfo createFromCurrentCommunity()
    {
        // Uses whatever record the current community holds at call time, as a network space.
        return new SpaceInfo(Community.current().getData());
    }


    /*
        Utility
     */

    public static String buildMemberCountText(int count)
    {
        // Picks the plural form from count and formats the number with the default locale's
        // NumberFormat, so 1234 is shown with grouping, for example "1,234" in an English locale.
        return StringUtil.getPluralTemplate(
                R.plurals.member_count,
                count,
                NumberFormat.getInstance().format(count));
    }

    public static String buildInfoText(SpaceInfo spaceInfo)
    {
        // Starts from the display privacy, which is empty for topics and segments, and replaces it
        // with the premium label when the raw privacy is "paid" in any letter case.
        String privacy = spaceInfo.getPrivacyString();
        if (spaceInfo.isPaid())
        {
            privacy = StringUtil.getString(R.string.space_premium);
        }

        // Networks use a template with their own title; every other type uses its silo name and
        // the current community's name, so a circle reads as privacy, silo name, community name.
        if (spaceInfo.isNetwork())
        {
            return StringUtil.getStringTemplate(R.string.network_info_template,
                    spaceInfo.getSpaceTitle(),
                    StringUtil.capFirstLetter(privacy));
        }
        return StringUtil.getStringTemplate(R.string.space_info_template,
                StringUtil.capFirstLetter(privacy),
                spaceInfo.getTypeName(),
                Community.current().getName());

    }

    public static String getEventCreationLink(long spaceId, int spaceType)
    {
        String eventLink = Community.current().getEventCreationLink();
        // Circles (1) and courses (2) get their id appended to the community's base event link as
        // tag ids; networks and every other type get the base link unchanged.
        switch (spaceType)
        {
            case 0:
                return eventLink;
            case 2:
            case 1:
                try
                {
                    return UrlUtil.appendTagIdsToUrl(eventLink, spaceId);
                }
                catch (URISyntaxException e)
                {
                    // A base link that can't be parsed as a URI is only logged; execution then
                    // leaves the switch and the base link is returned as is.
                    Timber.d("Could not parse base Event Creation Link: %s", eventLink);
                }
        }
        return eventLink;
    }

    public static String getArticleCreationLink(long spaceId, int spaceType)
    {
        String articleLink = Community.current().getArticleCreationLink();
        // Follows the same rules as the event link, applied to the community's base article link.
        switch (spaceType)
        {
            case 0:
                return articleLink;
            case 2:
            case 1:
                try
                {
                    return UrlUtil.appendTagIdsToUrl(articleLink, spaceId);
                }
                catch (URISyntaxException e)
                {
                    Timber.d("Could not parse base Article Creation Link: %s", articleLink);
                }
        }
        return articleLink;
    }

    /*
    Networking
         */

    public void refetch(MNConsumer<SpaceInfo> callback, MNConsumer<CommandError> errorConsumer)
    {
        // On success the response is stored in the field for the current type and this instance is
        // passed to callback; failures are handed to errorConsumer. Requests are tied to the
        // fragment FragmentNavigator reports as current, and an unknown type makes no request and
        // calls back at once with this unchanged.
        switch (mType)
        {
            case 0:
                // The current community is refreshed through AppManager instead of being fetched
                // by id, and its data is copied in afterwards, so this instance and the current
                // community end up holding the same record.
                if (mNetwork.id == Community.current().getId())
                {
                    AppManager.getInstance().refreshCurrentNetwork(
                            FragmentNavigator.getCurrentFragment(),
                            () -> syncNetworkWithCurrent(callback),
                            errorConsumer
                    );
                }
                else
                {
                    NetworkPresenter.getNetwork(FragmentNavigator.getCurrentFragment(),
                            mNetwork.id,
                            response -> setNetworkAndNotify(callback, response),
                            errorConsumer);
                }
                break;

            case 2:
                NetworkPresenter.getCourse(FragmentNavigator.getCurrentFragment(),
                        mCourse.id,
                        response -> setCourseAndNotify(callback, response),
                        errorConsumer);
                break;

            case 3:
                NetworkPresenter.getTopic(FragmentNavigator.getCurrentFragment(),
                        mTopic.id,
                        response -> setTopicAndNotify(callback, response),
                        errorConsumer);
                break;

            case 4:
                NetworkPresenter.getSegment(FragmentNavigator.getCurrentFragment(),
                        mSegment.id,
                        response -> setSegmentAndNotify(callback, response),
                        errorConsumer);
                break;

            case 1:
                NetworkPresenter.getCircle(FragmentNavigator.getCurrentFragment(),
                        mCircle.id,
                        response -> setCircleAndNotify(callback, response),
                        errorConsumer);
                break;

            default:
                MNCallback.safeInvoke(callback, this);
                break;
        }
    }

    /**
     * Runs as the completion action passed to refreshCurrentNetwork and copies whatever record the
     * current community then holds. The consumer is raw-typed but is always given this instance.
     */
    private void syncNetworkWithCurrent(MNConsumer callback)
    {
        mNetwork = Community.current().getData();
        MNCallback.safeInvoke(callback, this);
    }


    private void setNetworkAndNotify(MNConsumer<SpaceInfo> callback, CommunityData response)
    {
        // Each set...AndNotify method replaces only the field for its type and then notifies; the
        // type code is left as is, so the type-specific accessors read the new record at once.
        mNetwork = response;
        MNCallback.safeInvoke(callback, this);
    }

    private void setCircleAndNotify(MNConsumer<SpaceInfo> callback, CircleData response)
    {
        mCircle = response;
        MNCallback.safeInvoke(callback, this);
    }

    private void setCourseAndNotify(MNConsumer<SpaceInfo> callback, CourseData response)
    {
        mCourse = response;
        MNCallback.safeInvoke(callback, this);
    }

    private void setTopicAndNotify(MNConsumer<SpaceInfo> callback, TopicData response)
    {
        mTopic = response;
        MNCallback.safeInvoke(callback, this);
    }

    private void setSegmentAndNotify(MNConsumer<SpaceInfo> callback, SegmentData response)
    {
        mSegment = response;
        MNCallback.safeInvoke(callback, this);
    }


    /*
            Logic
     */

    public boolean isAnyOfTypes(int... types)
    {
        // Returns true on the first code equal to mType and false when called with no codes. For a
        // course (2), isAnyOfTypes(1, 2) is true and isAnyOfTypes(3) is false.
        for (int type : types)
        {
            if (type == mType)
            {
                return true;
            }
        }
        return false;
    }

    public boolean isOwnableSpace()
    {
        // Network, circle and course are the types with their own settings, links and features;
        // getOwnableSpaceData switches over the same three cases.
        return isAnyOfTypes(0,
                1,
                2);
    }

    public boolean isSubSpace()
    {
        // A sub-space is any valid type other than network: circle, course, topic or segment with
        // a positive id.
        return isValid() && mType != 0;
    }

    public boolean isValid()
    {
        // getSpaceId returns 0 for an unknown type, so the id test alone already rejects type -1;
        // a known type whose id is 0 or negative is invalid too.
        return getSpaceId() > 0 && mType != -1;
    }

    public boolean isNetwork()
    {
        // Unlike the checks below, this tests only the code and not whether the network record is
        // present.
        return mType == 0;
    }

    public boolean isCircle()
    {
        // The circle, course, topic and segment checks also require the matching record to be
        // non-null, so an instance with a type code but no record answers false.
        return mType == 1 && mCircle != null;
    }

    public boolean isCourse()
    {
        return mType == 2 && mCourse != null;
    }

    public boolean isTopic()
    {
        return mType == 3 && mTopic != null;
    }

    public boolean isSegment()
    {
        return mType == 4 && mSegment != null;
    }

    public boolean isPublic()
    {
        // Only the three ownable types carry a public flag; topics, segments and unknown types all
        // count as public.
        switch (mType)
        {
            case 0:
                return mNetwork.isPublic;
            case 1:
                return mCircle.isPublic;
            case 2:
                return mCourse.isPublic;
            case 3:
            case 4:
            default:
                return true;
        }
    }

    public boolean isPaid()
    {
        // The privacy checks compare getPrivacy case-insensitively with fixed words. Because
        // getPrivacy returns "public" for topics, segments and unknown types, isPaid, isPrivate
        // and isSecret are all false for them, and a null privacy compares unequal.
        return StringUtils.equalsIgnoreCase(getPrivacy(), "paid");
    }

    public boolean isPrivate()
    {
        return StringUtils.equalsIgnoreCase(getPrivacy(), "private");
    }

    public boolean isSecret()
    {
        return StringUtils.equalsIgnoreCase(getPrivacy(), "secret");
    }

    public boolean isFeedAccessible()
    {
        // The feed is open when the space is valid and either public, joined by the current user,
        // or a topic or segment. Example: a private circle the user hasn't joined gives false, and
        // the same circle once joined gives true.
        return isValid() && (isPublic() || isMember() || isTopic() || isSegment());
    }

    public boolean isMember()
    {
        // Membership comes from a different source per type: for a network, whether the app holds
        // a user token for that network id; for circles and courses, the user's joined lists; for
        // topics, followed topics; and for a segment, whether the user's single segment id equals
        // this one.
        switch (mType)
        {
            case 0:
                return AppManager.getInstance().hasUserToken(mNetwork.id);
            case 1:
                return User.current().hasJoinedCircle(mCircle.id);
            case 2:
                return User.current().hasJoinedCourse(mCourse.id);
            case 3:
                return User.current().hasFollowedTopic(mTopic.id);
            case 4:
                return User.current().getSegmentId() == mSegment.id;
            default:
                return false;
        }
    }

    public boolean isHost()
    {
        // Network hosting uses the user's general host flag, while circles and courses ask about
        // hosting this id under this class's type code; topics, segments and unknown types never
        // have hosts here.
        switch (mType)
        {
            case 0:
                return User.current().isHost();
            case 1:
                return User.current().isHostOf(getSpaceId(), 1);
            case 2:
                return User.current().isHostOf(getSpaceId(), 2);
            default:
                return false;
        }
    }

    public boolean hasPendingInviteRequest()
    {
        // Only circles and courses track pending invite requests, and setHasPendingInviteRequest
        // writes the same two flags.
        switch (mType)
        {
            case 1:
                return mCircle.hasPendingInviteRequest;
            case 2:
                return mCourse.hasPendingInviteRequest;
            default:
                return false;
        }
    }

    public boolean hasHeaderVideo()
    {
        // Reads the same video objects getHeaderVideo returns; other types have no header video.
        switch (mType)
        {
            case 0:
                return !mNetwork.headerVideo.isEmpty();
            case 1:
                return !mCircle.headerVideo.isEmpty();
            case 2:
                return !mCourse.headerVideo.isEmpty();
            default:
                return false;
        }
    }


    public boolean canCreate(String featureName)
    {
        // Content can be created only inside a network, circle or course. featureName must not be
        // null, since a switch on a null String throws NullPointerException.
        if (!isOwnableSpace())
        {
            return false;
        }

        EnabledFeaturesData enabledFeatures = getFeaturesEnabled();
        // Content types: 0 article, 1 poll, 2 event, 3 introduction, 4 prompt, 5 tip
        int type = -1;
        // A name not listed leaves the code at -1, which reaches the default case and returns
        // false.
        switch (featureName)
        {
            case "article":
                type = 0;
                break;

            case "poll":
                type = 1;
                break;

            case "event":
                type = 2;
                break;

            case "introduction":
                type = 3;
                break;

            case "prompt":
                type = 4;
                break;

            case "tip":
                type = 5;
                break;
        }

        switch (type)
        {
            // Prompts, introductions and tips need only membership; no feature flag is checked for
            // them.
            case 4:
            case 3:
                return isMember();
            // Articles, polls and events need the feature enabled and then host status, or
            // membership plus member creation. Example: in a circle with polls on and poll member
            // creation off, the host may create a poll but a plain member may not.
            case 0:
                return enabledFeatures.articles
                        && (isHost() || (isMember() && enabledFeatures.articlesMemberCreation));
            case 1:
                return enabledFeatures.polls
                        && (isHost() || (isMember() && enabledFeatures.pollsMemberCreation));
            case 2:
                return enabledFeatures.events
                        && (isHost() || (isMember() && enabledFeatures.eventsMemberCreation));
            case 5:
                return isMember();
            default:
                return false;
        }
    }

    public boolean canCreateSpace(int spaceType)
    {
        // spaceType uses this class's codes. Circles and courses can be created only from a
        // network, by a host or, when member creation of that type is on, by anyone, since no
        // membership check is made; topics need the topics feature and a host in any ownable
        // space.
        if (!isOwnableSpace())
        {
            return false;
        }

        switch (spaceType)
        {
            case 1:
                return isNetwork() && getFeaturesEnabled().circles
                && (isHost() || getFeaturesEnabled().circlesMemberCreation);
            case 2:
                return isNetwork() && getFeaturesEnabled().courses
                && (isHost() || getFeaturesEnabled().coursesMemberCreation);
            case 3:
                return getFeaturesEnabled().topics && isHost();
            default:
                return false;
        }
    }

    public boolean hasParentNonNetworkSpace()
    {
        if (isTopic())
        {
            // Only topics have such a parent. Because && binds tighter than ||, the result is true
            // when the parent tag is non-empty with an id other than the current community's, or
            // when parentId is set (not -1) and also differs from it. Example: with community id
            // 10, an empty tag and parentId 25 gives true, while parentId 10 gives false.
            return !mTopic.parentTag.isEmpty() && mTopic.parentTag.id != Community.current()
                    .getId() ||
                    mTopic.parentId != -1 && mTopic.parentId != Community.current().getId();
        }

        return false;
    }

    public long getParentSpaceId()
    {
        if (hasParentNonNetworkSpace())
        {
            // A non-empty parent tag's id is preferred over parentId; -1 means there is no parent
            // space outside the network.
            if (!mTopic.parentTag.isEmpty())
            {
                return mTopic.parentTag.id;
            }
            return mTopic.parentId;
        }

        return -1;
    }

    /*
    Accessors
     */

    public int getType()
    {
        return mType;
    }

    public CommunityData getNetwork()
    {
        // The type-specific getters log a wrong type or a missing record but still return the
        // field, which may be null, so callers should check the type first.
        if (mNetwork == null || mType != 0)
        {
            Timber.d("Attempting to access network data on null or non-network space type");
        }

        return mNetwork;
    }

    public TopicData getTopic()
    {
        if (mTopic == null || mType != 3)
        {
            Timber.d("Attempting to access topic data on null or non-topic space type");
        }

        return mTopic;
    }

    public CircleData getCircle()
    {
        if (mCircle == null || mType != 1)
        {
            Timber.d("Attempting to access circle data on null or non-circle space type");
        }

        return mCircle;
    }

    public CourseData getCourse()
    {
        if (mCourse == null || mType != 2)
        {
            Timber.d("Attempting to access course data on null or non-course space type");
        }
        return mCourse;
    }

    public SegmentData getSegment()
    {
        if (mSegment == null || mType != 4)
        {
            Timber.d("Attempting to access segment data on null or non-segment space type");
        }

        return mSegment;
    }

    public String getTypeName()
    {
        // The name comes from the current community's naming for this type code, so every space of
        // one type shares it.
        return Community.current().getSiloName(getType());
    }

    public long getSpaceId()
    {
        // Returns 0 for an unknown type, which isValid relies on to reject it.
        switch (mType)
        {
            case 0:
                return mNetwork.id;
            case 2:
                return mCourse.id;
            case 1:
                return mCircle.id;
            case 3:
                return mTopic.id;
            case 4:
                return mSegment.id;
            default:
                return 0;
        }
    }

    public String getSpaceTitle()
    {
        // Segments keep their heading in title rather than name; unknown types give an empty
        // string.
        switch (mType)
        {
            case 0:
                return mNetwork.name;
            case 2:
                return mCourse.name;
            case 1:
                return mCircle.name;
            case 3:
                return mTopic.name;
            case 4:
                return mSegment.title;
            default:
                return "";
        }
    }

    public String getSpaceSubTitle()
    {
        // Topics have no subtitle field and use their description instead; segments and unknown
        // types give an empty string.
        switch (mType)
        {
            case 0:
                return mNetwork.subtitle;
            case 2:
                return mCourse.subtitle;
            case 1:
                return mCircle.subtitle;
            case 3:
                return mTopic.description;
            default:
                return "";
        }
    }

    public String getLastActivityAt()
    {
        // Returned exactly as stored on the record, without parsing; segments give an empty
        // string.
        switch (mType)
        {
            case 0:
                return mNetwork.lastActivityAt;
            case 2:
                return mCourse.lastActivityAt;
            case 1:
                return mCircle.lastActivityAt;
            case 3:
                return mTopic.lastActivityAt;
            default:
                return "";
        }
    }

    public String getSpaceDescription()
    {
        switch (mType)
        {
            case 0:
                return mNetwork.description;
            case 2:
                return mCourse.description;
            case 1:
                return mCircle.description;
            case 3:
                return mTopic.description;
            default:
                return "";
        }
    }

    public String getLocation()
    {
        // Location is one of the few fields read from all five record types.
        switch (mType)
        {
            case 0:
                return mNetwork.location;
            case 2:
                return mCourse.location;
            case 1:
                return mCircle.location;
            case 3:
                return mTopic.location;
            case 4:
                return mSegment.location;
            default:
                return "";
        }
    }

    public String getCompanyUrl()
    {
        switch (mType)
        {
            case 0:
                return mNetwork.companyUrl;
            case 2:
                return mCourse.companyUrl;
            case 1:
                return mCircle.companyUrl;
            default:
                return "";
        }
    }

    public int getMemberCount()
    {
        // Counts are 0 for topics, segments and unknown types; setMemberCount writes the same
        // three fields.
        switch (mType)
        {
            case 0:
                return mNetwork.memberCount;
            case 2:
                return mCourse.memberCount;
            case 1:
                return mCircle.memberCount;
            default:
                return 0;
        }
    }

    public int getHostCount()
    {
        switch (mType)
        {
            case 0:
                return mNetwork.hostCount;
            case 2:
                return mCourse.hostCount;
            case 1:
                return mCircle.hostCount;
            default:
                return 0;
        }
    }

    public String getSiloName()
    {
        // Networks and topics use fixed strings, while course, circle and segment names come from
        // the current community's configuration.
        switch (mType)
        {
            case 0:
                return StringUtil.getString(R.string.network);
            case 2:
                return Community.current().getCourseSiloName();
            case 1:
                return Community.current().getCircleSiloName();
            case 3:
                return StringUtil.getString(R.string.topic);
            case 4:
                return Community.current().getSegmentSiloName();
            default:
                return "";
        }
    }


    public String getHeaderImageUrl()
    {
        // A topic has a single imageUrl, which serves as both its header image and its avatar.
        switch (mType)
        {
            case 0:
                return mNetwork.headerImageUrl;
            case 2:
                return mCourse.headerImageUrl;
            case 1:
                return mCircle.headerImageUrl;
            case 3:
                return mTopic.imageUrl;
            default:
                return "";
        }
    }

    public int getPrimaryColor()
    {
        // Only networks have a separate primary colour; every other type reuses its background
        // colour.
        if (isNetwork())
        {
            return ViewHelper.parseColor(mNetwork.primaryColor);
        }
        return getBgColor();
    }

    public int getBgColor()
    {
        // Colour strings are parsed through ViewHelper. For a topic, transparent is passed as the
        // second argument to parseColor; segments use the community's secondary colour and unknown
        // types use grey.
        switch (mType)
        {
            case 0:
                return ViewHelper.parseColor(mNetwork.secondaryColor);
            case 2:
                return ViewHelper.parseColor(mCourse.color);
            case 1:
                return ViewHelper.parseColor(mCircle.color);
            case 3:
                return ViewHelper.parseColor(mTopic.color, ViewHelper.getColor(R.color.transparent));
            case 4:
                return Community.current().getSecondaryColor();
            default:
                return ViewHelper.getColor(R.color.grey_2);
        }
    }

    public String getAvatarUrl()
    {
        switch (mType)
        {
            case 0:
                return mNetwork.avatarImageUrl;
            case 2:
                return mCourse.avatarImageUrl;
            case 1:
                return mCircle.avatarImageUrl;
            case 3:
                return mTopic.imageUrl;
            default:
                return "";
        }
    }

    public String getPrivacy()
    {
        // Raw privacy value for the checks above; the "public" default for other types is what
        // keeps isPaid, isPrivate and isSecret false for them.
        switch (mType)
        {
            case 0:
                return mNetwork.privacy;
            case 1:
                return mCircle.privacy;
            case 2:
                return mCourse.privacy;
            default:
                return "public";
        }
    }

    public String getPrivacyString()
    {
        // Same values as getPrivacy for ownable types, but other types give an empty string, so
        // buildInfoText shows no privacy word for them.
        switch (mType)
        {
            case 0:
                return mNetwork.privacy;
            case 1:
                return mCircle.privacy;
            case 2:
                return mCourse.privacy;
            default:
                return "";
        }
    }

    public boolean hasArticleCreationLink()
    {
        // Tests the community's base link, not a per-space one; the getter below may still append
        // this space's id.
        return StringUtils.isNotEmpty(Community.current().getArticleCreationLink());
    }

    public String getArticleCreationLink()
    {
        // Passes this space's id and type to the static builder, so only circles and courses get
        // their id appended.
        return SpaceInfo.getArticleCreationLink(getSpaceId(), getType());
    }

    public boolean hasEventCreationLink()
    {
        return StringUtils.isNotEmpty(Community.current().getEventCreationLink());
    }

    public String getEventCreationLink()
    {
        return SpaceInfo.getEventCreationLink(getSpaceId(), getType());
    }

    public String getChatLink()
    {
        // Only ownable types carry a chat link; getChatTitle likewise gives an empty title for
        // other types.
        switch (mType)
        {
            case 0:
                return mNetwork.chatLink;
            case 1:
                return mCircle.chatLink;
            case 2:
                return mCourse.chatLink;
            default:
                return "";
        }
    }

    public String getSettingsLink()
    {
        // Topics, segments and unknown types fall back to the community's settings link for type
        // 0, the network code.
        switch (mType)
        {
            case 0:
                return mNetwork.settingsLink;
            case 1:
                return mCircle.settingsLink;
            case 2:
                return mCourse.settingsLink;
            default:
                return Community.current().getSettingsLinkForType(0);
        }
    }

    public String getSettingsMembersLink()
    {
        // Types without their own record fall back to the community's members settings link.
        switch (mType)
        {
            case 0:
                return mNetwork.settingsMembersLink;
            case 1:
                return mCircle.settingsMembersLink;
            case 2:
                return mCourse.settingsMembersLink;
            default:
                return Community.current().getSettingsMembersLink();
        }
    }

    public String getTopicSettingsLink()
    {
        // Types without their own record fall back to the community's settings link for type 3,
        // the topic code.
        switch (getType())
        {
            case 0:
                return mNetwork.settingsTopicsLink;
            case 1:
                return mCircle.settingsTopicsLink;
            case 2:
                return mCourse.settingsTopicsLink;
            default:
                return Community.current().getSettingsLinkForType(3);
        }
    }

    public String getTopicCreationLink()
    {
        // Networks, topics, segments and unknown types use the community-wide topic creation link;
        // only circles and courses have their own.
        switch (getType())
        {
            case 1:
                return mCircle.topicCreationLink;
            case 2:
                return mCourse.topicCreationLink;
            default:
                return Community.current().getTopicCreationLink();
        }
    }

    /**
     * The topic id is filled into the placeholder of the owning space's edit link. A network uses
     * its own link, and any other type uses the current community's link.
     */
    public String getTopicEditLink(long topicId)
    {
        switch (getType())
        {
            case 1:
                return UrlUtil.fillPlaceholderId(mCircle.topicEditLink, topicId);
            case 2:
                return UrlUtil.fillPlaceholderId(mCourse.topicEditLink, topicId);
            case 0:
                return UrlUtil.fillPlaceholderId(mNetwork.topicEditLink, topicId);
            default:
                return UrlUtil.fillPlaceholderId(Community.current().getData().topicEditLink, topicId);
        }
    }


    public List<NavigationMenuItemData> getNavigationMenuItems()
    {
        // Ownable types return a new ArrayList copy, so callers can change it without touching the
        // record; other types return whatever list the community's call provides.
        switch (mType)
        {
            case 0:
                return new ArrayList<>(mNetwork.navigationMenuItems);
            case 1:
                return new ArrayList<>(mCircle.navigationMenuItems);
            case 2:
                return new ArrayList<>(mCourse.navigationMenuItems);
            default:
                return Community.current().getNavigationMenuItems();
        }
    }

    public String getGroupManagementTitle()
    {
        // Topics, segments and unknown types share the network settings title.
        switch (mType)
        {
            case 0:
                return StringUtil.getString(R.string.network_settings);
            case 1:
                return StringUtil.getStringTemplate(R.string.group_settings_template);
            case 2:
                return StringUtil.getStringTemplate(R.string.course_settings_template);
            default:
                return StringUtil.getString(R.string.network_settings);
        }
    }

    public String getChatTitle()
    {
        switch (mType)
        {
            case 0:
                return StringUtil.getStringTemplate(R.string.network_chat);
            case 1:
                return StringUtil.getStringTemplate(R.string.space_chat);
            case 2:
                return StringUtil.getStringTemplate(R.string.course_chat);
            default:
                return "";
        }
    }

    public HeaderVideoData getHeaderVideo()
    {
        // Other types get a new HeaderVideoData rather than null from this branch.
        switch (mType)
        {
            case 0:
                return mNetwork.headerVideo;
            case 1:
                return mCircle.headerVideo;
            case 2:
                return mCourse.headerVideo;
            default:
                return new HeaderVideoData();
        }
    }

    public boolean hasFeedFilters()
    {
        // Unlike most accessors, filters and sorts are read from all five types; size() expects
        // each list to be non-null.
        switch (mType)
        {
            case 0:
                return mNetwork.feedFilters.size() > 0;
            case 1:
                return mCircle.feedFilters.size() > 0;
            case 2:
                return mCourse.feedFilters.size() > 0;
            case 3:
                return mTopic.feedFilters.size() > 0;
            case 4:
                return mSegment.feedFilters.size() > 0;
            default:
                return false;
        }
    }

    public List<FeedQueryEntry> getFeedFilters()
    {
        // Returns a copy, so callers may change the result freely; unknown types get a new empty
        // list.
        switch (mType)
        {
            case 0:
                return new ArrayList<>(mNetwork.feedFilters);
            case 1:
                return new ArrayList<>(mCircle.feedFilters);
            case 2:
                return new ArrayList<>(mCourse.feedFilters);
            case 3:
                return new ArrayList<>(mTopic.feedFilters);
            case 4:
                return new ArrayList<>(mSegment.feedFilters);
            default:
                return new ArrayList<>();
        }
    }

    public boolean hasFeedSorts()
    {
        switch (mType)
        {
            case 0:
                return mNetwork.feedSorts.size() > 0;
            case 1:
                return mCircle.feedSorts.size() > 0;
            case 2:
                return mCourse.feedSorts.size() > 0;
            case 3:
                return mTopic.feedSorts.size() > 0;
            case 4:
                return mSegment.feedSorts.size() > 0;
            default:
                return false;
        }
    }

    public List<FeedQueryEntry> getFeedSorts()
    {
        switch (mType)
        {
            case 0:
                return new ArrayList<>(mNetwork.feedSorts);
            case 1:
                return new ArrayList<>(mCircle.feedSorts);
            case 2:
                return new ArrayList<>(mCourse.feedSorts);
            case 3:
                return new ArrayList<>(mTopic.feedSorts);
            case 4:
                return new ArrayList<>(mSegment.feedSorts);
            default:
                return new ArrayList<>();
        }
    }

    public String getDefaultFeedSortId()
    {
        switch (mType)
        {
            case 0:
                return mNetwork.defaultSortId;
            case 1:
                return mCircle.defaultSortId;
            case 2:
                return mCourse.defaultSortId;
            case 3:
                return mTopic.defaultSortId;
            case 4:
                return mSegment.defaultSortId;
            default:
                return "";
        }
    }

    public FeedQueryEntry getDefaultFeedSortEntry()
    {
        // Searches the sorts for the entry whose id equals the default id, using the null-safe
        // StringUtils.equals. Example: default id "new" with sorts "top" and "new" returns the
        // second entry. When nothing matches, including an empty list, an error is logged and null
        // is returned, so callers must handle null.
        String defaultId = getDefaultFeedSortId();
        for (FeedQueryEntry entry : getFeedSorts())
        {
            if (StringUtils.equals(entry.id, defaultId))
            {
                return entry;
            }
        }

        Timber.e("Default sort ID not found in collection of feed sorts.");
        return null;
    }

    public EnabledFeaturesData getFeaturesEnabled()
    {
        // Types without their own features get a new EnabledFeaturesData, whose flags hold that
        // class's default values.
        switch (getType())
        {
            case 0:
                return mNetwork.enabledFeatures;
            case 1:
                return mCircle.enabledFeatures;
            case 2:
                return mCourse.enabledFeatures;
            default:
                return new EnabledFeaturesData();
        }
    }

    public boolean getReceiveNotifications()
    {
        // Notification preference exists only for circles and courses; every other type reports
        // false.
        switch(mType)
        {
            case 1:
                return mCircle.receiveNotification;
            case 2:
                return mCourse.receiveNotification;
            default:
                return false;
        }
    }

    public void setReceiveNotifications(boolean receiveNotifications)
    {
        // Changes only the local record of a circle or course and ignores other types; nothing is
        // sent over the network here.
        switch(mType)
        {
            case 1:
                mCircle.receiveNotification = receiveNotifications;
                break;
            case 2:
                mCourse.receiveNotification = receiveNotifications;
                break;
        }
    }

    public boolean canInvite()
    {
        // Network invites depend only on the user's permission; in circles and courses a host may
        // always invite and a member only when memberInvites is on.
        switch (mType)
        {
            case 0:
                return User.current().canNetworkInvite();
            case 1:
                return isHost() || (mCircle.enabledFeatures.memberInvites && isMember());
            case 2:
                return isHost() || (mCourse.enabledFeatures.memberInvites && isMember());
            default:
                return false;
        }
    }

    public String getInviteLink()
    {
        // Only ownable types carry an invite link; others give an empty string, matching the empty
        // invite title below.
        switch(mType)
        {
            case 0:
                return mNetwork.inviteLink;
            case 1:
                return mCircle.inviteLink;
            case 2:
                return mCourse.inviteLink;
            default:
                return "";
        }
    }

    public String getInviteTitleString()
    {
        switch (mType)
        {
            case 0:
                return StringUtil.getString(R.string.invite);
            case 1:
                return StringUtil.getStringTemplate(R.string.invite_circle_template);
            case 2:
                return StringUtil.getStringTemplate(R.string.invite_course_template);
            default:
                return "";
        }
    }

    public void setHasPendingInviteRequest(boolean hasPendingInviteRequest)
    {
        // Local change only, for the two types that track invite requests; other types are
        // ignored.
        switch(mType)
        {
            case 1:
                mCircle.hasPendingInviteRequest = hasPendingInviteRequest;
                break;
            case 2:
                mCourse.hasPendingInviteRequest = hasPendingInviteRequest;
                break;
        }
    }

    public String getSuggestedPlanBundlePitch()
    {
        // The suggested plan accessors read through getOwnableSpaceData, so for topics, segments
        // and unknown types they read a fresh default record.
        return getOwnableSpaceData().suggestedPlanBundlePitch;
    }

    public String getSuggestedPlanBundleType()
    {
        return getOwnableSpaceData().suggestedPlanBundleType;
    }

    public boolean isSuggestedPlanBundleTypeMultiple()
    {
        // Putting the literal first keeps the check false, instead of throwing, when the bundle
        // type is null.
        return "internal_multiple".equals(getOwnableSpaceData().suggestedPlanBundleType);
    }

    public String getSuggestedPlanBundlePlanType()
    {
        return getOwnableSpaceData().suggestedPlanBundlePlanType;
    }

    public boolean hasSuggestedPlan()
    {
        return !getOwnableSpaceData().suggestedPlan.isEmpty();
    }

    public PlanData getSuggestedPlan()
    {
        return getOwnableSpaceData().suggestedPlan;
    }

    public void setIsMember(boolean isMember)
    {
        // Only circles and courses store an isMember flag; isMember reads the user's joined lists,
        // not this flag.
        switch(mType)
        {
            case 1:
                mCircle.isMember = isMember;
                break;
            case 2:
                mCourse.isMember = isMember;
                break;
        }
    }

    public void setMemberCount(int memberCount)
    {
        // Updates the local count for ownable types only, the same fields getMemberCount reads.
        switch(mType)
        {
            case 0:
                mNetwork.memberCount = memberCount;
                break;
            case 1:
                mCircle.memberCount = memberCount;
                break;
            case 2:
                mCourse.memberCount = memberCount;
                break;
        }
    }

    public int getOverallCourseProgress()
    {
        // Progress comes from the app's course state for this id, asked for the course's overview
        // id; non-courses and courses with no stored state give 0.
        if (isCourse() && AppModel.getInstance().getCurrentCourseState(getSpaceId()) != null)
        {
            return AppModel.getInstance().getCurrentCourseState(getSpaceId()).getProgress(mCourse.overviewId);
        }
        return 0;
    }

    public String getSectionSiloName()
    {
        if (isCourse())
        {
            return mCourse.sectionSilo.name;
        }
        return "";
    }

    public String getLessonSiloName()
    {
        if (isCourse())
        {
            return mCourse.lessonSilo.name;
        }
        return "";
    }

    public boolean hasOverviewId()
    {
        // -1 marks no overview, which getOverviewId returns for anything but a course.
        return getOverviewId() != -1;
    }

    public long getOverviewId()
    {
        if (isCourse())
        {
            return mCourse.overviewId;
        }
        return -1;
    }

    public boolean isOverviewPublic()
    {
        return isCourse() && mCourse.publicOverview;
    }

    public int getVideoProgressTriggerPercent()
    {
        // -1 marks the non-course case, since only courses carry a trigger percent.
        return isCourse() ? mCourse.videoCompletionTriggerPercent : -1;
    }

    public boolean shouldShowOverview()
    {
        // The overview shows for a course with an overview id when the overview is public or the
        // user is a member.
        return isCourse() && hasOverviewId() && (isOverviewPublic() || isMember());
    }

    public boolean shouldShowPreview()
    {
        // A preview needs a public course the user hasn't joined whose overview still shows,
        // which, with membership false, means the overview must be public. Example: public course,
        // overview id 7, publicOverview true, not a member gives true; with publicOverview false
        // it gives false.
        return isCourse() && isPublic() && !isMember() && shouldShowOverview();
    }

    public static int stringToType(String type)
    {
        // Maps exact, case-sensitive type names to this class's codes; "Invalid" and any other
        // name give -1, and a null argument throws NullPointerException from the String switch.
        switch (type)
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
            case "Invalid":
                return -1;
            default:
                return -1;
        }
    }

    private OwnableSpaceData getOwnableSpaceData()
    {
        // Same three cases as isOwnableSpace; other types get a new OwnableSpaceData, so the plan
        // accessors can read its fields without a null check.
        switch (getType())
        {
            case 0:
                return mNetwork;
            case 1:
                return mCircle;
            case 2:
                return mCourse;
            default:
                return new OwnableSpaceData();
        }
    }
}
