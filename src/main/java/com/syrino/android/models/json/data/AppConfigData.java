/*
 * Holds the app configuration returned by the server, with a default for every field so that a
 * response missing a key still yields usable limits, links and flags. The DEFAULT constants double
 * as the initial values of their matching fields. An instance counts as empty only when
 * server_time is empty, regardless of what else arrived.
 */
package com.syrino.android.models.json.data;

import com.google.gson.annotations.SerializedName;
import com.syrino.android.models.json.data.space.CommunityData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to hold the AppConfig data
 */
public class AppConfigData extends JsonData
{
    /**
     * In minutes, matching feedStaleIntervalMinutes: 60 * 24 is 1440, one day.
     */
    public static final int DEFAULT_STALE_FEED_INTERVAL = 60 * 24;
    /**
     * In seconds, matching newActivityThrottleSeconds.
     */
    public static final int DEFAULT_THROTTLE_NEW_ACTIVITY = 60;
    /**
     * In seconds: 60 * 2 * 60 is 7200.
     */
    public static final int DEFAULT_PAST_DUE_REMINDER = 60 * 2 * 60; // 2 hr
    public static final int DEFAULT_MAX_POST_TITLE_LENGTH = 150;
    public static final int DEFAULT_MAX_POST_TEXT_LENGTH = 20000;
    /**
     * In bytes: 25 * 1024 * 1024 is 26,214,400. The human-readable string below has to be kept in
     * step with this value by hand.
     */
    public static final int DEFAULT_FILE_MAX_SIZE = 25 * 1024 * 1024;
    public static final String DEFAULT_FILE_MAX_SIZE_HUMAN = "25MB";
    public static final int DEFAULT_MAX_NETWORKS = 20;
    public static final int DEFAULT_MIN_PASSWORD_LENGTH = 6;

    @SerializedName("server_time")
    public String serverTime = "";

    @SerializedName("android_package_name")
    public String androidPackageName = "";

    @SerializedName("installation")
    public InstallationData installation = new InstallationData();

    /**
     * Has no initializer, so it is 0 when the server omits the key.
     */
    @SerializedName("video_progress_frequency_seconds")
    public int videoProgressFrequency;

    @SerializedName("post_detail_css")
    public String postDetailCss = "";

    @SerializedName("force_upgrade")
    public boolean forceUpgrade;

    @SerializedName("use_strict_privacy")
    public boolean useStrictPrivacy = false;

    /**
     * Each limit from here on falls back to its DEFAULT constant when the server leaves the key
     * out.
     */
    @SerializedName("feed_stale_interval_minutes")
    public int feedStaleIntervalMinutes = DEFAULT_STALE_FEED_INTERVAL;

    @SerializedName("new_activity_throttle_seconds")
    public int newActivityThrottleSeconds = DEFAULT_THROTTLE_NEW_ACTIVITY;

    @SerializedName("past_due_reminder_seconds")
    public int pastDueReminderSeconds = DEFAULT_PAST_DUE_REMINDER;

    //in bytes
    @SerializedName("max_file_upload_size")
    public long maximumFileSize = DEFAULT_FILE_MAX_SIZE;

    @SerializedName("max_file_upload_human_size")
    public String maximumFileSizeHuman = DEFAULT_FILE_MAX_SIZE_HUMAN;

    @SerializedName("maximum_post_title_length")
    public int maximumPostTitleLength = DEFAULT_MAX_POST_TITLE_LENGTH;

    @SerializedName("maximum_post_text_length")
    public int maximumPostTextLength = DEFAULT_MAX_POST_TEXT_LENGTH;

    @SerializedName("minimum_password_length")
    public int minimumPasswordLength = DEFAULT_MIN_PASSWORD_LENGTH;

    @SerializedName("networks")
    public List<CommunityData> communityDataList = new ArrayList<>();

    /**
     * Falls back to 20 networks when the key is absent.
     */
    @SerializedName("maximum_networks")
    public int maximumNetworks = DEFAULT_MAX_NETWORKS;

    /**
     * The cropping aspect-ratio bounds default to the range 0 to 2 when the server sends none.
     */
    @SerializedName("min_main_image_aspect_ratio")
    public float minimumImageCroppingAspectRatio = 0;

    @SerializedName("max_main_image_aspect_ratio")
    public float maximumImageCroppingAspectRatio = 2;

    /**
     * List fields start as empty lists rather than null, so a missing key still allows iteration.
     */
    @SerializedName("pending_invite_request_network_ids")
    public List<Long> pendingInviteRequestNetworkIds = new ArrayList<>();

    @SerializedName("analytics_key")
    public String analyticsKey = "";

    @SerializedName("app_download_link")
    public String appDownloadLink = "";

    @SerializedName("privacy_policy_link")
    public String privacyPolicyLink = "";

    @SerializedName("terms_of_use_link")
    public String termsOfUseLink = "";

    @SerializedName("report_problem_link")
    public String reportProblemLink = "";

    @SerializedName("help_page_link")
    public String helpPageLink = "";

    @SerializedName("subscription_help_page_link")
    public String subscriptionHelpPageLink = "";

    @SerializedName("subscription_apple_manage_link")
    public String subscriptionAppleManageLink = "";

    @SerializedName("linkedin_callback_link")
    public String linkedInCallbackLink = "";

    @SerializedName("external_policy_url")
    public String externalPolicyUrl = "";

    @SerializedName("external_policy_name")
    public String externalPolicyName = "";

    @SerializedName("maintenance_message_url")
    public String maintenanceMessageUrl = "";

    @SerializedName("boot_message")
    public String bootMessage = "";

    /**
     * Defaults to a fresh instance, so a missing impression key still yields a non-null value.
     */
    @SerializedName("impression")
    public ImpressionData impressionData = new ImpressionData();

    @SerializedName("adwords_create_network_conversion_id")
    public String adWordsCreateNetworkConversionId = "";

    @SerializedName("adwords_create_network_conversion_label")
    public String adWordsCreateNetworkConversionLabel = "";

    @SerializedName("disable_create_network")
    public boolean disableCreateNetwork = false;

    @Override
    public boolean isEmpty()
    {
        // Example: a body with only networks set still reports empty, because serverTime stays at
        // its default empty string.
        return serverTime.isEmpty();
    }
}
