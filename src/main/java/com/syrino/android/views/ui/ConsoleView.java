/*
 * Terminal-like view that shows an output log and collects typed keys into a pending input line.
 * Output lives in a SpannedBuffer and is re-rendered into the TextView after each write, then
 * optionally scrolled to the bottom. In dispatchKeyEvent, printable keys go to inputBuffer and,
 * with echo on, also to the output, so the last inputBuffer.length() output characters are the
 * echoed input. Enter moves the line into a history capped at HISTORY_SIZE and hands it to the
 * input handler.
 */
package com.syrino.android.views.ui;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syrino.android.R;
import com.syrino.android.models.utils.SpannedBuffer;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNBiResponder;

import java.util.ArrayList;
import java.util.List;

public class ConsoleView extends FrameLayout
{
    /**
     * Upper bound on stored history lines; adding one more drops the oldest.
     */
    public static final int HISTORY_SIZE = 128;

    @BindView(R.id.console_output) TextView mTextOutput;
    @BindView(R.id.console_scroll) ScrollView mScrollView;

    private boolean                                 inputEnabled  = true;
    private boolean                                 echoEnabled   = true;
    private boolean                                 autoScroll    = true;
    private final SpannedBuffer                     output        = new SpannedBuffer();
    private final StringBuilder                     inputBuffer   = new StringBuilder();
    private final List<String>                      history       = new ArrayList<>();
    /**
     * Consulted for non-printable keys other than Enter and Delete; returning true consumes the
     * key.
     */
    private       MNBiResponder<Boolean, ConsoleView, Integer>  otherHandler;
    private       MNBiConsumer<ConsoleView, String> inputHandler;
    private       Unbinder                          unbinder;

