/*
 * Tracks one full-screen loading overlay at a time through static calls. Each show call builds a
 * new LoadingDialogFragment, putting the style and optional cancel handler into its arguments. It
 * closes any overlay already tracked and shows the new one on the main activity. close dismisses
 * the tracked fragment and clears any pending auto-close deadline. closeAfterDelay records that
 * deadline and posts a close, and a fragment that starts later checks the deadline itself, so a
 * delayed close still applies to it.
 */
package com.syrino.android.views.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

public class LoadingDialog
{
    /**
     * Source-retained int constants; the annotation marks which int parameters and fields carry
     * one of these style values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style
    {
        int BLACK_OVERLAY = 0;
        int DARK_OVERLAY = 1;
        int TRANSPARENT_OVERLAY = 2;
    }

    /**
     * The overlay that close() acts on. It is volatile so that a write is visible to whichever
     * thread reads it next.
     */
    private static volatile LoadingDialogFragment currentFragment;
    /**
     * Deadline in server-time milliseconds for an automatic close; 0 means none is pending.
     */
    private static volatile long autoCloseTime;

    private LoadingDialog() { }

    public static boolean showDark()
    {
        return show(null, Style.DARK_OVERLAY);
    }

    public static boolean showDark(MNAction cancelHandler)
    {
        return show(cancelHandler, Style.DARK_OVERLAY);
    }

    public static boolean showTransparent()
    {
        return show(null, Style.TRANSPARENT_OVERLAY);
    }

    public static boolean showTransparent(MNAction cancelHandler)
    {
        return show(cancelHandler, Style.TRANSPARENT_OVERLAY);
    }

    public static boolean showBlack()
    {
        return show(null, Style.BLACK_OVERLAY);
    }

    public static boolean showBlack(MNAction cancelHandler)
    {
        return show(cancelHandler, Style.BLACK_OVERLAY);
    }

    public static boolean show(MNAction cancelHandler, @Style int style)
    {
        LoadingDialogFragment fragment = new LoadingDialogFragment();

        Bundle args = new Bundle();
        // Left out when null, so readArguments leaves the handler unset. A non-null handler must
        // be Serializable to go into the bundle.
        if (cancelHandler != null) {
            args.putSerializable("cancel_handler", cancelHandler);
        }
        args.putInt("dialog_style", style);

        fragment.setArguments(args);

        // The main activity must be a FragmentActivity. Otherwise the cast inside showFragment
        // fails and show returns false.
        return showFragment(MBApplication.getMainActivity(), fragment);
    }

    public static void close()
    {
        close(currentFragment);
    }

    public static void close(LoadingDialogFragment fragment)
    {
        // The finally block clears currentFragment even if dismiss throws, and does so whichever
        // fragment was passed.
        if (fragment != null) {
            try {
                fragment.dismiss();
            } catch (Throwable ex) {
                Timber.w(ex);
            } finally {
                currentFragment = null;
            }
        }

        // Drops any pending auto-close deadline on every call, even when no fragment was showing.
        autoCloseTime = 0;
    }

    public static void closeAfterDelay(long delay)
    {
        // Example: with server time 10,000 and a delay of 2,000, the deadline is 12,000 and the
        // posted close runs about 2,000 ms later. The no-argument Handler uses the calling
        // thread's Looper, so this must be called on a thread that has one.
        LoadingDialog.autoCloseTime = TimeKeeper.getInstance().getServerTimeMillis() + delay;
        new Handler().postDelayed(LoadingDialog::closeCurrent, delay);
    }

    private static void closeCurrent()
    {
        close();
    }

    public static LoadingDialogFragment getInstance()
    {
        return currentFragment;
    }

    private static boolean showFragment(Context context, LoadingDialogFragment fragment)
    {
        // Dismisses the previous overlay first, so only the newest one is tracked.
        close();

        try {
            currentFragment = fragment;
            // Any failure, including a context that is not a FragmentActivity, is logged and
            // reported as false with nothing tracked.
            currentFragment.show(((FragmentActivity)context).getSupportFragmentManager());

            return true;
        } catch (Throwable ex) {
            Timber.d("Couldn't show loading dialog");
            ex.printStackTrace();

            currentFragment = null;

            return false;
        }
    }

    public static class LoadingDialogFragment extends MBDialog
    {
        private MNAction cancelHandler;
        @Style private int style;

        public LoadingDialogFragment()
        {
            super();

            // DARK_OVERLAY is the fallback when the arguments carry no style.
            this.style = Style.DARK_OVERLAY;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Set in onCreate so the theme is in place before the dialog is built.
            setStyle(STYLE_NORMAL, R.style.DimlessDialog);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            // Must run before the switch below, which reads this.style.
            readArguments();

            View rootView = inflater.inflate(R.layout.loading_dialog, container, false);

            FrameLayout spinnerContainer = rootView.findViewById(R.id.spinner_box);
            // An unknown style value matches no case and keeps the layout's own background.
            switch (this.style) {
                case Style.TRANSPARENT_OVERLAY:
                    rootView.setBackgroundColor(
                            ViewHelper.getColor(R.color.transparent));
                    break;

                case Style.DARK_OVERLAY:
                    rootView.setBackgroundColor(
                            ViewHelper.getColor(R.color.grey_1_alpha50));
                    break;

                case Style.BLACK_OVERLAY:
                    rootView.setBackgroundColor(
                            ViewHelper.getColor(R.color.black));
                    break;
            }

            // The spinner box is tinted the same way in every style.
            ColorPainter.paint(spinnerContainer.getBackground(), R.color.grey_2);

            return rootView;
        }

        @Override
        public void onStart()
        {
            super.onStart();

            // Example: if closeAfterDelay set a deadline of 12,000 and this fragment starts at
            // 11,500, a close is posted 500 ms later. If it starts at 12,500, the deadline has
            // passed and it closes at once.
            long now = TimeKeeper.getInstance().getServerTimeMillis();
            if (LoadingDialog.autoCloseTime > 0) {
                if (LoadingDialog.autoCloseTime < now) {
                    LoadingDialog.close();
                } else {
                    long delay = LoadingDialog.autoCloseTime - now;
                    new Handler().postDelayed(LoadingDialogFragment::dismissSafely, delay);
                }
            }
        }

        /**
         * Static, so the posted runnable captures no reference to this fragment. It closes
         * whichever overlay is current when it runs.
         */
        private static void dismissSafely()
        {
            LoadingDialog.close();
        }


        @Override
        public void onBackPressed()
        {
            // Runs the caller's cancel handler, if one was given, before dismissing this fragment.
            if (this.cancelHandler != null) {
                this.cancelHandler.run();
            }
            LoadingDialog.close(this);
        }

        @Override
        public boolean isViewAvailable()
        {
            // False before onCreateView has run and after the view has been destroyed.
            return getView() != null;
        }

        private void readArguments()
        {
            // Without arguments the constructor defaults stay: DARK_OVERLAY and no cancel handler.
            if (getArguments() == null) {
                return;
            }


            if (getArguments().containsKey("cancel_handler")) {
                this.cancelHandler = (MNAction) getArguments().getSerializable(
                        "cancel_handler");
            }

            if (getArguments().containsKey("dialog_style")) {
                this.style = getArguments().getInt("dialog_style");
            }
        }
    }
}
