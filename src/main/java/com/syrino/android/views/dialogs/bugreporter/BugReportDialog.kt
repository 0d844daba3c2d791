/*
 * Hosts a two-page pager: the bug reporter form at position 0 and the log viewer after it.
 * Lifecycle hooks reset shared state when the dialog goes away. onStop clears JiraFiler's filing
 * flag and hides the keyboard. onDestroy drops the screenshot held in AppModel, which
 * BugReporterFragment reads when its view is created, so a later report does not pick up an old
 * image.
 */
package com.syrino.android.views.dialogs.bugreporter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.global.AppModel
import com.syrino.android.presenters.integration.JiraFiler
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.dialogs.MBDialog

class BugReportDialog :MBDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bug_report_dialog, container, false)
        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        // childFragmentManager is used because the pages are fragments nested inside this dialog
        // fragment.
        viewPager.adapter = BugReportViewPager(childFragmentManager)

        return view
    }

    override fun onStop() {
        super.onStop()
        JiraFiler.markFilingBug(false)
        AppUtil.hideKeyboard()
    }

    override fun onDestroy() {
        // The screenshot is cleared before super.onDestroy(), so it is gone by the time any later
        // dialog reads it.
        AppModel.getInstance().screenShot = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class BugReportViewPager(fm: FragmentManager) :FragmentPagerAdapter(fm)
    {
        override fun getItem(position: Int): Fragment {
            // Every position other than 0 maps to the log page; with getCount fixed at 2, only 0
            // and 1 are requested.
            return when(position) {
                0 -> BugReporterFragment()
                else -> LogsFragment()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when(position) {
                0 -> getString(R.string.bug_reporter_title)
                else -> getString(R.string.log_viewer_title)
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
