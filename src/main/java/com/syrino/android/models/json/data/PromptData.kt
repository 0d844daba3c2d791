/*
 * Gson model of a prompt card. It holds the title, text and placeholder, completion and invite
 * copy, colours for each part, call-to-action text and style, links, header and medal images, and
 * a list of search results. Only type decides emptiness.
 */
package com.syrino.android.models.json.data

import com.google.gson.annotations.SerializedName

class PromptData : JsonData() {
  @SerializedName("id") @JvmField var id = DEFAULT_STRING
  @SerializedName("advertisement_id") @JvmField var advertisementId = DEFAULT_STRING
  /**
   * Defaults to generic, so an instance whose JSON has no type key is not empty. isEmpty() is true
   * only when an empty type string is read.
   */
  @SerializedName("type") @JvmField var type = "generic"
  @SerializedName("item") @JvmField var item = "introduction"
  @SerializedName("size") @JvmField var size = DEFAULT_STRING
  @SerializedName("image_style") @JvmField var imageStyle = DEFAULT_STRING
  @SerializedName("title") @JvmField var title = DEFAULT_STRING
  @SerializedName("title_color") @JvmField var titleColor = DEFAULT_STRING
  @SerializedName("text") @JvmField var text = DEFAULT_STRING
  @SerializedName("text_color") @JvmField var textColor = DEFAULT_STRING
  @SerializedName("placeholder") @JvmField var placeholder = DEFAULT_STRING
  @SerializedName("completion_subtitle") @JvmField var completionSubtitle = DEFAULT_STRING
  @SerializedName("completion_empty_subtitle") @JvmField var completionEmptySubtitle = DEFAULT_STRING
  @SerializedName("invite_title") @JvmField var inviteTitle = DEFAULT_STRING
  @SerializedName("invite_description") @JvmField var inviteDescription = DEFAULT_STRING
  @SerializedName("call_to_action_text") @JvmField var callToActionText = DEFAULT_STRING
  @SerializedName("call_to_action_text_color") @JvmField var callToActionTextColor = DEFAULT_STRING
  @SerializedName("call_to_action_color") @JvmField var callToActionColor = DEFAULT_STRING
  /**
   * Like type and item, the call-to-action style has a non-blank default, text, which applies when
   * the JSON omits it.
   */
  @SerializedName("call_to_action_style") @JvmField var callToActionStyle = "text"
  @SerializedName("link") @JvmField var link = DEFAULT_STRING
  @SerializedName("more_link") @JvmField var moreLink = DEFAULT_STRING
  @SerializedName("header_image_url") @JvmField var headerImageURL = DEFAULT_STRING
  @SerializedName("header_background_color") @JvmField var headerColor = DEFAULT_STRING
  @SerializedName("medal_image_url") @JvmField var medalImageURL = DEFAULT_STRING
  @SerializedName("background_color") @JvmField var backgroundColor = DEFAULT_STRING
  /**
   * Starts as an empty list, so an instance whose JSON omits items can be iterated without first
   * creating a list.
   */
  @SerializedName("items") @JvmField var items: List<SearchResultData> = ArrayList()

  override fun isEmpty(): Boolean = type.isEmpty()
}
