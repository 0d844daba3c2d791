/*
 * Builds a profile screen from stacked UI components under a fixed title header. Subclasses call
 * the protected add* helpers in the order the rows should appear. Each helper builds a component,
 * applies its style and margins, appends it to the shared main container and returns it so the
 * caller can update it later. Every string-resource overload resolves its text with
 * getStringTemplate and then delegates to the String version. onResume and onPause switch the
 * popup dialog's top bar on and off as the fragment becomes visible or hidden.
 */
package com.syrino.android.views.fragments.profile

import android.graphics.Bitmap
import android.text.InputType
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.syrino.android.R
import com.syrino.android.extensions.paint
import com.syrino.android.extensions.getColor
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isNotNull
import com.syrino.android.models.component.content.shared.StackedAvatarModel
import com.syrino.android.models.component.generic.BadgeFlowModel
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.models.data.Event
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.content.MiniEventCardComponent
import com.syrino.android.views.component.content.shared.StackedAvatarComponent
import com.syrino.android.views.component.generic.BadgeFlowComponent
import com.syrino.android.views.component.generic.ButtonComponent
import com.syrino.android.views.component.generic.ContainerComponent
import com.syrino.android.views.component.generic.DividerComponent
import com.syrino.android.views.component.generic.EditComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.SplitContainerComponent
import com.syrino.android.views.component.generic.TextComponent
import com.syrino.android.views.component.generic.ViewComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.populators.TopBarPopulator
import com.syrino.android.views.ui.IconView
import com.syrino.android.views.utils.ViewHelper
import timber.log.Timber

/**
 * Base class for profile screens; holds the header, the main container and an optional loading
 * spinner, and offers builder helpers that append rows to the main container.
 */
abstract class BaseProfileFragment<T : BaseProfileFragment<T>> : FullComponentFragment()
{
    /**
     * Holds every row added by the add* helpers. It is created with the fragment, so rows can be
     * queued before onSetupComponents attaches it to the body.
     */
    private val mainContainer    = ContainerComponent.createBox().withTopMarginRes(R.dimen.pixel_55dp)
    /**
     * Null until addSpinnerPlaceholder runs; after that it keeps the most recently added spinner
     * so removeSpinnerPlaceholder can take it out of the body.
     */
    private var spinnerPlaceholder: PlaceholderComponent? = null
    /**
     * The header model is built from this fragment. setTitle and the left and right button setters
     * edit this one model, so their changes add up on a single header.
     */
    private val titleHeader = FixedTitleHeaderComponent(FixedTitleHeaderModel.newInstance(this))
        .setCornerStyle(1)
        .setStyle(402)

    /**
     * Wires the header to the top bar and then attaches the main container to the body; rows added
     * later appear through that attached container.
     */
    override fun onSetupComponents()
    {
        TopBarPopulator.populate(titleHeader, this)
        // Taps on the header title go through onTitleTextClicked, so a subclass can override it to
        // change what the tap does.
        titleHeader.setTitleOnClickListener{ onTitleTextClicked() }

        setBackgroundColor(ViewHelper.getColor(R.color.grey_1))

        addBodyComponent(mainContainer)
    }

    /**
     * Only when the fragment was reached by popup navigation and the full-screen dialog is showing
     * does the top bar overlay the container; onPause undoes this under the same condition, so the
     * two calls stay paired.
     */
    override fun onResume()
    {
        super.onResume()
        if(FragmentNavigator.isPopupNavigation(this) && FullScreenContainerDialog.isShowing())
        {
            FullScreenContainerDialog.getInstance().setTopBarOverContainer(true)
        }
    }

    override fun onPause()
    {
        super.onPause()
        if(FragmentNavigator.isPopupNavigation(this) && FullScreenContainerDialog.isShowing())
        {
            FullScreenContainerDialog.getInstance().setTopBarOverContainer(false)
        }
    }

    /**
     * Default action for a title tap: scroll the body back to the top.
     */
    protected open fun onTitleTextClicked() {
        scrollToTop()
    }

    /**
     * markDirty is called after the model changes so the header picks up the new title; setting
     * the model alone would not flag it for refresh.
     */
    protected fun setTitle(title: String) {
        titleHeader.model.setTitle(title).markDirty()
    }

