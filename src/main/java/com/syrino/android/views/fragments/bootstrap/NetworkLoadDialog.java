/*
 * Shows a single loading dialog with a network's name and logo, and keeps it visible for at least
 * 2.5 seconds. Static state holds the current dialog and the server time at which it appeared.
 * show builds the inner dialog with its arguments and passes it to showDialog, which closes any
 * earlier dialog first. closeWhenReady either closes at once or delays the close and the follow-up
 * action until the minimum time has passed. The inner dialog ignores the back button, so only
 * close dismisses it.
 */
package com.syrino.android.views.fragments.bootstrap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.time.TimeKeeper;
import com.syrino.android.views.dialogs.MBDialog;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

import timber.log.Timber;

public class NetworkLoadDialog
{
    /**
     * Minimum visible time in milliseconds, measured against TimeKeeper server time.
     */
    private static final long MINIMUM_SHOW_DURATION = 2500L;

    /**
     * Only the most recently shown dialog is tracked, and close resets shownAtMillis to zero.
     */
    private static volatile NetworkLoadInnerDialog dialog;
    private static volatile long shownAtMillis;

    private NetworkLoadDialog()
    {
        // NO-OP
    }

    public static boolean show( String name, String logoUrl )
    {
        NetworkLoadInnerDialog innerDialog = new NetworkLoadInnerDialog();
        Bundle args = new Bundle();
        args.putString( "network_name", name );
        args.putString( "network_avatar", logoUrl );
        innerDialog.setArguments( args );
        // The context comes from the fragment FragmentNavigator reports as current; a null context
        // makes show return false without displaying anything.
        return showDialog( FragmentNavigator.getCurrentFragment().getContext(), innerDialog );
    }

    /**
     * A dismissal error is logged, not thrown, and finally resets the state either way, so a later
     * show starts from an empty state.
     */
    public static void close()
    {
        if( dialog == null ) return;
        try
        {
            dialog.dismiss();
        }
        catch( Throwable throwable )
        {
            Timber.w( throwable );
        }
        finally
        {
            dialog = null;
            shownAtMillis = 0L;
        }
    }

    public static void closeWhenReady( MNAction thenDo )
    {
        long timeNow = TimeKeeper.getInstance().getServerTimeMillis();
        // Example: shown at t=10000 and called at t=11000 gives 1000 < 2500, so the close and the
        // action are posted 1500 ms later. Called at t=13000, it closes and runs the action at
        // once. With nothing shown, shownAtMillis is 0, the difference is large, and the else
        // branch runs.
        if( timeNow - shownAtMillis < MINIMUM_SHOW_DURATION )
        {
            long waitTime = MINIMUM_SHOW_DURATION - (TimeKeeper.getInstance().getServerTimeMillis() - shownAtMillis);
            new Handler().postDelayed( () -> closeAndInvoke( thenDo ), waitTime );
        }
        else
        {
            close();
            MNCallback.safeInvoke( thenDo );
        }
    }

    private static void closeAndInvoke( MNAction thenDo )
    {
        close();
        MNCallback.safeInvoke( thenDo );
    }

    private static boolean showDialog( Context context, NetworkLoadInnerDialog dialog )
    {
        if( context == null )
        {
            Timber.w( "Attempted to show the network load dialog with a NULL context" );
            return false;
        }

        close();
        try
        {
            NetworkLoadDialog.dialog = dialog;
            shownAtMillis = TimeKeeper.getInstance().getServerTimeMillis();
            // The cast expects a FragmentActivity; a failed cast or a failed show lands in the
            // catch, which clears the state and returns false.
            NetworkLoadDialog.dialog.show( ((FragmentActivity) context).getSupportFragmentManager() );
            return true;
        }
        catch( Throwable throwable )
        {
            NetworkLoadDialog.dialog = null;
            shownAtMillis = 0L;
            return false;
        }
    }

    public static class NetworkLoadInnerDialog extends MBDialog
    {
        @BindView( R.id.community_logo_imageview ) AsyncCircularImageView mLogoImageView;
        @BindView( R.id.community_name_textview ) CustomTextView mNameTextView;
        @BindView( com.syrino.techaviv.R.id.spinner ) SpinnerView mSpinner;

        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );
            setStyle( 0, R.style.DimlessDialog );
        }

        @Override
        public View onCreateView( LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState )
        {
            View view = inflater.inflate( R.layout.network_load_dialog, container, false );
            mUnbinder = ButterKnife.bind( this, view );

            mSpinner.setColor( 0 );

            // Arguments are optional, and each key is applied only when present, so a dialog
            // created without show still inflates with the text and logo left unset.
            if( getArguments() == null )
            {
                return view;
            }

            if( getArguments().containsKey( "network_name" ) )
            {
                mNameTextView.setText( getArguments().getString( "network_name" ) );
            }

            if( getArguments().containsKey( "network_avatar" ) )
            {
                mLogoImageView.load( getArguments().getString( "network_avatar" ) );
            }

            return view;
        }

        @Override
        public void onBackPressed()
        {
            // NO-OP
        }
    }
}
