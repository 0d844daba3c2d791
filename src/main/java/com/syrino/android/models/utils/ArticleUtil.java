/*
 * Wraps article HTML into a full page for a web view. The page adds a click script that hands
 * video links to an Android bridge object, and a style block with the bundled font, the caller's
 * style and a link color.
 */
package com.syrino.android.models.utils;

import com.syrino.android.R;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

public class ArticleUtil
{
    public static String kajiggerArticle(String style, String linkColor, String content)
    {
        // On a click, the script takes the clicked anchor or its parent anchor; if it has the
        // video class and the bridge object exists, it sends the video id, href, type and first
        // child's src as JSON, then cancels the navigation.
        String videoEmbedScript = "<script>document.onclick=function(e){var t=(e=e||window.event).target||e.srcElement;if(\"A\"!=t.tagName&&(t=t.parentElement),\"A\"==t.tagName&&t.classList.contains(\"mighty-video\")){var i,n=t.children[0];if(n&&(i=n.src),data={video_id:t.dataset.videoId,url:t.href,type:t.type,cover_image_url:i},\"undefined\"!=typeof MBAndroid)return MBAndroid.openVideo(JSON.stringify(data)),!1}};</script>";

        String fontFace = "<style type=\"text/css\">@font-face {font-family: Lato-Regular; src: url(\"file:///android_asset/fonts/Lato-Regular.ttf\")} html, body { overflow-x: hidden; } body { position: relative; } %s a { color: %s; }</style>";

        // The arguments fill the placeholders in order: script, style, link color, body content.
        // With no link color, the color resource is masked to 24 bits, so 0xFF3366CC gives
        // "#3366CC"; a null style or content becomes "".
        return String.format("<html><head>%s" + fontFace + "</head><body>%s</body></html>", videoEmbedScript, (style == null ? "" : style),
                StringUtils.isEmpty(linkColor) ? String.format("#%06X", (0xFFFFFF & ViewHelper.getColor(R.color.color_25))) : linkColor,
                (content == null ? "" : content));
    }
}