    protected fun setTitle(@StringRes stringId: Int) {
        setTitle(StringUtil.getStringTemplate(stringId))
    }

    /**
     * Each call sets a new click listener on the header, so only the last onClick passed is used.
     * The default MNAction does nothing, which leaves a visible button that ignores taps.
     */
    protected fun setTitleLeftButton(text: String, onClick: MNAction = MNAction {  }) {
        titleHeader.model.setLeftButtonText(text).markDirty()
        titleHeader.setLeftButtonOnClickListener {
            MNCallback.safeInvoke(onClick)
        }
    }

    protected fun setTitleLeftButton(@StringRes stringId: Int, onClick: MNAction = MNAction {  }) {
        setTitleLeftButton(getStringTemplate(stringId), onClick)
    }

    /**
     * Same as setTitleLeftButton but for the right button; each call again sets a new listener on
     * that button.
     */
    protected fun setTitleRightButton(text: String, onClick: MNAction = MNAction {  }) {
        titleHeader.model.setRightButtonText(text).markDirty()
        titleHeader.setRightButtonOnClickListener {
            MNCallback.safeInvoke(onClick)
        }
    }

    protected fun setTitleRightButton(@StringRes stringId: Int, onClick: MNAction = MNAction {  }) {
        setTitleRightButton(getStringTemplate(stringId), onClick)
    }

    /**
     * Sets the bitmap as the container background and puts a half-transparent grey_1 tint over it,
     * which matches the solid grey_1 background set in onSetupComponents.
     */
    protected fun setBackgroundImage(bitmap: Bitmap) {
        withContainerBackgroundImage(bitmap, true)
        withContainerBackgroundTint(getColor(R.color.grey_1_alpha50))
    }

    /**
     * Removes only the rows in the main container. The header and any spinner placeholder are body
     * components, so they stay.
     */
    protected fun clearMainContainer() {
        mainContainer.clearChildren()
    }

    /**
     * Side margins are applied before the component is added; pass false for components that must
     * keep their own horizontal margins.
     */
    protected fun addMainContainerComponent(
        component: BaseComponent<*, *>,
        addDefaultSideMargins: Boolean = true) {
        if (addDefaultSideMargins) {
            component.withDefaultLeftRightMargins()
        }
        mainContainer.addChild(component)
    }

    /**
     * The spinner is a body component, not a main-container row, so clearMainContainer does not
     * remove it. Calling this twice adds two spinners, but only the second is kept in the field.
     */
    protected fun addSpinnerPlaceholder() {
        spinnerPlaceholder = PlaceholderComponent.darkSpinner250DpPlaceholder().withTopMarginRes(R.dimen.pixel_40dp)
        addBodyComponent(spinnerPlaceholder)
    }

    /**
     * Does nothing if no spinner was ever added. The field is not cleared afterwards, so it still
     * points at the removed component.
     */
    protected fun removeSpinnerPlaceholder() {
        if(spinnerPlaceholder.isNotNull()) {
            removeBodyComponent(spinnerPlaceholder)
        }
    }

    /**
     * The default height is read from the pixel_40dp dimension through getDimen. The spacer has no
     * side margins and is added straight to the main container.
     */
    protected fun addSpacer(
        heightDp: Int = getDimen(R.dimen.pixel_40dp)
    ): DividerComponent {
        val spacer = DividerComponent.spaceDivider(heightDp)
        mainContainer.addChild(spacer)
        return spacer
    }

    /**
     * hasBorder becomes the second argument of addAvatar: 1 when true, 0 when false. The avatar
     * uses the pixel_128dp size, alignment 1, and 24dp top and 20dp bottom margins.
     */
    protected fun addAvatar(url: String, hasBorder: Boolean = false): StackedAvatarComponent {
        val avatar = StackedAvatarComponent(StackedAvatarModel().addAvatar(url, if (hasBorder) 1 else 0)
            .setSize(R.dimen.pixel_128dp))
            .setAlignment(1)
            .withTopMarginRes(R.dimen.pixel_24dp).withBottomMarginRes(R.dimen.pixel_20dp)
        mainContainer.addChild(avatar)
        return avatar
    }

