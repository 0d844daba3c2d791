package com.syrino.android.views.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A form field: a frame holding one CustomEditText, which takes the layout's text attributes
 * (hint, input type, text appearance, ...).
 */
public class FieldEditText extends FrameLayout
{
    private final CustomEditText editText;

    public FieldEditText(Context context)
    {
        this(context, null);
    }

    public FieldEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        editText = attrs == null ? new CustomEditText(context) : new CustomEditText(context, attrs);
        // The id, background and padding from the layout belong to this frame, not to the inner
        // field, which keeps its own underline only when the frame draws nothing.
        editText.setId(View.NO_ID);
        if (getBackground() != null)
        {
            editText.setBackground(null);
            editText.setPadding(0, 0, 0, 0);
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CustomEditText getEditText()
    {
        return editText;
    }

    public String getText()
    {
        return editText.getText().toString();
    }

    public void setText(String text)
    {
        editText.setText(text);
    }

    public String getTrimmedText()
    {
        return editText.getTrimmedText();
    }

    public boolean isBlank()
    {
        return editText.isBlank();
    }

    public void acquireFocus()
    {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener)
    {
        editText.setOnEditorActionListener(listener);
    }
}