    public ConsoleView(final @NonNull Context context, final @Nullable AttributeSet attrs,
                       final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public ConsoleView(final @NonNull Context context, final @Nullable AttributeSet attrs,
                       final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ConsoleView(final @NonNull Context context) {this(context, null);}

    public ConsoleView(final @NonNull Context context, final @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ConsoleView setInputHandler(final @Nullable MNBiConsumer<ConsoleView, String> handler)
    {
        this.inputHandler = handler;
        return this;
    }

    public ConsoleView setOtherHandler(final @Nullable MNBiResponder<Boolean,
                                                   ConsoleView,
                                                   Integer> handler)
    {
        this.otherHandler = handler;
        return this;
    }

    public ConsoleView setInputEnabled(final boolean inputEnabled)
    {
        this.inputEnabled = inputEnabled;
        return this;
    }

    public ConsoleView setEchoEnabled(final boolean echoEnabled)
    {
        this.echoEnabled = echoEnabled;
        return this;
    }

    public ConsoleView setAutoScroll(final boolean autoScroll)
    {
        this.autoScroll = autoScroll;
        return this;
    }

    public CharSequence getText() {return mTextOutput.getText().toString();}

    /**
     * Relies on the echoed input still being the tail of the output, so deleting
     * inputBuffer.length() characters from the end removes exactly that input.
     */
    public ConsoleView clearInput()
    {
        if(inputBuffer.length() > 0)
        {
            if(echoEnabled)
                deleteFromEnd(inputBuffer.length());

            inputBuffer.setLength(0);
        }

        return this;
    }

    public CharSequence getInputBuffer()
    {
        return inputBuffer.toString();
    }

    /**
     * Index 0 is the newest entry: with 3 entries, index 0 reads element 2 and index 2 reads
     * element 0; an index out of range gives null.
     */
    public @Nullable CharSequence getHistoryEntry(final int index)
    {
        return index >= 0 && index < history.size() ?
               history.get(history.size() - (index + 1)) :
               null;
    }

    public int getHistorySize() {return history.size();}

    public ConsoleView clearHistory()
    {
        history.clear();
        return this;
    }

    public ConsoleView writeLine()
    {
        output.append("\n");
        updateOutput();
        return this;
    }

    public ConsoleView writeLine(final @Nullable Object object)
    {
        output.append(object)
              .append("\n");
        updateOutput();
        return this;
    }

    public ConsoleView writeLine(final SpannableString line)
    {
        output.append(line)
              .append("\n");
        updateOutput();
        return this;
    }

    public ConsoleView write(final @Nullable Object object)
    {
        output.append(object);
        updateOutput();
        return this;
    }

    public ConsoleView write(final SpannableString line)
    {
        output.append(line);
        updateOutput();
        return this;
    }

    /**
     * Replaces the pending input with a history line and echoes it, so the output still ends with
     * the current input.
     */
    public ConsoleView restoreHistory(final int index)
    {
        if(index >= 0 && index < history.size())
        {
            clearInput();

            CharSequence restored = getHistoryEntry(index);
            if (echoEnabled)
            {
                write(restored);
            }
            inputBuffer.append(restored);
        }

        return this;
    }

    public ConsoleView clear()
    {
        output.clear();
        updateOutput();
        return this;
    }

    /**
     * length must not exceed the output length, since the start index is output.length() - length.
     */
    public ConsoleView deleteFromEnd(final int length)
    {
        output.delete(output.length() - length, output.length());
        updateOutput();
        return this;
    }

    /**
     * Only key-down events are handled, and only while input is enabled; key-up events, and all
     * events while input is disabled, go straight to the FrameLayout.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(inputEnabled && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(event.getKeyCode())
            {
                // Enter on an empty line is consumed with no effect. Otherwise the line is stored
                // and the buffer emptied before the newline is written and the handler called, so
                // the handler's output starts on a fresh line and it sees an empty pending input.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    // process text and clear
                    if(inputBuffer.length() > 0)
                    {
                        String input = inputBuffer.toString();
                        addToHistory(input);
                        inputBuffer.setLength(0);
                        writeLine();
                        if(inputHandler != null)
                            inputHandler.accept(this, input);
                    }

                    return true;

                case KeyEvent.KEYCODE_DEL:
                    // Delete removes one character from the buffer and, when echoed, from the
                    // output; with an empty buffer the key is still consumed, so earlier output is
                    // never erased.
                    if(inputBuffer.length() > 0)
                    {
                        if(echoEnabled)
                            deleteFromEnd(1);
                        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    }

                    return true;

                default:
                    int unicodeChar = event.getUnicodeChar();
                    char c = (char) unicodeChar;
                    if(StringUtil.isPrintableChar(c))
                    {
                        // printable character
                        inputBuffer.append(c);

                        if(echoEnabled)
                            write(c);

                        // A printable key is recorded and still passed on, so the call returns
                        // whatever the FrameLayout dispatch returns.
                        return super.dispatchKeyEvent(event);
                    }
                    else if(otherHandler == null || !otherHandler.accept(this, event.getKeyCode()))
                    {
                        // Reached when no other handler is set or when it declines the key.
                        return super.dispatchKeyEvent(event);
                    }

                    return true;
            }
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }
    }

    private void init(final Context context)
    {
        // Inflates the console layout into this view and binds mTextOutput and mScrollView; focus
        // is requested so key events arrive here without a touch first.
        View view = inflate(context, R.layout.console_view, this);
        unbinder = ButterKnife.bind(this, view);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private void updateOutput()
    {
        // Renders the whole buffer each time, not just the new text.
        output.printToTextView(mTextOutput);
        scrollToEndIfEnabled();
    }

    private void scrollToEndIfEnabled()
    {
        if(autoScroll)
        {
            // Posted to the scroll view's queue instead of scrolling at once, so the scroll runs
            // after the current write has returned.
            mScrollView.post(this::scrollToBottom);
        }
    }

    private void scrollToBottom()
    {
        mScrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void addToHistory(final String input)
    {
        // Example: with 128 entries, adding a 129th removes index 0, the oldest, so the size stays
        // 128.
        history.add(input);
        if(history.size() > HISTORY_SIZE)
        {
            history.remove(0);
        }
    }
}
