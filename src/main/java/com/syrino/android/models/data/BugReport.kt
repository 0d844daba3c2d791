/*
 * Assembles a bug report. generate fills the issue data with the summary, description, fixed
 * project, issue type and component, the reporter, and app and device details, then gathers
 * optional attachments. The screenshot, logcat and stack trace are attached at once, while
 * database logs arrive through a callback tracked by a pending counter. The report reaches
 * onSuccess through a shared action that delivers only when nothing is pending.
 */
package com.syrino.android.models.data

import com.syrino.android.contexts.MBApplication
import com.syrino.android.models.json.data.jira.JiraBugData
import com.syrino.android.models.json.data.jira.JiraObjectData
import com.syrino.android.models.json.data.jira.JiraUserData
import com.syrino.android.models.utils.LocaleUtil
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.navigation.FragmentNavigator

class BugReport private constructor(val data : JiraBugData)
{
    /**
     * Keyed by file name, so attaching a second file with the same name replaces the first.
     */
    private val attachments = HashMap<String, BugAttachment>()
    val attachmentsCount get() = attachments.size

    fun getAttachments() : List<BugAttachment>
    {
        // Returns a new list of the current values in hash map order, so changing it leaves the
        // stored map untouched.
        return ArrayList(attachments.values)
    }

    /**
     * Ignores null, and returns this so that calls can be chained.
     */
    fun attachFile(attachment : BugAttachment?) : BugReport
    {
        if (attachment != null) {
            attachments.put(attachment.fileName, attachment)
        }
        return this
    }

    companion object
    {
        fun generate(
                reporterUser : String,
                summary : String,
                description : String,
                attachScreenshot : Boolean,
                attachLogs : Boolean,
                attachStack : Boolean,
                onSuccess : MNConsumer<BugReport>)
        {
            val project = JiraObjectData.asKey("MN")
            val issueType = JiraObjectData.asName("Bug")
            val component = JiraObjectData.asName("Android")
            val reporter = JiraUserData.asName(reporterUser)

            val bugData = JiraBugData()
            bugData.summary = summary
            bugData.description = description
            bugData.project = project
            bugData.issueType = issueType
            bugData.reporter = HackUtil.magicCast(reporter)
            bugData.components.add(component)

            populateAppInfo(bugData)

            val report = BugReport(bugData)

            // Attachments still being gathered asynchronously; the report is delivered once this reaches zero
            var pending = 0
            // Runs once after all attachments have been started, and again each time the database
            // logs finish; it delivers only when pending is zero or below.
            val action = object : MNAction {
                override fun runThrows()
                {
                    if (pending <= 0)
                    {
                        onSuccess.accept(report)
                    }
                }
            }

            if (attachScreenshot)
            {
                report.attachFile(BugAttachment.createScreenshot())
            }

            if (attachLogs)
            {
                report.attachFile(BugAttachment.createLogfile())
                // Incremented before the request starts so that the closing action.run sees a
                // pending attachment and does nothing.
                pending++
                BugAttachment.createLogfileFromDB(object : MNConsumer<BugAttachment>
                {
                    override fun acceptThrows(attachment: BugAttachment)
                    {
                        onAttachmentReady(attachment)
                    }

                    private fun onAttachmentReady(attachment : BugAttachment)
                    {
                        report.attachFile(attachment)
                        // Example: with attachLogs set, pending is 1 and the closing run does
                        // nothing; this callback then adds DB_Logs.txt, lowers pending to 0 and
                        // the run delivers the report.
                        pending--
                        action.run()
                    }
                })
            }

            if (attachStack)
            {
                report.attachFile(BugAttachment.createStackTrace())

            }

            // Delivers at once when no database logs were requested, since pending is still zero.
            action.run()
        }

        private fun populateAppInfo(data : JiraBugData)
        {
            data.appVersion = MBApplication.getVersionName()
            data.appBuild = MBApplication.getVersionCode()
            data.appLocale = LocaleUtil.getEffectiveLanguageTag()

            // Records the tag of the top non-dialog fragment at the moment the report is
            // generated.
            val currentFragment = FragmentNavigator.getCurrentFragmentNonDialog()
            data.appScreen = currentFragment.fragmentTag

            // The community and user ids fall back to the text Not Signed In when none is current.
            val network = if (Community.hasCurrent()) {
                Community.current().id.toString()
            } else "Not Signed In"
            data.appNetwork = network

            val user = if (User.hasCurrent()) {
                User.current().id.toString()
            } else "Not Signed In"
            data.appUser = user

            data.deviceOs = android.os.Build.VERSION.RELEASE
            data.deviceName = android.os.Build.MODEL
            data.deviceLocale = LocaleUtil.getPhoneLocaleTag()
        }
    }
}
