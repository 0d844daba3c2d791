/*
 * Builds a scrolling info screen out of components, with a white hero container placed first in
 * the body and every later section appended below it in call order. Subclasses fill the hero
 * through the add, replace and remove helpers, then add carded or full-width sections. Member and
 * bundle sections are added to the body at once but stay hidden, or show a spinner, until the
 * caller's fetch callback hands back a list. An empty list hides that section. Two fragment
 * arguments are read lazily: one turns on a lite mode that blocks opening profiles, and the other
 * asks for an initial scroll to the bottom.
 */
package com.syrino.android.views.fragments.component.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.models.component.content.shared.PresenceBarModel
import com.syrino.android.models.component.generic.ContainerModel
import com.syrino.android.models.component.generic.HtmlBlocksModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.data.DiscoveryEmpty
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.MemberData
import com.syrino.android.models.json.data.finance.BundleData
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.adapters.DiscoveryCardAdapter
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.content.shared.PresenceBarLegacyComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.HtmlBlocksComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.SplitContainerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.fragments.about.plans.BaseAboutPlanFragment
import com.syrino.android.views.fragments.component.DynamicComponentFragment
import com.syrino.android.views.fragments.profile.ProfileFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.ViewHelper
import timber.log.Timber

/*
    Base for rendering components for plans and space info modals similarly w/o needing to extend
    separate component classes with dupe code
 */
abstract class BaseInfoFragment<T : BaseInfoFragment<T>> : DynamicComponentFragment()
{
	/**
	 * Reads the lite flag from the fragment arguments on first access, passing false as the
	 * fallback, so it is not touched while the fragment is being constructed.
	 */
	private val liteVersionLazy = lazy {
		getArgumentSafe(ARGUMENT_LITE, false)
	}

	/**
	 * Same lazy pattern for the flag that requests an initial scroll to the bottom.
	 */
	private val scrolledToBottomLazy = lazy {
		getArgumentSafe(ARGUMENT_SCROLLED_TO_BOTTOM, false)
	}

	//  << PROPERTIES >>
	private val heroContainer: ContainerComponent = ContainerComponent(ContainerModel().setWhiteColor())
		.setStyle(10)
		.withDefaultLeftRightPadding()
		.withBottomPaddingRes(R.dimen.pixel_42dp)

	/**
	 * Subclasses check this, and the member card's item click uses it to suppress profile
	 * navigation in lite mode.
	 */
	protected val isLiteVersion by liteVersionLazy

	private val shouldScrollToBottomInitial by scrolledToBottomLazy

	//  << INITIALIZATION >>
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		// Checked before the superclass builds the view, so the scroll is handed to runWithDelay
		// instead of being called directly while no components exist yet.
		if(shouldScrollToBottomInitial)
		{
			Timber.d("Scrolling to bottom")
			runWithDelay({ scrollToBottom() }, 0)
		}

