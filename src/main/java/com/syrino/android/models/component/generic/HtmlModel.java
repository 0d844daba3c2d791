/*
 * Holds the settings a web view needs to render a block of HTML: the markup, an optional base URL,
 * a MIME type, a text encoding, a JavaScript switch and a scrolling mode. Each setter stores its
 * value without checks and returns the same instance, so settings can be chained in one
 * expression. The has* checks treat null, empty and whitespace-only strings as absent, which lets
 * a renderer skip values that were never set.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.BaseComponentModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

/**
 * Model for HTML data
 */
public class HtmlModel extends BaseComponentModel<HtmlModel>
{
    /**
     * Null by default, so hasBaseUrl stays false until a non-blank URL is set.
     */
    private String baseUrl = null;
    private String html = "";
    /**
     * Empty by default, so hasMimeType is false until a value is set; setMimeTextHtml is a
     * shortcut for "text/html".
     */
    private String mimeType = "";
    private String textEncoding = "";
    private boolean jsEnabled = false;
    private @DocumentScrolling int scrollType = DocumentScrolling.None;

    public boolean hasBaseUrl()                          { return StringUtils.isNotBlank(this.baseUrl);  }
    public String getBaseUrl()                           { return this.baseUrl;                          }
    public HtmlModel setBaseUrl(String baseUrl)          {
        this.baseUrl = baseUrl;
        return this;
    }

    public boolean hasHtml()                             { return StringUtils.isNotBlank(this.html);     }
    public String getHtml()                              { return this.html;                             }
    public HtmlModel setHtml(String html)                { this.html = html; return this;                }

    public boolean hasMimeType()                         { return StringUtils.isNotBlank(this.mimeType); }
    public String getMimeType()                          { return this.mimeType;                         }
    public HtmlModel setMimeTextHtml()                   { return setMimeType("text/html"); }
    public HtmlModel setMimeType(String mimeType)        {
        this.mimeType = mimeType;
        return this;
    }

    public boolean hasTextEncoding()                     { return StringUtils.isNotBlank(this.textEncoding);    }
    public String getTextEncoding()                      { return this.textEncoding;                            }
    public HtmlModel setTextEncodingUtf8()               { return setTextEncoding("UTF-8");      }
    public HtmlModel setTextEncoding(String textEncoding){
        this.textEncoding = textEncoding;
        return this;
    }

    public boolean getJSEnabled()                        { return this.jsEnabled;                                }
    public HtmlModel setJSEnabled(boolean jsEnabled)     {
        this.jsEnabled = jsEnabled;
        return this;
    }

    public @DocumentScrolling int getScrollType()                                        { return this.scrollType;       }
    /**
     * Any int is accepted; nothing limits the value to the four DocumentScrolling constants.
     */
    public HtmlModel setScrollType(@DocumentScrolling int scrollType)    { this.scrollType = scrollType; return this;    }

    /**
     * Source retention drops this annotation at compile time. It only tags int values, which are
     * the plain constants below, running from 0 for None to 3 for Both.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DocumentScrolling
    {
        int None             = 0;
        int VerticalOnly     = 1;
        int HorizontalOnly   = 2;
        int Both             = 3;
    }
}
