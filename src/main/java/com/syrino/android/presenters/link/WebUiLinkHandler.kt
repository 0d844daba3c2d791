/*
 * Opens the web UI for the space described by a search result, at the settings path held in the
 * deep-link context, and reports the outcome through two inline actions.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.fragments.WebUiNavigator

import timber.log.Timber

class WebUiLinkHandler(private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(spaceInfo: SearchResultData)
    {
        openWebUi(spaceInfo as SearchResultData)
    }

    fun openWebUi(searchResult: SearchResultData)
    {
        // The first action logs success and signals success, the second logs failure and signals
        // an error with no error object; openWebUi itself never signals, so the context hears only
        // from whichever action WebUiNavigator runs.
        WebUiNavigator
            .inSpace(SpaceInfo(searchResult))
            .settings(context.wildcardPath)
            .show(
                MNAction {
                    Timber.d("Web UI Launch Success...")
                    context.signalSuccess()
                },
                MNAction {
                    Timber.e("Web UI Launch Failure!")
                    context.signalError()
                })
    }
}
