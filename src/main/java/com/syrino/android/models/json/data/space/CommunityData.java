/*
 * Gson model of a community's settings: slug and branding colors, payment and analytics keys,
 * sign-in options, three content silos, realtime channel names, and the web links for creating and
 * editing content. Every object field starts non-null, so reading a nested value needs no null
 * check when its key is absent. An explicit JSON null still replaces the default.
 */
package com.syrino.android.models.json.data.space;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.AmbassadorProgramData;
import com.syrino.android.models.json.data.SSOData;
import com.syrino.android.models.json.data.SiloData;
import com.syrino.android.models.json.data.webui.InAppDomainData;

import java.util.ArrayList;
import java.util.List;

public class CommunityData extends OwnableSpaceData
{
    @SerializedName("slug")                  public String           slug                  = "";
    /**
     * The JSON key is stripe_api_key but the field is named for the publishable key; keep the
     * SerializedName when renaming.
     */
    @SerializedName("stripe_api_key")        public String           stripePublishableKey  = "";
    @SerializedName("has_bundles")           public boolean          hasBundles            = false;
    @SerializedName("purpose")               public String           purpose               = "";
    @SerializedName("primary_color")         public String           primaryColor          = "";
    @SerializedName("secondary_color")       public String           secondaryColor        = "";
    @SerializedName("hero_image_url")        public String           heroImageUrl          = "";

    /**
     * Each silo is its own SiloData for one kind of content, so the three never share an instance.
     */
    @SerializedName("circle_silo")           public SiloData         circleSilo            = new SiloData();
    @SerializedName("segment_silo")          public SiloData         segmentSilo           = new SiloData();
    @SerializedName("course_silo")           public SiloData         courseSilo            = new SiloData();

    @SerializedName("channel_name")          public String           channelName           = "";
    @SerializedName("presence_channel_name") public String           presenceChannelName   = "";

    @SerializedName("customer_analytics_key")      public String customerAnalyticsKey    = "";

    @SerializedName("adwords_register_conversion_id") public String adwordsConversionId = "";
    @SerializedName("adwords_register_conversion_label") public String adwordsConversionLabel = "";

    @SerializedName("password_strength_hint") public String         passwordStrengthHint  = "";

    @SerializedName("sso_provider")          public SSOData          ssoProvider           = new SSOData();
    /**
     * Primitive booleans read as false when the key is missing. sso_enabled arrives separately
     * from ssoProvider, so a provider object can hold data while this flag is false.
     */
    @SerializedName("sso_enabled")           public boolean          ssoEnabled;

    @SerializedName("top_members_enabled")   public boolean topMembersEnabled;

    /**
     * Starts as an empty list so callers can iterate it without a null check when the key is
     * absent.
     */
    @SerializedName("in_app_browser_domains")   public List<InAppDomainData> inAppDomains = new ArrayList<InAppDomainData>();

    // Ambassador program
    @SerializedName("ambassador_program")       public AmbassadorProgramData ambassadorProgram = new AmbassadorProgramData();

    /**
     * The links come in pairs, a creation link and an edit link for each content type; an empty
     * string means the server sent none.
     */
    @SerializedName("circle_creation_link")     public String       circleCreationLink   = "";
    @SerializedName("circle_edit_link")         public String       circleEditLink       = "";
    @SerializedName("course_creation_link")     public String       courseCreationLink   = "";
    @SerializedName("course_edit_link")         public String       courseEditLink       = "";
    @SerializedName("article_creation_link")    public String       articleCreationLink  = "";
    @SerializedName("article_edit_link")        public String       articleEditLink      = "";
    @SerializedName("event_creation_link")      public String       eventCreationLink    = "";
    @SerializedName("event_edit_link")          public String       eventEditLink        = "";
    @SerializedName("coursework_edit_link")     public String       courseWorkEditLink    = "";

    /**
     * These settings and community links follow the same rule: "" when the key is missing.
     */
    @SerializedName("settings_groups_link")     public String       settingsGroupsLink   = "";
    @SerializedName("settings_courses_link")    public String       settingsCoursesLink  = "";
    @SerializedName("community_link")           public String       communityLink        = "";

    /**
     * The policy name and URL are read as a pair, and both default to "".
     */
    @SerializedName("external_policy_name")     public String       externalPolicyName   = "";
    @SerializedName("external_policy_url")      public String       externalPolicyUrl    = "";
}
