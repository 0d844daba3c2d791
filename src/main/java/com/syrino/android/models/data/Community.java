/*
 * Wraps a CommunityData record and exposes it through accessors for a community's info, links,
 * names and feature switches. A Community is made by the static factories; with non-null data it
 * derives cached values straight away: a grey-scale logo URL, parsed colour ints, a feature-id to
 * boolean map and a past-due reminder timestamp read from shared preferences. Most getters read
 * mData directly, while the colour, logo, feature and timestamp getters read those caches, so
 * cache() must run again whenever mData changes. On deserialization, readObject rebuilds the
 * transient feature map and the other caches.
 */
package com.syrino.android.models.data;

import android.util.SparseBooleanArray;

import com.syrino.android.R;
import com.syrino.android.models.configs.SharedPrefsConfig;
import com.syrino.android.models.json.data.HeaderVideoData;
import com.syrino.android.models.json.data.NavigationMenuItemData;
import com.syrino.android.models.json.data.space.CommunityData;
import com.syrino.android.models.json.data.webui.InAppDomainData;
import com.syrino.android.models.utils.ImgUtil;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.AppManager;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.views.utils.ViewHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Community implements Serializable
{
    /**
     * Transient, so it is null after deserialization until readObject creates a new one; keyed by
     * the numeric feature ids that cache() fills.
     */
    private transient SparseBooleanArray mFeatureMap = new SparseBooleanArray();
    /**
     * Never null after construction: init replaces a null argument with an empty CommunityData.
     */
    private CommunityData mData;

    private String mGreyScaleLogoUrl;
    private int mPrimaryColor;
    private int mSecondaryColor;
    /**
     * Boxed so that null can mean no ambassador colour was given, letting getAmbassadorColor fall
     * back to its caller's default.
     */
    private Integer mAmbassadorColor;

    /**
     * Set from shared preferences by cache() and from server time when the reminder popup is
     * dismissed.
     */
    private long mLastPastDueReminderTimestamp;

    private Community(CommunityData data)
    {
        init(data);
    }

    /**
     * Custom deserialization: default fields are read first, then the transient feature map is
     * created and cache() refills every derived value.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // cache() overwrites the timestamp with the value stored in shared preferences, so the
        // deserialized value is kept here and written back afterwards.
        long timestamp = mLastPastDueReminderTimestamp;
        mFeatureMap = new SparseBooleanArray();
        cache();
        mLastPastDueReminderTimestamp = timestamp;
    }

    //region Factory
    /**
     * @return An empty Community
     */
    public static Community empty()
    {
        // With null data, init stores an empty CommunityData and skips cache(), so isValid is
        // false, colours stay 0, the ambassador colour is null and every feature query returns
        // false.
        return new Community(null);
    }

    /**
     * @return Whether a current Community exists
     */
    public static boolean hasCurrent()
    {
        return AppManager.getInstance().hasCurrentNetwork();
    }

    /**
     * @return The current Community
     */
    public static Community current()
    {
        return AppManager.getInstance().getCurrentNetwork();
    }

    /**
     * @return A Community created from the given {@link CommunityData}
     */
    public static Community from(CommunityData data)
    {
        return new Community(data);
    }
    //endregion

    //region Base
    private void init(CommunityData data)
    {
        if (data == null)
        {
            mData = new CommunityData();
        }
        else
        {
            mData = data;
            cache();
        }
    }

    /**
     * @return Whether or not the host community data object is valid
     */
    public boolean isValid()
    {
        return !mData.isEmpty();
    }

    /**
     * Populates the caches in this Community object
     */
    public void cache()
    {
        // An empty record leaves all caches at their current values, so an empty community keeps
        // an empty feature map.
        if (mData.isEmpty())
        {
            return;
        }

        mGreyScaleLogoUrl = ImgUtil.generateGreyScaleImagePath(mData.avatarImageUrl);
        mPrimaryColor = ViewHelper.parseColor(getPrimaryColorString());
        mSecondaryColor = ViewHelper.parseColor(getSecondaryColorString());
        // A blank or null colour string leaves mAmbassadorColor null rather than parsing it.
        mAmbassadorColor = StringUtils.isNotBlank(mData.ambassadorProgram.color) ? ViewHelper.parseColor(mData.ambassadorProgram.color) : null;

        // Keys are the numeric feature ids queried through isFeatureEnabled
        mFeatureMap.clear();
        mFeatureMap.put(10, mData.enabledFeatures.location);
        mFeatureMap.put(100, mData.enabledFeatures.articles);
        mFeatureMap.put(101, mData.enabledFeatures.polls);
        mFeatureMap.put(102, mData.enabledFeatures.events);

        mFeatureMap.put(110, mData.enabledFeatures.topics);
        mFeatureMap.put(111, mData.enabledFeatures.segments);
        mFeatureMap.put(120, mData.enabledFeatures.circles);
        mFeatureMap.put(121, mData.enabledFeatures.courses);

        mFeatureMap.put(50, mData.enabledFeatures.memberInvites);
        mFeatureMap.put(12, mData.topMembersEnabled);
        // Feature 11 needs both the enabled flag and a non-empty ambassador program; if the
        // program is empty it is off even when the flag is true.
        mFeatureMap.put(11, mData.enabledFeatures.ambassador && !mData.ambassadorProgram.isEmpty());

        mFeatureMap.put(200, mData.enabledFeatures.articlesMemberCreation);
        mFeatureMap.put(201, mData.enabledFeatures.pollsMemberCreation);
        mFeatureMap.put(202, mData.enabledFeatures.eventsMemberCreation);
        mFeatureMap.put(220, mData.enabledFeatures.circlesMemberCreation);
        mFeatureMap.put(221, mData.enabledFeatures.coursesMemberCreation);

        // Reads the stored timestamp under a key built from this community's id, so each community
        // keeps its own value.
        mLastPastDueReminderTimestamp = SharedPrefUtil.getLong(SharedPrefsConfig.getLastPastDueReminderTimestampKey(getId()));
    }

    public CommunityData getData()
    {
        return mData;
    }
    //endregion

    //region Info
    public long getId()
    {
        return mData.id;
    }

    public String getName()
    {
        return mData.name;
    }

    public String getSubtitle()
    {
        return mData.subtitle;
    }

    public String getDescription()
    {
        return mData.description;
    }

    public boolean hasPurpose()
    {
        return StringUtils.isNotEmpty(mData.purpose);
    }

    public String getPurpose()
    {
        return mData.purpose;
    }

    public int getMemberCount()
    {
        return mData.memberCount;
    }

    public int getHostCount()
    {
        return mData.hostCount;
    }

    public long getLastPastDueReminderTimestamp()
    {
        return mLastPastDueReminderTimestamp;
    }

    /**
     * Track when the past-due reminder popup was last dismissed
     */
    public void trackPastDueReminderPopupDismissed()
    {
        // Uses the server time from TimeKeeper rather than device time, and saves it to shared
        // preferences as well as this field.
        mLastPastDueReminderTimestamp = TimeKeeper.getInstance().getServerTimeMillis();
        SharedPrefUtil.putLong(SharedPrefsConfig.getLastPastDueReminderTimestampKey(),
                getLastPastDueReminderTimestamp());
    }

    public boolean isPublic()
    {
        return mData.isPublic;
    }

    public boolean isPrivate()
    {
        // Case-insensitive and null-safe: a null privacy string gives false for private, secret
        // and paid alike.
        return StringUtils.equalsIgnoreCase(mData.privacy, "private");
    }

    public boolean isSecret()
    {
        return StringUtils.equalsIgnoreCase(mData.privacy, "secret");
    }

    public boolean isPaid()
    {
        return StringUtils.equalsIgnoreCase(mData.privacy, "paid");
    }

    public boolean isSSO()
    {
        return mData.ssoEnabled;
    }

    public String getSSOName()
    {
        return mData.ssoProvider.name;
    }

    public String getPasswordStrengthHint()
    {
        return mData.passwordStrengthHint;
    }

    public boolean isSSOAvatarLocked()
    {
        return mData.ssoProvider.lockAvatar;
    }

    public boolean isSSOMiniBioLocked()
    {
        return mData.ssoProvider.lockShortBio;
    }

    public boolean hasCustomerAnalyticsKey()
    {
        return StringUtils.isNotBlank(mData.customerAnalyticsKey);
    }

    public String getCustomerAnalyticsKey()
    {
        return mData.customerAnalyticsKey;
    }

    public String getChannelName()
    {
        return mData.channelName;
    }

    public String getPresenceChannelName()
    {
        return mData.presenceChannelName;
    }

    public String getPrimaryColorString()
    {
        return mData.primaryColor;
    }

    public int getPrimaryColor()
    {
        return mPrimaryColor;
    }

    public String getSecondaryColorString()
    {
        return mData.secondaryColor;
    }

    public int getSecondaryColor()
    {
        return mSecondaryColor;
    }

    /**
     * Returns defaultColor when cache() found no ambassador colour, for example when the colour
     * string was blank.
     */
    public int getAmbassadorColor(int defaultColor)
    {
        return (mAmbassadorColor != null) ? mAmbassadorColor : defaultColor;
    }

    public String getAvatarUrl()
    {
        return mData.avatarImageUrl;
    }

    public String getGreyAvatarUrl()
    {
        return mGreyScaleLogoUrl;
    }

    public String getHeaderImageUrl()
    {
        return mData.headerImageUrl;
    }

    public String getAmbassadorImageUrl()
    {
        return mData.ambassadorProgram.imageUrl;
    }

    public boolean hasHeaderVideo()
    {
        return !mData.headerVideo.isEmpty();
    }

    public HeaderVideoData getHeaderVideo()
    {
        return mData.headerVideo;
    }
    //endregion

    //region Enabled Features
    public boolean isAnyFeatureEnabled(int... features)
    {
        // Stops at the first enabled id; with no ids passed the loop never runs and the result is
        // false.
        for (int feature : features)
        {
            if (isFeatureEnabled(feature))
            {
                return true;
            }
        }

        return false;
    }

    public boolean isAllFeatureEnabled(int... features)
    {
        // Stops at the first disabled id; with no ids passed the result is true. For example, ids
        // 100 and 101 with articles on and polls off give false.
        for (int feature : features)
        {
            if (!isFeatureEnabled(feature))
            {
                return false;
            }
        }

        return true;
    }

    public boolean isFeatureEnabled(int feature)
    {
        // Ids that cache() never stored, and every id on an empty community, read as false.
        return mFeatureMap.get(feature, false);
    }

    public boolean hasBundles()
    {
        return mData.hasBundles;
    }

    public boolean hasMultipleBundles()
    {
        // A single bundle counts as not multiple: bundleCount 1 gives false, 2 gives true.
        return mData.bundleCount > 1;
    }
    //endregion

    //region Menu Domains
    public List<NavigationMenuItemData> getNavigationMenuItems()
    {
        // Returns a new list, so callers can add or remove items without changing the list held in
        // mData; the items themselves are shared.
        return new ArrayList<>(mData.navigationMenuItems);
    }

    public List<InAppDomainData> getInAppDomains()
    {
        return new ArrayList<>(mData.inAppDomains);
    }
    //endregion

    //region Member Settings
    public String getCommunityLink()
    {
        return mData.communityLink;
    }

    public boolean hasSettingsLinkForType(int type)
    {
        // True only for types 0 to 3 whose link is neither null nor blank; any other type maps to
        // an empty string and so gives false.
        return StringUtils.isNotBlank(getSettingsLinkForType(type));
    }

    public String getSettingsLinkForType(int type)
    {
        // Type 0 is the general settings link, and 1 to 3 select the group, course and topic
        // settings links.
        switch (type)
        {
            case 0:
            {
                return mData.settingsLink;
            }

            case 1:
            {
                return mData.settingsGroupsLink;
            }

            case 2:
            {
                return mData.settingsCoursesLink;
            }

            case 3:
            {
                return mData.settingsTopicsLink;
            }
        }

        return "";
    }

    public String getSettingsMembersLink()
    {
        return mData.settingsMembersLink;
    }

    public String getChatLink()
    {
        return mData.chatLink;
    }
    //endregion

    //region Member Actions
    public boolean hasCircleCreationLink()
    {
        return StringUtils.isNotBlank(mData.circleCreationLink);
    }

    public String getCircleCreationLink()
    {
        return mData.circleCreationLink;
    }

    public String getCircleEditLink(long id)
    {
        // The edit link template from the data is combined with the given id by
        // UrlUtil.fillPlaceholderId.
        return UrlUtil.fillPlaceholderId(mData.circleEditLink, id);
    }

    public boolean hasCourseCreationLink()
    {
        return StringUtils.isNotBlank(mData.courseCreationLink);
    }

    public String getCourseCreationLink()
    {
        return mData.courseCreationLink;
    }

    public String getCourseEditLink(long id)
    {
        return UrlUtil.fillPlaceholderId(mData.courseEditLink, id);
    }

    public String getTopicCreationLink()
    {
        return mData.topicCreationLink;
    }

    public String getArticleCreationLink()
    {
        return mData.articleCreationLink;
    }

    public String getArticleEditLink(long id)
    {
        return UrlUtil.fillPlaceholderId(mData.articleEditLink, id);
    }

    public String getEventCreationLink()
    {
        return mData.eventCreationLink;
    }

    public String getEventEditLink(long id)
    {
        return UrlUtil.fillPlaceholderId(mData.eventEditLink, id);
    }

    public String getCourseWorkEditLink(long assetId)
    {
        return UrlUtil.fillPlaceholderId(mData.courseWorkEditLink, assetId);
    }
    //endregion

    //region Namings
    public String getSiloName(int type)
    {
        // Types 0 and 3 use fixed string resources, types 1, 2 and 4 use the community's own silo
        // names, and any other type gives an empty string.
        switch (type)
        {
            case 0:
                return StringUtil.getString(R.string.network);

            case 1:
                return getCircleSiloName();

            case 2:
                return getCourseSiloName();

            case 3:
                return StringUtil.getString(R.string.topic);

            case 4:
                return getSegmentSiloName();
        }

        return "";
    }

    public String getSegmentSiloName()
    {
        return mData.segmentSilo.name;
    }

    public String getCircleSiloName()
    {
        return mData.circleSilo.name;
    }

    public String getCircleSiloPluralName()
    {
        return mData.circleSilo.pluralName;
    }

    public String getCircleSiloIndefiniteArticleName()
    {
        return mData.circleSilo.indefiniteArticleName;
    }

    public String getCirclePossessivePluralName()
    {
        return mData.circleSilo.possessivePluralName;
    }

    public String getCourseSiloName()
    {
        return mData.courseSilo.name;
    }

    public String getCourseSiloPluralName()
    {
        return mData.courseSilo.pluralName;
    }

    public String getCourseSiloIndefiniteArticleName()
    {
        return mData.courseSilo.indefiniteArticleName;
    }

    public String getCoursePossessivePluralName()
    {
        return mData.courseSilo.possessivePluralName;
    }
    //endregion
}
