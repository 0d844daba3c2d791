/*
 * Builds and submits a bug report from inside BugReportDialog. On view creation, it sets up the
 * header, shows the shared screenshot, restores the last chosen user from shared preferences and
 * fetches the user list. The fetched list feeds the user popup menu. The header's right button
 * calls submitReport, which saves the chosen user, generates a BugReport and files it through
 * JiraFiler. Each async request is guarded by a flag and a loading dialog, and both are cleared in
 * whichever callback finishes it.
 */
package com.syrino.android.views.dialogs.bugreporter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.PopupMenu

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTextChanged

import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.data.BugReport
import com.syrino.android.models.global.AppModel
import com.syrino.android.models.json.data.jira.JiraObjectData
import com.syrino.android.models.json.data.jira.JiraUserData
import com.syrino.android.models.utils.SharedPrefUtil
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.integration.JiraFiler
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.dialogs.MBDialog
import com.syrino.android.views.fragments.MBFragment
import com.syrino.android.views.ui.CustomButton
import com.syrino.android.views.ui.CustomEditText
import com.syrino.android.views.utils.DialogHelper

import org.apache.commons.lang3.StringUtils

import timber.log.Timber

class BugReporterFragment : MBFragment() {
    companion object {}

    /**
     * These guards block duplicate requests. Each is cleared in its request's callbacks, or when
     * the request throws before it starts.
     */
    private var isFetching = false
    private var isReporting = false

    @JvmField @BindView(R.id.description_edit_text) var mDescriptionEditText: CustomEditText? = null
    @JvmField @BindView(R.id.screenshot_image_view) var mScreenShotImageView: ImageView? = null
    @JvmField @BindView(R.id.title_edit_text) var mTitleEditText: CustomEditText? = null
    @JvmField @BindView(R.id.top_bar_layout) var mTopBarLayout: RelativeLayout? = null
    @JvmField @BindView(R.id.user_button) var mUserButton: CustomButton? = null

    private var jiraUserName = ""
    private var jiraDisplayName = ""
    /**
     * Positions in this list double as popup menu item IDs in onUserButtonClick.
     */
    private var jiraUsers: List<JiraUserData> = ArrayList()
    private val headerModel = FixedTitleHeaderModel()
    private val headerComponent = FixedTitleHeaderComponent(headerModel)
    /**
     * This is null when the fragment is not hosted in an MBDialog, and then both dismiss calls
     * below do nothing.
     */
    private val parentDialog: MBDialog? by lazy {
        parentFragment as? MBDialog
    }

    @OnTextChanged(value = [R.id.title_edit_text], callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    fun onTextChanged() {
        // The report button is enabled only when a user is chosen and the title is not blank; for
        // example, a saved user with an empty title gives a disabled button.
        headerModel.enableRightButton(StringUtils.isNotBlank(jiraUserName) && !mTitleEditText!!.isBlank).markDirty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bug_report_fragment, container, false)
        mUnbinder = ButterKnife.bind(this, view)

        headerModel.setLeftIconBackArrow()
            .setTitle(R.string.report_an_issue)
            .setRightButtonText(StringUtil.getString(R.string.report))
            .enableRightButton(false)

        headerComponent.setStyle(300)
            .setLeftButtonOnClickListener(::onLeftClick)
            .setRightButtonOnClickListener(::onRightClick)
        // This must run after ButterKnife.bind, because mTopBarLayout is only set by that binding.
        headerComponent.attachRootView(mTopBarLayout!!, inflater)
        headerComponent.renderAndPopulate()

        if (AppModel.getInstance().screenShot != null)
            mScreenShotImageView!!.setImageBitmap(AppModel.getInstance().screenShot)

        jiraUserName = SharedPrefUtil.getString("pref_jira_user")
        jiraDisplayName = SharedPrefUtil.getString("pref_jira_user_friendly")

        // Both saved values must be non-blank to show the name. jiraUserName keeps its saved value
        // even when the prompt is shown instead.
        if (StringUtils.isNoneBlank(jiraUserName, jiraDisplayName))
            mUserButton!!.text = jiraDisplayName
        else
            mUserButton!!.text = StringUtil.getString(R.string.bug_report_user_prompt)

        // This runs on every view creation, so the user list is re-fetched each time the view is
        // rebuilt.
        fetchUsers()

        return view
    }

    private fun fetchUsers() {
        if (isFetching) return
        isFetching = true

        LoadingDialog.showDark()
        JiraFiler.getUserList(this, ::onUsersLoaded, ::onUsersError)
    }

    private fun onUsersLoaded(jiraUserList: List<JiraUserData>) {
        isFetching = false
        LoadingDialog.close()
        jiraUsers = jiraUserList

        // Manually bring up keyboard
        view?.post {
            mTitleEditText!!.requestFocus()
            AppUtil.showKeyboard(mTitleEditText)
        }
    }

    private fun onUsersError(error: CommandError) {
        isFetching = false
        LoadingDialog.close()
        DialogHelper.showErrorDialog(error.message)
    }

    private fun onLeftClick(it: FixedTitleHeaderComponent) {
        parentDialog?.dismiss()
    }

    private fun onRightClick(it: FixedTitleHeaderComponent) {
        submitReport()
    }

    private fun submitReport() {
        if (isReporting) return
        isReporting = true
        LoadingDialog.showDark()

        // The chosen user is saved before the report is generated, so it persists even if
        // generating or filing fails.
        SharedPrefUtil.putString("pref_jira_user", jiraUserName)
        SharedPrefUtil.putString("pref_jira_user_friendly", jiraDisplayName)
        val addToLogCat = true
        val addScreenShot = true
        val addErrorLogs = true

        try {


            // The catch below only covers a synchronous throw from generate. After that,
            // isReporting stays set until onBugFiled or onFileError runs.
            BugReport.generate(jiraUserName,
                        mTitleEditText!!.trimmedText,
                        mDescriptionEditText!!.trimmedText,
                        addToLogCat, addScreenShot, addErrorLogs) { onReportGenerated(it) }
        } catch (e: Throwable) {
            isReporting = false
            LoadingDialog.close()
            DialogHelper.showErrorDialog(e.message)
            Timber.w(e)
        }
    }

    private fun onReportGenerated(report: BugReport) {
        JiraFiler.fileBug(this, report, ::onBugFiled, ::onFileError)
    }

    private fun onBugFiled(jiraDataObj: JiraObjectData) {
        isReporting = false
        LoadingDialog.close()
        // The key of the filed issue is shown to the user before the dialog closes.
        ToastUtil.showLong(jiraDataObj.key)
        parentDialog?.dismiss()
    }

    private fun onFileError(error: CommandError) {
        DialogHelper.showErrorDialog(error.message)
        isReporting = false
        LoadingDialog.close()
    }

    @OnClick(R.id.user_button)
    fun onUserButtonClick() {
        val popup = PopupMenu(MBApplication.getMainActivity(), mUserButton!!)
        popup.menuInflater.inflate(R.menu.empty_menu, popup.menu)

        for (i in jiraUsers.indices) {
            // Each item is labelled "displayName (emailAddress)" and gets its list index as its
            // item ID.
            popup.menu.add(0, i, 0, String.format("%s (%s)", jiraUsers[i].displayName, jiraUsers[i].emailAddress))
        }

        popup.setOnMenuItemClickListener { item ->
            val data = jiraUsers[item.itemId]
            jiraUserName = data.name
            jiraDisplayName = data.displayName
            mUserButton!!.text = jiraDisplayName
            true
        }

        popup.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
