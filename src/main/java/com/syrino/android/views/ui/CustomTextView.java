/*
 * Text view that loads a font named in its layout attributes and turns HTML into styled text whose
 * links are redrawn in a chosen colour and handled on tap. It also offers text helpers that treat
 * blank text as none. setTextAsHtml replaces every URLSpan with a LinkSpan. onTouchEvent finds the
 * span under the touch and, on the up event, calls its onClick, which goes through handleLinkClick
 * to the listener or to UrlUtil. The linkClickEnabled flag set by the last setTextAsHtml call
 * decides whether touches are checked for links at all.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import com.syrino.android.R;
import com.syrino.android.models.configs.Config;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.asset.FontLoader;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNCallback;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Text view with a custom font (the font attribute of its layout or setFont), HTML text whose links
 * call a listener, and small text helpers.
 */
public class CustomTextView extends AppCompatTextView
{
    /**
     * When null, a tapped link goes to UrlUtil.handleUrl.
     */
    private MNBiConsumer<CustomTextView, String> onLinkClickedListener;
    /**
     * Null until setLinkColorOverride is called; nothing in this class sets it back to null.
     */
    private Integer linkColorOverride;
    /**
     * False until setTextAsHtml runs, so touches on text set with plain setText are never checked
     * for links.
     */
    private boolean linkClickEnabled = false;

    public CustomTextView(@NonNull Context context)
    {
        this(context, null);
    }

    public CustomTextView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Edit mode is the layout preview, and the font lookup is skipped there; without
        // attributes there is no font name to read.
        if (isInEditMode() || attrs == null) return;

        applyCustomFont(context, attrs);
    }

    //****************************************************************
    // Text
    //****************************************************************
    public boolean hasText()
    {
        // Blank means null, empty or whitespace only, as StringUtils defines it, so a text of
        // spaces counts as no text.
        return StringUtils.isNotBlank(getText());
    }

    /**
     * Blank text removes the view (GONE); other text is set and shows it.
     */
    public void setTextAndHideIfEmpty(String text)
    {
        if (StringUtils.isBlank(text))
        {
            // The old text stays in place while hidden, so getText still returns it.
            setVisibility(View.GONE);
        }
        else
        {
            setText(text);
            setVisibility(View.VISIBLE);
        }
    }

    public void setFont(String fontName)
    {
        Typeface font = FontLoader.getInstance().getFontByName(fontName);
        // An unknown name leaves the current typeface unchanged and only logs.
        if (font != null) setTypeface(font);
        else Timber.i("Requested typeface '%s' not found", fontName);
    }

    //****************************************************************
    // HTML
    //****************************************************************
    public void setTextAsHtml(String html)
    {
        setTextAsHtml(html, false, true);
    }

    public void setTextAsHtml(String html, boolean darkBackground)
    {
        setTextAsHtml(html, darkBackground, true);
    }

    /**
     * Links are drawn in the override color if one is set, else white on a dark background and
     * the app's main color otherwise. With linkClickEnabled false, taps on links go to the view's
     * own click listener like any other tap.
     */
    public void setTextAsHtml(String html, boolean darkBackground, boolean linkClickEnabled)
    {
        this.linkClickEnabled = linkClickEnabled;

        // HtmlUtil strips invalid HTML before parsing; legacy mode separates block elements with
        // blank lines.
        Spanned spanned = HtmlCompat.fromHtml(HtmlUtil.stripInvalidHtml(html), HtmlCompat.FROM_HTML_MODE_LEGACY);
        // A mutable copy is needed so spans can be removed and added.
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // Example: with no override, setTextAsHtml(html, true) draws links white and
        // setTextAsHtml(html) draws them in Config.getMainColor().
        int linkColor = linkColorOverride != null ? linkColorOverride
                                                  : darkBackground ? Color.WHITE : Config.getMainColor();

        for (URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class))
        {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            // Each LinkSpan covers the same start and end as the URLSpan it replaces, so the
            // linked text stays the same and only the colour and the tap handling change.
            builder.removeSpan(urlSpan);
            builder.setSpan(new LinkSpan(urlSpan.getURL(), linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }

    public void setOnLinkClickedListener(MNBiConsumer<CustomTextView, String> listener)
    {
        this.onLinkClickedListener = listener;
    }

    /**
     * Applies to the next setTextAsHtml call.
     */
    public void setLinkColorOverride(int color)
    {
        this.linkColorOverride = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only touches on a link are taken here; all others keep the view's normal click handling.
        ClickableSpan touchedSpan = linkClickEnabled ? getTouchedSpan(event) : null;
        // With link clicks off, or a touch not on a link, the event goes to the normal handling
        // unchanged.
        if (touchedSpan == null) return super.onTouchEvent(event);

        // Down and move events over a link are consumed with no action, and only the up event
        // fires the link, so such a press never reaches the view's click listener.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            touchedSpan.onClick(this);
        }
        return true;
    }

    private ClickableSpan getTouchedSpan(MotionEvent event)
    {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) return null;

        // Converts the touch to layout coordinates by subtracting the padding and adding the
        // scroll, so x and y are measured from the text's own origin.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // getLineForVertical returns the nearest line even past the text, and
        // getOffsetForHorizontal the nearest character. A touch in the blank space beside a short
        // line is ruled out here instead of being matched to that line's last character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;

        int offset = layout.getOffsetForHorizontal(line, x);
        // Querying from offset to offset returns the spans touching that character; when several
        // overlap, the first one returned is used.
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    private void handleLinkClick(String url)
    {
        if (onLinkClickedListener != null)
        {
            // safeInvoke is given the listener, this view and the URL.
            MNCallback.safeInvoke(onLinkClickedListener, this, url);
        }
        else
        {
            UrlUtil.handleUrl(url);
        }
    }

    private void applyCustomFont(Context context, AttributeSet attrs)
    {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // Index 1 of the CustomTextView styleable holds the font name, as in CustomButton.
        String fontName = styledAttributes.getString(R.styleable.CustomTextView_customFont);
        if (fontName != null)
        {
            setFont(fontName);
        }
        // The TypedArray is recycled after reading, whether or not a font name was found.
        styledAttributes.recycle();
    }

    //****************************************************************
    // Nested Types
    //****************************************************************
    private class LinkSpan extends ClickableSpan
    {
        private final String url;
        private final int color;

        LinkSpan(String url, int color)
        {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget)
        {
            // The widget argument is ignored and the call goes through the enclosing view, so the
            // listener always receives this CustomTextView.
            handleLinkClick(url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint)
        {
            super.updateDrawState(textPaint);
            // Runs after super.updateDrawState, which applies the default link colour and
            // underline, so only the colour is replaced and the underline stays.
            textPaint.setColor(color);
        }
    }
}
