/*
 * Shows a web page inside the app and lets that page's script drive the surrounding native header,
 * dialogs and navigation. onCreateView reads the arguments and sets up the header and the WebView.
 * For pages that need authentication it first fetches a mobile access token and puts it into the
 * URL; otherwise it loads the page at once. For pages that are not external, a JavaScriptEndpoint
 * is registered under the name "MBAndroid", and most of its calls are passed to the UI thread
 * through runIfForeground, which drops them if the view is already gone. File chooser requests
 * from the page are kept in mFileUploadCallback until onActivityResult returns the picked URIs,
 * and back presses go to the page script first, then to WebView history, then to the navigator.
 */
package com.syrino.android.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.User;
import com.syrino.android.models.global.AppModel;
import com.syrino.android.models.json.body.ContactBody;
import com.syrino.android.models.json.data.MobileAccessToken;
import com.syrino.android.models.json.data.webui.JSConfirmDialogData;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.LocaleUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.link.DeepLinkManager;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.permission.DevicePermissionHandler;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.ExternalServiceHelper;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.presenters.utils.ImagePicker;
import com.syrino.android.presenters.utils.JsonConverter;
import com.syrino.android.presenters.utils.NetworkUtil;
import com.syrino.android.presenters.utils.PhoneContactsHandler;
import com.syrino.android.views.callbacks.OnFragmentBackListener;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.DialogHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Through OnFragmentBackListener, onBack is answered by refreshing the current user and, when a
 * space was passed in, the space, and then running the given completion once both are done.
 */
