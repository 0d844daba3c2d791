/*
 * Holds the SpaceInfo behind a see-more row; it defaults to one built from the current community
 * and is replaced through a chaining setter.
 */
package com.syrino.android.models.component.content

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.SpaceInfo

class ProductListItemSeeMoreModel : BaseComponentModel<ProductListItemModel>() {
    var spaceInfo: SpaceInfo = SpaceInfo.createFromCurrentCommunity()
        private set

    fun setSpaceInfo(spaceInfo: SpaceInfo) : ProductListItemSeeMoreModel {
        this.spaceInfo = spaceInfo
        return this
    }
}
