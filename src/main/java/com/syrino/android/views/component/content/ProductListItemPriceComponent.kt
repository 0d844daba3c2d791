/*
 * Shows one or two prices in a product list row, with an "or" label between them when a second
 * price exists. onInitializeLayout works on the view passed to it and gives both price views a 2dp
 * grey_5 outline. onPopulateView works on rootView: it toggles the divider, sets the prices as
 * HTML text, and shows or hides the "or" label and the right price based on the model.
 */
package com.syrino.android.views.component.content

import android.view.View

import com.syrino.android.R
import com.syrino.android.extensions.paintStroke
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.ProductListItemPriceModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.CustomTextView

class ProductListItemPriceComponent(model: ProductListItemPriceModel): BaseComponent<ProductListItemPriceComponent, ProductListItemPriceModel>(model) {

    override fun getLayoutResource(): Int = R.layout.component_product_list_item_price

    override fun onInitializeLayout(view: View) {
        val leftTextView = view.findViewById<CustomTextView>(R.id.left_price)
        // The outline is painted onto the view's existing background drawable rather than onto a
        // new one.
        leftTextView.background.paintStroke(R.dimen.pixel_2dp, R.color.grey_5)

        val rightTextView = view.findViewById<CustomTextView>(R.id.right_price)
        rightTextView.background.paintStroke(R.dimen.pixel_2dp, R.color.grey_5)
    }

    override fun onRenderLayout() { }

    override fun onPopulateView() {
        val lineDivider = rootView.findViewById<View>(R.id.line)
        lineDivider.visible(model.showLineDivider)

        val leftTextView = rootView.findViewById<CustomTextView>(R.id.left_price)
        // The left price is always set, and its visibility is never changed here, so only the
        // right price is optional.
        leftTextView.setTextAsHtml(model.leftPrice)

        val orTextView = rootView.findViewById<CustomTextView>(R.id.or_textview)
        // The "or" label uses the same check as the right price, so it never appears next to the
        // left price alone.
        orTextView.visible(model.hasRightPrice())

        val rightTextView = rootView.findViewById<CustomTextView>(R.id.right_price)
        rightTextView.visible(model.hasRightPrice())
        if (model.hasRightPrice()) {
            val rightTextView = rootView.findViewById<CustomTextView>(R.id.right_price)
            rightTextView.setTextAsHtml(model.rightPrice)
        }
    }
}