@PopupNavigation
public class WebUiFragment extends MBFragment implements OnFragmentBackListener
{
    /**
     * Views bound by ButterKnife in onCreateView; they may only be used while the view binding is
     * alive.
     */
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.secondary_header_text) CustomTextView mSecondaryHeaderText;
    @BindView(R.id.web_view) WebView mWebView;

    /**
     * Argument keys: the URI, title and space are read with getSerializable and cast, the external
     * flag as a boolean, and the header color as an int.
     */
    protected static final String ARGUMENT_SPACE = "space";
    protected static final String ARGUMENT_URI = "uri";
    protected static final String ARGUMENT_TITLE = "title";
    protected static final String ARGUMENT_EXTERNAL = "external";
    protected static final String ARGUMENT_HEADER_COLOR = "header_color";

    /**
     * Passed to startActivityForResult by openFilePicker and matched again in onActivityResult to
     * find the generic file picker's result.
     */
    protected static final int REQUEST_CODE_FILE_PICKER = 12345;

    /**
     * Optional; when it is non-null, refreshThenRun also refetches it and waits for that refetch
     * before completing.
     */
    private SpaceInfo space;
    /**
     * When true, the page gets no JS bridge, no extra user agent suffix, no language header and no
     * token step, and every link navigation stays inside the WebView.
     */
    private boolean isExternal;
    /**
     * Page URL; onTokenReceived replaces it with the token-filled version, and its host decides
     * which link clicks stay inside the WebView.
     */
    private String currentUri;
    private boolean requiresAuth;
    /**
     * Number of refresh steps in refreshThenRun that have not finished yet; the completion runs
     * only when finishPendingStep brings it down to zero.
     */
    private int pendingCount = 0;

    /**
     * One instance is used both for script registration and for forwarding the native toolbar
     * button to the page.
     */
    private JavaScriptEndpoint jsEndpoint;

    /**
     * The component renders from this model; model changes are flagged with markDirty and then
     * shown by the component.
     */
    private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance(this);
    private final FixedTitleHeaderComponent headerComponent = new FixedTitleHeaderComponent(this.headerModel);

    /**
     * Holds the WebView callback from onShowFileChooser until a picker result, a cancel, or a
     * newer chooser request answers it; it is set to null after delivery so it is not answered
     * twice.
     */
    protected ValueCallback<Uri[]> mFileUploadCallback;

    public WebUiFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.web_ui_fragment, container, false);
        // mUnbinder comes from the base class and keeps the binding so it can be released later.
        mUnbinder = ButterKnife.bind(this, view);

        // Without arguments every field keeps its default, so currentUri stays null and no header
        // color is set.
        if (getArguments() != null)
        {
            if (getArguments().getSerializable(ARGUMENT_URI) != null)
            {
                currentUri = (String)getArguments().getSerializable(ARGUMENT_URI);
            }

            if (getArguments().getSerializable(ARGUMENT_TITLE) != null)
            {
                headerModel.setTitle((String)getArguments().getSerializable(ARGUMENT_TITLE))
                        .markDirty();
            }

            if (getArguments().getSerializable(ARGUMENT_SPACE) != null)
            {
                space = (SpaceInfo)getArguments().getSerializable(ARGUMENT_SPACE);
            }

            isExternal = getArguments().getBoolean(ARGUMENT_EXTERNAL, false);

            // An explicit header color takes priority; if there is none, external pages still get
            // the custom style with a white background, and other pages keep the component's
            // default style.
            if (getArguments().containsKey(ARGUMENT_HEADER_COLOR))
            {
                int color = getArguments().getInt(ARGUMENT_HEADER_COLOR,
                                                  ViewHelper.getColor(R.color.white));

                headerComponent.setStyle(205)
                               .setBackgroundCustomColor(color);
            }
            else if (isExternal)
            {
                headerComponent.setStyle(205)
                               .setBackgroundCustomColor(ViewHelper.getColor(R.color.white));
            }
        }

        // The secondary header falls back to grey_2, the same default that applyHeaderColor uses
        // when the page sends a blank or invalid color.
        mSecondaryHeaderText.setBackgroundColor(getArguments().getInt(ARGUMENT_HEADER_COLOR, ViewHelper.getColor(R.color.grey_2)));

        // A token is fetched only when UrlUtil.requiresMuat accepts the URI and the page is not
        // external; external pages never get the token filled in.
        requiresAuth = UrlUtil.requiresMuat(currentUri) && !isExternal;

        Timber.d("Requested URI: " + currentUri + " Authenticate: " + requiresAuth);

        // The header stays busy until page progress reaches 100 or the token request fails.
        this.headerModel.markBusy();
        this.headerComponent.toggleShadow(true);
        // The right button passes through onToolbarButtonPressed to the page script, and the left
        // button runs the same back flow as the system back key.
        this.headerComponent
                .setRightButtonOnClickListener(this::handleRightButton)
                .setLeftButtonOnClickListener(this::handleLeftButton);
        this.headerModel
                .setLeftIconBackArrow()
                .markDirty();
        TopBarPopulator.populate(this.headerComponent, this, this.mTopBarLayout);

        jsEndpoint = new JavaScriptEndpoint();
        // The page script and the bridge both need JavaScript, and DOM storage lets the page keep
        // local state between loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Only pages that are not external get NetworkUtil.USER_AGENT_WEBUI added to the default
        // user agent and get the bridge object exposed to their script.
        if (!isExternal)
        {
            mWebView.getSettings()
                    .setUserAgentString(mWebView.getSettings()
                    .getUserAgentString() + " " + NetworkUtil.USER_AGENT_WEBUI);

            mWebView.addJavascriptInterface(jsEndpoint, "MBAndroid");
        }

        // Returning false lets the WebView follow the link itself. Returning true after opening
        // the system browser leaves the WebView on the current page. So a link to the same host as
        // currentUri opens inside the WebView, and a link to any other host opens in the browser,
        // except on external pages, where every link stays in the WebView.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                if (isExternal || StringUtils.equals(request.getUrl().getHost(), Uri.parse(currentUri).getHost()))
                {
                    return false;
                }

                AppUtil.launchBrowser(request.getUrl().toString());
                return true;
            }
        });
        mWebView.setWebChromeClient(new ChromeClient());
        mWebView.requestFocus();

        // With authentication, loading waits for the token; success goes through handleToken to
        // onTokenReceived, and failure goes through handleTokenError to onTokenError.
        if (requiresAuth)
        {
            NetworkPresenter.getMobileUserAccessToken(this,
                                                      this::handleToken,
                                                      this::handleTokenError);
        }
        else
        {
            loadPage(currentUri);
        }

        // Clears any result left by an earlier web page, so that only a returnToApp call from this
        // page can set a new one.
        AppModel.getInstance().clearWebUIResult();

        Analytics.sendGAScreen("Web UI");

        return view;
    }

    private void handleRightButton(FixedTitleHeaderComponent component) { this.onToolbarButtonPressed(); }

    private void handleLeftButton(FixedTitleHeaderComponent component) { this.onBackPressed();}

    private void handleToken(MobileAccessToken token) { this.onTokenReceived(token); }

    private void handleTokenError(CommandError e) { this.onTokenError(e); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A single selection arrives as the intent's data string and a multiple selection arrives
        // as ClipData. For example, picking three files gives a ClipData with three items, so uris
        // gets length 3.
        if (requestCode == REQUEST_CODE_FILE_PICKER)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null && mFileUploadCallback != null)
                {
                    // If neither a data string nor ClipData is present, or reading them throws,
                    // uris stays null and the page is told nothing was chosen.
                    Uri[] uris = null;

                    try
                    {
                        if (data.getDataString() != null)
                        {
                            uris = new Uri[]{
                                    Uri.parse(data.getDataString())
                            };
                        }
                        else if (data.getClipData() != null)
                        {
                            uris = new Uri[data.getClipData().getItemCount()];
                            for (int i = 0; i < uris.length; i++)
                            {
                                uris[i] = data.getClipData().getItemAt(i).getUri();
                            }
                        }
                    }
                    catch (Exception e) {}

                    // The callback is set to null right after delivery so a later result or
                    // chooser request cannot use it again.
                    mFileUploadCallback.onReceiveValue(uris);
                    mFileUploadCallback = null;
                }
            }
            else
            {
                // On cancel the page gets null, which closes its pending file input request.
                if (mFileUploadCallback != null)
                {
                    mFileUploadCallback.onReceiveValue(null);
                    mFileUploadCallback = null;
                }
            }
        }
        else if (requestCode == 234)
        {
            // The image from ImagePicker is wrapped in a one-element array, because the WebView
            // callback expects an array of URIs.
            if (resultCode == Activity.RESULT_OK)
            {
                Uri[] uris = new Uri[]{
                        ImagePicker.getImageFromResult(MBApplication.getContext(),
                                                       requestCode,
                                                       resultCode,
                                                       data)
                };

                if (mFileUploadCallback != null)
                {
                    Timber.d(Arrays.toString(uris));

                    mFileUploadCallback.onReceiveValue(uris);
                    mFileUploadCallback = null;
                }
            }
            else
            {
                if (mFileUploadCallback != null)
                {
                    mFileUploadCallback.onReceiveValue(null);
                    mFileUploadCallback = null;
                }
            }
        }
    }

    @Override
    public void onStop()
    {
        // The keyboard is hidden before stopping, because a page text field may still have focus.
        AppUtil.hideKeyboard();

        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        // The chrome client is removed so that progress callbacks stop touching the header after
        // the view is gone, and the bridge is removed so page script can no longer reach this
        // fragment.
        mWebView.setWebChromeClient(null);
        mWebView.removeJavascriptInterface("MBAndroid");
        super.onDestroyView();
    }

    /**
     * Uses load progress to set the header's busy state and takes the page's file input requests.
     */
    public class ChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // Any progress below 100 shows the header as busy; exactly 100 shows it as idle.
            if (newProgress < 100)
            {
                headerModel.markBusy();
            }
            else
            {
                headerModel.markIdle();

                // Re-register the JavaScript interface once the page has finished loading
                if (!isExternal)
                {
                    mWebView.addJavascriptInterface(jsEndpoint, "MBAndroid");
                }
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams)
        {
            boolean allowMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
            String acceptType = fileChooserParams.getAcceptTypes().length == 0
                                ? "*/*"
                                : fileChooserParams.getAcceptTypes()[0];

            // Close pending request if a new one comes in
            if (mFileUploadCallback != null)
            {
                // The older request is answered with null before it is replaced, so the page does
                // not wait for it forever.
                mFileUploadCallback.onReceiveValue(null);
            }

            mFileUploadCallback = filePathCallback;

            if (acceptType.equals("image/*"))
            {
                DevicePermissionHandler.handlePermission(false,
                                                         granted -> ImagePicker.pickImage(WebUiFragment.this),
                                                         DevicePermissionHandler.Permission.CAMERA);
            }
            else
            {
                openFilePicker(allowMultiple, acceptType);
            }

            // Returning true tells the WebView the app handles the chooser and will answer through
            // the stored callback.
            return true;
        }
    }

    @Override
    public void onBack(Intent intent, MNAction onRefreshComplete, MNConsumer<CommandError> errorHandler)
    {
        // The user and space refresh is run with the loading dialog closed afterwards, since
        // showLoading is true here.
        refreshThenRun(intent,
                       onRefreshComplete,
                       errorHandler,
                       true);
    }

    @Override
    public boolean canScrollUp()
    {
        // A negative direction asks whether the page can still scroll toward its top, and a
        // positive direction asks the same toward its bottom.
        return mWebView.canScrollVertically(-1);
    }

    @Override
    public boolean canScrollDown()
    {
        return mWebView.canScrollVertically(1);
    }

    public void onBackPressed()
    {
        // Returns early once the binding has set the view to null, so the back flow does nothing
        // after the view is gone.
        if (mWebView == null) return;

        // The page decides first; its answer comes back asynchronously as a string to
        // handleBackResult.
        mWebView.evaluateJavascript("M.MobileApps.handleBackButton()",
                                    this::handleBackResult);
    }

    /**
     * The result string is the page's return value in JSON form, so only a script returning true
     * gives "true". For example, "undefined" arrives as "null", parses as false, and so goes to
     * WebView history, or, if there is none, to FragmentNavigator.
     */
    private void handleBackResult(String isHandledString)
    {
        if (!isViewAvailable()) return;

        Timber.d("onBackPressed isHandled = %s", isHandledString);
        boolean isHandled = Boolean.parseBoolean(isHandledString);
        if (!isHandled)
        {
            if (mWebView.canGoBack())
            {
                Timber.d("webView goBack");
                mWebView.goBack();
            }
            else
            {
                Timber.d("activity onBackPressed");
                FragmentNavigator.handleBackPressed();
            }
        }
    }

    /**
     * The keyboard is hidden first so the page's reaction to the button is not covered by it.
     */
    protected void onToolbarButtonPressed()
    {
        AppUtil.hideKeyboard();
        jsEndpoint.handleHeaderButton();
    }

    protected void onTokenReceived(MobileAccessToken token)
    {
        // A missing or empty token shows the retry dialog instead of loading a page without
        // authentication.
        if(token == null || token.isEmpty())
        {
            Timber.e("Server sent an empty Mobile Access Token");
            runCachedUIActions();
            return;
        }

        // The placeholder in currentUri is replaced with the token string, and the resulting URL
        // is kept for later host checks.
        if (requiresAuth)
        {
            currentUri = UrlUtil.fillPlaceholderMuat(currentUri, token.tokenString);
        }

        Timber.d("mUri = %s", currentUri);
        loadPage(currentUri);
    }

    protected void onTokenError(CommandError e)
    {
        // The header is set to idle because a failed token request means no page load will ever
        // reach progress 100.
        hideBusy();
        Timber.e(e.toString());

        runCachedUIActions();
    }

    /**
     * Every success or error callback runs actionWithCompleteCheck once, so the completion runs
     * after the last step. For example, with a space, pendingCount becomes 2; when the user
     * refresh finishes it drops to 1 and returns, and when the space refetch finishes it drops to
     * 0 and runs onRefreshComplete.
     */
    private void refreshThenRun(Intent intent,
                                MNAction onRefreshComplete,
                                MNConsumer<CommandError> errorHandler,
                                boolean showLoading)
    {
        // Reset to 1 for the user refresh on each call, so counts left from an earlier call do not
        // carry over.
        this.pendingCount = 1;
        MNAction actionWithCompleteCheck = () -> this.finishPendingStep(onRefreshComplete);

        User.current().refresh(this,
                               () -> runAction(actionWithCompleteCheck),
                               (e) -> runActionOnError(actionWithCompleteCheck, e));

        if (space != null)
        {
            LoadingDialog.showDark();
            // The space refetch adds a second step that must finish before the completion can run.
            this.pendingCount++;
            this.space.refetch((spaceInfo) -> refreshSpaceThen(showLoading,
                                                               actionWithCompleteCheck,
                                                               spaceInfo),
                               (e) -> refreshSpaceErrorThen(showLoading,
                                                            actionWithCompleteCheck,
                                                            e));
        }
    }

    private void finishPendingStep(MNAction onComplete)
    {
        this.pendingCount--;

        // Only the step that brings the count to zero or below goes on to the completion; earlier
        // steps just decrement it.
        if (this.pendingCount > 0) { return; }

        onComplete.run();
    }

    private static void runAction(MNAction toRun) { toRun.run(); }

    /**
     * A failed refresh still counts as a finished step, so the completion runs even when the
     * refresh did not succeed.
     */
    private static void runActionOnError(MNAction toRun, CommandError e)
    {
        Timber.w(e);
        toRun.run();
    }

    /**
     * The loading dialog is closed before the step is counted, but only when showLoading is true.
     */
    private void refreshSpaceThen(boolean showLoading, MNAction toRun, SpaceInfo spaceInfo)
    {
        this.hideLoadingIf(showLoading);
        toRun.run();
    }

    private void refreshSpaceErrorThen(boolean showLoading, MNAction toRun, CommandError e)
    {
        this.hideLoadingIf(showLoading);
        Timber.w(e);
        toRun.run();
    }

    private void hideLoadingIf(boolean show)
    {
        if (show)
        {
            LoadingDialog.close();
        }
    }

    /**
     * A blank URL shows the retry dialog. External pages load without extra headers, and all other
     * pages send the language header.
     */
    private void loadPage(String url)
    {
        if (StringUtils.isBlank(url))
        {
            runCachedUIActions();
        }
        else if (isExternal)
        {
            mWebView.loadUrl(url);
        }
        else
        {
            mWebView.loadUrl(url, this.deliverPendingResults());
        }
    }

    /**
     * Builds a one-entry header map whose value is LocaleUtil's effective language tag, sent with
     * each page load that is not external.
     */
    private Map<String, String> deliverPendingResults()
    {
        return HackUtil.createMap("X-Mighty-Accept-Language", LocaleUtil.getEffectiveLanguageTag());
    }

    private void logDeepLinkError(CommandError e)
    {
        Timber.w("An error occurred with the deep link from the server %s", e.toString());
        runCachedUIActions();
    }

    /**
     * The busy header is set to idle and an error dialog is shown; its action calls retryLoad,
     * which runs the normal back flow.
     */
    private void runCachedUIActions()
    {
        hideBusy();
        DialogHelper.showErrorDialog(R.string.error_try_again_later, this::retryLoad);
    }

    /**
     * Starts the same back flow as the toolbar's left button, which leaves the page unless page
     * script handles it.
     */
    private void retryLoad() { this.onBackPressed(); }

    private void updateViewNow() { this.headerModel.markBusy(); }

    private void hideBusy() { this.headerModel.markIdle(); }

    /**
     * Methods exposed to page script as "MBAndroid"; the WebView calls them on a background
     * thread. Every annotated method except getContacts and triggerShareSheet passes its work to
     * the UI thread through runIfForeground.
     */
    public class JavaScriptEndpoint
    {
        @JavascriptInterface
        public void requestStart()
        {
            Timber.d("JS Method Invoked: requestStart()");
            // Marks the header busy while the page makes its own request; requestFinish later sets
            // it back to idle.
            WebUiFragment.this.runIfForeground(this::startRequest);
        }

        private void startRequest() { WebUiFragment.this.updateViewNow(); }

        @JavascriptInterface
        public void requestFinish()
        {
            Timber.d("JS Method Invoked: requestFinish()");
            WebUiFragment.this.runIfForeground(this::finishRequest);
        }

        private void finishRequest() { WebUiFragment.this.hideBusy(); }

        @JavascriptInterface
        public void handleAlert(String text)
        {
            Timber.d("JS Method Invoked: handleAlert(" + text + ")");
            MNAction alertComplete = this::notifyAlertComplete;
            // The dialog shows the text after it has passed through HtmlUtil.stripInvalidHtml;
            // when it is dismissed, notifyAlertComplete tells the page so its script can go on.
            WebUiFragment.this.runIfForeground(() -> showAlert(text, alertComplete));
        }

        private void notifyAlertComplete()
        {
            // The view may have been unbound by the time the dialog is dismissed, so the callback
            // to the page is skipped in that case.
            if (WebUiFragment.this.mWebView != null)
            {
                WebUiFragment.this.mWebView.evaluateJavascript("M.MobileApps.alertComplete()",
                                                               null);
            }
        }

        private static void showAlert(String html, MNAction onComplete)
        {
            DialogHelper.showInfoDialog(HtmlUtil.stripInvalidHtml(html), onComplete);
        }

        @JavascriptInterface
        public void handleConfirm(String json)
        {
            Timber.d("JS Method Invoked: handleConfirm(" + json + ")");

            JSConfirmDialogData dialogData = JsonConverter.deserializeDialogData(json);
            // If the JSON cannot be read into dialog data, the call returns without showing
            // anything and the page gets no confirmComplete.
            if (dialogData == null) {return;}

            WebUiFragment.this.runIfForeground(() -> this.showConfirm(dialogData));
        }

        /**
         * Blank button titles fall back to okay and cancel. For example, confirmTitle "Delete"
         * with a blank rejectTitle gives a left "Cancel" button that rejects and a right "Delete"
         * button that confirms; the title has its HTML stripped while the message is passed as
         * given.
         */
        private void showConfirm(JSConfirmDialogData data)
        {
            String rightText = StringUtil.getString(R.string.okay);
            String defaultRightText = rightText;
            rightText = StringUtils.isNotBlank(data.confirmTitle)
                        ? data.confirmTitle
                        : defaultRightText;

            String leftText = StringUtil.getString(R.string.cancel);
            String defaultLeftText = leftText;
            leftText = StringUtils.isNotBlank(data.rejectTitle)
                       ? data.rejectTitle
                       : defaultLeftText;

            List<ActionWithTitle> actions = new ArrayList<>();
            actions.add(new ActionWithTitle(leftText, this::rejectConfirm));
            actions.add(new ActionWithTitle(rightText, this::confirmAccept));

            String title = HtmlUtil.stripHtml(data.title);
            DialogHelper.showInfoDialog(title, data.message, actions);
        }

        private void rejectConfirm()
        {
            // %b formats the boolean as the text false, so the page receives
            // confirmComplete(false).
            String js = String.format("M.MobileApps.confirmComplete(%b)", false);
            WebUiFragment.this.mWebView.evaluateJavascript(js, null);
        }

        private void confirmAccept()
        {
            String js = String.format("M.MobileApps.confirmComplete(%b)", true);
            WebUiFragment.this.mWebView.evaluateJavascript(js, null);
        }

        @JavascriptInterface
        public void updateHeaderColor(String color)
        {
            Timber.d("JS Method Invoked: updateHeaderColor(" + color + ")");
            WebUiFragment.this.runIfForeground(() -> this.applyHeaderColor(color));
        }

        /**
         * Color.parseColor accepts values such as "#FF0000", "#80FF0000" and some color names like
         * "red". Any other non-blank value, such as "#FF00", is logged and replaced with grey_2,
         * and a blank value uses grey_2 directly.
         */
        private void applyHeaderColor(String color)
        {
            if (!WebUiFragment.this.isViewAvailable()) return;

            int colorValue = ViewHelper.getColor(R.color.grey_2);

            if (StringUtils.isNotBlank(color))
            {
                try
                {
                    Timber.d("Color: %s", color);
                    colorValue = Color.parseColor(color);
                }
                catch (IllegalArgumentException e)
                {
                    Timber.d("Web UI passed an invalid color code: %s", color);
                }
            }

            // The header is re-rendered right away, and the secondary header text gets the same
            // color so both bars match.
            WebUiFragment.this.headerComponent
                    .setBackgroundCustomColor(colorValue)
                    .renderAndPopulate();

            WebUiFragment.this.mSecondaryHeaderText.setBackgroundColor(colorValue);
        }

        @JavascriptInterface
        public void handleHeaderButton()
        {
            Timber.d("JS Method Invoked: handleHeaderButton()");
            // The page's result is not used, so ignoreResult is passed as the callback.
            String js = "!!M && M.MobileApps.handleHeaderButton()";
            WebUiFragment.this.runIfForeground(() -> WebUiFragment.this.mWebView
                    .evaluateJavascript(js, JavaScriptEndpoint::ignoreResult));
        }

        private static void ignoreResult(String ignored) {}

        @JavascriptInterface
        public void enableHeaderButton(boolean enable)
        {
            Timber.d("JS Method Invoked: enableHeaderButton(" + enable + ")");
            WebUiFragment.this.runIfForeground(() -> setHeaderButtonEnabled(enable));
        }

        /**
         * Enabling or disabling only changes the right button's state; its text comes from
         * updateHeaderButtonText.
         */
        private void setHeaderButtonEnabled(boolean enabled)
        {
            WebUiFragment.this.headerModel
                    .enableRightButton(enabled)
                    .markDirty();
            WebUiFragment.this.headerComponent.renderAndPopulate();
        }

        @JavascriptInterface
        public void updateHeaderButtonText(String text)
        {
            Timber.d("JS Method Invoked: updateHeaderButtonText(" + text + ")");

            // A blank text removes and disables the right button, and a non-blank text sets the
            // label and enables the button.
            if (StringUtils.isBlank(text))
            {
                WebUiFragment.this.runIfForeground(this::clearHeaderButton);
            }
            else
            {
                WebUiFragment.this.runIfForeground(() -> setHeaderButtonLabel(text));
            }
        }

        private void clearHeaderButton()
        {
            WebUiFragment.this.headerModel
                    .removeRightButton()
                    .enableRightButton(false)
                    .markDirty();
            WebUiFragment.this.headerComponent.renderAndPopulate();
        }

        private void setHeaderButtonLabel(String text)
        {
            WebUiFragment.this.headerModel
                    .setRightButtonText(text)
                    .enableRightButton(true)
                    .markDirty();
            WebUiFragment.this.headerComponent.renderAndPopulate();
        }

        @JavascriptInterface
        public void updateTitle(String title)
        {
            Timber.d("JS Method Invoked: updateTitle(" + title + ")");
            WebUiFragment.this.runIfForeground(() -> this.setTitle(title));
        }

        /**
         * Only the model is updated and marked dirty here; this method does not call
         * renderAndPopulate.
         */
        private void setTitle(String title)
        {
            WebUiFragment.this.headerModel.setTitle(title).markDirty();
        }

        @JavascriptInterface
        public void updateSecondaryHeaderText(String text)
        {
            Timber.d("JS Method Invoked: updateSecondaryHeaderText(" + text + ")");
            // A blank text removes the secondary header view; a non-blank text shows it again and
            // sets the text.
            if (StringUtils.isBlank(text))
            {
                WebUiFragment.this.runIfForeground(this::clearSecondaryHeader);
            }
            else
            {
                WebUiFragment.this.runIfForeground(() -> this.showSecondaryHeader(text));
            }
        }


        private void clearSecondaryHeader()
        {
            ViewHelper.removeViews(WebUiFragment.this.mSecondaryHeaderText);
        }

        private void showSecondaryHeader(String text)
        {
            ViewHelper.showViews(WebUiFragment.this.mSecondaryHeaderText);
            WebUiFragment.this.mSecondaryHeaderText.setText(text);
        }

        @JavascriptInterface
        public void setClipboardText(String text)
        {
            Timber.d("JS Method Invoked: setClipboardText(" + text + ")");
            // The text goes to the main activity's clipboard helper on the UI thread.
            WebUiFragment.this.runIfForeground(() -> copyToClipboard(text));
        }

        private static void copyToClipboard(String text)
        {
            MBApplication.getMainActivity().setClipboardText("", text, true);
        }

        @JavascriptInterface
        public void openInBrowser(String url)
        {
            Timber.d("JS Method Invoked: openInBrowser(" + url + ")");
            WebUiFragment.this.runIfForeground(() -> openLink(url));
        }

        private static void openLink(String url)
        {
            AppUtil.launchBrowser(url);
        }

        @JavascriptInterface
        public void returnToApp(String result)
        {
            Timber.d("JS Method Invoked: returnToApp(" + result + ")");
            WebUiFragment.this.runIfForeground(() -> this.returnWithResult(result));
        }

        /**
         * Only the exact lowercase "true" or "false" stores a result before going back; a blank
         * value goes back with no result, so the result stays cleared from onCreateView. Any other
         * value is treated as a deep link. For example, "TRUE" matches neither literal, so it is
         * opened as a link after the refresh.
         */
        private void returnWithResult(String result)
        {
            if (StringUtils.isNotBlank(result))
            {
                if (Boolean.TRUE.toString().equals(result))
                {
                    AppModel.getInstance().setWebUIResult(true);
                    Timber.d("Return To App with TRUE");
                    FragmentNavigator.handleBackPressed();
                }
                else if (Boolean.FALSE.toString().equals(result))
                {
                    AppModel.getInstance().setWebUIResult(false);
                    Timber.d("Return to App with FALSE");
                    FragmentNavigator.handleBackPressed();
                }
                else
                {
                    // The user, and the space when present, are refreshed first with showLoading
                    // false. The link opens whether the refresh succeeds or fails, because both
                    // paths call handleDeepLink.
                    WebUiFragment.this.refreshThenRun(null,
                                                      () -> this.openDeepLink(result),
                                                      (e) -> this.onDeepLinkError(result, e),
                                                      false);
                }
            }
            else
            {
                Timber.d("Return to App with NULL");
                FragmentNavigator.handleBackPressed();
            }
        }

        private void openDeepLink(String link)
        {
            WebUiFragment.this.handleDeepLink(link);
        }

        private void onDeepLinkError(String link, CommandError e)
        {
            WebUiFragment.this.handleDeepLink(link);
        }

        @JavascriptInterface
        public void getContacts(String gaScreen)
        {
            Timber.d("JS Method Invoked: getContacts(" + gaScreen + ")");
            // gaScreen is only logged; after the permission step, the contact list is fetched with
            // this fragment as context.
            DevicePermissionHandler.handlePermission(this::fetchContacts, DevicePermissionHandler.Permission.CONTACTS);
        }

        private void fetchContacts(Boolean allPermissionsGranted)
        {
            PhoneContactsHandler.getInstance()
                    .fetchContactList(WebUiFragment.this,
                                      this::sendContacts,
                                      this::sendContactsError);
        }

        private void sendContacts(List<ContactBody> contacts)
        {
            // The serialized contacts text is placed without changes as the argument of the page's
            // success function, so it must be valid script.
            String stringContacts = JsonConverter.serializePhoneContacts(contacts);
            String javascriptCallback = String.format("M.MobileApps.getContactsSuccess(%s)",
                                                      stringContacts);

            WebUiFragment.this.mWebView.evaluateJavascript(javascriptCallback, null);
        }

        private void sendContactsError(Throwable e)
        {
            String errorMessage = "";
            // The page's error function is called so its script does not wait forever, and the
            // cause is logged only on the device.
            WebUiFragment.this.mWebView.evaluateJavascript(String.format("M.MobileApps.getContactsError(\"%s\")", errorMessage), null);

            Timber.w(e);
        }

        @JavascriptInterface
        public void triggerShareSheet(String url)
        {
            Timber.d("JS Method Invoked: triggerShareSheet(" + url + ")");
            // This call is handed to ExternalServiceHelper directly, without going through
            // runIfForeground.
            ExternalServiceHelper.share(WebUiFragment.this, url);
        }
    }

    /**
     * Opens a system chooser over ACTION_GET_CONTENT limited to openable content of the given MIME
     * type; EXTRA_ALLOW_MULTIPLE is added only for multiple-selection inputs. The result returns
     * under REQUEST_CODE_FILE_PICKER.
     */
    private void openFilePicker(boolean allowMultiple, String acceptType)
    {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);

        if (allowMultiple)
        {
            getIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        getIntent.setType(acceptType);

        Intent chooserIntent = Intent.createChooser(getIntent,
                                                    StringUtil.getString(R.string.select_file));

        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_PICKER);
    }

    /**
     * Success only closes the loading dialog; failure closes it and then shows the retry dialog
     * through logDeepLinkError.
     */
    private void handleDeepLink(String deeplink)
    {
        DeepLinkManager.handleLink(deeplink,
                                   WebUiFragment::onDeepLinkHandled,
                                   this::onDeepLinkFailed);
    }

    private static void onDeepLinkHandled()
    {
        Timber.d("Web UI Deep Link Handled");
        LoadingDialog.close();
    }

    private void onDeepLinkFailed(CommandError error)
    {
        Timber.d("Web UI Deep Link Failed: %s", error.getMessage());
        LoadingDialog.close();
        this.logDeepLinkError(error);
    }

    /**
     * Work is passed to the UI thread because bridge calls arrive on a background thread. The view
     * check happens when the work runs, not when it is posted, because the view may be destroyed
     * in between.
     */
    private void runIfForeground(Runnable runnable)
    {
        this.getActivity().runOnUiThread(() -> this.runIfViewAvailable(runnable));
    }

    private void runIfViewAvailable(Runnable runnable)
    {
        if (!this.isViewAvailable()) { return; }

        runnable.run();
    }
}