    /**
     * Same layout as the URL version, but it always passes 1, the value the URL version uses when
     * hasBorder is true.
     */
    protected fun addAvatar(bitmap: Bitmap): StackedAvatarComponent {
        val avatar = StackedAvatarComponent(StackedAvatarModel().addAvatar(bitmap,1)
            .setSize(R.dimen.pixel_128dp))
            .setAlignment(1)
            .withTopMarginRes(R.dimen.pixel_24dp).withBottomMarginRes(R.dimen.pixel_20dp)
        mainContainer.addChild(avatar)
        return avatar
    }

    /**
     * alignment defaults to 0. The text gets default side margins but no top margin, so spacing
     * above it comes from the row before it or from addSpacer.
     */
    protected fun addText(
        text: String,
        style: Int,
        alignment: Int = 0
    ): TextComponent {
        val component = TextComponent
            .create(text, style, alignment).withDefaultLeftRightMargins()
        mainContainer.addChild(component)
        return component
    }

    protected fun addText(
        @StringRes stringId: Int,
        style: Int,
        alignment: Int = 0
    ): TextComponent {
        return addText(getStringTemplate(stringId), style, alignment)
    }

    /**
     * Builds a two-line block: the title uses style 3145760 with a 20dp top margin, and the
     * content uses style 3145728 with an 8dp top margin. The side margins sit on the wrapping
     * container, not on each text.
     */
    protected fun addTitledText(title: String, content: String): ContainerComponent {
        val component = ContainerComponent.create().withDefaultLeftRightMargins()
        component.addChild(TextComponent.create(title, 3145760).withTopMarginRes(R.dimen.pixel_20dp))
        component.addChild(TextComponent.create(content, 3145728).withTopMarginRes(R.dimen.pixel_8dp))
        mainContainer.addChild(component)
        return component
    }

    protected fun addTitledText(@StringRes titleId: Int, content: String): ContainerComponent = addTitledText(getStringTemplate(titleId), content)

    /**
     * Uses the same style and 20dp top margin as the title line in addTitledText, so section
     * headers and titled blocks line up.
     */
    protected fun addSectionTitle(title: String): TextComponent {
        val component = TextComponent
            .create(title, 3145760)
            .withTopMarginRes(R.dimen.pixel_20dp)
            .withDefaultLeftRightMargins()
        mainContainer.addChild(component)
        return component
    }

    protected fun addSectionTitle(@StringRes titleId: Int): TextComponent {
        return addSectionTitle(getStringTemplate(titleId))
    }

    /**
     * Edit fields use style 11 and a 20dp top margin. The listener gets the EditComponent and the
     * new text, so one callback can serve several fields. input fills the field before the user
     * types.
     */
    protected fun addEditField(
        title: String,
        hint: String,
        multiline: Boolean = false,
        input: String = "",
        onTextChanged: MNBiConsumer<EditComponent,String> = MNBiConsumer { _, _ ->  }
    ): EditComponent {
        val edit = EditComponent(EditModel()
            .setTitleText(title)
            .setHintText(hint)
            .setInputText(input))
            .setStyle(11)
            .setTextChangedListener(onTextChanged)
            .withDefaultLeftRightMargins()
            .withTopMarginRes(R.dimen.pixel_20dp)

        // The flags are combined with a bitwise or into a multi-line text input type. When
        // multiline is false, setInputStyle is not called and the component keeps its own input
        // type.
        if (multiline) {
            edit.setInputStyle(InputType.TYPE_TEXT_FLAG_MULTI_LINE
                or InputType.TYPE_CLASS_TEXT)
        }

        mainContainer.addChild(edit)

        return edit
    }

    protected fun addEditField(
        @StringRes titleId: Int,
        @StringRes hintId: Int,
        multiline: Boolean = false,
        input: String = "",
        onTextChanged: MNBiConsumer<EditComponent,String> = MNBiConsumer { _, _ ->  }
    ): EditComponent {
        return addEditField(
            getStringTemplate(titleId),
            getStringTemplate(hintId),
            multiline,
            input,
            onTextChanged
        )
    }

