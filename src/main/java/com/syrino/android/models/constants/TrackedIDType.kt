/*
 * Groups string identifiers, each naming a tracked relation such as hosting or membership of a
 * circle or course, cheers, comments, replies, blacklisting or following. The annotation has
 * source retention, so only the inlined constants remain at run time.
 */
package com.syrino.android.models.constants

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class TrackedIDType
{
    companion object {
        const val CIRCLE_HOST = "circle-host"
        const val CIRCLE_MEMBER = "circle-member"
        const val COURSE_HOST = "course-host"
        const val COURSE_MEMBER = "course-member"
        const val POST_CHEER = "post-cheer"
        const val COMMENT_CHEER = "comment-cheer"
        const val POST_COMMENT = "post-comment"
        const val COMMENT_REPLY = "comment-reply"
        const val MEMBER_BLACKLIST = "member-blacklist"
        const val TOPIC_BLACKLIST = "topic-blacklist"
        const val MEMBER_FOLLOW = "member-follow"
        const val TOPIC_FOLLOW = "topic-follow"
    }
}
