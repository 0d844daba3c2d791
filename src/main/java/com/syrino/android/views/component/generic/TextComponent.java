/*
 * Shows one block of text, with an optional pulsing coach-mark marker drawn just after the text.
 * The static factories store the text in a TextModel through setTextAsHtml, then chain a style
 * code and an alignment onto the new component. Three hooks do the work: layout setup wires the
 * click and link handlers, render turns the style code into text appearance, gravity, line limits,
 * margins and padding, and populate copies the model's text and coach-mark state into the views.
 * Alignment changes the result only for style cases that call resolveGravity.
 */
package com.syrino.android.views.component.generic;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.HorizontalAlignableComponent;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import timber.log.Timber;

public class TextComponent extends BaseComponent<TextComponent, TextModel> implements HorizontalAlignableComponent<TextComponent>
{
    /**
     * Uses alignment 0, which is left. The int is a string template resource id, and the
     * three-argument overload resolves it through StringUtil.getStringTemplate.
     */
    public static TextComponent create(int bodyTextTemplate, int style)
    {
        return create(bodyTextTemplate, style, 0);
    }

    /**
     * Uses alignment 0, which is left. The string is stored as HTML by the four-argument overload.
     */
    public static TextComponent create(String bodyText, int style)
    {
        return create(bodyText, style, 0);
    }

    /**
     * Resolves the template id to a string before delegating, so every factory path ends in the
     * string-based overload.
     */
    public static TextComponent create(int bodyTextTemplate, int style, int alignment)
    {
        return create(StringUtil.getStringTemplate(bodyTextTemplate), style, alignment);
    }

    public static TextComponent create(String bodyText, int style, int alignment)
    {
        // Chaining works because setStyle and setAlignment return this same instance. The text
        // always goes in through setTextAsHtml, whichever factory was called.
        return new TextComponent(new TextModel().setTextAsHtml(bodyText)).setStyle(style)
                                                                         .setAlignment(alignment);
    }

    /**
     * Read only by the switch in onRenderLayout. The default 3211520 selects
     * TextStyle3_Grey1_Regular with alignment-based gravity. A code that has no case applies no
     * appearance at all.
     */
    private int style     = 3211520;
    // 0 = left, 1 = center, 2 = right
    private int alignment = 0;
    /**
     * Assigned by TextComponent_ViewBinding from R.id.body_textview and set back to null on
     * unbind.
     */
    @BindView(R.id.body_textview) CustomTextView  mBodyTextView;
    /**
     * Assigned from R.id.coachmark. It is made visible and started only when the model has a coach
     * mark.
     */
    @BindView(R.id.coachmark)     PulsatorLayout  mCoachmarkView;
    /**
     * Optional. While it is null, link clicks fall back to UrlUtil.handleUrl.
     */
    private   MNBiConsumer<TextComponent, String> linkClickListener;

    /**
     * The same instance is handed to the superclass constructor. Keeping it typed as TextModel
     * gives the populate step the text-specific getters directly.
     */
    private TextModel model;

    public TextComponent(TextModel model)
    {
        super(model);

        // Example: with a model holding "Hello" and a coach mark, onPopulateView shows both views
        // and measures "Hello" from this field.
        this.model = model;
    }

    @Override
    public TextComponent setAlignment(int alignment)
    {
        // Only stored here. It takes effect at the next render, and only for style cases that call
        // resolveGravity. Cases 30 to 35 set a fixed gravity instead.
        this.alignment = alignment;
        return this;
    }

    public TextComponent setStyle(int style)
    {
        // Only read in onRenderLayout, so a new code shows once that method runs again.
        this.style = style;
        return this;
    }

    public TextComponent setOnLinkClickedListener(MNBiConsumer<TextComponent, String> listener)
    {
        // Replaces the default URL handling. Passing null restores the UrlUtil fallback.
        this.linkClickListener = listener;
        return this;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_body_text;
    }

    @Override
    protected void onInitializeLayout(View view)
    {
        // Dereferences mBodyTextView, so the binding must already have filled it. The text view is
        // also registered with the base class's view-click handling.
        attachViewClickListener(mBodyTextView);
        // Passed as a method reference, so the listener field is read at click time. A listener
        // set after this point is therefore still used.
        mBodyTextView.setOnLinkClickedListener(this::handleLinkClick);
    }

