/*
 * Dialog that shows a WebView loading the url argument, with JavaScript and DOM storage enabled,
 * while a header spinner tracks loading. Each navigation is checked with
 * UrlUtil.containsMuatQueryValue. The first match is not loaded; instead it sets a RESULT_SUCCESS
 * intent carrying that URL and dismisses. The cancel button sets RESULT_CANCEL the same way, and
 * MBDialog then hands that intent to the dismiss listeners. Dismissal plays a slide-out animation
 * before the base dismissal runs, and page scripts can show or hide the spinner through the object
 * registered as "MBAndroid".
 */
package com.syrino.android.views.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.utils.NetworkUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class SSODialog
        extends MBDialog
{
    /**
     * Intent extra key whose int value is one of the RESULT_ constants below.
     */
    public static final  String  RESULT         = "result";
    public static final  int     RESULT_SUCCESS = 0;
    public static final  int     RESULT_CANCEL  = 1;
    public static final  int     RESULT_ERROR   = 2;
    /**
     * Intent extra key for the matched URL on success.
     */
    public static final  String  LINK           = "link";
    /**
     * Read from the arguments in onCreateView and loaded into the WebView.
     */
    private              String  url;
    private              View    rootView;

    @BindView(R.id.sso_web_view)
    WebView mWebView;
    @BindView(R.id.header_request_spinner)
    ProgressBar mHeaderSpinner;
    @BindView(R.id.header_title)
    CustomTextView mHeaderTitle;

    public static SSODialog newInstance(String title, String url)
    {
        SSODialog dialog = new SSODialog();
        Bundle    arg    = new Bundle();
        // Stored as Serializable so getArgumentSafe can read them back. A missing key gives "".
        arg.putSerializable("title", title);
        arg.putSerializable("url", url);
        dialog.setArguments(arg);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.sso_dialog, container, false);
        // Setting mUnbinder makes isViewAvailable true and lets MBDialog unbind the views in
        // onDestroyView.
        mUnbinder = ButterKnife.bind(this, rootView);

        url = getArgumentSafe("url", "");
        mHeaderTitle.setText(getArgumentSafe("title", ""));

        ColorPainter.paintLoadingProgressBar(mHeaderSpinner, R.color.grey_7);

        // The spinner stays visible until a page finishes loading or the page script calls
        // requestFinish.
        showSpinner();

        mWebView.requestFocus();
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                hideSpinner();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Timber.d("URL Override: %s", url);
                // Returning true stops the WebView from loading the matched URL. The dialog closes
                // with it in the result instead.
                if (UrlUtil.containsMuatQueryValue(url))
                {
                    Intent intent = new Intent();
                    intent.putExtra(RESULT, RESULT_SUCCESS);
                    intent.putExtra(LINK, url);
                    setReturnIntent(intent);
                    // This is the animated override below, which still passes through MBDialog's
                    // back-action and enableDismiss checks.
                    dismiss();
                    return true;
                }
                // Other URLs get the default handling and load normally.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Appends a token to the default user agent, keeping the original string.
        mWebView.getSettings()
                .setUserAgentString(mWebView.getSettings().getUserAgentString() + " " + NetworkUtil.USER_AGENT_WEBUI);
        // Page scripts call this object by the name "MBAndroid". Only its @JavascriptInterface
        // methods are reachable from them.
        mWebView.addJavascriptInterface(new JavascriptBridge(), "MBAndroid");

        // A local copy that shadows the field.
        String url = this.url;
        Timber.i("Loading Auth Url: " + url);
        mWebView.loadUrl(url);

        // The root starts hidden, then slides in from the bottom over 200 ms with no completion
        // action.
        ViewHelper.hideViews(rootView);
        AnimationHelper.runAnimation(rootView, RxUtil.getEmptyAction(), R.anim.slide_in_bottom, 200L);

        return rootView;
    }

    @Override
    public void dismiss()
    {
        // The real dismissal waits until the 200 ms slide-out finishes.
        AnimationHelper.runAnimation(rootView, this::dismissImmediately, R.anim.slide_out_bottom, 200L);
    }

    private void dismissImmediately()
    {
        // Goes to MBDialog.dismiss, which runs the current child's onBack handling and honours
        // enableDismiss.
        super.dismiss();
    }

    public void setTitle(String title)
    {
        mHeaderTitle.setText(title);
    }

    @OnClick(R.id.cancel_button)
    protected void cancel()
    {
        // The cancel result replaces any intent set earlier.
        Intent intent = new Intent();
        intent.putExtra(RESULT, RESULT_CANCEL);
        setReturnIntent(intent);
        dismiss();
    }

    private void showSpinner()
    {
        ViewHelper.showViews(mHeaderSpinner);
    }

    private void hideSpinner()
    {
        ViewHelper.removeViews(mHeaderSpinner);
    }

    /**
     * Script calls arrive on a thread other than the main thread, so each public method hands its
     * spinner change to runOnUiThread.
     */
    private class JavascriptBridge
    {
        private void showLoading()
        {
            showSpinner();
        }

        @JavascriptInterface
        public void requestStart()
        {
            // Shows the spinner when the page reports that a request has started.
            getActivity().runOnUiThread(this::showLoading);
        }

        private void hideLoading()
        {
            hideSpinner();
        }

        @JavascriptInterface
        public void requestFinish()
        {
            // Hides the spinner when the page reports that a request has finished.
            getActivity().runOnUiThread(this::hideLoading);
        }
    }
}
