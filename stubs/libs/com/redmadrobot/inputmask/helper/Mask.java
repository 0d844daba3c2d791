package com.redmadrobot.inputmask.helper;

import com.redmadrobot.inputmask.model.CaretString;

/**
 * Stand-in for input-mask-android's Mask, which no registry here serves. A format such as
 * "[00]/[00]" puts typed text in shape: inside brackets each character is a place for one typed
 * character, 0 a digit, 9 an optional digit, A a letter, a an optional letter, _ a letter or digit,
 * - an optional one; characters outside brackets are written as they stand and are not part of the
 * extracted value. Typed characters that fit no place are dropped, as is text past the format's end.
 */
public class Mask
{
    private final String mFormat;

    public Mask(String format)
    {
        mFormat = format;
    }

    /**
     * Formats the text and moves the caret with it. With autocomplete, the fixed characters that
     * follow the last typed one are written too.
     */
    public Result apply(CaretString text, boolean autocomplete)
    {
        String input = text.getString();
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int caret = -1;
        int in = 0;
        int at = 0;
        boolean inBrackets = false;

        for (; at < mFormat.length(); at++)
        {
            char place = mFormat.charAt(at);
            if (place == '[' || place == ']')
            {
                inBrackets = place == '[';
                continue;
            }
            if (caret < 0 && in >= text.getCaretPosition() && !(autocomplete && in == input.length()))
            {
                caret = formatted.length();
            }
            if (!inBrackets)
            {
                if (in >= input.length() && !autocomplete)
                {
                    break;
                }
                formatted.append(place);
                if (in < input.length() && input.charAt(in) == place)
                {
                    in++;
                }
                continue;
            }
            while (in < input.length() && !fits(place, input.charAt(in)))
            {
                in++;
            }
            if (in >= input.length())
            {
                break;
            }
            formatted.append(input.charAt(in));
            extracted.append(input.charAt(in));
            in++;
        }

        boolean complete = true;
        for (int rest = at; rest < mFormat.length(); rest++)
        {
            complete &= !isRequired(mFormat.charAt(rest), isInBrackets(rest));
        }

        return new Result(new CaretString(formatted.toString(), caret < 0 ? formatted.length() : caret),
                          extracted.toString(), complete);
    }

    private boolean isInBrackets(int index)
    {
        return mFormat.lastIndexOf('[', index) > mFormat.lastIndexOf(']', index);
    }

    private static boolean isRequired(char place, boolean inBrackets)
    {
        return inBrackets && (place == '0' || place == 'A' || place == '_');
    }

    private static boolean fits(char place, char typed)
    {
        switch (place)
        {
            case '0':
            case '9':
                return Character.isDigit(typed);
            case 'A':
            case 'a':
                return Character.isLetter(typed);
            default:
                return Character.isLetterOrDigit(typed);
        }
    }

    //****************************************************************
    // Subclasses
    //****************************************************************

    public static class Result
    {
        private final CaretString mFormattedText;
        private final String      mExtractedValue;
        private final boolean     mComplete;

        Result(CaretString formattedText, String extractedValue, boolean complete)
        {
            mFormattedText = formattedText;
            mExtractedValue = extractedValue;
            mComplete = complete;
        }

        public CaretString getFormattedText()
        {
            return mFormattedText;
        }

        public String getExtractedValue()
        {
            return mExtractedValue;
        }

        public boolean getComplete()
        {
            return mComplete;
        }
    }
}
