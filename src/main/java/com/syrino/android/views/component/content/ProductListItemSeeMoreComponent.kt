/*
 * Draws a "see more" row as a single TextView whose text and 1dp outline both take the model's
 * space background color. No setup step or data-filling step is needed.
 */
package com.syrino.android.views.component.content

import android.view.View
import android.widget.TextView

import com.syrino.android.R
import com.syrino.android.extensions.paintStrokeColor
import com.syrino.android.models.component.content.ProductListItemSeeMoreModel
import com.syrino.android.views.component.BaseComponent

class ProductListItemSeeMoreComponent(model: ProductListItemSeeMoreModel)
    : BaseComponent<ProductListItemSeeMoreComponent, ProductListItemSeeMoreModel>(model) {

    override fun getLayoutResource(): Int = R.layout.component_product_list_item_see_more

    override fun onInitializeLayout(view: View) { }

    override fun onRenderLayout() {
        val color = model.spaceInfo.bgColor
        // This cast requires the layout's root view to be a TextView; any other root type throws a
        // ClassCastException here.
        val textView = this.rootView as TextView
        textView.setTextColor(color)
        textView.background.paintStrokeColor(R.dimen.pixel_1dp, color)
    }

    override fun onPopulateView() { }

}
