/*
 * Converts and cleans HTML for display: it turns bracket markup into tags, strips markup down to
 * plain text, and reduces any HTML to a small whitelist of tags. The whitelist is built once in a
 * static block and shared by every call to stripInvalidHtml. The cleaning methods return "" for
 * null or blank input.
 */
package com.syrino.android.models.utils;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class HtmlUtil
{
    private static final Whitelist htmlWhitelist = Whitelist.none();
    static
    {
        htmlWhitelist.addTags("strong", "em", "br", "a", "b", "pre");
        htmlWhitelist.addAttributes("a", "href");
    }

    /**
     * Matches "[text](url)", with group 1 holding the text and group 2 the url.
     */
    private static final Pattern linkPattern = Pattern.compile("\\[([^\\]]*)\\]\\(([^)]*)\\)");

    public static String getBreaks(int number)
    {
        return StringUtils.repeat("<br/>", number);
    }

    public static String convertMetaHtml(String metaHtml)
    {
        // Tags are replaced before links, so a token such as [bold] followed by "(" is not taken
        // as link text.
        metaHtml = metaHtml.replace("[bold]", "<strong>");
        metaHtml = metaHtml.replace("[/bold]", "</strong>");
        metaHtml = metaHtml.replace("[italic]", "<i>");
        metaHtml = metaHtml.replace("[/italic]", "</i>");
        metaHtml = metaHtml.replace("[br]", "<br/>");

        metaHtml = convertMarkdownLinks(metaHtml);
        return metaHtml;
    }

    public static String stripHtml(String html)
    {
        if (StringUtils.isBlank(html))
        {
            return "";
        }

        String stripped = Jsoup.parse(html).body().text();
        stripped = StringUtil.removeJunk(stripped);
        return stripped;
    }

    public static String stripInvalidHtml(String html)
    {
        if (StringUtils.isBlank(html))
        {
            return "";
        }

        // Replace </p> and </li> with line breaks
        html = html.replace("</li>", "<br/>")
                   .replace("</p>", "<br/><br/>")
                   .replace("<p>", "<p></p>");
        // Jsoup.clean drops tags outside the whitelist but keeps their text, which is why
        // paragraph and list ends became breaks beforehand; "<p>Hi</p>" reaches this point as "Hi"
        // followed by two breaks.
        String sanitized = Jsoup.clean(html, htmlWhitelist);
        // Removing newlines drops Jsoup's output formatting, and the last replacement strips any
        // trailing run of breaks, so the "Hi" example ends as just "Hi".
        sanitized = sanitized.replace("\n", "")
                             .replace("<pre>", "<tt>")
                             .replace("</pre>", "</tt>")
                             .replaceAll("(^)?(<br\\s*\\/?>\\s*)+$", "");
        sanitized = StringUtil.removeJunk(sanitized);
        return sanitized;
    }

    public static String replaceNewlineWithBreak(String html)
    {
        if (StringUtils.isBlank(html))
        {
            return "";
        }

        return StringUtil.replaceNewlines(html, "<br/>");
    }

    public static String replaceBreakWithNewline(String html)
    {
        if (StringUtils.isBlank(html))
        {
            return "";
        }

        // Only a trailing run of breaks becomes one newline; breaks earlier in the text are left
        // as they are.
        return html.replaceAll("(^)?(<br\\s*\\/?>\\s*)+$", "\n");
    }

    public static String boldText(String text)
    {
        if (StringUtils.isBlank(text))
        {
            return "";
        }

        return "<strong>" + text + "</strong>";
    }

    public static String unescapeHtml(String html)
    {
        if (StringUtils.isBlank(html))
        {
            return "";
        }

        // Parsing and then reading the text decodes entities and drops tags, so "a &amp; b" gives
        // "a & b".
        return Jsoup.parse(html).text();
    }

    private static String convertMarkdownLinks(String metaHtml)
    {
        // For example, "see [docs](x)" becomes "see <a href="x">docs</a>".
        return linkPattern.matcher(metaHtml).find()
                ? linkPattern.matcher(metaHtml).replaceAll("<a href=\"$2\">$1</a>")
                : metaHtml;
    }
}
