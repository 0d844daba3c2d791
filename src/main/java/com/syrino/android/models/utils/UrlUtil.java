/*
 * Parses, builds and routes URLs for the app. The rewrite helpers keep existing escapes by
 * rebuilding from java.net.URI raw components, while parameter lookups use UrlQuerySanitizer and
 * parameter removal uses android.net.Uri. handleUrl is the entry point for opening a link: deep
 * links go to DeepLinkManager, mailto links go to the email client, and other links are first
 * resolved through NetworkPresenter.getDeepLink. The resolved link can re-enter handleUrl or open
 * a browser. Each path closes the LoadingDialog, or schedules it to close, and reports the outcome
 * to the optional onComplete.
 */
package com.syrino.android.models.utils;

import static com.syrino.android.models.utils.StringUtil.EMPTY;

import android.net.Uri;
import android.net.UrlQuerySanitizer;

import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.json.data.LinkData;
import com.syrino.android.models.json.data.webui.InAppDomainData;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class UrlUtil
{
    /**
     * A char, so the code writes EMPTY + SLASH wherever a String is needed.
     */
    public static final char SLASH = '/';

    /**
     * Matches http(s):// or www. prefixed links, followed by an optional path, query and fragment.
     */
    private static final Pattern urlPattern = Pattern.compile(
            "((?:https?:\\/\\/)[A-Za-z0-9\\.\\-]+|(?:www\\.)[A-Za-z0-9\\.\\-]+)" + // Scheme or www prefix followed by the host
                    "((?:\\/[@\\+~%\\/\\.\\w\\-]*)?\\??(?:[\\-\\+=&;%@\\.\\w]*)#?(?:[\\.\\!\\/\\\\\\w]*))?", // Optional path, query and fragment
            Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 captures the digits after /spaces/ and may be empty; extractSpaceId checks for that.
     */
    private static final Pattern spaceIdPattern = Pattern.compile("\\/spaces\\/(\\d*)", Pattern.CASE_INSENSITIVE);
    // Captures the video id after v=, embed/, v/ or youtu.be/, skipping playlist (videoseries) embeds
    private static final Pattern youtubeIdPattern = Pattern.compile("(?:(?:\\?|&)v=|embed\\/|v\\/|youtu\\.be\\/)((?!videoseries)[a-zA-Z0-9_-]*)", Pattern.CASE_INSENSITIVE);

    /**
     * Gets the in app domain data.
     *
     * @param linkUrl the link url.
     * @return the in app domain data.
     */
    public static InAppDomainData findInAppDomain(String linkUrl)
    {
        // Only the host is compared, ignoring case and requiring an exact match, so a subdomain of
        // a listed domain does not match. An unparseable URL returns null.
        String domain;
        try
        {
            URI linkUri = new URI(linkUrl);
            domain = linkUri.getHost();
        }
        catch (URISyntaxException e)
        {
            return null;
        }

        for (InAppDomainData inAppDomainData : Community.current()
                                                        .getInAppDomains())
        {
            if (StringUtils.equalsIgnoreCase(domain, inAppDomainData.domain))
            {
                return inAppDomainData;
            }
        }

        return null;
    }

    /**
     * Accepts only the two base hosts or their subdomains; the leading dot in each endsWith test
     * keeps a host like xmainhost.example from matching. The comparison is case-sensitive, and a
     * URL without a host fails.
     */
    public static boolean isValidApiUrl(String link)
    {
        try
        {
            String host = new URI(link).getHost();
            return host != null && (host.equals("mainhost.example") || host.endsWith(".mainhost.example")
                    || host.equals("networkhost.example") || host.endsWith(".networkhost.example"));
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

    /**
     * Replaces every :id token, e.g. /items/:id with 42 gives /items/42.
     */
    public static String fillPlaceholderId(String endpoint, long id)
    {
        return endpoint.replace(":id", Long.toString(id));
    }

    /**
     * Joins the ids as a bracketed comma list and appends it as the tag_ids parameter, e.g. ids 3
     * and 7 give tag_ids=[3,7]. A blank url throws instead of returning unchanged.
     */
    public static String appendTagIdsToUrl(String url, long... selectedTagIds) throws URISyntaxException
    {
        if (StringUtils.isBlank(url))
        {
            throw new URISyntaxException(url, "Empty URL");
        }

        StringBuilder builder = new StringBuilder();
        for (long markerId : selectedTagIds)
        {
            builder.append(markerId);
            builder.append(',');
        }

        // Drops the trailing comma, which requires at least one id.
        builder.deleteCharAt(builder.length() - 1);
        url = UrlUtil.appendQueryToUrl(url, "tag_ids", "[" + builder.toString() + "]");

        return url;
    }

    /**
     * A blank url, key or value returns urlStr unchanged instead of adding an empty pair. Existing
     * keys are not checked, so adding x=2 to a?x=1 gives a?x=1&x=2.
     */
    public static String appendQueryToUrl(String urlStr, String queryKey, String queryValue) throws URISyntaxException
    {
        if (StringUtils.isBlank(urlStr) || StringUtils.isBlank(queryKey) || StringUtils.isBlank(queryValue))
        {
            return urlStr;
        }

        URI url = new URI(urlStr);
        // The pair is passed as a query component only, so characters legal in a query, such as &
        // or = inside the value, are not escaped.
        String pair = new URI(null, null, null, queryKey + "=" + queryValue, null).getRawQuery();
        String query = url.getRawQuery();
        if (StringUtils.isBlank(query))
        {
            query = pair;
        }
        else
        {
            query += "&" + pair;
        }
        // The new pair is quoted by the five-argument constructor, so a space in the value is sent
        // as %20. An existing query is kept in its encoded form and the new pair follows an &.
        return buildRawUrl(url, url.getRawPath(), query);
    }

    /**
     * Reassembles the URL from raw scheme, authority, path, query and fragment, so existing
     * percent escapes are copied as they were.
     */
    private static String buildRawUrl(URI url, String rawPath, String rawQuery)
    {
        StringBuilder sb = new StringBuilder();
        if (url.getScheme() != null) sb.append(url.getScheme()).append(':');
        if (url.getRawAuthority() != null) sb.append("//").append(url.getRawAuthority());
        if (rawPath != null) sb.append(rawPath);
        if (rawQuery != null) sb.append('?').append(rawQuery);
        if (url.getRawFragment() != null) sb.append('#').append(url.getRawFragment());
        return sb.toString();
    }

    /**
     * Appends a path segment while keeping the query and fragment after it. The segment is quoted
     * through a path-only URI with "/." in front, so it always parses as an absolute path, and
     * then those two characters are removed.
     */
    public static String appendPathBeforeQuery(String urlStr, String pathToAppend) throws URISyntaxException
    {
        if (StringUtils.isBlank(urlStr) || StringUtils.isBlank(pathToAppend))
        {
            return urlStr;
        }

        URI url = new URI(urlStr);
        String path;
        String append = new URI(null, null, "/." + pathToAppend, null, null).getRawPath().substring(2);

        // Exactly one slash joins the parts: /a/b plus c gives /a/b/c, and /a/b/ plus /c gives
        // /a/b/c after substring(1) drops the duplicate. When only one side has the slash, the
        // parts are concatenated as they are. An empty path with host only, plus c, gives /c.
        if (!url.getRawPath().endsWith(EMPTY + SLASH) && !pathToAppend.startsWith(EMPTY + SLASH))
        {
            path = url.getRawPath().concat(SLASH + append);
        }
        else if (url.getRawPath().endsWith(EMPTY + SLASH) && pathToAppend.startsWith(EMPTY + SLASH))
        {
            path = url.getRawPath().concat(append.substring(1));
        }
        else
        {
            path = url.getRawPath().concat(append);
        }

        return buildRawUrl(url, path, url.getRawQuery());
    }

    /**
     * Returns urlStr unchanged when an argument is blank or parsing fails; a parse failure is also
     * logged.
     */
    public static String appendPathBeforeQuerySafe(String urlStr, String pathToAppend)
    {
        if (StringUtils.isNotBlank(urlStr) && StringUtils.isNotBlank(pathToAppend))
        {
            try
            {
                return appendPathBeforeQuery(urlStr, pathToAppend);
            }
            catch (URISyntaxException e)
            {
                Timber.d("Invalid Link: %s", urlStr);
            }
        }

        return urlStr;
    }

    /**
     * Decodes escapes before searching, so an encoded %24MUAT%24 also counts. Java guarantees
     * UTF-8 support, so the catch only satisfies the checked exception.
     */
    public static boolean requiresMuat(String url)
    {
        if (StringUtils.isBlank(url))
        {
            return false;
        }

        try
        {
            url = URLDecoder.decode(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Timber.e("UTF-8 is not a supported encoding scheme on this device");
            return false;
        }

        return url.contains("$MUAT$");
    }

    /**
     * When both arguments are non-blank, the returned link is the decoded form: escapes are undone
     * and + becomes a space before the token is replaced. Blank input returns link without
     * decoding it.
     */
    public static String fillPlaceholderMuat(String link, String muat)
    {
        if (StringUtils.isBlank(link) || StringUtils.isBlank(muat))
        {
            return link;
        }

        try
        {
            link = URLDecoder.decode(link, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Timber.e("UTF-8 is not a supported encoding scheme on this device");
            return link;
        }

        return link.replace("$MUAT$", muat);
    }

    /**
     * The contains test is a quick check on the raw text; UrlQuerySanitizer then parses the query,
     * with unregistered parameters allowed so that any key is recognised. With isRequireValue, a
     * key present with an empty value counts as absent.
     */
    public static boolean hasUrlQuery(String url,
                                      String key,
                                      boolean isRequireValue)
    {
        if (StringUtils.isBlank(url) || !url.contains(key))
        {
            return false;
        }

        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(url);

        if (!sanitizer.hasParameter(key))
        {
            return false;
        }

        if (isRequireValue)
        {
            return StringUtils.isNotEmpty(sanitizer.getValue(key));
        }
        return true;
    }

    /**
     * Returns EMPTY for a blank url or an absent key; otherwise the value comes from the
     * sanitizer's parsing rather than from the raw text.
     */
    public static String extractUrlQueryValue(String url,
                                              String key)
    {
        if (StringUtils.isBlank(url) || !url.contains(key))
        {
            return EMPTY;
        }

        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
        sanitizer.setAllowUnregisteredParamaters(true);
        sanitizer.parseUrl(url);

        if (!sanitizer.hasParameter(key))
        {
            return EMPTY;
        }
        return sanitizer.getValue(key);
    }

    public static String extractMuatQueryValue(String url)
    {
        return extractUrlQueryValue(url, "muat");
    }

    /**
     * True only when a muat parameter is present with a non-empty value.
     */
    public static boolean containsMuatQueryValue(String url)
    {
        return StringUtils.isNotEmpty(UrlUtil.extractMuatQueryValue(url));
    }

    /**
     * Rebuilds the query without queryName. Parameters with blank values are also dropped, and a
     * repeated parameter keeps only its first value because getQueryParameter returns the first.
     * Example: ?a=1&muat=x&b= gives ?a=1. When queryName is absent, the original string comes back
     * untouched.
     */
    public static String removeQueryParameter(String url, String queryName)
    {
        if (StringUtils.isAnyBlank(url, queryName))
        {
            return url;
        }

        Uri uri = Uri.parse(url);

        Set<String> params = uri.getQueryParameterNames();
        if (params.isEmpty() ||
                !params.contains(queryName))
        {
            return url;
        }

        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String param : params)
        {
            if (param.equals(queryName) ||
                    StringUtils.isBlank(uri.getQueryParameter(param)))
            {
                continue;
            }

            builder.appendQueryParameter(param, uri.getQueryParameter(param));
        }

        return builder.build().toString();
    }

    public static String removeMuat(String url)
    {
        return removeQueryParameter(url, "muat");
    }

    /**
     * Returns the number after the first /spaces/ in the text, or 0 when none is present or no
     * digits follow, e.g. .../spaces/42/posts gives 42. A digit run too long for a long makes
     * parseLong throw.
     */
    public static long extractSpaceId(String message)
    {
        if (StringUtils.isNotBlank(message))
        {
            Matcher m = spaceIdPattern.matcher(message);
            if (m.find() && m.end(1) > m.start(1))
            {
                return Long.parseLong(message.substring(m.start(1), m.end(1)));
            }
        }

        return 0;
    }

    /**
     * Returns group 1 of the first marker found, e.g. youtu.be/abc123?t=5 gives abc123, and the
     * lookahead skips videoseries after the marker. Group 1 is empty when no id characters follow
     * the marker.
     */
    public static String extractYouTubeVideoId(String message)
    {
        if (StringUtils.isNotBlank(message))
        {
            Matcher matcher = youtubeIdPattern.matcher(message);
            if (matcher.find() && matcher.groupCount() >= 1)
            {
                return matcher.group(1);
            }
        }

        return EMPTY;
    }

    public static String prefixUrlWithHttp(String url)
    {
        if (StringUtils.isBlank(url)) return "";
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
            url = "http://" + url;
        }
        return url;
    }

    public static String replaceHttpWithHttps(String url)
    {
        if (!StringUtils.startsWithIgnoreCase(url, "https://") &&
                StringUtils.startsWithIgnoreCase(url, "http://"))
        {
            url = StringUtils.replaceOnceIgnoreCase(url, "http://", "https://");
        }

        return url;
    }

    /**
     * Returns a list of urls found in passed in string.  If there are no urls, the list
     * will be empty
     *
     * @param string the text to search for urls
     * @return List of urls
     */
    public static List<String> findUrlsInString(String string)
    {
        if (StringUtils.isEmpty(string)) return new ArrayList<>();

        Matcher m = urlPattern.matcher(string);

        List<String> urls = new ArrayList<>();
        while (m.find())
        {
            String u = string.substring(m.start(0), m.end(0));
            urls.add(u);
        }

        return urls;
    }

    /**
     * Shows both dialogs and only logs the outcome.
     */
    public static void handleUrl(String url)
    {
        handleUrl(url,
                true,
                true,
                (result) -> logHandleUrlSuccess(result));
    }

    /**
     * The order of checks matters: a deep-link scheme anywhere in the string wins over mailto, and
     * only links matching neither are sent to the server. The server receives the percent-encoded
     * url, but the browser fallback opens the original. A null url throws in isDeepLink.
     */
    public static void handleUrl(String url,
                                 boolean showLoadingDialog,
                                 boolean showErrorDialog,
                                 MNConsumer<Boolean> onComplete)
    {
        if (isDeepLink(url))
        {
            if (showLoadingDialog) LoadingDialog.showDark();
            DeepLinkManager.handleLink(
                    fixLegacyScheme(url),
                    () -> notifyDeepLinkSuccess(onComplete),
                    (error) -> handleDeepLinkError(showErrorDialog, onComplete, error));
        }
        else if (isEmailLink(url))
        {
            // Closes a loading dialog that may remain from an earlier resolution step, since
            // openResolvedLink can re-enter handleUrl here.
            LoadingDialog.close();
            AppUtil.launchEmailClient(url);
            MNCallback.safeInvoke(onComplete, true);
        }
        else
        {
            if (showLoadingDialog) LoadingDialog.showDark();
            NetworkPresenter.getDeepLink(
                    FragmentNavigator.getCurrentFragment(),
                    ensureUrlEncoded(url),
                    (result) -> openResolvedLink(showLoadingDialog, showErrorDialog, onComplete, result),
                    (error) -> launchBrowserFallback(url, onComplete, error)
            );
        }
    }

    private static void logHandleUrlSuccess(Boolean result)
    {
        Timber.d("Handle URL Success: %s", result);
    }

    private static void notifyDeepLinkSuccess(MNConsumer<Boolean> onComplete)
    {
        LoadingDialog.close();
        MNCallback.safeInvoke(onComplete, true);
    }

    /**
     * Always reports false to onComplete; showErrorDialog only controls whether the user sees the
     * error.
     */
    private static void handleDeepLinkError(boolean showErrorDialog, MNConsumer<Boolean> onComplete, CommandError error)
    {
        LoadingDialog.close();
        if (showErrorDialog)
        {
            DialogHelper.showErrorDialog(error);
        }

        MNCallback.safeInvoke(onComplete, false);
    }

    /**
     * A resolved link without :// gets the app scheme, which makes it a deep link. Deep links and
     * mailto links re-enter handleUrl, whose branches for them do not call the server again; any
     * other link opens in the browser with a lowercase http(s) scheme.
     */
    private static void openResolvedLink(boolean showLoadingDialog,
                                         boolean showErrorDialog,
                                         MNConsumer<Boolean> onComplete,
                                         LinkData linkData)
    {
        String linkRaw = applyScheme(linkData.link);

        if (isDeepLink(linkRaw) || isEmailLink(linkRaw))
        {
            handleUrl(linkRaw, showLoadingDialog, showErrorDialog, onComplete);
        }
        else
        {
            LoadingDialog.close();
            AppUtil.launchBrowser(fixSchemeCase(linkRaw));
            MNCallback.safeInvoke(onComplete, true);
        }
    }

    /**
     * Resolution failed, but the original link still opens in the browser and onComplete still
     * receives true; the error is neither shown nor logged.
     */
    private static void launchBrowserFallback(String link,
                                              MNConsumer<Boolean> onComplete,
                                              CommandError error)
    {
        // Close the loading dialog after a short delay
        LoadingDialog.closeAfterDelay(5000L);

        AppUtil.launchBrowser(fixSchemeCase(link));
        MNCallback.safeInvoke(onComplete, true);
    }

    public static String applyScheme(final String linkRaw)
    {
        return applyScheme(linkRaw, Config.getLinkSchemeProtocol());
    }

    public static String applyScheme(final String linkRaw, final String scheme)
    {
        String linkFix = linkRaw.trim();

        // If no scheme, add preferred scheme protocol
        if (!linkFix.contains("://"))
        {
            if (linkFix.length() > 0 && linkFix.charAt(0) == ('/'))
            {
                linkFix = scheme + linkFix.substring(1);
            }
            else
            {
                linkFix = scheme + linkFix;
            }
        }

        // Collapse three or more slashes after a scheme into two
        linkFix = linkFix.replaceAll(":/{3,}", "://");

        return linkFix;
    }

    public static String fixSchemeCase(final String url)
    {
        if (StringUtils.startsWithIgnoreCase(url, "http://"))
        {
            return "http://" + url.substring(7);
        }

        if (StringUtils.startsWithIgnoreCase(url, "https://"))
        {
            return "https://" + url.substring(8);
        }

        return url;
    }

    /**
     * Runs only for a link that starts with the legacy prefix; replace then changes every
     * occurrence of that prefix in the link, not just the first.
     */
    public static String fixLegacyScheme(String link)
    {
        if (link.startsWith("syrino://"))
        {
            link = link.replace("syrino://", Config.getLinkSchemeProtocol());
        }

        return link;
    }

    /**
     * Puts a slash before each non-blank part and keeps any slashes the parts already have, so
     * ("a", "", "b/") gives /a/b/.
     */
    public static String concatenatePaths(String... paths)
    {
        StringBuilder sb = new StringBuilder();
        for (String path : paths)
        {
            if (StringUtils.isBlank(path))
            {
                continue;
            }

            sb.append(SLASH).append(path);
        }

        return sb.toString();
    }

    public static String getPlayStoreURL(String packageName)
    {
        return "market://details?id=" + packageName;
    }

    public static String getPlayStoreURLCompat(String packageName)
    {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * The scheme check ignores case; a blank or null link is false.
     */
    public static boolean isHttpLink(String link)
    {
        return StringUtils.isNotBlank(link) &&
                (link.toLowerCase().startsWith("http://") || link.toLowerCase().startsWith("https://"));
    }

    /**
     * Looks for the scheme anywhere in the string, not only as a prefix, so an http URL carrying
     * it in its query also counts as a deep link.
     */
    public static boolean isDeepLink(String url)
    {
        return url.contains(Config.getLinkSchemeProtocol())
                || url.contains("syrino://");
    }

    public static boolean isEmailLink(String url)
    {
        return url.toLowerCase().startsWith("mailto:");
    }

    public static boolean isUrlEncoded(String url)
    {
        if (StringUtils.isBlank(url)) return true;
        return url.equals(Uri.encode(Uri.decode(url)));
    }

    public static String ensureUrlEncoded(String url)
    {
        if (StringUtils.isBlank(url)) return url;
        if (isUrlEncoded(url))
        {
            return url;
        }
        return Uri.encode(url);
    }
}
