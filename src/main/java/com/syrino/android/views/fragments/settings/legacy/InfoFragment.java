/*
 * Shows the feedback-and-info settings screen. After binding the layout, it builds a title header
 * and shows the app version. It shows the external privacy policy row only when the community
 * defines both a name and a URL for it. Each click handler opens a link in a browser through
 * openUrl; the external one reads its URL from the community cached in onCreateView.
 */
package com.syrino.android.views.fragments.settings.legacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import org.apache.commons.lang3.StringUtils;

@PopupNavigation
public class InfoFragment extends MBFragment
{
    @BindView(R.id.top_bar_layout) RelativeLayout mTopBarLayout;
    @BindView(R.id.version_textview) CustomTextView mVersionTextView;
    @BindView(R.id.external_policy_textview) CustomTextView mExternalPolicyTextView;
    @BindView(R.id.external_policy_line) View mExternalPolicyLine;

    private View rootView;
    /**
     * Cached in onCreateView and read again by goExternalPolicy at click time.
     */
    private Community community;

    private FixedTitleHeaderComponent titleHeader;
    private final FixedTitleHeaderModel titleHeaderModel = FixedTitleHeaderModel.newInstance(this);

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.info_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        deliverPendingResults();
        community = Community.current();

        // Debug builds append the version code in parentheses: name N with code C gives "N (C)".
        // Other builds show the name alone.
        String versionString = Config.isDebug() ?
                MBApplication.getVersionName() + " (" + MBApplication.getVersionCode() + ")" :
                MBApplication.getVersionName();

        mVersionTextView.setText(versionString);

        // isBlank is true for null, empty and whitespace-only strings, so the row needs both a
        // real name and a real URL. Otherwise the text and its divider line are both removed.
        if(!StringUtils.isBlank(community.getData().externalPolicyName) && !StringUtils.isBlank(community.getData().externalPolicyUrl))
        {
            mExternalPolicyTextView.setText(StringUtil.getStringTemplate(R.string.external_privacy_policy_template, community.getData().externalPolicyName));
            ViewHelper.showViews(mExternalPolicyTextView, mExternalPolicyLine);
        }
        else
        {
            ViewHelper.removeViews(mExternalPolicyTextView, mExternalPolicyLine);
        }

        Analytics.sendGAScreen("Settings Feedback and Info");

        return rootView;
    }

    @Override
    public void onStop ()
    {
        super.onStop();
        // Hides any open keyboard when the screen stops.
        AppUtil.hideKeyboard();
    }

    @OnClick(R.id.report_problem_layout)
    protected void reportProblem ()
    {
        openUrl(AppConfigHelper.getReportProblemLink());
    }

    @OnClick(R.id.help_center_layout)
    protected void helpCenter ()
    {
        openUrl(AppConfigHelper.getHelpPageLink());
    }

    @OnClick(R.id.terms_of_use_layout)
    protected void terms ()
    {
        openUrl(AppConfigHelper.getTermsOfUseLink());
    }

    @OnClick(R.id.privacy_policy_layout)
    protected void privacy ()
    {
        openUrl(AppConfigHelper.getPrivacyPolicyLink());
    }

    @OnClick(R.id.external_policy_layout)
    protected void goExternalPolicy()
    {
        // Reads the URL from the cached community's data at the moment of the click.
        openUrl(community.getData().externalPolicyUrl);
    }

    /**
     * Sets up the header with the feedback-and-info title and no right button, then hands it to
     * TopBarPopulator for mTopBarLayout. It runs after binding because it needs that field.
     */
    private void deliverPendingResults()
    {
        titleHeader = new FixedTitleHeaderComponent(titleHeaderModel);

        titleHeader.setStyle(401);

        titleHeaderModel.setTitle(StringUtil.getString(R.string.settings_feedback_and_info))
                        .removeRightButton()
                        .markDirty();

        TopBarPopulator.populate(titleHeader, this, mTopBarLayout);
    }

    /**
     * All link rows go through this single call to AppUtil.launchBrowser.
     */
    private void openUrl (String url)
    {
        AppUtil.launchBrowser(url);
    }
}
