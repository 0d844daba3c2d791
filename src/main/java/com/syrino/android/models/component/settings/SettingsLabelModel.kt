/*
 * Holds a settings row's title, its label and an optional icon resource id, each set through
 * chained setters. Text passed as a resource id is resolved through StringUtil, a null icon means
 * no icon, and setIconChevron is a shortcut for the forward chevron drawable.
 */
package com.syrino.android.models.component.settings

import com.syrino.android.R
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.utils.StringUtil
import org.apache.commons.lang3.StringUtils.EMPTY

class SettingsLabelModel : BaseComponentModel<SettingsLabelModel>()
{
    private var title: String = EMPTY
    private var label: String = EMPTY
    private var iconResId: Int? = null

    fun getTitle(): String = title
    fun getLabel(): String = label
    fun getIconResId(): Int? = iconResId

    /**
     * Whitespace-only text counts as absent, the same rule hasLabel applies.
     */
    fun hasTitle(): Boolean = !title.isBlank()
    fun setTitle(title: String) = apply { this.title = title }
    fun setTitle(stringId: Int) =
        setTitle(StringUtil.getStringTemplate(stringId))

    fun hasLabel(): Boolean = !label.isBlank()
    fun setLabel(label: String) = apply { this.label = label }
    fun setLabel(stringId: Int) =
        setLabel(StringUtil.getStringTemplate(stringId))

    fun hasIcon(): Boolean = iconResId != null
    fun clearIcon() = apply { iconResId = null }
    fun setIcon(resId: Int) = apply { this.iconResId = resId }
    fun setIconChevron() = setIcon(R.drawable.chevron_forward_16)
}