    private void handleLinkClick(CustomTextView view, String url)
    {
        // The custom listener receives this component and the URL, and it fully replaces
        // UrlUtil.handleUrl; the two are never both called.
        if (linkClickListener != null)
        {
            linkClickListener.accept(this, url);
        }
        else
        {
            UrlUtil.handleUrl(url);
        }
    }

    @Override
    protected void onRenderLayout()
    {
        // Both reset on every render, so a root colour from cases 50 or 51, or the all-caps from
        // case 52, does not carry into a later style. Only these two are reset; margins, padding,
        // max lines and ellipsizing set by an earlier case stay on the view.
        mBodyTextView.setAllCaps(false);
        getRootView().setBackground(null);

        // Style codes are plain int values; unknown codes leave the view unstyled
        switch (style)
        {
            case 100:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_White_Alpha80);
                mBodyTextView.setGravity(resolveGravity());
                mBodyTextView.setMaxLines(1);
                mBodyTextView.setSingleLine(true);
                mBodyTextView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 101:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_Grey5);
                mBodyTextView.setGravity(resolveGravity());
                mBodyTextView.setMaxLines(1);
                mBodyTextView.setSingleLine(true);
                mBodyTextView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            // Cases 110 and 111 allow up to three lines and ellipsize the end of the third. They
            // add pixel_4dp of extra spacing between lines, and the multiplier 1 keeps the normal
            // line height.
            case 110:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_White);
                mBodyTextView.setGravity(resolveGravity());
                mBodyTextView.setMaxLines(3);
                mBodyTextView.setLineSpacing(ViewHelper.getDimen(R.dimen.pixel_4dp), 1);
                mBodyTextView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 111:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Black);
                mBodyTextView.setGravity(resolveGravity());
                mBodyTextView.setMaxLines(3);
                mBodyTextView.setLineSpacing(ViewHelper.getDimen(R.dimen.pixel_4dp), 1);
                mBodyTextView.setEllipsize(TextUtils.TruncateAt.END);
                break;

            // Sets no gravity, so the text keeps whatever gravity the layout or an earlier render
            // gave it. The two null arguments to alterMargins are sides this style does not set.
            case 10:
                mBodyTextView.setTextAppearance(R.style.TextStyle1_Grey1_Bold);
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_40dp),
                                        ViewHelper.getDimen(R.dimen.pixel_15dp));
                break;
            case 60:
                mBodyTextView.setTextAppearance(R.style.TextStyle1_Color14_Heavy);
                // The explicit size replaces the size from the appearance. COMPLEX_UNIT_PX means
                // the getDimen value is applied as raw pixels.
                mBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_28dp));
                break;

            // This group of codes applies an appearance plus the alignment gravity, and sets no
            // line limit, margin or padding.
            case 4260096:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_Grey1_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 4260864:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_Grey4_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 4260641:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_Grey3_Bold_AllCaps);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 4214784:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_White_Alpha50_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 4194337:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_White_Bold_AllCaps);
                mBodyTextView.setGravity(resolveGravity());
                break;
            // Unlike its neighbours, case 40 sets no gravity; it only adds a pixel_2dp margin on
            // the third side and 0 on the fourth.
            case 40:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_Grey4_Bold_AllCaps);
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_2dp),
                                        0);
                break;

            case 121:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_Grey5_Regular);
                mBodyTextView.setGravity(resolveGravity());
                mBodyTextView.setMaxLines(1);
                mBodyTextView.setSingleLine(true);
                mBodyTextView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 120:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_White_Alpha80_Regular);
                mBodyTextView.setGravity(resolveGravity());
                mBodyTextView.setMaxLines(1);
                mBodyTextView.setSingleLine(true);
                mBodyTextView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 3346688:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Color17_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3145728:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_White_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3145760:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_White_Bold);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3212544:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey5_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3212320:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey4_Bold);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3212288:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey4_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3212032:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey3_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3211536:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey1_Medium);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3211552:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey1_Bold);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 3211520:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey1_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 4128768:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Black_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;

            // Cases 1000, 1001, 1002 and 1100 pair alignment gravity with margins on the last two
            // sides: pixel_20dp and pixel_10dp, or pixel_10dp on both for 1100.
            case 1001:
                mBodyTextView.setTextAppearance(R.style.TextStyle2_Black_Regular);
                mBodyTextView.setGravity(resolveGravity());
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;

            case 1010:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Black_Monospace);
                mBodyTextView.setGravity(resolveGravity());
                // Case 1010 draws its text on a rounded bordered drawable, padded by pixel_8dp on
                // all four sides so the text does not touch the border.
                mBodyTextView.setBackgroundResource(R.drawable.rounded_rectangle_2dp_fill_border);
                ViewHelper.alterPadding(mBodyTextView,
                                        ViewHelper.getDimen(R.dimen.pixel_8dp),
                                        ViewHelper.getDimen(R.dimen.pixel_8dp),
                                        ViewHelper.getDimen(R.dimen.pixel_8dp),
                                        ViewHelper.getDimen(R.dimen.pixel_8dp));
                break;
            case 1100:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Black_Regular);
                mBodyTextView.setGravity(resolveGravity());
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_10dp),
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;

            case 2097184:
                mBodyTextView.setTextAppearance(R.style.TextStyle2_White_Bold);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 2112512:
                mBodyTextView.setTextAppearance(R.style.TextStyle2_White_Alpha60_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 2109952:
                mBodyTextView.setTextAppearance(R.style.TextStyle2_White_Alpha50_Regular);
                mBodyTextView.setGravity(resolveGravity());
                break;
            case 2162976:
                mBodyTextView.setTextAppearance(R.style.TextStyle2_Grey1_Bold);
                mBodyTextView.setGravity(resolveGravity());
                break;

            case 1000:
                mBodyTextView.setTextAppearance(R.style.TextStyle1_Black_Regular);
                mBodyTextView.setGravity(resolveGravity());
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;

            // The appearance is applied first, so the colour set next overrides the appearance's
            // colour. The colour is read from Community.current() at each render, not stored.
            case 20:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey1_Bold);
                mBodyTextView.setTextColor(Community.current().getSecondaryColor());
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));

                break;
            case 21:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey1_Bold);
                // Same as case 20, except the colour comes from getCustomColor instead of the
                // community's secondary colour.
                mBodyTextView.setTextColor(getCustomColor());
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;

            case 22:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey1_Bold);
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;
            case 23:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey5_Bold);
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;

            // Cases 30 to 35 ignore the alignment field and set a fixed gravity, with text forced
            // to pixel_15dp. The right and left variants also add pixel_10dp padding on one side.
            case 31:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_White_Alpha30_Regular);
                mBodyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                mBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_15dp));
                break;
            case 33:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_White_Alpha30_Regular);
                mBodyTextView.setGravity(Gravity.RIGHT);
                ViewHelper.alterPadding(mBodyTextView, null, ViewHelper.getDimen(R.dimen.pixel_10dp), null, null);
                mBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_15dp));
                break;
            case 35:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_White_Alpha30_Regular);
                mBodyTextView.setGravity(Gravity.LEFT);
                ViewHelper.alterPadding(mBodyTextView, ViewHelper.getDimen(R.dimen.pixel_10dp), null, null, null);
                mBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_15dp));
                break;
            case 30:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey5_Regular);
                mBodyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                mBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_15dp));
                break;
            case 32:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey5_Regular);
                mBodyTextView.setGravity(Gravity.RIGHT);
                ViewHelper.alterPadding(mBodyTextView, null, ViewHelper.getDimen(R.dimen.pixel_10dp), null, null);
                mBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_15dp));
                break;
            case 34:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey5_Regular);
                mBodyTextView.setGravity(Gravity.LEFT);
                ViewHelper.alterPadding(mBodyTextView, ViewHelper.getDimen(R.dimen.pixel_10dp), null, null, null);
                mBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(R.dimen.pixel_15dp));
                break;

            case 50:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_White_Medium);
                // Colours the component's root view, not the text view. The next render clears it
                // through setBackground(null).
                getRootView().setBackgroundColor(Community.current().getPrimaryColor());
                ViewHelper.alterMargins(mBodyTextView,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        ViewHelper.getDimen(R.dimen.pixel_8dp),
                                        ViewHelper.getDimen(R.dimen.pixel_8dp));
                break;
            case 51:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_White_Medium);
                getRootView().setBackgroundColor(getCustomColor());
                ViewHelper.alterMargins(mBodyTextView,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        ViewHelper.getDimen(R.dimen.pixel_8dp),
                                        ViewHelper.getDimen(R.dimen.pixel_8dp));
                break;

            case 52:
                mBodyTextView.setTextAppearance(R.style.TextStyle4_White_Alpha60_Bold);
                // Explicit all caps, switched back off at the start of the next render.
                mBodyTextView.setAllCaps(true);
                ViewHelper.alterMargins(mBodyTextView,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;
            case 53:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey4_Regular);
                ViewHelper.alterMargins(mBodyTextView,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_5dp));
                break;
            case 54:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey5_Regular);
                // Case 54 sets pixel_20dp on three sides and leaves the second as it is.
                ViewHelper.alterMargins(mBodyTextView,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        ViewHelper.getDimen(R.dimen.pixel_20dp));

                break;

            case 1002:
                mBodyTextView.setTextAppearance(R.style.TextStyle3_Grey1_Regular);
                mBodyTextView.setGravity(resolveGravity());
                ViewHelper.alterMargins(mBodyTextView,
                                        null,
                                        null,
                                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                                        ViewHelper.getDimen(R.dimen.pixel_10dp));
                break;
        }
    }

    @Override
    protected void onPopulateView()
    {
        // With no text the text view is hidden and not written to, so any earlier text remains in
        // it, just not shown.
        ViewHelper.toggleViews(model.hasText(), mBodyTextView);
        if (model.hasText())
        {
            if (model.isHtmlText())
            {
                // The override is set only when the model has a link colour; an override from an
                // earlier populate is not cleared here.
                if (model.hasLinkColor())
                {
                    mBodyTextView.setLinkColorOverride(model.getLinkColor());
                }

                mBodyTextView.setTextAsHtml(model.getText(),
                                            false,
                                            getModel().isHtmlLinkClickEnabled());
            }
            else
            {
                // Plain text is set as is, so no HTML tags are interpreted on this path.
                mBodyTextView.setText(model.getText());
            }
        }

        // Visibility follows hasCoachMark independently of hasText, so the marker can be shown
        // while the text view is hidden.
        ViewHelper.toggleViews(model.hasCoachMark(), mCoachmarkView);
        if (model.hasCoachMark())
        {
            Rect textBounds = new Rect();
            // Measures the model's text with the text view's own paint, so the width matches the
            // current font and size.
            mBodyTextView.getPaint().getTextBounds(model.getText(), 0, model.getText().length(), textBounds);
            // Places the marker just after the end of the text. Example: text view left 16 px and
            // measured width 120 px gives a left margin of 136 px. getLeft reflects the last
            // layout pass and is 0 before the first one.
            ViewHelper.alterMargins(mCoachmarkView,
                                    mBodyTextView.getLeft() + textBounds.width(),
                                    null,
                                    null,
                                    null);
            // Starts the pulse only if it is not already running, so repeated populates do not
            // restart the animation.
            if (!mCoachmarkView.isStarted())
            {
                mCoachmarkView.start();
            }
        }
    }

    // Maps the alignment value (0 left, 1 center, 2 right) to a text gravity
    private int resolveGravity()
    {
        switch (alignment)
        {
            case 0:
                return Gravity.LEFT;
            case 1:
                return Gravity.CENTER;
            case 2:
                return Gravity.RIGHT;
            default:
                // Any value other than 0, 1 or 2, such as 3, is logged as a warning and yields 0,
                // which is Gravity.NO_GRAVITY.
                Timber.w("Alignment %d not implemented!",alignment);
                return 0;
        }
    }

}