    /**
     * Two untitled style-11 fields side by side. Each gets 5dp on the side facing the other,
     * giving a 10dp gap. Each half reports changes only to its own listener.
     */
    protected fun addSplitEditField(
        leftHint: String,
        rightHint: String,
        leftInput: String,
        rightInput: String,
        onLeftTextChanged: MNBiConsumer<EditComponent, String> = MNBiConsumer { _, _ ->  },
        onRightTextChanged: MNBiConsumer<EditComponent, String> = MNBiConsumer { _, _ ->  }
    ): SplitContainerComponent {
        val container = SplitContainerComponent().withDefaultLeftRightMargins()
        val leftHand = EditComponent(
            EditModel()
                .setHintText(leftHint)
                .setInputText(leftInput))
            .setStyle(11)
            .setTextChangedListener(onLeftTextChanged)
            .withRightMarginRes(R.dimen.pixel_5dp)
        val rightHand = EditComponent(
            EditModel()
                .setHintText(rightHint)
                .setInputText(rightInput))
            .setStyle(11)
            .setTextChangedListener(onRightTextChanged)
            .withLeftMarginRes(R.dimen.pixel_5dp)
        container.setLeftComponent(leftHand)
        container.setRightComponent(rightHand)
        mainContainer.addChild(container)
        return container
    }

    protected fun addSplitEditField(
        @StringRes leftHintId: Int,
        @StringRes rightHintId: Int,
        leftInput: String,
        rightInput: String,
        onLeftTextChanged: MNBiConsumer<EditComponent, String> = MNBiConsumer { _, _ ->  },
        onRightTextChanged: MNBiConsumer<EditComponent, String> = MNBiConsumer { _, _ ->  }
    ): SplitContainerComponent {
        return addSplitEditField(
            getStringTemplate(leftHintId),
            getStringTemplate(rightHintId),
            leftInput,
            rightInput,
            onLeftTextChanged,
            onRightTextChanged
        )
    }

    /**
     * A badge icon on the left and a style-11 field on the right, in a split container with column
     * width 2 and alignment 1. Only the field reports text changes; the badge has no click
     * listener here.
     */
    protected fun addBadgedInputField(
        @DrawableRes iconId: Int,
        hint: String,
        input: String,
        onTextChanged: MNBiConsumer<EditComponent, String> = MNBiConsumer { _, _ ->  }
    ): SplitContainerComponent {
        val container =
            SplitContainerComponent().setColumnWidth(2).withDefaultLeftRightMargins()
                .setAlignment(1)
        val leftHand = BadgeFlowComponent
            .create(BadgeModel.createProfileButtonBadge(iconId))
            .withRightMarginRes(R.dimen.pixel_5dp)
        val rightHand = EditComponent(
            EditModel()
                .setHintText(hint)
                .setInputText(input))
            .setStyle(11)
            .setTextChangedListener(onTextChanged)
            .withLeftMarginRes(R.dimen.pixel_5dp)
        container.setLeftComponent(leftHand)
        container.setRightComponent(rightHand)
        mainContainer.addChild(container)
        return container
    }

    protected fun addBadgedInputField(
        @DrawableRes iconId: Int,
        @StringRes hintId: Int,
        input: String,
        onTextChanged: MNBiConsumer<EditComponent, String> = MNBiConsumer { _, _ -> }
    ): SplitContainerComponent {
        return addBadgedInputField(iconId, getStringTemplate(hintId), input, onTextChanged)
    }

    /**
     * Buttons use style 123. The click callback receives the button itself, so a handler can
     * restyle or disable the button it came from.
     */
    protected fun addButton(
        text: String,
        onClick: MNConsumer<ButtonComponent> = MNConsumer { }
    ): ButtonComponent {
        val button = ButtonComponent
            .create(text, 123)
        button.setOnClickListener {
            MNCallback.safeInvoke(onClick, button)
        }
        button.withDefaultLeftRightMargins()
        mainContainer.addChild(button)
        return button
    }

    protected fun addButton(
        @StringRes stringId: Int,
        onClick: MNConsumer<ButtonComponent> = MNConsumer { }
    ): ButtonComponent {
        return addButton(getStringTemplate(stringId), onClick)
    }

