/*
 * Gives the rest of the app read access to server-supplied configuration. Each accessor first asks
 * AppManager whether a config exists and otherwise returns a fixed default: an empty string for
 * text and links, false for flags, and set numbers for limits. Nothing is cached here, since every
 * call goes through hasAppConfig and then loadAppConfig, so results follow whatever AppManager
 * holds at call time. The one write path, setDeviceToken, likewise only acts when a config is
 * present. @JvmStatic lets Java callers reach these as static members.
 */
package com.syrino.android.presenters.utils

import com.syrino.android.contexts.MBApplication
import com.syrino.android.models.json.data.AppConfigData
import com.syrino.android.models.json.data.ImpressionData
import com.syrino.android.presenters.AppManager

import org.apache.commons.lang3.StringUtils

import timber.log.Timber

object AppConfigHelper
{
    // Guard checked before the config is read in every accessor of this object; its answer comes
    // straight from AppManager on each call.
    @JvmStatic
    fun hasAppConfig(): Boolean = AppManager.getInstance().hasAppConfig()

    // Prefers the server-provided package name, falling back to the application's own
    @JvmStatic
    fun getPackageName(): String
    {
        // A server value that is blank, such as "  ", counts as absent, so the check falls through
        // to the context's package name rather than returning whitespace.
        return if( hasAppConfig() && loadAppConfig().androidPackageName.isNotBlank() )
        {
            Timber.d( "Server-provided package name was available" )

            loadAppConfig().androidPackageName
        }
        else if( MBApplication.getContext().packageName.isNotBlank() )
        {
            Timber.w( "Fallback: Application-defined package name was available" )

            MBApplication.getContext().packageName
        }
        else
        {
            // Reached only when both the config value and the context's package name are blank,
            // and callers then receive an empty string.
            Timber.e( "No package name was available (?!)" )

            ""
        }
    }

    @JvmStatic
    val postDetailCss: String
        get() = if( hasAppConfig() ) loadAppConfig().postDetailCss else ""

    @JvmStatic
    fun hasStrictPrivacy(): Boolean
        = hasAppConfig() && loadAppConfig().useStrictPrivacy

    // Without a config these limits fall back to fixed values, for example 150 for the post title
    // length and 6 for the minimum password length; with a config the server value is returned as
    // is, so a zero or negative value passes straight through.
    @JvmStatic
    fun getMaximumFileSize(): Long
        = if( hasAppConfig() ) loadAppConfig().maximumFileSize else 26214400

    @JvmStatic
    fun getMaximumNetworks(): Int
        = if( hasAppConfig() ) loadAppConfig().maximumNetworks else 20

    @JvmStatic
    fun getMaximumPostTitleLength(): Int
        = if( hasAppConfig() ) loadAppConfig().maximumPostTitleLength else 150

    @JvmStatic
    fun getMaximumPostTextLength(): Int
        = if( hasAppConfig() ) loadAppConfig().maximumPostTextLength else 20000

    @JvmStatic
    fun getMinimumPasswordLength(): Int
        = if( hasAppConfig() ) loadAppConfig().minimumPasswordLength else 6

    // Falls back to 0 rather than a positive default, so callers see zero whenever no config is
    // loaded.
    @JvmStatic
    val videoProgressFrequency: Int
        get() = if( hasAppConfig() ) loadAppConfig().videoProgressFrequency else 0

    // The 7200 fallback is in the same unit as the pastDueReminderSeconds field it stands in for.
    @JvmStatic
    fun getPastDueReminderThrottle(): Int = if( hasAppConfig() ) loadAppConfig().pastDueReminderSeconds else 7200

    @JvmStatic
    val analyticsKey: String
        get() = if( hasAppConfig() ) loadAppConfig().analyticsKey else ""

    @JvmStatic
    val appDownloadLink: String
        get() = if( hasAppConfig() ) loadAppConfig().appDownloadLink else ""

    @JvmStatic
    fun getPrivacyPolicyLink(): String = if( hasAppConfig() ) loadAppConfig().privacyPolicyLink else ""

    @JvmStatic
    fun getTermsOfUseLink(): String = if( hasAppConfig() ) loadAppConfig().termsOfUseLink else ""

