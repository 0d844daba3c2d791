package com.syrino.android.providers

import androidx.recyclerview.widget.RecyclerView

import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError

interface InfiniteLoadingProvider<U> {
  fun getViewHolder(): RecyclerView.ViewHolder
  /**
   * Success gets the loaded result of type U; failure gets the error.
   */
  fun loadMore(success: MNConsumer<U>, failure: MNConsumer<CommandError>)
  fun onRender()
  fun onLoadSuccess(result: U)
  fun onLoadFailed(failure: CommandError)
  fun hasMore(): Boolean
}
