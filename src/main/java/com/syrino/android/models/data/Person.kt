/*
 * Wraps a person's thin profile data and adds further profile details, either copied from member
 * or user records at creation or loaded later through asynchronous requests. The companion
 * factories build instances; the MemberData and UserData variants also copy follower counts,
 * introduction, web links and the ambassador level. fetchSupplementalData removes duplicate data
 * types, starts one request per type, and gives each request a shared PendingFetchCounterAction,
 * so onSuccess runs once every request has reported completion. Each request writes its own field
 * before it signals, so all requested lists and the bitmap are in place when onSuccess runs.
 * isCurrentUser chooses between current-user and member endpoints.
 */
package com.syrino.android.models.data

import android.graphics.Bitmap

import com.syrino.android.extensions.isNotNull
import com.syrino.android.extensions.isSafeToUse
import com.syrino.android.extensions.notEquals
import com.syrino.android.models.data.Person.SupplementalData.Companion.BACKGROUND
import com.syrino.android.models.data.Person.SupplementalData.Companion.CIRCLES
import com.syrino.android.models.data.Person.SupplementalData.Companion.COURSES
import com.syrino.android.models.data.Person.SupplementalData.Companion.EVENTS
import com.syrino.android.models.data.Person.SupplementalData.Companion.TOPICS
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.PostData
import com.syrino.android.models.json.data.UserData
import com.syrino.android.models.json.data.space.CircleData
import com.syrino.android.models.json.data.space.CourseData
import com.syrino.android.models.json.data.space.TopicData
import com.syrino.android.presenters.asset.RemoteAsset
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler

import java.io.Serializable
import java.util.concurrent.atomic.AtomicInteger

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

import timber.log.Timber

/**
 * Represents a generic person that contains report-lite (plus supplemental) data.
 */
class Person private constructor(private val person: PersonThinData) : Serializable
{
    // The identity and display properties read through to the wrapped data on every access, so
    // they always reflect that object.
    val id: Long get() = person.id
    val avatarUrl get() = person.avatarUrl
    val backgroundImageUrl get() = person.backgroundImageUrl
    val cannedBackgroundImageId get() = person.cannedBackgroundImageId

    val firstName get() = person.firstName
    val lastName get() = person.lastName
    val fullName get() = person.fullName
    val badge get() = person.badge
    val segmentTitle: String get() = person.segment.title
    // Builds a new SpaceInfo from the segment on each read, so two reads return separate objects.
    val segmentSpace: SpaceInfo get() = person.segment.let { SpaceInfo(it) }
    val miniBio get() = person.miniBio
    val location: String? get() = person.location
    val isLocationGuessed: Boolean get() = person.hasGuessedLocation

    // Marked transient, so a deserialized Person has no bitmap until loadBackgroundImage runs
    // again on it.
    @Transient
    var backgroundImage: Bitmap? = null
        private set

    /**
     * @property followers
     *
     * The number of followers for this person.
     */
    var followers = 0
        private set

    /**
     * @property following
     *
     * The number of people this person follows.
     */
    var following = 0
        private set

    // These profile fields keep their defaults (0, "", empty) for instances built by empty() or
    // create(PersonThinData); only the MemberData and UserData factories assign them.
    var introduction = ""
        private set

    var websiteLink = ""
        private set

    var facebookLink = ""
        private set

    var linkedInLink = ""
        private set

    var ambassadorLevel = AmbassadorLevel.empty()
        private set

    // Each list is replaced as a whole by its fetch method and holds only the items of the first
    // requested page.
    var topicsList = emptyList<SpaceInfo>()
        private set

    var circleList = emptyList<SpaceInfo>()
        private set

    var courseList = emptyList<SpaceInfo>()
        private set

    var eventsList = emptyList<Event>()
        private set

    // hasCurrent is checked first, and && short-circuits, so User.current() is only reached when a
    // current user exists.
    val isCurrentUser: Boolean
        get() = User.hasCurrent() && person.id == User.current().id

    // Example: a blank title or the title "host" gives false, while "Mentors" gives true.
    fun hasCustomizedSegment(): Boolean
    {
        return segmentTitle.isNotBlank()
            && "host".notEquals(segmentTitle, true)
    }

    fun hasAnyWebLinks(): Boolean
    {
        return websiteLink.isNotBlank()
            || facebookLink.isNotBlank()
            || linkedInLink.isNotBlank()
    }

    // Delegates to the extension check on backgroundImage, which stays null until a background
    // load succeeds.
    fun hasBackgroundBitmap(): Boolean
    {
        return backgroundImage.isSafeToUse()
    }

    /**
     * Fetch all supplemental data on a single person.  Will hit the remote server a couple times
     * to look up the following...
     * 1) A background profile pic
     * 2) A list of topics
     * 3) A list of circles joined
     * 4) A list of courses enrolled
     * 5) A list of upcoming events
     */
    fun fetchAllSupplementalData(handler: SubscriptionHandler,
                                 onSuccess: MNAction,
                                 onError: MNConsumer<CommandError>)
    {
        fetchSupplementalData(
            handler,
            onSuccess,
            onError,
            BACKGROUND,
            TOPICS,
            CIRCLES,
            COURSES,
            EVENTS
        )
    }