    @JvmStatic
    val reportProblemLink: String
        get() = if( hasAppConfig() ) loadAppConfig().reportProblemLink else ""

    @JvmStatic
    fun getHelpPageLink(): String
    {
        return if( hasAppConfig() ) loadAppConfig().helpPageLink else ""
    }

    @JvmStatic
    fun getSubscriptionHelpPageLink(): String
    {
        return if( hasAppConfig() ) loadAppConfig().subscriptionHelpPageLink else ""
    }

    @JvmStatic
    fun getSubscriptionAppleManageLink(): String
    {
        return if( hasAppConfig() ) loadAppConfig().subscriptionAppleManageLink else ""
    }

    @JvmStatic
    val linkedInCallbackLink: String
        get() = if( hasAppConfig() ) loadAppConfig().linkedInCallbackLink else ""

    @JvmStatic
    val externalPolicyUrl: String
        get() = if( hasAppConfig() ) loadAppConfig().externalPolicyUrl else ""

    @JvmStatic
    val externalPolicyName: String
        get() = if( hasAppConfig() ) loadAppConfig().externalPolicyName else ""

    @JvmStatic
    val maintenanceMessageUrl: String
        get() = if( hasAppConfig() ) loadAppConfig().maintenanceMessageUrl else ""

    @JvmStatic
    fun hasImpressionData(): Boolean
    {
        // Needs both a config and non-empty impression data; the impressionData getter below
        // instead hands back a new ImpressionData when no config exists.
        return hasAppConfig() && !loadAppConfig().impressionData.isEmpty()
    }

    @JvmStatic
    val impressionData: ImpressionData
        get() = if( hasAppConfig() ) loadAppConfig().impressionData else ImpressionData()

    @JvmStatic
    fun hasAdWordsCreateNetworkConversionId(): Boolean
    {
        // StringUtils.isNotBlank treats null, empty and whitespace-only as absent, while the
        // matching getter returns the raw value, blank or not.
        return hasAppConfig() && StringUtils.isNotBlank( loadAppConfig().adWordsCreateNetworkConversionId )
    }

    @JvmStatic
    fun getAdWordsCreateNetworkConversionId(): String
    {
        return if( hasAppConfig() ) loadAppConfig().adWordsCreateNetworkConversionId else ""
    }

    @JvmStatic
    fun hasAdWordsCreateNetworkConversionLabel(): Boolean
    {
        return hasAppConfig() && StringUtils.isNotBlank( loadAppConfig().adWordsCreateNetworkConversionLabel )
    }

    @JvmStatic
    fun getAdWordsCreateNetworkConversionLabel(): String
    {
        return if( hasAppConfig() ) loadAppConfig().adWordsCreateNetworkConversionLabel else ""
    }

    @JvmStatic
    fun getInstallationChannelName(): String = if( hasAppConfig() ) loadAppConfig().installation.channelName else ""

    @JvmStatic
    fun hasDeviceToken(): Boolean
    {
        // Uses isNotEmpty rather than isNotBlank, so a whitespace-only token counts as present
        // here.
        return hasAppConfig() && StringUtils.isNotEmpty( loadAppConfig().installation.deviceToken )
    }

    @JvmStatic
    fun getDeviceToken(): String
    {
        return if( hasAppConfig() ) loadAppConfig().installation.deviceToken else ""
    }

    @JvmStatic
    fun setDeviceToken( token: String )
    {
        // With no config the token is not stored anywhere and only a debug line is logged, so a
        // later getDeviceToken returns an empty string.
        if( hasAppConfig() )
        {
            loadAppConfig().installation.deviceToken = token
        }
        else
        {
            Timber.d( "Attempting to set the device token on a null application config instance." )
        }
    }

    @JvmStatic
    fun isCreateNetworkDisabled(): Boolean
    {
        // False when no config is loaded, so network creation stays enabled by default.
        return hasAppConfig() && loadAppConfig().disableCreateNetwork
    }

    // Fetched anew on every call rather than held in a field, so a config that AppManager loads or
    // replaces later is seen by the next accessor call.
    private fun loadAppConfig(): AppConfigData = AppManager.getInstance().getAppConfig()
}
