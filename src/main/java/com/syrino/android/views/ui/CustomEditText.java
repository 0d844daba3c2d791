/*
 * Mention-aware text field that sets its typeface from a layout attribute, turns HTML links into
 * tracked mentions, and reports taps on mentions to an optional callback. Touches that land on a
 * mention span are consumed here and never reach the parent's touch handling. The remaining
 * methods are small helpers for trimming, length limits, cursor placement and change callbacks.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.utils.HtmlUtil;
import com.syrino.android.models.utils.MentionUtil;
import com.syrino.android.presenters.asset.FontLoader;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.utils.ViewHelper;

import timber.log.Timber;

public class CustomEditText extends MentionsEditText
{
    private MNConsumer<MentionSpan> mentionClickAction;

    /**
     * This constructor gets no attributes, so no custom font is applied.
     */
    public CustomEditText(@NonNull Context context)
    {
        super(context);
    }

    public CustomEditText(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event of a touch on a mention returns true; only ACTION_UP fires the span's own
        // onClick and then mentionClickAction.
        MentionSpan mentionSpan = getTouchedSpan(event);
        if (mentionSpan != null)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                mentionSpan.onClick(this);
                if (getContext() != null && mentionClickAction != null)
                {
                    mentionClickAction.accept(mentionSpan);
                }
            }
            return true;
        }
        else
        {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setTextAppearance(int id){
        // Below API 23 only the overload taking a Context exists, so the application context is
        // passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.setTextAppearance(MBApplication.getContext(), id);
        } else {
            super.setTextAppearance(id);
        }
    }

    public void setOnMentionClickAction(final MNConsumer<MentionSpan> mentionClickAction)
    {
        this.mentionClickAction = mentionClickAction;
    }

    /**
     * Appends to the current text rather than replacing it: plain text between links is appended
     * as is, and each link becomes a mention through insertMentionWithoutToken. Example: 'Hi <a
     * href="x">Bob</a>!' parses to 'Hi Bob!' with a link over 3 to 6. 'Hi ' is appended, the
     * mention inserted, the start moves to 6, and '!' is appended last.
     */
    public void setMentionText(String text)
    {
        text = HtmlUtil.stripInvalidHtml(text);
        Spanned spanned = Html.fromHtml(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        URLSpan[] urlSpans = builder.getSpans(0, spanned.length(), URLSpan.class);

        // Split text into segments to append into the EditText
        int mentionsSpansStart = 0;
        for (URLSpan urlSpan : urlSpans)
        {
            // A link that starts before the end of the previous one is skipped, so no text is
            // appended twice.
            if (mentionsSpansStart <= builder.getSpanStart(urlSpan))
            {
                CharSequence spanFront = builder.subSequence(mentionsSpansStart, builder.getSpanStart(urlSpan));
                append(spanFront);

                Mentionable mention = MentionUtil.convertLinkToMention(urlSpan.getURL(), builder.subSequence(builder.getSpanStart(urlSpan), builder.getSpanEnd(urlSpan)).toString());
                builder.setSpan(
                        new BackgroundColorSpan(ViewHelper.getColor(R.color.color_3)),
                        builder.getSpanStart(urlSpan),
                        builder.getSpanEnd(urlSpan),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                //Insert the mention with the built in function which keeps track of mentions.
                insertMentionWithoutToken(mention);
                mentionsSpansStart = builder.getSpanEnd(urlSpan);
            }
        }

        CharSequence spanEnd = builder.subSequence(mentionsSpansStart, builder.length());
        append(spanEnd);
    }

    public void appendQuestionMark()
    {
        // Adds the mark only to non-empty text with no '?' anywhere, and leaves the cursor just
        // before it: 'Why' becomes 'Why?' with the cursor at 3.
        if (!getText().toString().isEmpty() && !getText().toString().contains("?"))
        {
            append("?");
            setSelection(getText().length() - 1);
        }
    }

    public void setCursorToEnd()
    {
        setSelection(getText().length());
    }

    public boolean isBlank()
    {
        return getTrimmedText().isEmpty();
    }

    public void setMaxLength(int maxLength)
    {
        // Replaces all existing input filters with this single length limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public String getTrimmedText()
    {
        return getText().toString().trim();
    }

    /**
     * The watcher is returned so the caller can remove it later; only afterTextChanged forwards to
     * the listener, and a null listener is ignored.
     */
    public TextWatcher addAfterTextChangedWatcher(MNConsumer<Editable> listener)
    {
        TextWatcher mTextWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (listener != null) listener.accept(s);
            }
        };

        addTextChangedListener(mTextWatcher);
        return mTextWatcher;
    }

    private void applyCustomFont(Context context, AttributeSet attrs)
    {
        // A missing font name leaves the default typeface, and an unknown one is only logged.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String fontName = styledAttributes.getString(R.styleable.CustomTextView_customFont);
        if(fontName != null)
        {
            Typeface customFont = FontLoader.getInstance().getFontByName(fontName.toString());
            if(customFont != null) setTypeface(customFont);
            else Timber.i("Requested typeface '" + fontName + "' not found");
        }
        styledAttributes.recycle();
    }
}