    /**
     * Fetch the given supplemental data types on a single person. [onSuccess] is invoked once
     * every requested data type has been fetched.
     * @see fetchAllSupplementalData
     */
    fun fetchSupplementalData(handler: SubscriptionHandler,
                              onSuccess: MNAction,
                              onError: MNConsumer<CommandError>,
                              vararg dataTypes: Int)
    {
        // Duplicates are dropped before counting. For example, (TOPICS, TOPICS, EVENTS) becomes
        // [10, 106], so the counter starts at 2 and two requests are sent.
        val maxNumberToFetch = dataTypes.distinct()
        val remainingDataToLoad = AtomicInteger(maxNumberToFetch.size)
        // A new counter is created for each call, so overlapping calls complete independently,
        // though they write to the same fields of this Person.
        val takeAction = PendingFetchCounterAction(remainingDataToLoad, onSuccess)

        // With no types, the counter would start at 0 and nothing would decrement it, so onSuccess
        // is invoked directly here instead.
        if(maxNumberToFetch.isEmpty())
        {
            Timber.w("Supplemental fetch requested, but without any data types.")
            MNCallback.safeInvoke(onSuccess)
            return
        }

        Timber.d("Executing ${maxNumberToFetch.size} supplemental data requests...")
        // Requests run concurrently and may finish in any order. A failed network request goes to
        // onError without decrementing the counter, so onSuccess is not invoked for that call; a
        // failed background load still counts as complete.
        for (dataType in maxNumberToFetch)
        {
            // Each value must be one of the SupplementalData constants. Any other value is counted
            // but starts no request, so the counter never reaches zero and onSuccess is not
            // invoked.
            when(dataType)
            {
                BACKGROUND -> loadBackgroundImage(takeAction)
                TOPICS -> fetchTopics(handler, takeAction, onError)
                CIRCLES -> fetchCircles(handler, takeAction, onError)
                COURSES -> fetchCourses(handler, takeAction, onError)
                EVENTS -> fetchUpcomingEvents(handler, takeAction, onError)
            }
        }
    }

    /**
     * Depends on the current Community being loaded.
     */
    private fun loadAmbassadorLevel(levelId: Int)
    {
        // Reset first, so a level from an earlier call is not kept when the flag is off, the id is
        // not positive, or no level matches.
        ambassadorLevel = AmbassadorLevel.empty()

        // Ambassador program feature flag
        if (!Community.current().isFeatureEnabled(11))
        {
            ambassadorLevel = AmbassadorLevel.empty()
            return
        }

        // A levelId of 0 or less leaves the level empty. A positive id with no matching entry in
        // the community's levels also leaves it empty.
        if (levelId > 0)
        {
            val ambassadorLevelData = Community.current().data.ambassadorProgram.levels.firstOrNull {
                it.id == levelId
            }

            if (ambassadorLevelData.isNotNull())
                ambassadorLevel = AmbassadorLevel(ambassadorLevelData!!)
        }
    }

    // The failure action only reports completion, so a failed load keeps the previous
    // backgroundImage, which is null until a load succeeds.
    private fun loadBackgroundImage(onSuccess: MNAction)
    {
        Timber.d("Fetching Background Image Bitmap...")
        RemoteAsset.asyncLoadBitmap(
            backgroundImageUrl,
            MNConsumer { bitmap: Bitmap ->
                Timber.d("Successfully fetched background image...")
                // The bitmap is stored before signalling, so it is already set if this is the last
                // pending request and onSuccess fires.
                backgroundImage = bitmap
                MNCallback.safeInvoke(onSuccess)
            },
            object : MNAction
            {
                override fun runThrows() { MNCallback.safeInvoke(onSuccess) }
            }
        )
    }

    private fun fetchTopics(handler: SubscriptionHandler,
                            onSuccess: MNAction,
                            onError: MNConsumer<CommandError>)
    {
        // The current user's topics come from the current-user endpoint; any other person's topics
        // come from the member endpoint keyed by id. Both request page FIRST_PAGE with
        // SPACES_PER_PAGE items.
        if(isCurrentUser)
        {
            Timber.d("Fetching Current User Topics...")
            NetworkPresenter.getCurrentUserTopics(handler,
                FIRST_PAGE,
                SPACES_PER_PAGE,
                MNConsumer { result: ListData<TopicData> ->
                    Timber.d("Successfully fetched topics...")
                    // The list is assigned before the counter action runs, so a completion that
                    // reaches zero sees the new list.
                    topicsList = result.items.map { SpaceInfo(it) }
                    MNCallback.safeInvoke(onSuccess)
                },
                onError
            )
        }
        else
        {
            Timber.d("Fetching Member Topics for $id...")
            NetworkPresenter.getMemberTopics(handler,
                id,
                FIRST_PAGE,
                SPACES_PER_PAGE,
                MNConsumer { result: ListData<TopicData> ->
                    Timber.d("Successfully fetched topics...")
                    topicsList = result.items.map { SpaceInfo(it) }
                    MNCallback.safeInvoke(onSuccess)
                },
                onError
            )
        }
    }

