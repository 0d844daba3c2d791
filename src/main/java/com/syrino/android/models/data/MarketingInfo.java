/*
 * Records UTM campaign parameters from Branch link data as a bounded history of TrackingModuleBody
 * entries keyed by server time in milliseconds. The history is read from and written back to
 * shared preferences as JSON. Because utmHistory is only assigned in initialize, initialize must
 * run before update or getUTMs. handleBranchIOParams pulls the UTM keys out of the link
 * parameters, ignores links where all of them are blank, stamps the entry with the server time and
 * passes it to update, which stores and saves it.
 */
package com.syrino.android.models.data;

import com.syrino.android.models.json.body.TrackingModuleBody;
import com.syrino.android.models.utils.FixedSizeHashMap;
import com.syrino.android.models.utils.SharedPrefUtil;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.presenters.utils.JsonConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MarketingInfo
{
    /**
     * Created lazily by getInstance and shared for the life of the process.
     */
    private static MarketingInfo instance;

    private FixedSizeHashMap<Long, TrackingModuleBody> utmHistory;

    public static final String UTM_SOURCE    = "utm_source";
    public static final String UTM_MEDIUM    = "utm_medium";
    public static final String UTM_TIME      = "utm_time";
    public static final String UTM_TERM      = "utm_term";
    public static final String UTM_CONTENT   = "utm_content";
    public static final String UTM_CAMPAIGN  = "utm_campaign";
    public static final String UTM_FROM      = "utm_from";
    public static final String UTM_LP        = "utm_lp";
    private static final int MAX_UTM_SIZE     = 5;                    // Max utm entries to keep track of

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Singleton and intialization methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static MarketingInfo getInstance()
    {
        if (instance == null)
        {
            instance = new MarketingInfo();
        }
        return instance;
    }

    public void initialize()
    {
        utmHistory = JsonConverter.deserializeUTMMap(SharedPrefUtil.getString("pref_utm", ""));
        // Applies the limit of MAX_UTM_SIZE entries to the loaded map; how extra entries are
        // dropped is up to FixedSizeHashMap.
        utmHistory.setFixedSize(MAX_UTM_SIZE);
    }

    public void handleBranchIOParams(JSONObject branchIOParams)
    {
        if (branchIOParams == null)
        {
            return;
        }

        try
        {
            // A missing key yields null, so the remaining values are still recorded; the catch
            // below only logs other parse errors.
            String utmSource    = getUtmValue(branchIOParams, UTM_SOURCE);
            String utmMedium    = getUtmValue(branchIOParams, UTM_MEDIUM);
            String utmTerm      = getUtmValue(branchIOParams, UTM_TERM);
            String utmContent   = getUtmValue(branchIOParams, UTM_CONTENT);
            String utmCampaign  = getUtmValue(branchIOParams, UTM_CAMPAIGN);
            String utmFrom      = getUtmValue(branchIOParams, UTM_FROM);
            String utmLp        = getUtmValue(branchIOParams, UTM_LP);

            // The link is recorded if any one of the seven values is non-blank. For example, only
            // utm_source set still produces an entry with the other six null.
            if (StringUtils.isBlank(utmSource)
                && StringUtils.isBlank(utmMedium)
                && StringUtils.isBlank(utmTerm)
                && StringUtils.isBlank(utmContent)
                && StringUtils.isBlank(utmCampaign)
                && StringUtils.isBlank(utmLp)
                && StringUtils.isBlank(utmFrom))
            {
                return;
            }

            TrackingModuleBody utmModule = new TrackingModuleBody();
            utmModule.utmSource    = utmSource;
            utmModule.utmMedium    = utmMedium;
            utmModule.utmTerm      = utmTerm;
            utmModule.utmContent   = utmContent;
            utmModule.utmCampaign  = utmCampaign;
            utmModule.utmFrom      = utmFrom;
            utmModule.utmLp        = utmLp;
            // utmTime holds ISO 8601 server time, while the map key set in update is server time
            // in milliseconds.
            utmModule.utmTime      = TimeKeeper.getInstance().getServerTimeISO8601();

            update(utmModule);
        }
        catch (JSONException exception)
        {
            Timber.w(exception.getMessage());
        }
    }

    private static String getUtmValue(JSONObject params, String key) throws JSONException
    {
        return params.has(key) ? params.getString(key) : null;
    }

    //endregion

    public void update(TrackingModuleBody module)
    {
        // Two updates in the same millisecond share one key, so the later replaces the earlier.
        // The whole map is rewritten to preferences on every update.
        utmHistory.put(TimeKeeper.getInstance().getServerTimeMillis(), module);
        SharedPrefUtil.putString("pref_utm", JsonConverter.serializeUTMMap(utmHistory));
    }

    public List<TrackingModuleBody> getUTMs()
    {
        // Copies the map's values in its iteration order and reverses that copy, so callers get a
        // new list they can change freely.
        List<TrackingModuleBody> utms = new ArrayList<>(utmHistory.values());
        Collections.reverse(utms);
        return utms;
    }
}
