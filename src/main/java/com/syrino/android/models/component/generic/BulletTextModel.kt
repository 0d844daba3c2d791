/*
 * Describes one bulleted text line: the text, whether it is HTML, the bullet, and how HTML links
 * behave and look. The text and its HTML flag always change together, so the flag reflects
 * whichever text setter ran last. The bullet is either a character or a drawable resource. Each
 * bullet setter clears the other kind, so at most one of isCharacterBullet and isIconBullet is
 * true.
 */
package com.syrino.android.models.component.generic

import androidx.annotation.StringRes
import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.models.component.BaseComponentModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.utils.StringUtil

/**
 * A component Model that populates the native data container [BulletText].
 * Text should be provided as either plain text with [setText]
 * or formatted HTML by using [setTextAsHtml], but not both.
 */
class BulletTextModel : BaseComponentModel<BulletTextModel>()
{
    var text: String = ""
        private set
    /**
     * Defaults to the solid bullet symbol, so a new model shows a character bullet until setBullet
     * is called with a drawable.
     */
    var bulletCharacter: String? = getString(R.string.symbol_solid_bullet)
        private set
    var bulletIconResId: Int? = null
        private set
    var linkColor: Int? = null
        private set
    private var htmlText: Boolean = false
    private var htmlLinkClickEnabled = true

    fun hasText() = !text.isEmpty()

    val isHtmlText get() = htmlText

    fun setText(plainText: String): BulletTextModel
    {
        text = plainText
        htmlText = false
        return this
    }

    fun setText(@StringRes stringId: Int): BulletTextModel
    {
        // Resolves the resource through StringUtil.getStringTemplate and then takes the plain-text
        // path, so the HTML flag is cleared.
        return setText(StringUtil.getStringTemplate(stringId))
    }

    fun setTextAsHtml(htmlText: String): BulletTextModel
    {
        text = htmlText
        this.htmlText = true
        return this
    }

    val isCharacterBullet get() = bulletCharacter != null

    val isIconBullet get() = bulletIconResId != null

    fun setBullet(bullet: String): BulletTextModel
    {
        this.bulletCharacter = bullet
        this.bulletIconResId = null
        return this
    }

    fun setBullet(resId: Int): BulletTextModel
    {
        this.bulletCharacter = null
        this.bulletIconResId = resId
        return this
    }

    fun setBulletAsDot(): BulletTextModel = setBullet(getString(R.string.symbol_solid_bullet))

    /**
     * Uses the depth to append the correct bullet symbol for it.
     * 0 = No bullet
     * 1 = Solid Bullet
     * 2 = Hollow Bullet
     * defaults to square bullet if not specified.
     */
    fun setBulletForDepth(depth: Int): BulletTextModel {
        // Depths below zero and above two both fall to the square bullet, for example 3 or -1.
        val bullet = when(depth) {
            // Stores an empty string rather than null, so isCharacterBullet still reports true for
            // depth 0.
            0 -> ""
            1 -> getString(R.string.symbol_solid_bullet)
            2 -> getString(R.string.symbol_hollow_bullet)
            else -> getString(R.string.symbol_square_bullet)
        }
        return setBullet(bullet)
    }

    fun setBulletAsCheckmark(): BulletTextModel = setBullet(R.drawable.check_breakout_circle_24)

    fun setBulletAsCheckmark16(): BulletTextModel = setBullet(R.drawable.check_breakout_circle_16)

    fun setBulletAsQuote(): BulletTextModel = setBullet(R.drawable.quote_24)

    fun isHtmlLinkClickEnabled() = htmlLinkClickEnabled

    fun setHtmlLinkClickEnabled(enabled: Boolean): BulletTextModel
    {
        htmlLinkClickEnabled = enabled
        return this
    }

    fun hasLinkColor() = linkColor != null

    fun setLinkColor(color: Int): BulletTextModel
    {
        linkColor = color
        return this
    }

    fun setLinkColor(space: SpaceInfo): BulletTextModel
    {
        // Copies the space's background color at call time; later changes to the space do not
        // reach this model.
        linkColor = space.getBgColor()
        return this
    }
}