    /**
     * The left button uses style 123 when leftButtonToggled is true and 214 otherwise, while the
     * right button always uses 214. Clicks do not change these styles here, so callers pass the
     * toggle state in again to show a change.
     */
    protected fun addSplitButtons(
        leftButtonText: String,
        rightButtonText: String,
        leftButtonToggled: Boolean,
        onLeftClick: MNConsumer<ButtonComponent> = MNConsumer { },
        onRightClick: MNConsumer<ButtonComponent> = MNConsumer { }
    ): SplitContainerComponent {
        val container =
            SplitContainerComponent().withTopMarginRes(R.dimen.pixel_20dp).withDefaultLeftRightMargins()
        val left = ButtonComponent
            .create(leftButtonText, if(leftButtonToggled) 123 else 214)
            .setOnClickListener { button -> MNCallback.safeInvoke(onLeftClick, button) }
            .withRightMarginRes(R.dimen.pixel_5dp)
        val right = ButtonComponent
            .create(rightButtonText, 214)
            .setOnClickListener { button -> MNCallback.safeInvoke(onRightClick, button) }
            .withLeftMarginRes(R.dimen.pixel_5dp)
        container.setLeftComponent(left)
        container.setRightComponent(right)
        mainContainer.addChild(container)
        return container
    }

    /**
     * Builds a clickable card with a white alpha-15 fill, a white 32-size icon and a centred text.
     * The card, the icon and the text each get the same onClick, so a tap anywhere on them runs it
     * once.
     */
    protected fun addLargePrompt(
        @DrawableRes iconId: Int,
        text: String,
        onClick: MNAction = MNAction {  }
    ): ContainerComponent {
        val component = ContainerComponent.createCard().withTopMarginRes(R.dimen.pixel_8dp).withDefaultLeftRightMargins()
        component.model.setWhiteAlpha15Color()
        val container = component.setOnClickListener { MNCallback.safeInvoke(onClick) }
        // context!! throws if the fragment is not attached to a context, so call this only while
        // the fragment is attached.
        val icon = IconView(context!!)
        icon.setImageResource(iconId)
        icon.iconSize = 32
        icon.drawable.paint(R.color.white)
        container.addChild(ViewComponent(icon)
            .setAlignment(1)
            .withTopMarginRes(R.dimen.pixel_34dp)
            .setOnClickListener { MNCallback.safeInvoke(onClick) })
        container.addChild(TextComponent
            .create(text, 3145760)
            .setAlignment(1)
            .withTopMarginRes(R.dimen.pixel_8dp)
            .withBottomMarginRes(R.dimen.pixel_34dp)
            .setOnClickListener { MNCallback.safeInvoke(onClick) })
        mainContainer.addChild(container)
        return container
    }

    protected fun addLargePrompt(
        @DrawableRes iconId: Int,
        @StringRes textId: Int,
        onClick: MNAction = MNAction {  }
    ): ContainerComponent {
        return addLargePrompt(
            iconId,
            getStringTemplate(textId),
            onClick
        )
    }

    /**
     * Row one holds the followers and following labels. Row two holds the two counts as style-810
     * buttons. For example, followers = 12 shows a button labelled "12", and tapping it passes
     * that button to onFollowersClick.
     */
    protected fun addFollowCounts(
        followers: Int,
        following: Int,
        onFollowersClick: MNConsumer<ButtonComponent> = MNConsumer { },
        onFollowingClick: MNConsumer<ButtonComponent> = MNConsumer { }
    ): ContainerComponent {
        val container =
            ContainerComponent.create().withTopMarginRes(R.dimen.pixel_20dp).withDefaultLeftRightMargins()
        val row1 = SplitContainerComponent()
        row1.setLeftComponent(
            TextComponent.create(
                R.string.followers,
                3145760
            )
        )
        row1.setRightComponent(
            TextComponent.create(
                R.string.following,
                3145760
            )
        )
        container.addChild(row1)

        val row2 = SplitContainerComponent().withTopMarginRes(R.dimen.pixel_8dp)
        val left = ButtonComponent
            .create(followers.toString(), 810)
            .setOnClickListener { button -> MNCallback.safeInvoke(onFollowersClick, button) }
            .withRightMarginRes(R.dimen.pixel_5dp)
        val right = ButtonComponent
            .create(following.toString(), 810)
            .setOnClickListener { button -> MNCallback.safeInvoke(onFollowingClick, button) }
            .withLeftMarginRes(R.dimen.pixel_5dp)
        row2.setLeftComponent(left)
        row2.setRightComponent(right)
        container.addChild(row2)
        mainContainer.addChild(container)
        return container
    }

