/*
 * Builds asset records for Gson, either from a server response or through the factories. An upload
 * keeps a known id. A download takes id 0 and a file name guessed from its URL. The post and
 * comment factories copy an image id and URL only when that URL is not blank, and otherwise return
 * a default instance.
 */
package com.syrino.android.models.json.data

import android.webkit.URLUtil
import com.google.gson.annotations.SerializedName
import com.syrino.android.models.data.Comment
import com.syrino.android.models.data.Post

class AssetData: JsonData() {
  companion object {
    @JvmStatic
    @JvmOverloads
    fun createForUpload(assetId: Long, url: String = DEFAULT_STRING) = AssetData().apply {
      id = assetId
      assetUrl = url
    }

    @JvmStatic
    fun createForDownload(url: String) = AssetData().apply {
      // Id 0 is not negative, so isEmpty() is false for a download asset even though it has no
      // server id.
      id = 0
      assetUrl = url
      name = URLUtil.guessFileName(url, null, null)
    }

    @JvmStatic
    fun createImageAssetFromPost(postData: PostData): AssetData = when {
      postData.mainImageUrl.isNotBlank() -> AssetData().apply {
        id = postData.mainImageId
        assetUrl = postData.mainImageUrl
      }
      else -> AssetData()
    }

    @JvmStatic fun createImageAssetFromPost(
      post: Post
    ): AssetData = createImageAssetFromPost(post.postData)

    @JvmStatic
    fun createImageAssetFromComment(commentData: CommentData): AssetData = when {
      commentData.imageUrl.isNotBlank() -> AssetData().apply {
        id = commentData.imageId
        assetUrl = commentData.imageUrl
      }
      else -> AssetData()
    }

    @JvmStatic
    fun createImageAssetFromComment(comment: Comment): AssetData = createImageAssetFromComment(comment.commentData)
  }
  @SerializedName("is_image") @JvmField var isImage = false
  @SerializedName("id") @JvmField var id = DEFAULT_LONG
  @SerializedName("original_filename") @JvmField var name = DEFAULT_STRING
  @SerializedName("asset_url") @JvmField var assetUrl = DEFAULT_STRING
  @SerializedName("mime_type") @JvmField var mimeType = DEFAULT_STRING

  override fun isEmpty() = id < 0

  fun clearId() { id = DEFAULT_LONG }
}
