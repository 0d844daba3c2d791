/*
 * Turns the model's HTML string into a vertical stack of child components inside blocks_container.
 * It parses the string with Jsoup and maps recognized top-level tags (headers, paragraphs, lists,
 * quotes, rules, breaks, preformatted text) to text, bullet, divider or image children. Each
 * populate pass hides the fade overlay and the see-more button, restores the container height,
 * clears old children and then rebuilds. When the model has a truncation height, the container is
 * re-measured as blocks, list entries and paragraph nodes are added. Once content passes that
 * height, building stops, the container is clamped, and the fade and see-more controls appear.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.getDimen
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.invisible
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.BulletTextModel
import com.syrino.android.models.component.generic.HtmlBlocksModel
import com.syrino.android.models.component.generic.ImageModel
import com.syrino.android.models.component.generic.TextModel
import com.syrino.android.models.configs.Config
import com.syrino.android.models.json.data.webui.JSVideoSourceData
import com.syrino.android.models.view.ButtonViewModel
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.ChildrenHostComponent
import com.syrino.android.views.ui.ButtonView
import com.syrino.android.views.utils.ViewHelper
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.Elements
import timber.log.Timber

class HtmlBlocksComponent(model: HtmlBlocksModel) : ChildrenHostComponent<HtmlBlocksComponent, HtmlBlocksModel>(model)
{
    /**
     * Receives this component and the anchor's href when an anchor-wrapped image is clicked. It is
     * set through the chainable setter below.
     */
    private var linkClickHandler: MNBiConsumer<HtmlBlocksComponent, String>? = null
    fun setOnLinkClickListener(handler: MNBiConsumer<HtmlBlocksComponent, String>?): HtmlBlocksComponent
    {
        this.linkClickHandler = handler
        return this
    }

    private var videoClickHandler: MNBiConsumer<HtmlBlocksComponent, JSVideoSourceData>? = null
    fun setOnVideoClickListener(handler: MNBiConsumer<HtmlBlocksComponent, JSVideoSourceData>?): HtmlBlocksComponent
    {
        this.videoClickHandler = handler
        return this
    }

    /**
     * Fired from the click listener on the see_more button, which is registered in
     * onInitializeLayout.
     */
    private var moreClickHandler: MNConsumer<HtmlBlocksComponent>? = null
    fun setOnMoreClickListener(handler: MNConsumer<HtmlBlocksComponent>): HtmlBlocksComponent
    {
        this.moreClickHandler = handler
        return this
    }

    /**
     * Container height taken from the layout params at initialization, before any truncation. When
     * not null it is restored on each populate, so a clamp from an earlier pass does not persist.
     */
    private var defaultContainerHeight: Int? = null

    override fun getLayoutResource(): Int
    {
        return R.layout.component_html_blocks
    }

    override fun onInitializeLayout(view: View)
    {
        // Children added through addChild go into blocks_container.
        attachChildContainer(rootView.findViewById<LinearLayout>(R.id.blocks_container))
        defaultContainerHeight = rootView.findViewById<LinearLayout>(R.id.blocks_container).layoutParams?.height
        // The lambda captures this component, so the see-more handler receives it as its argument.
        ViewHelper.setOnClickToViews(
            {
                Timber.d("See More Clicked")
                MNCallback.safeInvoke(moreClickHandler, this)
            },
            rootView.findViewById<ButtonView>(R.id.see_more)
        )
    }

    override fun onRenderLayout()
    {
    }

    override fun onPopulateView()
    {
        invisible(rootView.findViewById(R.id.fade_out))
        visible(rootView.findViewById<ButtonView>(R.id.see_more), false)
        val container = rootView.findViewById<LinearLayout>(R.id.blocks_container)
        // Undo any clamp to truncationHeight from a previous bind before new content is measured.
        defaultContainerHeight?.let { height ->
            container.layoutParams.height = height
            container.requestLayout()
        }

        // Fade and see-more are reset before this check, so a rebind with no content still hides
        // them. Existing children are cleared as well.
        clearChildren()

        if (!model.hasHtmlContent()) return

        // Despite its name, this call parses the HTML and builds all child components.
        registerHandlers()
    }

    private fun registerHandlers()
    {
        Timber.d("Processing DOM...")
        val doc = Jsoup.parse(model.htmlContent)
        // Input with no element inside body, such as plain text, becomes a single default-style
        // text child built from body().text().
        if (doc.body().children().isEmpty())
        {
            // Simple raw text content, no children
            addText(doc.body().text())
            return
        }

        // Top-level blocks are added one at a time and the container is measured after each. For
        // example, with a truncation height of 600, if the third block brings the measured height
        // to 640, that block stays and the loop stops before the fourth.
        for (element in doc.body().children())
        {
            addElement(element)
            if (!notifyRenderComplete()) continue

            Timber.d("Content height exceeded maximum. Truncating '${element.tagName()}'...")
            // Clamp the container to the truncation height so the overflowing block is cut off.
            // Then show the fade and, only when see-more text exists, the button with a secondary
            // nav-item model.
            ViewHelper.alterViewDimensions(
                rootView.findViewById<LinearLayout>(R.id.blocks_container),
                -1,
                model.truncationHeight
            )
            visible(rootView.findViewById(R.id.fade_out), true)
            visible(rootView.findViewById<ButtonView>(R.id.see_more), model.hasSeeMoreText())
            if (model.hasSeeMoreText()) (rootView.findViewById<ButtonView>(R.id.see_more)).setButtonModel(ButtonViewModel.asNavItemSecondary(model.seeMoreText))
            break
        }
    }

    private fun addElement(element: Element)
    {
        // Any tag name not listed here adds nothing.
        when (element.tagName())
        {
            "hr" ->
            {
                Timber.v("Adding Horizontal Rule")
                addChild(DividerComponent.lineDividerLightBg())
            }
            "h1" ->
            {
                Timber.v("Adding Header 1 : '${element.text()}'")
                // h1, h2, h3 and pre each pass their own style code and take only the element's
                // plain text, so inner markup is dropped.
                addText(element.text(), 1000)
            }
            "h2" ->
            {
                Timber.v("Adding Header 2 : '${element.text()}'")

                addText(element.text(), 1001)
            }
            "h3" ->
            {
                Timber.v("Adding Header 3 : '${element.text()}'")

                addText(element.text(), 1002)
            }
            "blockquote" ->
            {
                Timber.v("Adding Block Quote : '${element.html()}'")

                // Block quotes keep their inner HTML, so links and inline formatting survive. They
                // are drawn as a bullet component with a quote bullet and 20dp margins.
                val quote = BulletTextModel()
                    .setTextAsHtml(element.html())
                    .setLinkColor(customColor)
                    .setBulletAsQuote()
                addChild(BulletTextComponent(quote)
                    .setStyle(3)
                    .withLeftMarginRes(R.dimen.pixel_20dp)
                    .withTopMarginRes(R.dimen.pixel_20dp)
                    .withBottomMarginRes(R.dimen.pixel_20dp))
            }
            "ol" ->
            {
                Timber.v("Adding Ordered List")
                // Top-level lists start at depth 1, which gives one 20dp indent step in
                // addBulletItem.
                addOrderedList(element, 1)
            }
            "ul" ->
            {
                Timber.v("Adding Unordered List")
                addUnorderedList(element, 1)
            }
            "pre" ->
            {
                Timber.v("Adding Pre-Formatted : '${element.text()}'")
                addText(element.text(), 1010)
            }
            "br" ->
            {
                Timber.v("Adding Break")

                addChild(DividerComponent.spaceDivider10dp())
            }
            "p" ->
            {
                Timber.v("Adding Paragraph")
                addParagraph(element)
            }
        }
    }

    private fun addParagraph(element: Element)
    {
        // Inline content accumulates as raw HTML in builder. An image flushes it first, so text
        // before and after an image becomes separate text children in document order. For example,
        // '<p>Hi <img src=x> there</p>' yields text 'Hi ', then the image, then text ' there'.
        var builder = StringBuilder()

        forEachNodeUntilTruncated(element.childNodes()) {
            // Node names not listed here, such as span, are skipped together with their content.
            when (it.nodeName())
            {
                "#text",
                "i",
                "b",
                "strong",
                "em",
                "br",
                "strike" ->
                {
                    Timber.v("Applying Paragraph Block Content. Type: ${it.nodeName()}, '${it.outerHtml()}'")

                    builder.append(it.outerHtml())
                }
                "a" ->
                {
                    // Only an anchor whose first child node is an img is treated as an image link;
                    // other anchors stay inline as HTML.
                    if (it.childNodeSize() > 0 && it.childNode(0).nodeName() == "img")
                    {
                        Timber.v("Adding Anchor-Wrapped Image")
                        addTextBlock(builder.toString())
                        builder = StringBuilder()
                        addImage(it as Element)
                    }
                    else
                    {
                        Timber.v("Adding Anchor : '${it.outerHtml()}'")
                        builder.append(it.outerHtml())
                    }
                }
                "img" ->
                {
                    Timber.v("Adding Image")
                    addTextBlock(builder.toString())
                    builder = StringBuilder()
                    addImage(it as Element)
                }
            }
        }

        // Flush the text after the last image, or the whole paragraph if there was no image.
        // addTextBlock skips an empty string.
        addTextBlock(builder.toString())
    }

    private fun addTextBlock(text: String)
    {
        if (text.isNotEmpty())
        {
            addText(text)
        }
    }

    /**
     * Paragraph text and plain-text bodies use the default style code. The link color comes from
     * customColor.
     */
    private fun addText(text: String, style: Int = 1100)
    {
        addChild(TextComponent(TextModel().setTextAsHtml(text).setLinkColor(customColor)).setStyle(style))
    }

    private fun addImage(element: Element)
    {
        when (element.tagName())
        {
            "a" ->
            {
                // The image URL is read from the src of the first child element. Clicking passes
                // the anchor's href to linkClickHandler.
                if (element.childNodeSize() > 0 && element.child(0).hasAttr("src"))
                {
                    val imagePath = element.child(0).attr("src")
                    Timber.v("Adding Image Anchor: $imagePath")
                    addChild(ImageComponent(ImageModel().setImageUrl(imagePath))
                        .setOnImageLoadedListener { applyImageCrop(it!!) }
                        .setOnClickListener {
                            val href = element.attr("href")
                            Timber.d("Link Clicked: %s", href)
                            MNCallback.safeInvoke(linkClickHandler, this, href)
                        })
                }
            }
            "img" ->
            {
                if (element.hasAttr("src"))
                {
                    val imagePath = element.attr("src")
                    Timber.v("Adding Image: $imagePath")
                    addChild(ImageComponent(ImageModel().setImageUrl(imagePath))
                        .setOnImageLoadedListener { applyImageCrop(it!!) })
                }
            }
        }
    }

    private fun addOrderedList(element: Element, depth: Int)
    {
        // i counts only li children, so a nested list between items does not use up a number. For
        // example, <ol><li>a</li><ul>…</ul><li>b</li></ol> numbers a as 1 and b as 2.
        var i = 1
        forEachElementUntilTruncated(element.children())
        {
            when (it.tagName())
            {
                "li" ->
                {
                    Timber.v("Adding Ordered List Item")
                    addListItem(it, depth, i)
                    i++
                }
                "ol" ->
                {
                    Timber.v("Adding Nested Ordered List")
                    // Nested lists go one level deeper, which adds another 20dp of left margin to
                    // their bullets.
                    addOrderedList(it, depth + 1)
                }
                "ul" ->
                {
                    Timber.v("Adding Nested Unordered List")
                    addUnorderedList(it, depth + 1)
                }
            }
        }
    }

    private fun addUnorderedList(element: Element, depth: Int)
    {
        forEachElementUntilTruncated(element.children())
        {
            when (it.tagName())
            {
                "li" ->
                {
                    Timber.v("Adding Unordered List Item")
                    // A null number selects a depth-based bullet instead of a numeral.
                    addListItem(it, depth, null)
                }
                "ol" ->
                {
                    Timber.v("Adding Nested Ordered List")
                    addOrderedList(it, depth + 1)
                }
                "ul" ->
                {
                    Timber.v("Adding Nested Unordered List")
                    addUnorderedList(it, depth + 1)
                }
            }
        }
    }

    private fun addListItem(element: Element, depth: Int, number: Int?)
    {
        // We take down lists in pieces, since we have to intermingle them between
        // continuous sections of text.
        var currentText = StringBuilder()

        // A nested list inside an item splits it. The text before the list becomes a bullet, the
        // nested list follows, and trailing text becomes another bullet with the same number.
        // Unlike in paragraphs, anchors stay inline here and images are ignored.
        forEachNodeUntilTruncated(element.childNodes()) {
            when (it.nodeName())
            {
                "#text",
                "a",
                "b",
                "strong",
                "i",
                "em",
                "br",
                "strike" ->
                {
                    currentText.append(it.outerHtml())
                }
                "ol" ->
                {
                    addBulletItem(currentText.toString(), depth, number)
                    currentText = StringBuilder()

                    addOrderedList(it as Element, depth + 1)
                }
                "ul" ->
                {
                    addBulletItem(currentText.toString(), depth, number)
                    currentText = StringBuilder()

                    addUnorderedList(it as Element, depth + 1)
                }
            }
        }

        // Flush the remaining text; addBulletItem drops it when blank.
        addBulletItem(currentText.toString(), depth, number)
    }

    private fun addBulletItem(text: String, depth: Int, number: Int?)
    {
        // Blank pieces, such as whitespace between an li's opening tag and a nested list, add no
        // bullet.
        if(text.isBlank()) return

        val bullet = BulletTextComponent(BulletTextModel()
            .setTextAsHtml(text)
            .setLinkColor(customColor))

        if (number != null)
        {
            // Numbered items fill the numbered_list_template string with the item's number.
            bullet.model.setBullet(getStringTemplate(R.string.numbered_list_template, number))
        }
        else
        {
            bullet.model.setBulletForDepth(depth)
        }

        // The indent grows linearly with depth: depth 2 gets twice pixel_20dp.
        bullet.withLeftMargin(getDimen(R.dimen.pixel_20dp) * depth)
        addChild(bullet)
    }

    /**
     * Render size is determined by checking the height of the layout we set.
     */
    private fun notifyRenderComplete(): Boolean
    {
        // Without a truncation height nothing is ever cut off, and this returns false.
        if (!model.hasTruncationHeight()) return false

        // Width is capped at the screen width and height is unconstrained. This makes
        // measuredHeight the full content height, not the current clamped layout height.
        rootView.findViewById<LinearLayout>(R.id.blocks_container).measure(
            View.MeasureSpec.makeMeasureSpec(Config.getScreenWidth(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // Check if the content now exceeds the truncation height
        val container = rootView.findViewById<LinearLayout>(R.id.blocks_container)
        // Only reached when hasTruncationHeight() returned true. For example, with a truncation
        // height of 600, a measured height of 640 returns true and exactly 600 returns false.
        return container.measuredHeight > model.truncationHeight!!
    }

    private fun applyImageCrop(imageComponent: ImageComponent)
    {
        // Runs when an image finishes loading, so the check uses the height at that moment, after
        // later children may have been added. If content is over the limit, posting defers
        // setScaleTypeCropTop(true) to the view's message queue.
        if (notifyRenderComplete())
        {
            // Queue this up, it'll run after the layout is complete
            rootView.post(CropTopRunnable(imageComponent))
        }
        else
        {
            // Content still fits, so crop-top is set to false directly.
            imageComponent.setScaleTypeCropTop(false)
        }
    }

    private inline fun forEachElementUntilTruncated(elements: Elements, callback: (Element) -> Unit)
    {
        // Collect elements until the content exceeds the truncation height, then handle them.
        val list = mutableListOf<Element>()
        // All height checks run while collecting, before the callback adds any child for these
        // items. The callback then runs over the collected prefix only.
        for (element in elements)
        {
            // Stops at the first item checked while the container is already past the truncation
            // height.
            if (notifyRenderComplete()) break
            list.add(element)
        }
        list.forEach(callback)
    }

    /**
     * Uses the same collect-then-handle scheme as forEachElementUntilTruncated, over child nodes,
     * including text nodes.
     */
    private inline fun forEachNodeUntilTruncated(
        nodes: MutableList<Node>,
        callback: (Node) -> Unit)
    {
        // Collect nodes until the content exceeds the truncation height, then handle them.
        val list = mutableListOf<Node>()
        for (node in nodes)
        {
            if (notifyRenderComplete()) break
            list.add(node)
        }
        list.forEach(callback)
    }
}
