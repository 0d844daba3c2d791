/*
 * Shows model-supplied HTML in a WebView and routes every link the page tries to open to a
 * replaceable URL handler instead of navigating inside the view. JavaScript and the "MBAndroid"
 * bridge are enabled only when the model asks for them. Through the bridge, a page can pass video
 * data as JSON to openVideoHandler. onInitializeLayout attaches the clients, and onPopulateView
 * applies the settings and loads the content.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.component.generic.HtmlModel;
import com.syrino.android.models.json.data.webui.JSVideoSourceData;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.JsonConverter;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.utils.ViewHelper;

public class HtmlComponent extends BaseComponent<HtmlComponent, HtmlModel>
{
  private final HtmlModel model;
  private WebView webView;
  private final WebViewClient webViewClient;
  private MNConsumer<String> customUrlRequestHandler;
  private MNConsumer<JSVideoSourceData> openVideoHandler;
  private final JsBridge jsBridge;

  /**
   * clearCache is an instance method, so a throwaway WebView is created to clear the shared cache
   * (true also removes disk files) and is then destroyed. Cookies are removed with no completion
   * callback.
   */
  public static void clearCacheAndCookies()
  {
    WebView tempWebView = new WebView(MBApplication.getContext());
    tempWebView.clearCache(true);
    tempWebView.destroy();
    CookieManager.getInstance().removeAllCookies(null);
  }

  public HtmlComponent(HtmlModel model)
  {
    super(model);

    this.model = model;
    // By default, URLs go to handleUrlRequest, which passes them to UrlUtil.handleUrl.
    customUrlRequestHandler = this::handleUrlRequest;
    this.webViewClient = new WebViewClient()
    {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        // The URL is passed on only while the model is enabled. The method still returns true in
        // every case, so the WebView never loads the link itself.
        if (customUrlRequestHandler != null && model.isEnabled())
        {
          customUrlRequestHandler.accept(url);
        }
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url)
      {
        super.onPageFinished(view, url);
        // Asks for a new layout once the page has loaded, so the component can resize to the
        // content.
        getRootView().requestLayout();
      }
    };
    jsBridge = new JsBridge();
  }

  private void handleUrlRequest(String url)
  {
    if (customUrlRequestHandler != null && model.isEnabled())
    {
      UrlUtil.handleUrl(url);
    }
  }

  /**
   * A null listener is ignored, so the current handler (at first the default one) stays in place.
   */
  public HtmlComponent setCustomUrlRequestHandler(MNConsumer<String> listener)
  {
    if (listener != null)
    {
      this.customUrlRequestHandler = listener;
    }
    return this;
  }

  public HtmlComponent setOpenVideoHandler(MNConsumer<JSVideoSourceData> listener)
  {
    if (listener != null)
    {
      this.openVideoHandler = listener;
    }
    return this;
  }

  @Override
  protected void onInitializeLayout(View view)
  {
    detachRootViewClickListener();
    this.webView = (WebView) view;
    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(new WebChromeClient());
  }

  @Override
  protected void onRenderLayout()
  {
    webView.setBackgroundColor(ViewHelper.getColor(R.color.transparent));
  }

  @Override
  protected void onPopulateView()
  {
    webView.getSettings()
           .setJavaScriptCanOpenWindowsAutomatically(false);
    webView.getSettings()
           .setJavaScriptEnabled(model.getJSEnabled());
    // The bridge is added only when JavaScript is on. Pages loaded with JavaScript off cannot
    // reach it.
    if (model.getJSEnabled())
    {
      webView.addJavascriptInterface(jsBridge, JsBridge.JS_INTERFACE);
    }
    webView.getSettings()
           .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    // Missing model values fall back to an empty base URL, empty HTML, "text/html" and "UTF-8".
    webView.loadDataWithBaseURL(
        model.hasBaseUrl() ? model.getBaseUrl() : "",
        model.hasHtml() ? model.getHtml() : "",
        model.hasMimeType() ? model.getMimeType() : "text/html",
        model.hasTextEncoding() ? model.getTextEncoding() : "UTF-8",
        null
    );

    webView.setVerticalScrollBarEnabled(isVerticalScrollEnabled());
    webView.setHorizontalScrollBarEnabled(isHorizontalScrollEnabled());
  }

  private boolean isVerticalScrollEnabled()
  {
    // A scroll type of 1 or 3 shows the vertical scroll bar.
    return model.getScrollType() == 3
        || model.getScrollType() == 1;
  }

  private boolean isHorizontalScrollEnabled()
  {
    // A scroll type of 2 or 3 shows the horizontal scroll bar.
    return model.getScrollType() == 3
        || model.getScrollType() == 2;
  }

  @Override
  protected int getLayoutResource()
  {
    return R.layout.component_html;
  }

  private class JsBridge
  {
    public static final String JS_INTERFACE = "MBAndroid";

    @JavascriptInterface
    public void openVideo(String json)
    {
      if (openVideoHandler != null)
      {
        openVideoHandler.accept(JsonConverter.deserializeVideoSourceData(json));
      }
    }
  }
}
