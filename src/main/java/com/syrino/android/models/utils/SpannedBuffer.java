package com.syrino.android.models.utils;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * Text with spans that keeps only the newest maxSize characters, dropping the oldest from the
 * front.
 */
public class SpannedBuffer
{
    public static final int MAX_BUFFER_SIZE = 512000;

    private int maxSize = MAX_BUFFER_SIZE;
    private final SpannableStringBuilder buffer;
    
    public SpannedBuffer()
    {
        this.buffer = new SpannableStringBuilder();
    }

    /**
     * Set the maximum size of the buffer. If it is smaller than the current buffer length,
     * the first characters will be removed.
     * @param newSize - the size to use as the max
     * @return true if the buffer had to be trimmed
     */
    public boolean setSize(int newSize)
    {
        boolean returnFlag = newSize < buffer.length();
        this.maxSize = newSize;
        this.trimToMaxSize();
        return returnFlag;
    }

    public int length()
    {
        return buffer.length();
    }
    
    public SpannedBuffer clear()
    {
        buffer.clear();
        return this;
    }
    
    public SpannedBuffer delete(int start, int end)
    {
        buffer.delete(start, end);
        return this;
    }

    /**
     * Null objects will be added as empty strings.
     */
    public SpannedBuffer append(Object obj)
    {
        if(obj == null){
            obj = "";
        }
        // Goes through toString(), so spans on a Spanned passed as Object are lost; pass it as a
        // CharSequence to keep them.
        return this.append(obj.toString());
    }

    public SpannedBuffer append(CharSequence s)
    {
        buffer.append(s);

        //truncate if buffer exceeds maxSize
        this.trimToMaxSize();
        return this;
    }

    public SpannedBuffer printToTextView(TextView view)
    {
        if (view != null)
        {
            view.setText(buffer);
        }
        return this;
    }

    @Override
    public String toString()
    {
        return buffer.toString();
    }

    private void trimToMaxSize()
    {
        //truncate if buffer exceeds maxSize
        if (buffer.length() > maxSize)
        {
            // Example: with maxSize 10 and length 14, the first 4 characters are removed.
            buffer.replace(0, buffer.length() - maxSize, "");
        }
    }
}