    /**
     * Builds a titled badge flow. The array is spread into addBadge, so the badges appear in array
     * order. The click callback receives the BadgeModel that was tapped, not a view.
     */
    protected fun addBadgeGroup(
        title: String,
        badges: Array<BadgeModel>,
        onBadgeClick: MNConsumer<BadgeModel> = MNConsumer { }
    ): ContainerComponent {
        val container = ContainerComponent.create().withDefaultLeftRightMargins()
        container.addChild(TextComponent.create(title, 3145760).withTopMarginRes(R.dimen.pixel_20dp))
        container.addChild(BadgeFlowComponent(BadgeFlowModel().addBadge(*badges))
            .setOnBadgeClickListener { badge -> MNCallback.safeInvoke(onBadgeClick, badge) }
            .withTopMarginRes(R.dimen.pixel_8dp)
        )
        mainContainer.addChild(container)
        return container
    }

    protected fun addBadgeGroup(
        @StringRes titleId: Int,
        badges: Array<BadgeModel>,
        onBadgeClick: MNConsumer<BadgeModel> = MNConsumer { }
    ): ContainerComponent {
        return addBadgeGroup(getStringTemplate(titleId), badges, onBadgeClick)
    }

    /**
     * Wraps the single badge in a one-element array and uses the array version.
     */
    protected fun addBadgeGroup(
        title: String,
        badge: BadgeModel,
        onBadgeClick: MNConsumer<BadgeModel> = MNConsumer { }
    ): ContainerComponent {
        return addBadgeGroup(title, arrayOf(badge), onBadgeClick)
    }

    protected fun addBadgeGroup(
        @StringRes titleId: Int,
        badge: BadgeModel,
        onBadgeClick: MNConsumer<BadgeModel> = MNConsumer { }
    ): ContainerComponent {
        return addBadgeGroup(titleId, arrayOf(badge), onBadgeClick)
    }

    /**
     * When spaces is empty, a new container is returned without being added to the main container,
     * so nothing appears on screen. Otherwise each SpaceInfo becomes one space badge, in list
     * order, under a title with a 40dp top margin.
     */
    protected fun addSpacesBadgeGroup(
        title: String,
        spaces: List<SpaceInfo>,
        onBadgeClick: MNConsumer<BadgeModel> = MNConsumer { }
    ): ContainerComponent {
        if (spaces.isEmpty()) return ContainerComponent.create()
        val container =
            ContainerComponent.create().withTopMarginRes(R.dimen.pixel_40dp).withDefaultLeftRightMargins()
        container.addChild(TextComponent.create(title, 3145760))
        container.addChild(
            BadgeFlowComponent
                .create(*spaces.map { BadgeModel.createProfileSpaceButtonBadge(it) }.toTypedArray())
                .setOnBadgeClickListener { badge -> MNCallback.safeInvoke(onBadgeClick, badge) }
        )
        mainContainer.addChild(container)
        return container
    }

    /**
     * When events is empty, a detached container is returned, as in addSpacesBadgeGroup. Otherwise
     * at most the first three events are shown as mini cards.
     */
    protected fun addEvents(
        events: List<Event>,
        onMoreClick: MNAction = MNAction {  }
    ): ContainerComponent {
        if (events.isEmpty()) return ContainerComponent.create()
        val container =
            ContainerComponent.create().withTopMarginRes(R.dimen.pixel_40dp)
                .withDefaultLeftRightMargins()
        container.addChild(TextComponent.create(R.string.events, 3145760))
        events.take(3).forEach { event ->
            container.addChild(
                MiniEventCardComponent.create(event).withTopMarginRes(
                    R.dimen.pixel_8dp
                )
            )
        }
        // The see-more badge appears only when there are more events than cards shown. For
        // example, 5 events give 3 cards plus the badge, while exactly 3 events give 3 cards and
        // no badge.
        if (events.size > 3) {
            container.addChild(
                BadgeFlowComponent
                    .create(
                        BadgeModel.createProfileButtonBadge(text = com.syrino.android.extensions.getString(R.string.see_more_arrow))
                    )
                    .setOnBadgeClickListener {
                        // Logs the tap at debug level before calling onMoreClick.
                        Timber.d("Events More Button Clicked")
                        MNCallback.safeInvoke(onMoreClick)
                    }
            )
        }
        mainContainer.addChild(container)
        return container
    }

    companion object
}
