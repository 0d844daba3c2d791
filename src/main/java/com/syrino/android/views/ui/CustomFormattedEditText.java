/*
 * Text field that reformats its own content after each edit according to formatMode: a character
 * mask, or upper, lower or title case. Only FormatWatcher is registered with the platform;
 * watchers added by callers go into textWatchers and are relayed by it, so they miss the
 * formatter's intermediate edits. Mask fill and literal characters are inserted into the text and
 * tagged with MaskSpan and LiteralSpan. stripMaskSpans uses these tags to recover the raw input
 * before each reformat and for getText(true).
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrino.android.R;
import com.syrino.android.presenters.asset.FontLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class CustomFormattedEditText extends CustomEditText
{
    public static final int FORMAT_NONE       = 0;
    public static final int FORMAT_MASK       = 1;
    public static final int FORMAT_UPPER_CASE = 2;
    public static final int FORMAT_LOWER_CASE = 3;
    public static final int FORMAT_TITLE_CASE = 4;

    /**
     * Placeholders are 9 for a digit, A for a letter, * for either and ? for any character; a
     * backslash makes the next character literal, and every other character is a literal. The
     * value is null when the layout gives no maskPattern.
     */
    private String            mask        = "";
    /**
     * The single character shown in each unfilled placeholder slot.
     */
    private String            cursor      = " ";
    private int               formatMode  = FORMAT_NONE;
    private List<TextWatcher> textWatchers = new ArrayList<>();

    public CustomFormattedEditText(@NonNull Context context)
    {
        super(context);
    }

    public CustomFormattedEditText(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFormattedEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context, attrs);
    }

    /**
     * Caller watchers are stored rather than registered, so they only hear what FormatWatcher
     * relays.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher)
    {
        textWatchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher)
    {
        textWatchers.remove(watcher);
    }

    public String getMask()
    {
        return mask;
    }

    /**
     * Setting the current text again makes FormatWatcher reformat it with the new mask.
     */
    public void setMask(String mask)
    {
        this.mask = mask;
        setText(getText());
    }

    public char getCursor()
    {
        return cursor.charAt(0);
    }

    public void setCursor(char cursor)
    {
        this.cursor = String.valueOf(cursor);
        setText(getText());
    }

    /**
     * With raw true, returns a copy with mask and literal characters removed, leaving the shown
     * text unchanged.
     */
    public Editable getText(boolean raw)
    {
        if(raw)
        {
            Editable textCopy = new SpannableStringBuilder(getText());
            stripMaskSpans(textCopy);
            return textCopy;
        }
        else
        {
            return getText();
        }
    }

    private void applyCustomFont(Context context, AttributeSet attrs)
    {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFormattedEditText);

        applyFont(styledAttributes);
        readMask(styledAttributes);
        readCursor(styledAttributes);
        readFormatMode(styledAttributes);

        styledAttributes.recycle();

        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // Calling super skips the overriding method, so FormatWatcher is the one watcher
        // registered with the platform. Only the constructors that take attributes reach this
        // point, so a view built from a Context alone does no formatting.
        super.addTextChangedListener(new FormatWatcher());

        // Formats any text already present when the layout gave a mask.
        if(StringUtils.isNotBlank(mask))
            setText(getText());
    }

    private void applyFont(final TypedArray styledAttributes)
    {
        String fontName = styledAttributes.getString(R.styleable.CustomFormattedEditText_customFont);
        if(StringUtils.isNotBlank(fontName))
        {
            Typeface customFont = FontLoader.getInstance().getFontByName(fontName);
            if(customFont != null)
            {
                setTypeface(customFont);
            }
            else
            {
                Timber.i("Requested typeface '" + fontName + "' not found");
            }
        }
    }

    private void readMask(final TypedArray styledAttributes)
    {
        mask = styledAttributes.getString(R.styleable.CustomFormattedEditText_maskPattern);
    }

    private void readCursor(final TypedArray styledAttributes)
    {
        String cursorAttr = styledAttributes.getString(0);
        if(StringUtils.isNotEmpty(cursorAttr))
        {
            cursor = String.valueOf(cursorAttr.charAt(0));
        }
    }

    private void readFormatMode(final TypedArray styledAttributes)
    {
        // Defaults to FORMAT_NONE when the attribute is absent.
        formatMode = styledAttributes.getInt(R.styleable.CustomFormattedEditText_formatMode, FORMAT_NONE);
    }

    private void stripMaskSpans(Editable text)
    {
        // Spans are collected first, and each span's position is read again before deleting, since
        // every deletion shifts the text after it.
        MaskSpan[] maskSpans = text.getSpans(0, text.length(), MaskSpan.class);
        LiteralSpan[] literalSpans = text.getSpans(0, text.length(), LiteralSpan.class);

        for(MaskSpan span : maskSpans)
        {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.delete(start, end);
        }

        for(LiteralSpan span : literalSpans)
        {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.delete(start, end);
        }
    }

    private void applyMask(Editable text)
    {
        // Input filters are lifted during formatting so they cannot reject the inserted mask
        // characters, and they are restored at the end.
        InputFilter[] filters = text.getFilters();
        text.setFilters(new InputFilter[0]);

        final Object marker = new Object();
        // The marker span follows the selection as characters are inserted and deleted, so the
        // cursor can be put back in the matching place.
        text.setSpan(marker, Selection.getSelectionStart(text), Selection.getSelectionEnd(text), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // textCursor walks the text being edited; maskCursor counts how many characters the
        // formatted text should end with.
        int textCursor = 0;
        int maskCursor = 0;
        boolean nextIsLiteral = false;

        for(int i = 0; i < mask.length(); i++)
        {
            if(nextIsLiteral || !isMaskPlaceholder(mask.charAt(i)))
            {
                if(mask.charAt(i) == '\\' && !nextIsLiteral)
                {
                    nextIsLiteral = true;
                }
                else
                {
                    text.insert(textCursor, String.valueOf(mask.charAt(i)));
                    LiteralSpan literalSpan = new LiteralSpan();
                    text.setSpan(literalSpan, textCursor, textCursor + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textCursor++;
                    maskCursor++;
                    nextIsLiteral = false;
                }
            }
            else
            {
                // Example with mask '99-99', cursor '_' and raw '1': '1' fills the first slot, the
                // second slot gets '_' with a MaskSpan, '-' is inserted as a literal, and the last
                // two slots get '_', giving '1_-__'.
                if(textCursor >= text.length())
                {
                    text.insert(textCursor, cursor);
                    MaskSpan maskSpan = new MaskSpan();
                    text.setSpan(maskSpan, textCursor, textCursor + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textCursor++;
                }
                else if(!matchesMaskChar(mask.charAt(i), text.charAt(textCursor)))
                {
                    // A character that does not fit the slot is dropped, and the same mask
                    // character is tried on the next one; maskCursor is lowered so the increment
                    // below leaves it unchanged. With mask '99' and raw '1a2', 'a' is deleted and
                    // '2' fills the second slot.
                    text.delete(textCursor, textCursor + 1);
                    i--;
                    maskCursor--;
                }
                else
                {
                    textCursor++;
                }

                maskCursor++;
            }
        }

        // Input beyond the mask is cut off: with mask '99', raw '12345' ends as '12'.
        while(text.length() > maskCursor)
            text.delete(text.length() - 1, text.length());

        Selection.setSelection(text,
                               text.getSpanStart(marker),
                               text.getSpanEnd(marker)
        );

        text.removeSpan(marker);

        text.setFilters(filters);
    }

    private boolean matchesMaskChar(char maskChar, char inputChar)
    {
        // '?' accepts any character.
        return (maskChar == '9' && Character.isDigit(inputChar)) || (maskChar == 'A' && Character.isLetter(inputChar)) ||
               (maskChar == '*' && (Character.isDigit(inputChar) || Character.isLetter(inputChar))) || maskChar == '?';
    }

    private boolean isMaskPlaceholder(char c)
    {
        return c == '*' || c == '9' || c == '?' || c == 'A';
    }

    /**
     * Relays each event to caller watchers in the order they were added.
     */
    private void notifyBeforeTextChanged(CharSequence s, int start, int count, int after)
    {
        for(TextWatcher watcher : textWatchers)
        {
            watcher.beforeTextChanged(s, start, count, after);
        }
    }

    private void notifyTextChanged(CharSequence s, int start, int before, int count)
    {
        for(TextWatcher watcher : textWatchers)
        {
            watcher.onTextChanged(s, start, before, count);
        }
    }

    private void notifyAfterTextChanged(Editable s)
    {
        for(TextWatcher watcher : textWatchers)
        {
            watcher.afterTextChanged(s);
        }
    }

    /**
     * Formats the text after each edit. The updating flag is set while it edits, because those
     * edits fire this watcher again at once; the nested calls return immediately, so caller
     * watchers see none of them.
     */
    private class FormatWatcher implements TextWatcher
    {
        private boolean updating = false;
        private String  previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            if(updating) return;

            // Raw text before the edit, compared in afterTextChanged to decide whether caller
            // watchers are told.
            previousText = getText(true).toString();
            notifyBeforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(updating) return;

            notifyTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // With an empty mask the mask mode leaves the text as it is; case modes and the
            // afterTextChanged relay still run.
            if(updating) return;

            updating = true;

            switch(formatMode)
            {
                case FORMAT_NONE:
                    break;

                case FORMAT_MASK:
                    if(StringUtils.isEmpty(mask)) break;

                    stripMaskSpans(s);

                    // An emptied field with a hint is reset to empty text so the hint shows,
                    // instead of a mask filled only with cursor characters.
                    if(s.length() <= 0 && StringUtils.isNotEmpty(getHint()))
                        setText("");
                    else
                        applyMask(s);

                    break;

                case FORMAT_UPPER_CASE:
                    s.replace(0, s.length(), s.toString().toUpperCase());
                    break;

                case FORMAT_LOWER_CASE:
                    s.replace(0, s.length(), s.toString().toLowerCase());
                    break;

                case FORMAT_TITLE_CASE:
                    // capitalize changes only the first character: 'hello world' becomes 'Hello
                    // world'.
                    s.replace(0, s.length(), StringUtils.capitalize(s.toString()));
                    break;
            }

            updating = false;

            // Caller watchers get afterTextChanged only when the raw input changed, so an edit
            // that touched only mask characters stays silent to them.
            if(!previousText.equals(getText(true).toString()))
                notifyAfterTextChanged(s);
        }
    }

    /**
     * Marks an unfilled placeholder shown as the cursor character; it holds no data, and only its
     * type is checked.
     */
    private class MaskSpan
    {
    }

    /**
     * Marks a literal mask character inserted into the text.
     */
    private class LiteralSpan
    {
    }
}
