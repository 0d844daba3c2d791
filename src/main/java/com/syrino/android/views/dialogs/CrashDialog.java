/*
 * Shows a read-only console holding a crash report. The static show method puts the throwable into
 * the fragment arguments, and onCreateView reads it back. onCreateView then writes a header, the
 * exception text, its stack trace and the collected logs. The exit button ends the process.
 */
package com.syrino.android.views.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.models.utils.DebugHelper;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.ConsoleView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

public class CrashDialog extends MBDialog
{
    //============================================================================================
    // Properties
    //============================================================================================

    @BindView(R.id.console) ConsoleView mConsole;
    @BindView(R.id.exit_button) CustomTextView mExitButton;

    //============================================================================================
    // Static Methods
    //============================================================================================

    public static void show(Throwable throwable)
    {
        MBDialog dialog = new CrashDialog();

        Bundle args = new Bundle();
        // Passed through the arguments bundle rather than a field, so a recreated fragment can
        // still read it. This works because Throwable is Serializable.
        args.putSerializable("exception", throwable);

        dialog.setArguments(args);

        FragmentNavigator.showDialog(dialog);
    }


    //============================================================================================
    // Android
    //============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.crash_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // exitApp takes the clicked view, so a method reference fits the click callback.
        ViewHelper.setOnClickToViews(CrashDialog::exitApp, mExitButton);

        // Echo, input and auto-scroll are turned off, so the console only shows the text that
        // dumpCrashReport writes.
        mConsole.setEchoEnabled(false);
        mConsole.setInputEnabled(false);
        mConsole.setAutoScroll(false);

        // Must run after binding because it writes into mConsole. A null exception still produces
        // the header and the logs.
        dumpCrashReport(getException());

        return rootView;
    }

    private static void exitApp(View v)
    {
        // Ends the whole process with a nonzero status instead of just closing the dialog.
        System.exit(1);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Hides any soft keyboard when the dialog leaves the screen.
        AppUtil.hideKeyboard();
    }


    //============================================================================================
    // Core Methods
    //============================================================================================

    private Throwable getException()
    {
        // Returns null when the dialog was built without arguments or without the exception key,
        // for example when it is created directly rather than through show.
        if (getArguments() == null || !getArguments().containsKey("exception")) { return null; }

        return (Throwable)getArguments().getSerializable("exception");
    }

    private void dumpCrashReport(Throwable ex)
    {
        // Sections appear in this order: a header with app name, package and version; then the
        // exception and its stack trace, only when one is present; then the logs.
        mConsole.writeLine("Application Crash Dump --------------------------------------------------------");
        mConsole.writeLine();
        mConsole.writeLine(String.format("%s (%s)", StringUtil.getString(R.string.app_name), "com.example.communityapp"));
        mConsole.writeLine(String.format("Version: %s (Build %s)", "6.5.5", String.valueOf(571)));
        mConsole.writeLine();

        if (ex != null) {
            mConsole.writeLine("Dumping Exception -------------------------------------------------------------");
            mConsole.writeLine();
            mConsole.writeLine(ex.toString());
            mConsole.writeLine();
        }

        if (ex != null) {
            mConsole.writeLine("Stack Trace -------------------------------------------------------------------");
            mConsole.writeLine();
            mConsole.writeLine(Log.getStackTraceString(ex));
            mConsole.writeLine();
        }

        mConsole.writeLine("Dumping Logs ------------------------------------------------------------------");
        mConsole.writeLine();
        mConsole.writeLine(DebugHelper.getLogs());
        mConsole.writeLine();
    }

}
