/*
 * Wraps a PostData post as a serializable event. It copies the post's fields once at construction
 * and maps the event type onto one of five known values. It also precomputes a display string for
 * the date and time and an HTML location string. The user's RSVP status is read from
 * User.current() only in init; after that, setResponse keeps the yes/maybe/no counts in step
 * locally. The time checks parse the ISO 8601 start and end strings on every call and compare them
 * with TimeKeeper's server time.
 */
package com.syrino.android.models.data

import com.syrino.android.extensions.isEqualAny
import com.syrino.android.models.json.data.PostData
import com.syrino.android.models.utils.HtmlUtil
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.views.ui.DateTileView
import java.io.Serializable
import java.util.Locale
import org.apache.commons.lang3.StringUtils

class Event(data: PostData) : Serializable {
    /**
     * Source-only marker for String fields that hold one of the constants below; init replaces any
     * other eventType with LOCAL_MEETUP.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class EventType {
        companion object {
            const val LOCAL_MEETUP = "local_meetup"
            const val LIVE_VIDEO = "live_video"
            const val LIVE_CHAT = "live_chat"
            const val GOOGLE_HANGOUT = "google_hangout"
            const val ONLINE_MEETING = "online_meeting"
        }
    }

    companion object {
        //DateFormat format is shortDayOfWeek(abbr), shortMonth(abbr), number day of month
        //the return value would look like: Thu Jul 21
        private const val FORMAT_SIMPLE = "%s %s %s"
        private const val TIME_SEPARATOR = " - "

        //Emulates a 30 minute leeway before the start time
        private const val STARTS_SOON_OFFSET_MS = 1800000L

        /**
         * Shared placeholder built from a default PostData; creating it runs the same init,
         * including the User.current() RSVP lookup.
         */
        val EMPTY = Event(PostData())
    }

    val isRsvpEnabled: Boolean

    //
    //Basic Event Info
    //
    val title: String

    val startAt: String
    val endAt: String
    /**
     * Assigned only by updateEventDateAndTime, which init calls once, so it never changes after
     * construction.
     */
    var eventDateAndTime: String = ""
        private set
    var startLocalTime = FormattedDateTime()
        private set
    var endLocalTime = FormattedDateTime()
        private set
    private val mLocation: String
    private val mStreet: String
    private val mCityAndZip: String
    /**
     * Stays empty when all three location parts are blank, or when type is anything other than
     * LOCAL_MEETUP.
     */
    var fullLocation: String = ""
        private set
    val externalLink: String
    val externalLinkText: String
    val googleHangoutLink: String
    val liveChatLink: String
    /**
     * Compared against "yes", "maybe" and "no"; hasRsvpResponse treats an empty string as no
     * response.
     */
    private var mResponse: String = ""
    var yesCount = 0
        private set
    var maybeCount = 0
        private set
    var noCount = 0
        private set
    @EventType
    var type: String? = null
        private set
    private var mShowComplexTime = false

    init {
        isRsvpEnabled = data.rsvpEnabled
        title = data.title
        startAt = data.startsAt
        endAt = data.endsAt
        mLocation = data.location
        mStreet = data.street
        mCityAndZip = data.cityAndZip
        externalLink = data.externalEventLink
        externalLinkText = data.externalEventLinkText
        googleHangoutLink = data.googleHangoutLink
        liveChatLink = data.liveChatLink
        mResponse = User.current().getRsvpStatus(data.id)
        yesCount = data.rsvpYesCount
        maybeCount = data.rsvpMaybeCount
        noCount = data.rsvpNoCount
        // The match ignores case through a default-locale lowercase, so "Live_Video" becomes
        // "live_video"; an unlisted value such as "webinar" falls back to LOCAL_MEETUP.
        type = if (data.eventType.lowercase(Locale.getDefault()).isEqualAny(
                EventType.LIVE_CHAT,
                EventType.GOOGLE_HANGOUT,
                EventType.LOCAL_MEETUP,
                EventType.LIVE_VIDEO,
                EventType.ONLINE_MEETING
            )
        ) {
            data.eventType.lowercase(Locale.getDefault())
        } else {
            EventType.LOCAL_MEETUP
        }
        // Runs after type is assigned, because updateFullLocation branches on type.
        updateEventDateAndTime()
        updateFullLocation()
    }

    fun getStartMonth(): String {
        return startLocalTime.shortMonth
    }

    fun getStartDay(): String {
        return startLocalTime.dayOfMonth
    }

    /**
     * Produces a string such as "Thu Jul 21", with day of week, month and day of month taken from
     * startLocalTime.
     */
    fun getSimpleEventDate(): String {
        return String.format(
            FORMAT_SIMPLE,
            startLocalTime.shortDayOfWeek,
            startLocalTime.shortMonth,
            startLocalTime.dayOfMonth
        )
    }

    fun getSimpleEventTime(): String {
        val time = StringBuilder()
        time.append(startLocalTime.hourAndMinute)
        // The start time carries its own am/pm only when the marker differs from the end's, giving
        // "11:00 am - 1:00 pm" but "1:00 - 2:00 pm".
        if (startLocalTime.amPmMarker != endLocalTime.amPmMarker) {
            time.append(" ").append(startLocalTime.amPmMarker)
        }
        time.append(TIME_SEPARATOR)
        time.append(endLocalTime.hourAndMinute)
        time.append(" ").append(endLocalTime.amPmMarker)
        return time.toString()
    }

    /**
     * Takes one off the old response's count, floored at 0, then adds one to the new response's
     * count. For example, counts 5/2/1 with "yes" changed to "no" become 4/2/2. Repeating the same
     * response leaves the counts unchanged, and an unrecognized response such as "" only removes
     * the old one.
     */
    fun setResponse(response: String) {
        when (mResponse) {
            "yes" -> yesCount = Math.max(yesCount - 1, 0)
            "maybe" -> maybeCount = Math.max(maybeCount - 1, 0)
            "no" -> noCount = Math.max(noCount - 1, 0)
        }
        mResponse = response
        when (mResponse) {
            "yes" -> yesCount++
            "maybe" -> maybeCount++
            "no" -> noCount++
        }
    }

    fun getResponse(): String {
        return mResponse
    }

    fun isRsvpYes(): Boolean {
        return StringUtils.equals(mResponse, "yes")
    }

    fun isRsvpMaybe(): Boolean {
        return StringUtils.equals(mResponse, "maybe")
    }

    fun isRsvpNo(): Boolean {
        return StringUtils.equals(mResponse, "no")
    }


    fun getGoogleMapAddress(): String? {
        // Street and city/zip joined by "+", for example "1 Main St+Springfield 12345".
        return "$mStreet+$mCityAndZip"
    }

    fun inProgress(): Boolean {
        // Both checks use a strict greater-than, so the event is not in progress at exactly the
        // start millisecond, and still is at exactly the end millisecond.
        return hasStarted() && !hasEnded()
    }

    /**
     * True when start and end differ in month or day of month, so eventDateAndTime then shows both
     * dates.
     */
    fun shouldShowComplexTime(): Boolean {
        return mShowComplexTime
    }

    fun hasStarted(): Boolean {
        val startMillis = TimeKeeper.parseISO8601(startAt).time
        return TimeKeeper.getInstance().serverTimeMillis > startMillis
    }

    fun startsSoon(): Boolean {
        val startMillis = TimeKeeper.parseISO8601(startAt).time
        // True from 30 minutes before the start onward, and it stays true after the event has
        // started or ended.
        return TimeKeeper.getInstance().serverTimeMillis > startMillis - STARTS_SOON_OFFSET_MS
    }

    fun hasEnded(): Boolean {
        val endMillis = TimeKeeper.parseISO8601(endAt).time
        return TimeKeeper.getInstance().serverTimeMillis > endMillis
    }

    fun getDateTileModel(isDarkBg: Boolean): DateTileView.DateTileModel {
        // Tile status: 0 for an RSVP of "yes", otherwise 2 on a dark background and 1 on a light one
        var status =
            if (mResponse == "yes") 0 else if (isDarkBg) 2 else 1
        // The tile's space info comes from the current community, not from this event's data.
        val info = SpaceInfo.createFromCurrentCommunity()
        return DateTileView.DateTileModel(status, info, startLocalTime)
    }

    fun hasRsvpResponse(): Boolean {
        return !StringUtils.equals(mResponse, "")
    }

    private fun updateEventDateAndTime() {
        startLocalTime = FormattedDateTime(startAt)
        endLocalTime = FormattedDateTime(endAt)

        val eventTimeDate = StringBuilder()

        // The same-day test compares only the month abbreviation and the day of month.
        if (startLocalTime.shortMonth == endLocalTime.shortMonth
            && startLocalTime.dayOfMonth == endLocalTime.dayOfMonth
        ) {

            mShowComplexTime = false

            eventTimeDate
                .append(startLocalTime.shortDayOfWeek.uppercase(Locale.getDefault()))
                .append(" ")
                .append(startLocalTime.shortMonth.uppercase(Locale.getDefault()))
                .append(" ")
                .append(startLocalTime.dayOfMonth)
                .append(" \u2022 ")
                .append(startLocalTime.hourAndMinute)
            // Same am/pm rule as getSimpleEventTime; the end time always carries its marker.
            if (startLocalTime.amPmMarker != endLocalTime.amPmMarker) {
                eventTimeDate.append(" ").append(startLocalTime.amPmMarker)
            }
            eventTimeDate
                .append(TIME_SEPARATOR)
                .append(endLocalTime.hourAndMinute)
                .append(" ").append(endLocalTime.amPmMarker)

        } else {

            // On this branch both ends always show their own am/pm marker, even when the markers
            // match.
            mShowComplexTime = true

            eventTimeDate
                .append(startLocalTime.shortMonth.uppercase(Locale.getDefault()))
                .append(" ")
                .append(startLocalTime.dayOfMonth)
                .append(" \u2022 ")
                .append(startLocalTime.hourAndMinute)
                .append(" ").append(startLocalTime.amPmMarker)
                .append(TIME_SEPARATOR)
                .append(endLocalTime.shortMonth.uppercase(Locale.getDefault()))
                .append(" ")
                .append(endLocalTime.dayOfMonth)
                .append(" \u2022 ")
                .append(endLocalTime.hourAndMinute)
                .append(" ").append(endLocalTime.amPmMarker)
        }
        //if the start and end dates are different, the string will be something like: JUL 30 • 1:00 pm - AUG 2 • 3:00 pm
        //otherwise: SUN JUL 27 • 1:00 - 2:00 pm

        eventDateAndTime = eventTimeDate.toString()
    }

    private fun updateFullLocation() {
        if (StringUtils.isBlank(mLocation) && StringUtils.isBlank(mStreet) && StringUtils.isBlank(
                mCityAndZip
            )
        ) {
            // Returning early leaves fullLocation at its initial empty string.
            return
        }

        val full = StringBuilder()
        // Only LOCAL_MEETUP builds text: bold location name, line break, street, line break,
        // city/zip. Every other type leaves the builder empty, so fullLocation becomes "".
        when (type) {
            EventType.LOCAL_MEETUP -> {
                full.append(HtmlUtil.boldText(mLocation))
                    .append(HtmlUtil.getBreaks(1))
                    .append(mStreet)
                    .append(HtmlUtil.getBreaks(1))
                    .append(mCityAndZip)
            }
        }

        fullLocation = full.toString()
    }
}
