/*
 * Holds the display state of a product list row: avatar URL, optional context title, main title,
 * description and a divider flag. Every setter returns the same instance so calls chain, and
 * fromSpace or updateFromSpace fills the text fields from a SpaceInfo in one pass. The has* checks
 * treat blank strings as absent, so a view can hide parts whose value is empty or only whitespace.
 */
package com.syrino.android.models.component.content

import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.SpaceInfo

class ProductListItemModel : BaseComponentModel<ProductListItemModel>() {
    var avatarUrl: String = ""
        private set
    var contextTitle: String = ""
        private set
    var mainTitle: String = ""
        private set
    var description: String = ""
        private set
    var hasLine: Boolean = true
        private set

    fun updateFromSpace(space: SpaceInfo) : ProductListItemModel {
        // The context title is copied only for non-network spaces; otherwise it keeps its previous
        // value, which is empty on a fresh model.
        this
            .setAvatar(space.avatarUrl)
            .also { if (!space.isNetwork()) it.setContextTitle(space.typeName) }
            .setMainTitle(space.spaceTitle)
            .setDescription(space.spaceSubTitle)

        return this
    }

    fun hasAvatar() = avatarUrl.isNotBlank()

    fun setAvatar(avatar: String): ProductListItemModel {
        this.avatarUrl = avatar
        return this
    }

    fun hasContextTitle() = contextTitle.isNotBlank()

    fun setContextTitle(contextTitle: String): ProductListItemModel {
        this.contextTitle = contextTitle
        return this
    }

    fun hasMainTitle() = mainTitle.isNotBlank()

    fun setMainTitle(mainTitle: String): ProductListItemModel {
        this.mainTitle = mainTitle
        return this
    }

    fun hasDescription() = description.isNotBlank()

    fun setDescription(description: String): ProductListItemModel {
        this.description = description
        return this
    }

    fun showLine(): ProductListItemModel = toggleLine(true)

    fun hideLine(): ProductListItemModel = toggleLine(false)

    fun toggleLine(show: Boolean): ProductListItemModel {
        this.hasLine = show
        return this
    }

    //region Static Initializers
    companion object {
        fun fromSpace(space: SpaceInfo): ProductListItemModel {
            return ProductListItemModel().updateFromSpace(space)
        }
    }
    //endregion
}