		return super.onCreateView(inflater, container, savedInstanceState)
	}

	override fun onSetupComponents()
	{
		setBackgroundColor(ViewHelper.getColor(R.color.grey_8))

		// heroContainer is a field that outlives a single setup pass, so its old children are
		// dropped first; otherwise a repeated setup would stack duplicate hero content.
		heroContainer.clearChildren()

		// Added before any card, so the hero always sits at the top of the body.
		addBodyComponent(heroContainer)
	}

	protected fun toggleHeroContainer(show: Boolean)
	{
		heroContainer.toggleShowRemove(show)
	}

	//  << ATTACHMENT >>
	protected fun addHeroComponent(vararg components: BaseComponent<*, *>)
	{
		// Children are appended in argument order, after whatever the hero already holds.
		components.forEach {
			heroContainer.addChild(it)
		}
	}

	/**
	 * One existing hero child can be swapped for any number of new ones, including none.
	 */
	protected fun replaceHeroComponent(oldComponent: BaseComponent<*, *>, vararg newComponents: BaseComponent<*, *>)
	{
		heroContainer.replaceChild(oldComponent, *newComponents)
	}

	protected fun removeHeroComponent(component: BaseComponent<*, *>)
	{
		heroContainer.removeChild(component)
	}

	/**
	 * Returns the hero container, not the new split, so callers chain on the hero itself.
	 */
	protected fun addHeroSplit(leftComponent: BaseComponent<*, *>, rightComponent: BaseComponent<*, *>): ContainerComponent
	{
		val split = SplitContainerComponent()
			.setColumnWidth(0)
			.setLeftComponent(leftComponent)
			.setRightComponent(rightComponent)

		heroContainer.addChild(split)
		return heroContainer
	}

	/**
	 * Passing a null title makes the shared builder skip the heading.
	 */
	protected fun addCardedComponent(vararg components: BaseComponent<*, *>): ContainerComponent
	{
		return addCardedComponent(null as String?, *components)
	}

	protected fun addCardedComponent(@StringRes titleId: Int, vararg components: BaseComponent<*, *>): ContainerComponent
	{
		return addCardedComponent(StringUtil.getStringTemplate(titleId), *components)
	}

	/**
	 * Builds a white card with an 8dp top and side margin and 16dp vertical padding, adds the
	 * optional heading and then the components, and attaches the card to the body right away. A
	 * null or empty title adds no heading at all, not an empty text line.
	 */
	protected fun addCardedComponent(
		title: String?,
		vararg components: BaseComponent<*, *>
	): ContainerComponent
	{
		val cardContainer = ContainerComponent(ContainerModel().setWhiteColor(true))
			.setStyle(20)
			.withTopMarginRes(R.dimen.pixel_8dp)
			.withTopPaddingRes(R.dimen.pixel_16dp)
			.withBottomPaddingRes(R.dimen.pixel_16dp)
			.withLeftMarginRes(R.dimen.pixel_8dp)
			.withRightMarginRes(R.dimen.pixel_8dp)

		if(!title.isNullOrEmpty())
		{
			cardContainer.addChild(
				TextComponent.create(title, 2162976)
					.withBottomMarginRes(R.dimen.pixel_16dp)
					.withDefaultLeftRightMargins())
		}

		components.forEach { cardContainer.addChild(it) }

		addBodyComponent(cardContainer)
		return cardContainer
	}

	/**
	 * Unlike the carded variant, this container gets no margins or padding here, so its content
	 * spans the full width.
	 */
	protected fun addWideComponent(
		vararg components: BaseComponent<*, *>
	): ContainerComponent
	{
		return addWideComponent(null as String?, *components)
	}

	protected fun addWideComponent(
		@StringRes titleId: Int,
		vararg components: BaseComponent<*, *>
	): ContainerComponent
	{
		return addWideComponent(StringUtil.getStringTemplate(titleId), *components)
	}

	protected fun addWideComponent(
		title: String?,
		vararg components: BaseComponent<*, *>
	): ContainerComponent
	{
		val container = ContainerComponent(ContainerModel().setWhiteColor())
			.setStyle(10)

		if(!title.isNullOrEmpty())
		{
			container.addChild(
				TextComponent.create(title, 2162976))
		}

		components.forEach {
			container.addChild(it)
		}

		addBodyComponent(container)
		return container
	}

	//  << MEMBER CARDS >>
	protected fun addPresenceMembersCard(
		@StringRes titleId: Int,
		totalMembers: Int,
		disableMore: Boolean,
		onFetchMembers: MNConsumer<MNConsumer<List<MemberData>>>?,
		onMoreButtonClicked: MNAction
	): ContainerComponent
	{
		return addPresenceMembersCard(StringUtil.getStringTemplate(titleId), totalMembers, disableMore, onFetchMembers, onMoreButtonClicked)
	}

	/**
	 * The card is created and attached immediately so its place in the body is fixed, then hidden
	 * until the fetch reports back. onFetchMembers receives a consumer and must call it with the
	 * loaded members for the card to appear.
	 */
	protected fun addPresenceMembersCard(
		title: String?,
		totalMembers: Int,
		disableMore: Boolean,
		onFetchMembers: MNConsumer<MNConsumer<List<MemberData>>>?,
		onMoreButtonClicked: MNAction
	): ContainerComponent
	{
		val presence = PresenceBarLegacyComponent(PresenceBarModel().setFirstItemMarginDefault())
		val cardContainer = addCardedComponent(title, presence)
		cardContainer.removeView() //make this component's view hidden; shown if the members fetch completes w/ members

		MNCallback.safeInvoke(onFetchMembers, MNConsumer<List<MemberData>> {
			// A non-empty list configures and reveals the bar; an empty list removes the whole
			// card instead.
			if(it.isNotEmpty())
			{
				presence
					.setStyle(0)
					.setMoreClickListener({ if(!disableMore) { onMoreButtonClicked.run() } })
					.setItemClickListener(MNBiConsumer<PresenceBarLegacyComponent, PresenceBarModel.Item> { _, item ->
						if(!isLiteVersion && this !is BaseAboutPlanFragment)
						{
							val member = item.dataTag as MemberData
							Timber.d("Launching Member Profile %s", member.id)
							FragmentNavigator.showFragment(ProfileFragment.createForUser(member.id))
						}
					})
					.model.syncFromMembersList(it)
					.setMoreIconChevron()
					.setShowMoreIcon(!disableMore && MAX_PAGE_COUNT < totalMembers)
					.markDirty()

				// The card is revealed before the bar renders, so it populates into a visible
				// container.
				cardContainer.showView()
				presence.renderAndPopulate()
			}
			else
			{
				//hide the container
				cardContainer.toggleShowRemove(false)
			}
		})

		return cardContainer
	}

	//  << BUNDLE CARDS >>
	protected fun addBottomBundleCarouselCard(
		title: String?,
		onFetchBundles: MNConsumer<MNConsumer<List<BundleThinData>>>?,
		onMoreButtonClicked: MNAction?
	): ContainerComponent
	{
		val container = ContainerComponent(ContainerModel().setWhiteColor())
			.setStyle(10)
			.withTopPaddingRes(R.dimen.pixel_16dp)
			.withBottomPaddingRes(R.dimen.pixel_54dp)
			.withTopMarginRes(R.dimen.pixel_8dp)

		val recycler = RecyclerComponent(RecyclerModel())
		val placeholder = PlaceholderComponent.darkSpinner250DpPlaceholder()

		if(!title.isNullOrEmpty())
		{
			container.addChild(
				TextComponent.create(title, 2162976)
					.withLeftMarginRes(R.dimen.pixel_20dp))
		}

		container.addChild(placeholder)
		addBodyComponent(container)

		MNCallback.safeInvoke(onFetchBundles, MNConsumer<List<BundleThinData>> {
			if(it.isNotEmpty())
			{
				// replaceChild keeps the recycler at the spinner's position, below the title.
				container.replaceChild(placeholder, recycler)
				val adapter = DiscoveryCardAdapter(SpaceInfo.createFromCurrentCommunity())
				adapter.updateFragment(this)
				// The bundles are converted into a search-result form with toHackSearchResult and
				// passed along with an empty discovery header.
				adapter.updateModels(DiscoveryEmpty(), BundleThinData.toHackSearchResult(it))
				adapter.setSideMargins(getDimen(R.dimen.pixel_20dp))

				recycler
					.withTopMarginRes(R.dimen.pixel_8dp)
					.withBottomMarginRes(R.dimen.pixel_8dp)
					.setAdapter(adapter)
					.setLayoutManager(LinearLayoutManager(viewContext, LinearLayoutManager.HORIZONTAL, false))

				recycler.renderAndPopulate()

				// Applied 500 ms after rendering is requested rather than in the same step.
				runWithDelay(
					Runnable
					{ recycler.applySunkEdges(R.id.inner_layout, true, true) },
					500)
			}
			else
			{
				//hide the container
				container.removeChild(placeholder)
				container.toggleShowRemove(false)

				MNCallback.safeInvoke(onMoreButtonClicked)
			}
		})

		return container
	}

	//  <<DESCRIPTION>>
	protected fun addDescriptionCard(
		breakoutTitle: String,
		bundle: BundleData
	): ContainerComponent?
	{
		// Bundles carry no space info of their own, so the current community's info supplies the
		// colors.
		val description = bundle.description
		val info = SpaceInfo.createFromCurrentCommunity()

		return createDescriptionCard(breakoutTitle, description, info)
	}

	protected fun addDescriptionCard(
		breakoutTitle: String,
		spaceInfo: SpaceInfo
	): ContainerComponent?
	{
		return createDescriptionCard(breakoutTitle, spaceInfo.spaceDescription, spaceInfo)
	}

	private fun createDescriptionCard(
		breakoutTitle: String,
		description: String?,
		spaceInfo: SpaceInfo
	): ContainerComponent?
	{
		// With no description, nothing is added and null is returned; otherwise the card is
		// attached to the body and returned.
		return when
		{
			description.isNullOrEmpty() -> null
			else                        ->
			{
				// The description shows truncated with a see-more link, and tapping more opens a
				// breakout screen with the full HTML in the space's background color.
				addCardedComponent(R.string.description,
					HtmlBlocksComponent(HtmlBlocksModel()
						.setHtmlContent(description)
						.setDefaultTruncationHeight()
						.setDefaultSeeMoreText())
						.setSpaceColor(spaceInfo)
						.withDefaultLeftRightMargins()
						.setOnMoreClickListener(MNConsumer<HtmlBlocksComponent> {
							Timber.d("Showing Description Breakout")
							FragmentNavigator.showFragment(
								HtmlBreakoutFragment.create(
									breakoutTitle,
									spaceInfo.bgColor,
									StringUtil.getStringTemplate(R.string.description),
									description))
						}))
			}
		}
	}

	/**
	 * Adds a 54dp blank divider; it lands wherever the body currently ends, so it belongs after
	 * the last section.
	 */
	protected fun addBottomSpacer()
	{
		addBodyComponent(DividerComponent.spaceDivider(getDimen(R.dimen.pixel_54dp)))
	}

	companion object
	{
		const val FIRST_PAGE = 1
		const val ARGUMENT_LITE = "lite"
		const val ARGUMENT_SCROLLED_TO_BOTTOM = "scrolled_to_bottom"
		// Used as the page size limit in the more-icon check; a member total above this value
		// shows the chevron.
		const val MAX_PAGE_COUNT = 10
		@DimenRes @JvmField val CAROUSEL_TOP_PADDING = R.dimen.pixel_16dp
	}
}
