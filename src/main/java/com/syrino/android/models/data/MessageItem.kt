/*
 * Wraps an optional MessageData for a message list; a null wrapper stands for a loading
 * placeholder row. The message kind and the date string are fixed once at construction, and the
 * kind is chosen by checking the author with User.current(). Other properties read the data on
 * each access and fall back to an empty string, 0 or a new MemberData when there is none. The
 * retry and loading flags are mutable UI state that callers set.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.json.data.MessageData
import com.syrino.android.presenters.time.DateTimeFormat
import com.syrino.android.presenters.time.TimeKeeper

class MessageItem(private val messageData: MessageData?) {

    @Retention(AnnotationRetention.SOURCE)
    private annotation class MessageType {
        companion object {
            const val LOADING_PLACEHOLDER = 1
            const val SELF_MESSAGE = 2
            const val OTHER_MESSAGE = 3
        }
    }

    /**
     * The null check comes first, so the later branch can pass messageData.user without a null
     * assertion.
     */
    @MessageType private var messageType: Int = when {
        messageData == null -> MessageType.LOADING_PLACEHOLDER
        User.current().isSelf(messageData.user) -> MessageType.SELF_MESSAGE

        else -> MessageType.OTHER_MESSAGE
    }

    private var showTryAgainButton: Boolean = false
    fun setShowTryAgainButton(showTryAgainButton: Boolean) {
        this.showTryAgainButton = showTryAgainButton
    }
    fun shouldShowTryAgainButton(): Boolean = showTryAgainButton

    private var isLoading: Boolean = false
    fun isLoading(): Boolean = isLoading
    fun setIsLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    /**
     * Formatted once here rather than in a getter, and left empty for a placeholder.
     */
    val simpleDate: String = messageData?.let {
        TimeKeeper.getInstance().formatISO8601AsLocalTime(DateTimeFormat.LOCALIZABLE_WEEK_MONTH_DAY, it.createdAt)
    } ?: ""

    val messageContentType: String
        get() = messageData?.type ?: ""

    // Image and link messages without HTML text fall back to their link
    val text: String
        get() {
            // HTML text wins whenever it is non-blank; otherwise an image with link "x" and blank
            // HTML gives "x".
            if (!messageData?.htmlText.isNullOrBlank()) {
                return messageData!!.htmlText!!
            } else if (messageData != null && (isImage || isLink)) {
                // A whitespace-only link yields an empty string.
                return if (messageData.link.isNotBlank()) messageData.link else ""
            }

            return ""
        }

    val avatarUrl: String
        get() = messageData?.user?.avatarUrl ?: ""

    val thumbnailUrl: String
        get() = messageData?.thumbnailUrl ?: ""

    val link: String
        get() = messageData?.link ?: ""

    /**
     * A placeholder reports id 0.
     */
    val id: Long
        get() = messageData?.id ?: 0

    /**
     * For a placeholder, each access builds a new empty MemberData.
     */
    val memberData: MemberData
        get() = messageData?.user ?: MemberData()

    val isSelfMessage: Boolean
        get() = messageType == MessageType.SELF_MESSAGE

    val isOtherMessage: Boolean
        get() = messageType == MessageType.OTHER_MESSAGE

    val isLoadingPlaceholder: Boolean
        get() = messageType == MessageType.LOADING_PLACEHOLDER

    val isText: Boolean
        get() = messageContentType == "text"

    val isLink: Boolean
        get() = messageContentType == "link"

    val isImage: Boolean
        get() = messageContentType == "image"

    companion object {
        @JvmStatic
        fun forLoadingPlaceholder(): MessageItem {
            return MessageItem(null)
        }
    }
}
