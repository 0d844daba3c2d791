package com.redmadrobot.inputmask.model;

/**
 * Stand-in for input-mask-android's CaretString (see Mask): a text and the caret's place in it.
 */
public class CaretString
{
    private final String mString;
    private final int    mCaretPosition;

    public CaretString(String string, int caretPosition)
    {
        mString = string;
        mCaretPosition = caretPosition;
    }

    public String getString()
    {
        return mString;
    }

    public int getCaretPosition()
    {
        return mCaretPosition;
    }
}
