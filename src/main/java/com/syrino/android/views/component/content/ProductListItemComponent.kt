/*
 * Fills one product list row from a ProductListItemModel: an optional avatar, three optional text
 * lines and a connector line. All of the work happens in onPopulateView, because the layout needs
 * no setup or styling step. Each text view's visibility follows its model has-check, and the view
 * gets text only when that check passes.
 */
package com.syrino.android.views.component.content

import android.view.View

import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.ProductListItemModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncCircularImageView
import com.syrino.android.views.ui.CustomTextView

class ProductListItemComponent(model: ProductListItemModel)
    : BaseComponent<ProductListItemComponent, ProductListItemModel>(model) {

    override fun getLayoutResource(): Int = R.layout.component_product_list_item

    override fun onInitializeLayout(view: View) { }

    override fun onRenderLayout() { }

    override fun onPopulateView() {
        // When there is no avatar, the avatar view is neither hidden nor loaded here, so it is
        // left as it is.
        if (model.hasAvatar()) {
            val avatar = rootView.findViewById<AsyncCircularImageView>(R.id.avatar)
            avatar.load(model.avatarUrl)
        }

        val contextTitle = rootView.findViewById<CustomTextView>(R.id.context_title)
        contextTitle.visible(model.hasContextTitle())
        if (model.hasContextTitle()) {
            val contextTitle = rootView.findViewById<CustomTextView>(R.id.context_title)
            contextTitle.text = model.contextTitle
        }

        val mainTitle = rootView.findViewById<CustomTextView>(R.id.main_title)
        mainTitle.visible(model.hasMainTitle())
        if (model.hasMainTitle()) {
            val mainTitle = rootView.findViewById<CustomTextView>(R.id.main_title)
            mainTitle.text = model.mainTitle
        }

        val description = rootView.findViewById<CustomTextView>(R.id.description)
        description.visible(model.hasDescription())
        if (model.hasDescription()) {
            val description = rootView.findViewById<CustomTextView>(R.id.description)
            description.text = model.description
        }

        // The connector line depends only on model.hasLine, which is read as a property rather
        // than a has-method, and it has no content to fill.
        val connector = rootView.findViewById<View>(R.id.connector_line)
        connector.visible(model.hasLine)
    }

}
