/*
 * Shows a popup screen with a colored title header and a single card of HTML content, all taken
 * from fragment arguments. The companion create() stores the title, header color, card title and
 * HTML under the ARGUMENT_ keys. onSetupComponents reads them back, styles the header and hands it
 * to TopBarPopulator, then adds the HTML card and a bottom spacer. The keys written in create()
 * and read in setup must stay identical, or setup silently falls back to its defaults.
 */
package com.syrino.android.views.fragments.component.content

import com.syrino.android.R
import com.syrino.android.models.component.generic.HtmlBlocksModel
import com.syrino.android.models.component.headers.FixedTitleHeaderModel
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.component.generic.HtmlBlocksComponent
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.populators.TopBarPopulator
import com.syrino.android.views.utils.ViewHelper

@PopupNavigation
class HtmlBreakoutFragment : BaseInfoFragment<HtmlBreakoutFragment>()
{
    /**
     * Built when the fragment is constructed, before arguments can be read, so only the back arrow
     * and styling are fixed here; the color and title are applied in onSetupComponents.
     */
    private val titleHeader: FixedTitleHeaderComponent = FixedTitleHeaderComponent(
            FixedTitleHeaderModel()
                .setLeftIconBackArrow()
            )
        .setCornerStyle(1)
        .setStyle(202)

    /** Lifecycle */
    override fun onSetupComponents()
    {
        super.onSetupComponents()

        toggleHeroContainer(false)

        // Missing arguments fall back to an empty title and white, so a fragment built without
        // create() still renders.
        val title: String = getArgumentSafe(ARGUMENT_TITLE, "")
        val titleColor: Int = getArgumentSafe(ARGUMENT_TITLE_COLOR, ViewHelper.getColor(R.color.white))

        val cardTitle = getArgumentSafe(ARGUMENT_CARD_TITLE, "")
        val cardHtml = getArgumentSafe(ARGUMENT_HTML, "")

        titleHeader
            .setBackgroundCustomColor(titleColor)
            .model
            .setTitle(title)
        TopBarPopulator.populate(titleHeader, this)

        val htmlModel = HtmlBlocksModel().setHtmlContent(cardHtml)
        addCardedComponent(
            cardTitle,
            HtmlBlocksComponent(htmlModel).withDefaultLeftRightMargins()
        )

        addBottomSpacer()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    /** Boilerplate  */
    companion object
    {
        const val ARGUMENT_TITLE = "title"
        const val ARGUMENT_TITLE_COLOR = "title_color"

        const val ARGUMENT_CARD_TITLE = "card_title"
        const val ARGUMENT_HTML = "html"

        fun create(
            title: String,
            titleColor: Int,

            cardTitle: String,
            cardHtml: String): HtmlBreakoutFragment
        {
            val f = HtmlBreakoutFragment()
            HackUtil.attachFragmentArgs(
                f,
                mapOf(
                    ARGUMENT_TITLE to title,
                    ARGUMENT_TITLE_COLOR to titleColor,

                    ARGUMENT_CARD_TITLE to cardTitle,
                    ARGUMENT_HTML to cardHtml
                ))
            return f
        }
    }
}
