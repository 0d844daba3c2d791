/*
 * Ties the cover-button layout resource to the component's lifecycle hooks, which are left empty,
 * so the component inflates that layout with no setup, rendering or data binding of its own.
 */
package com.syrino.android.views.component.specialized

import android.view.View

import com.syrino.android.R
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.views.component.BaseComponent

class CoverButtonComponent : BaseComponent<CoverButtonComponent, BaseComponentModel<*>>(BaseComponentModel<Any>()) {

    override fun getLayoutResource(): Int =
        R.layout.component_cover_button

    override fun onInitializeLayout(view: View) {

    }

    override fun onRenderLayout() {

    }

    override fun onPopulateView() {

    }

}
