/*
 * Adapts a search-result callback to one that takes SpaceInfo: the result is wrapped in a
 * SpaceInfo and passed to the wrapped consumer, and success is signalled afterwards.
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.presenters.callbacks.MNConsumer

class SpaceResultConsumer constructor(private val consumer: MNConsumer<SpaceInfo>,
                                      private val context: DeepLinkContext) : MNConsumer<SearchResultData>
{
    override fun acceptThrows(obj: SearchResultData)
    {
        acceptSpace(obj)
    }

    private fun acceptSpace(result: SearchResultData)
    {
        consumer.accept(SpaceInfo(result))
        // Reached only after the wrapped consumer's accept returns, so if that call throws, no
        // success is signalled.
        context.signalSuccess()
    }
}
