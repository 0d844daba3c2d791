/*
 * Shows a small dialog with an optional title and subtitle, a list of actions and a list of
 * dismiss actions. Callers fill a SmallDialogBuilder, or use the deprecated show overloads, which
 * pack the values into an argument Bundle under fixed keys and show the dialog through
 * FragmentNavigator. onCreate reads the same keys back, using defaults for any that are absent.
 * onCreateInitialContainer then passes them to a SmallDialogFragment, which renders the content.
 */
package com.syrino.android.views.dialogs.component;

import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.StringRes;

import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.fragments.component.SimpleComponentFragment;
import com.syrino.android.views.fragments.component.dialogs.SmallDialogFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Small dialog showing an optional title, subtitle, actions and dismiss actions.
 * <br /><br />
 * Configure it with a {@link SmallDialogBuilder} and call {@link SmallDialogBuilder#show()}.
 */
public class SmallDialog extends SmallContainerDialog implements Serializable
{
    @Deprecated
    public static void showDialog(String title, String subtitle,
                                  List<ActionWithTitle> actions,
                                  List<ActionWithTitle> dismissActions)
    {
        // Always creates a fresh dialog, so its cancel-if-gutter-empty value is the field default
        // true.
        new SmallDialog().show(title, subtitle, actions, dismissActions);
    }

    private String              mTitle;
    private String              mSubtitle;
    private List<ActionWithTitle> mActions;
    private List<ActionWithTitle> mDismissActions;
    private int                 mSubtitleAlign;
    private boolean             mCancelIfGutterEmpty = true;

//region - Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each key falls back to a default, so blank titles and subtitles skipped when the bundle
        // was built come back as empty strings, and missing lists come back as new empty lists.
        mTitle = getArgumentSafe("title", "");
        mSubtitle = getArgumentSafe("subtitle", "");
        // The deprecated show overloads never write this key, so dialogs shown through them always
        // center the subtitle.
        mSubtitleAlign = getArgumentSafe("subtitle_justify", Gravity.CENTER);
        mCancelIfGutterEmpty = getArgumentSafe("cancel_if_gutter_empty", true);
        mActions = getArgumentSafe("actions", new ArrayList<>());
        mDismissActions = getArgumentSafe("dismiss_actions", new ArrayList<>());
    }

    @Override
    public SimpleComponentFragment onCreateInitialContainer()
    {
        // Called after onCreate, so the fragment receives the values read from the arguments.
        return SmallDialogFragment.newInstance(mTitle,
                mSubtitle,
                mSubtitleAlign,
                mCancelIfGutterEmpty,
                mActions,
                mDismissActions);
    }
    //endregion

//region - Public
    @Deprecated
    public void show(List<ActionWithTitle> actions)
    {
        // Title and subtitle are null and there are no dismiss actions, so only the actions are
        // shown.
        show(null, null, actions, null);
    }

    @Deprecated
    public void show(String title, String subtitle,
            List<ActionWithTitle> actions, List<ActionWithTitle> dismissActions)
    {
        Bundle arguments = new Bundle();
        if (StringUtils.isNotBlank(title))
            arguments.putString("title", title);
        if (StringUtils.isNotBlank(subtitle))
            arguments.putString("subtitle", subtitle);

        // This is the instance's current field value, which stays at its default true unless
        // onCreate has already read a different value.
        arguments.putBoolean("cancel_if_gutter_empty", mCancelIfGutterEmpty);
        
        if (actions != null && !actions.isEmpty())
        {
            for (ActionWithTitle actionWithTitle : actions)
            {
                // Turns off auto-dismiss on each action, changing the caller's action objects in
                // place; the Builder path leaves them as they are.
                actionWithTitle.setAutoDismiss(false);
            }
            // The cast works only if the list's runtime class is Serializable, such as an
            // ArrayList.
            arguments.putSerializable("actions", (Serializable) actions);
        }
        if (dismissActions != null && !dismissActions.isEmpty())
        {
            arguments.putSerializable("dismiss_actions", (Serializable) dismissActions);
        }

        setArguments(arguments);
        FragmentNavigator.showDialog(this);
    }

    public static final class SmallDialogBuilder
    {
        private String                  title;
        private String                  subtitle;
        private int                     subtitleAlign = Gravity.CENTER;
        private boolean                 cancelIfGutterEmpty = true;
        private List<ActionWithTitle>   actions = new ArrayList<>();
        private List<ActionWithTitle>   dismissActions = new ArrayList<>();
        private SmallDialog             dialog;


        public SmallDialogBuilder()
        {

        }

        /**
         * Reuses an existing dialog; show then replaces its arguments with a new bundle.
         */
        public SmallDialogBuilder(SmallDialog dialog)
        {
            this.dialog = dialog;
        }

        public SmallDialogBuilder withTitle(@StringRes int stringId)
        {
            // The string is looked up at call time and stored like a plain title.
            return withTitle(StringUtil.getStringTemplate(stringId));
        }

        public SmallDialogBuilder withTitle(String title)
        {
            this.title = title;
            return this;
        }

        public SmallDialogBuilder withSubtitle(@StringRes int stringId)
        {
            return withSubtitle(StringUtil.getStringTemplate(stringId));
        }

        public SmallDialogBuilder withSubtitle(String subtitle)
        {
            this.subtitle = subtitle;
            return this;
        }

        public SmallDialogBuilder withSubtitleAlignment(int gravity)
        {
            subtitleAlign = gravity;
            return this;
        }

        public SmallDialogBuilder addAction(ActionWithTitle action)
        {
            actions.add(action);
            return this;
        }

        public SmallDialogBuilder withCancelIfGutterEmpty(boolean cancelIfGutterEmpty)
        {
            this.cancelIfGutterEmpty = cancelIfGutterEmpty;
            return this;
        }

        /**
         * Replaces any earlier dismiss actions with just this one.
         */
        public SmallDialogBuilder withGutter(ActionWithTitle action)
        {
            dismissActions.clear();
            dismissActions.add(action);

            return this;
        }

        /**
         * Replaces any earlier dismiss actions with exactly these two, in this order.
         */
        public SmallDialogBuilder withGutters(ActionWithTitle action, ActionWithTitle secondAction)
        {
            dismissActions.clear();
            dismissActions.add(action);
            dismissActions.add(secondAction);

            return this;
        }

        public void show()
        {
            // Without a supplied dialog, each show call creates a new one the first time and then
            // reuses it on later calls from the same builder.
            if(dialog == null)
                dialog = new SmallDialog();

            Bundle arguments = new Bundle();
            // Blank titles and subtitles are left out, so onCreate falls back to an empty string
            // for them.
            if(StringUtils.isNotBlank(title))
                arguments.putString("title", title);

            if(StringUtils.isNotBlank(subtitle))
                arguments.putString("subtitle", subtitle);

            arguments.putInt("subtitle_justify", subtitleAlign);
            arguments.putBoolean("cancel_if_gutter_empty", cancelIfGutterEmpty);

            // Empty lists are left out, and onCreate substitutes its own empty list.
            if(!HackUtil.isNullOrEmpty(actions))
                arguments.putSerializable("actions", (Serializable) actions);

            if(!HackUtil.isNullOrEmpty(dismissActions))
                arguments.putSerializable("dismiss_actions", (Serializable) dismissActions);

            // The bundle is set before showing because onCreate reads it.
            dialog.setArguments(arguments);

            FragmentNavigator.showDialog(dialog);
        }
    }
    //endregion
}