    private fun fetchCircles(handler: SubscriptionHandler,
                             onSuccess: MNAction,
                             onError: MNConsumer<CommandError>)
    {
        // Follows the same split as fetchTopics. On success it replaces circleList and then
        // signals, and errors go straight to onError without counting down.
        if(isCurrentUser)
        {
            Timber.d("Fetching Current User Circles...")
            NetworkPresenter.getCurrentUserCircles(handler,
                FIRST_PAGE,
                SPACES_PER_PAGE,
                MNConsumer { result: ListData<CircleData> ->
                    Timber.d("Successfully fetched circles...")
                    circleList = result.items.map { SpaceInfo(it) }
                    MNCallback.safeInvoke(onSuccess)
                },
                onError
            )
        }
        else
        {
            Timber.d("Fetching Member Circles for $id...")
            NetworkPresenter.getMemberCircles(handler,
                id,
                FIRST_PAGE,
                SPACES_PER_PAGE,
                MNConsumer { result: ListData<CircleData> ->
                    Timber.d("Successfully fetched circles...")
                    circleList = result.items.map { SpaceInfo(it) }
                    MNCallback.safeInvoke(onSuccess)
                },
                onError
            )
        }
    }

    private fun fetchCourses(handler: SubscriptionHandler,
                             onSuccess: MNAction,
                             onError: MNConsumer<CommandError>)
    {
        // Follows the same split as fetchTopics. Each branch replaces courseList before signalling
        // completion.
        if(isCurrentUser)
        {
            Timber.d("Fetching Current User Courses...")
            NetworkPresenter.getCurrentUserCourses(handler,
                FIRST_PAGE,
                SPACES_PER_PAGE,
                MNConsumer { result: ListData<CourseData> ->
                    Timber.d("Successfully fetched courses...")
                    courseList = result.items.map { SpaceInfo(it) }
                    MNCallback.safeInvoke(onSuccess)
                },
                onError
            )
        }
        else
        {
            Timber.d("Fetching Member Courses for $id...")
            NetworkPresenter.getMemberCourses(handler,
                id,
                FIRST_PAGE,
                SPACES_PER_PAGE,
                MNConsumer { result: ListData<CourseData> ->
                    Timber.d("Successfully fetched courses...")
                    courseList =result.items.map { SpaceInfo(it) }
                    MNCallback.safeInvoke(onSuccess)
                },
                onError
            )
        }
    }

    private fun fetchUpcomingEvents(handler: SubscriptionHandler,
                                    onSuccess: MNAction,
                                    onError: MNConsumer<CommandError>)
    {
        if(isCurrentUser)
            Timber.d("Fetching Current User Upcoming Events...")
        else
            Timber.d("Fetching Member Upcoming Events for $id...")

        // Both branches use the member endpoint, scoped to the current community's id and this
        // person's id, and fetch only EVENTS_PER_PAGE items from the first page.
        NetworkPresenter.getMemberUpcomingEvents(
            handler,
            Community.current().id,
            id,
            FIRST_PAGE,
            EVENTS_PER_PAGE,
            MNConsumer { result: ListData<PostData> ->
                Timber.d("Successfully fetched upcoming events...")
                eventsList = result.items.map { Event(it) }
                MNCallback.safeInvoke(onSuccess)
            },
            onError
        )
    }

    /**
     * @class SupplementalData
     *
     * List of possible additional data-points that a person may have.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SupplementalData
    {
        // fetchSupplementalData uses these values to remove duplicates and to dispatch requests,
        // so each constant must stay distinct.
        companion object
        {
            const val BACKGROUND = 1
            const val TOPICS = 10
            const val CIRCLES = 20
            const val COURSES = 103
            const val EVENTS = 106
        }
    }

    companion object
    {
        // Every supplemental request asks for page FIRST_PAGE. Space lists request up to 50 items
        // and events up to 4.
        private const val FIRST_PAGE = 1
        private const val SPACES_PER_PAGE = 50
        private const val EVENTS_PER_PAGE = 4

        // Wraps a default PersonThinData. All supplemental fields keep their defaults.
        @JvmStatic
        fun empty(): Person = Person(PersonThinData())

        @JvmStatic
        fun create(person: PersonThinData): Person = Person(person)

        @JvmStatic
        fun create(person: MemberData): Person = Person(person).apply {
            followers = person.followersCount
            following = person.followingCount
            introduction = person.introduction.text
            websiteLink = person.websiteLink
            facebookLink = person.facebookProfileLink
            linkedInLink = person.linkedInProfileLink
            // Runs last and reads Community.current(), so a community must already be loaded when
            // this factory is called.
            loadAmbassadorLevel(person.ambassadorLevelId)
        }

        @JvmStatic
        fun create(person: UserData): Person = Person(person).apply {
            followers = person.followersCount
            following = person.followingCount
            introduction = person.introduction.text
            websiteLink = person.websiteLink
            facebookLink = person.facebookProfileLink
            linkedInLink = person.linkedInProfileLink
            loadAmbassadorLevel(person.ambassadorLevelId)
        }
    }
}
