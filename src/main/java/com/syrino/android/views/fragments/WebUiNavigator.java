/*
 * Builds the target of an in-app web page and opens it as a WebUiFragment. A factory picks the
 * space context and header color, then one target method writes title and uri (and sometimes
 * clears spaceInfo or the back and swipe flags) on that same navigator and wraps it in a
 * WebUiLauncher. show() on the launcher checks the uri, packs the navigator's fields into the
 * fragment's argument Bundle and hands the fragment to FragmentNavigator. Calls must go factory,
 * then target method, then show, and target methods other than the creation ones read spaceInfo,
 * so they need the non-null space the space factories provide.
 */
package com.syrino.android.views.fragments;

import android.os.Bundle;

import com.syrino.android.R;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.Event;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.data.Tag;
import com.syrino.android.models.json.data.space.TopicData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.utils.CourseHelper;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.utils.ViewHelper;

import java.net.URISyntaxException;

import javax.annotation.CheckReturnValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class WebUiNavigator
{
	/**
	 * Resolved once when the class loads; used for external pages and for spaces that are not
	 * ownable.
	 */
	private static final int defaultHeaderColor = ViewHelper.getColor(R.color.grey_2);

	private SpaceInfo spaceInfo;
	private String title;
	private String uri;
	private boolean external;
	private int headerColor;

	/**
	 * Defaults to true, so show() uses showSkipOnBackFragment; only chat() and liveChat() clear
	 * this flag and canSwipeToDismiss.
	 */
	private boolean skipOnBack = true;
	private boolean canSwipeToDismiss = true;

	private WebUiNavigator(SpaceInfo spaceInfo, String title, String uri, boolean external, int headerColor)
	{
		this.spaceInfo = spaceInfo;
		this.title = title;
		this.uri = uri;
		this.external = external;
		this.headerColor = headerColor;
	}

	public static WebUiNavigator inNetwork()
	{
		return new WebUiNavigator(SpaceInfo.createFromCurrentCommunity());
	}

	public static WebUiNavigator inSpace(SpaceInfo spaceInfo)
	{
		// A null argument falls back to the current community, so both space factories start with
		// a non-null spaceInfo.
		return new WebUiNavigator(spaceInfo != null ? spaceInfo : SpaceInfo.createFromCurrentCommunity());
	}

	/**
	 * Returns a launcher rather than a navigator, so no target method can run against the null
	 * spaceInfo this path sets.
	 */
	public static WebUiLauncher external(String title, String uri)
	{
		return new WebUiLauncher(new WebUiNavigator(title, uri));
	}

	private WebUiNavigator(SpaceInfo spaceInfo)
	{
		// Title and uri start empty; if nothing fills uri, show() finds it blank and calls onFail.
		this(spaceInfo, "", "", false, resolveHeaderColor(spaceInfo));
	}

	private WebUiNavigator(String title, String uri)
	{
		this(null, title, uri, true, defaultHeaderColor);
	}

	@CheckReturnValue
	public WebUiLauncher custom(final String title, final String uri)
	{
		Timber.d("Targeting Custom Page (Title: %s): %s", title, uri);
		// Overwrites state on this navigator and returns a launcher sharing it, so a later target
		// call on the same navigator changes what this launcher will show.
		this.title = title;
		this.uri = uri;
		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher createArticle()
	{
		return createArticle(null);
	}

	@CheckReturnValue
	public WebUiLauncher createArticle(final Tag tag)
	{
		Timber.d("Targeting Create Article Page");

		title = StringUtil.getString(R.string.create_article);
		if (tag != null)
		{
			uri = SpaceInfo.getArticleCreationLink(tag.getId(), tag.getSpaceType());
		}
		else
		{
			uri = Community.current().getArticleCreationLink();
		}

		// Outside the network scope the space id is appended to the link as a tag id; a
		// URISyntaxException empties uri so show() reports failure through onFail instead of
		// opening a bad page.
		if (!spaceInfo.isNetwork())
		{
			try
			{
				uri = UrlUtil.appendTagIdsToUrl(uri, spaceInfo.getSpaceId());
			}
			catch (URISyntaxException e)
			{
				Timber.w("Server provided illegal URL: %s", uri);
				uri = "";
			}
		}

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher createEvent()
	{
		return createEvent(null);
	}

	@CheckReturnValue
	public WebUiLauncher createEvent(final Tag tag)
	{
		Timber.d("Targeting Create Event Page");

		title = StringUtil.getString(R.string.create_event);
		if (tag != null)
		{
			uri = SpaceInfo.getEventCreationLink(tag.getId(), tag.getSpaceType());
		}
		else
		{
			uri = spaceInfo.getEventCreationLink();
		}

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher createCircle()
	{
		Timber.d("Targeting Create Circle Page");
		// Clearing spaceInfo makes show() omit the space argument; headerColor keeps the value
		// chosen at construction.
		spaceInfo = null;
		title = StringUtil.getStringTemplate(R.string.create_circle_template);
		uri = Community.current().getCircleCreationLink();

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher createCourse()
	{
		Timber.d("Targeting Create Course Page");
		spaceInfo = null;
		title = StringUtil.getStringTemplate(R.string.create_course_template);
		uri = Community.current().getCourseCreationLink();

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher createTopic()
	{
		Timber.d("Targeting Create Topic Page");
		title = spaceInfo.getGroupManagementTitle();
		uri = spaceInfo.getTopicCreationLink();

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher editArticle(final FeedCard card)
	{
		Timber.d("Targeting Edit Article Page");
		spaceInfo = null;
		// Course lessons get an edit title built from the singular lesson silo name of the card's
		// course; other cards use the plain edit-article string.
		title = card.isCourseLesson() ?
			StringUtil.getStringTemplate(R.string.edit_template, CourseHelper.getLessonSiloName(card.getCourseId(), StringUtil.SiloPart.SINGULAR)) :
			StringUtil.getString(R.string.edit_article);
		uri = Community.current().getArticleEditLink(card.getPostId());

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher editCourseWork(final FeedCard card)
	{
		Timber.d("Targeting Edit Course Work Page");
		spaceInfo = null;
		title = StringUtil.getStringTemplate(R.string.edit_course_template);
		uri = Community.current().getCourseWorkEditLink(card.getPostId());

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher editEvent(final FeedCard card)
	{
		Timber.d("Targeting Edit Event Page");
		spaceInfo = null;
		title = StringUtil.getString(R.string.edit_event);
		uri = Community.current().getEventEditLink(card.getPostId());

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher editTopic(final TopicData topicData)
	{
		Timber.d("Targeting Edit Topic Page");
		title = StringUtil.getString(R.string.manage_topic);
		uri = spaceInfo.getTopicEditLink(topicData.id);

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher settings()
	{
		return settings("");
	}

	@CheckReturnValue
	public WebUiLauncher settings(final String path)
	{
		Timber.d("Targeting Settings Page: %s", path);
		title = spaceInfo.getGroupManagementTitle();
		// If the settings link cannot be parsed, uri keeps its previous value, which is empty on a
		// navigator fresh from inNetwork or inSpace, so show() then fails.
		try
		{
			uri = UrlUtil.appendPathBeforeQuery(spaceInfo.getSettingsLink(), path);
		}
		catch (URISyntaxException e)
		{
			Timber.e("Error parsing link: %s", e.getMessage());
		}

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher memberSettings()
	{
		Timber.d("Targeting Member Settings Page");
		title = spaceInfo.getGroupManagementTitle();
		uri = spaceInfo.getSettingsMembersLink();

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher circleSettings()
	{
		Timber.d("Targeting Circle Settings Page");
		spaceInfo = null;
		title = StringUtil.getString(R.string.network_settings);
		uri = Community.current().getSettingsLinkForType(1);

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher courseSettings()
	{
		Timber.d("Targeting Course Settings Page");
		spaceInfo = null;
		title = StringUtil.getString(R.string.network_settings);
		// Same title as circleSettings; the two differ only in the type passed to
		// getSettingsLinkForType.
		uri = Community.current().getSettingsLinkForType(2);

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher topicSettings()
	{
		Timber.d("Targeting Create Topic");
		title = StringUtil.getString(R.string.network_settings);
		uri = spaceInfo.getTopicSettingsLink();

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher invite(final String initialTab)
	{
		Timber.d("Targeting Invite Page (Tab: %s)", initialTab);
		title = spaceInfo.getInviteTitleString();
		// The Safe variant needs no catch here, unlike settings(); the uri is then emptied for
		// non-ownable spaces so show() calls onFail.
		uri = UrlUtil.appendPathBeforeQuerySafe(spaceInfo.getInviteLink(), initialTab);

		if (!spaceInfo.isOwnableSpace())
		{
			Timber.e("Unable to target Invite Page for a non-ownable spaces");
			uri = "";
		}

		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher chat()
	{
		Timber.d("Targeting Chat Page");
		// Chat opens through plain showFragment and cannot be swiped away; a non-ownable space
		// empties uri just as in invite().
		this.skipOnBack = false;
		title = spaceInfo.getChatTitle();
		uri = spaceInfo.getChatLink();

		if (!spaceInfo.isOwnableSpace())
		{
			Timber.e("Unable to target Chat Page for a non-ownable space");
			uri = "";
		}

		canSwipeToDismiss = false;
		return new WebUiLauncher(this);
	}

	@CheckReturnValue
	public WebUiLauncher liveChat(Event event)
	{
		Timber.d("Targeting Live Chat Page");
		this.skipOnBack = false;
		title = StringUtil.getString(R.string.live_chat);
		uri = event.getLiveChatLink();

		canSwipeToDismiss = false;
		return new WebUiLauncher(this);
	}

	public static class WebUiLauncher
	{
		/**
		 * The launcher holds the navigator itself, so show() reads its fields at call time, not
		 * when the launcher was made.
		 */
		private final WebUiNavigator navigator;

		private WebUiLauncher(WebUiNavigator navigator)
		{
			this.navigator = navigator;
		}

		public void show()
		{
			show(null, null);
		}

		public void show(MNAction onShow, MNAction onFail)
		{
			// A blank uri (null, empty or whitespace only) means no target could be resolved:
			// onFail runs and no fragment is created.
			if (StringUtils.isBlank(navigator.uri))
			{
				MNCallback.safeInvoke(onFail);
				return;
			}

			WebUiFragment fragment = new WebUiFragment();
			Bundle args = new Bundle();
			fragment.setArguments(args);
			fragment.setCanSwipeToDismiss(navigator.canSwipeToDismiss);

			// Only written when a space is known; external pages and targets that cleared
			// spaceInfo leave this key out.
			if (navigator.spaceInfo != null)
			{
				args.putSerializable("space", navigator.spaceInfo);
			}
			args.putSerializable("uri", navigator.uri);
			args.putSerializable("title", navigator.title);
			args.putBoolean("external", navigator.external);
			args.putInt("header_color", navigator.headerColor);

			if (navigator.skipOnBack)
			{
				FragmentNavigator.showSkipOnBackFragment(fragment);
			}
			else
			{
				FragmentNavigator.showFragment(fragment);
			}

			// onShow runs only after the fragment has been handed to FragmentNavigator; the
			// no-argument show() passes null for both callbacks.
			MNCallback.safeInvoke(onShow);
		}
	}

	private static int resolveHeaderColor(SpaceInfo spaceInfo)
	{
		// Ownable spaces tint the header with their own background color, every other space gets
		// the grey default.
		return spaceInfo.isOwnableSpace() ? spaceInfo.getBgColor() : defaultHeaderColor;
	}
}
