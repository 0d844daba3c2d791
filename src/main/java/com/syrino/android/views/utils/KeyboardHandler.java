package com.syrino.android.views.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.fragments.MBFragment;

/**
 * Tells a screen when the soft keyboard opens or closes, judged from how much of its root view the
 * window still shows.
 */
public class KeyboardHandler
{
    /**
     * A keyboard is taken to be open when it covers more than this part of the root view.
     */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    /**
     * The listener gets true when the keyboard opens and false when it closes, only while the
     * fragment's view is available. It is removed when the root view leaves the window.
     */
    public static void bindKeyboardListener(View rootView, MBFragment fragment, MNConsumer<Boolean> onVisibilityChanged)
    {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // The keyboard starts closed; only changes are reported.
            private boolean keyboardVisible = false;

            @Override
            public void onGlobalLayout()
            {
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int rootHeight = rootView.getRootView().getHeight();
                boolean visible = rootHeight > 0
                        && rootHeight - visibleFrame.bottom > rootHeight * KEYBOARD_MIN_HEIGHT_RATIO;

                if (keyboardVisible == visible) return;
                keyboardVisible = visible;
                if (fragment.isViewAvailable()) onVisibilityChanged.accept(visible);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View view)
            {
            }

            @Override
            public void onViewDetachedFromWindow(View view)
            {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                view.removeOnAttachStateChangeListener(this);
            }
        });
    }
}
