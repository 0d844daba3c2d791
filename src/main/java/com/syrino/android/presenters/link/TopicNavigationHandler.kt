/*
 * Launches topic-filtered content for a fetched topic: it builds a topic navigation from the
 * topic's SpaceInfo, attaches callbacks that forward success or a logged error to the
 * DeepLinkContext, optionally sets the owning space, and starts it with go().
 */
package com.syrino.android.presenters.link

import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.space.TopicData
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

import timber.log.Timber

class TopicNavigationHandler constructor(private val context: DeepLinkContext) : MNConsumer<TopicData>
{
    override fun acceptThrows(obj: TopicData)
    {
        launchTopic(obj)
    }

    private fun launchTopic(result: TopicData)
    {
        // The handler setters return the base builder type; the topic builder is needed for the owning space
        val builder = ContentController.selectTopic(SpaceInfo(result))
            .withSuccessHandler(object : MNAction
                                {
                                    override fun runThrows()
                                    {
                                        context.signalSuccess()
                                    }
                                })
            .withErrorHandler(object : MNConsumer<CommandError>
                              {
                                  // The error callback logs the CommandError's message at error
                                  // level before passing the same error to the context, mirroring
                                  // the standalone error handlers.
                                  override fun acceptThrows(obj: CommandError)
                                  {
                                      reportError(obj)
                                  }

                                  private fun reportError(error: CommandError)
                                  {
                                      Timber.e("Could not launch topic filtered content: %s", error.message)
                                      context.signalError(error)
                                  }
                              }) as ContentController.TopicNavigationBuilder
        // When the link's space id differs from the network id, the topic is tied to that space;
        // otherwise no owning space is set. This must happen before go() so the builder carries it
        // when the navigation starts.
        if(!context.spaceIdSameAsNetworkId())
        {
            // The !! throws if spaceId is null, so this branch relies on a space id being present
            // whenever it differs from the network id.
            builder.withOwningSpaceId(context.spaceId!!)
        }
        builder.go()
    }
}
