/*
 * Builds a small dialog from a title, an HTML subtitle and two lists of titled actions, which
 * travel as fragment arguments from newInstance to onCreate. onSetupComponents then stacks the
 * content: spacing, title, subtitle, one full-width button per body action, and finally a gutter
 * row. The gutter row is a cancel button, one button or a split pair, depending on the gutter list
 * and the cancel flag. Every button click runs its action, and dismisses the host if that action
 * asks for it.
 */
package com.syrino.android.views.fragments.component.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.generic.SplitButtonModel;
import com.syrino.android.models.component.generic.TextModel;
import com.syrino.android.models.data.ActionWithTitle;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.SplitButtonComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.fragments.component.SimpleComponentFragment;
import com.syrino.android.views.utils.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog for simple interactions, with action buttons in the body and one or two buttons in the gutter.
 *
 * The body buttons are on top of each other.
 * Two gutter buttons are shown next to each other.
 *
 */
public class SmallDialogFragment extends SimpleComponentFragment
{
    /**
     * Bundle keys shared by newInstance and onCreate, so a key must match in both places. The
     * gutter list is stored under the "dismiss_actions" key.
     */
    public static final String ARGUMENT_TITLE                 = "title";
    public static final String ARGUMENT_SUBTITLE              = "subtitle";
    public static final String ARGUMENT_SUBTITLE_JUSTIFY      = "subtitle_justify";
    public static final String ARGUMENT_CANCEL_IF_GUTTER_EMPTY = "cancel_if_gutter_empty";
    public static final String ARGUMENT_ACTIONS               = "actions";
    public static final String ARGUMENT_GUTTER_ACTIONS        = "dismiss_actions";

    public static final int DISMISS_ACTION_INDEX = 0;
    public static final int CONFIRM_ACTION_INDEX = 1;

    public static final boolean DEFAULT_CANCEL_IF_GUTTER_EMPTY = true;

    /**
     * Packs every parameter into the arguments Bundle instead of fields, so the values come back
     * through the Bundle when the fragment is recreated. Both lists are cast to Serializable, so a
     * list type that is not Serializable fails here with a ClassCastException. A null list passes
     * the cast.
     */
    public static SmallDialogFragment newInstance (String title,
                                                   String subtitle,
                                                   int subtitleJustify,
                                                   boolean cancelIfGutterEmpty,
                                                   List<ActionWithTitle> actions,
                                                   List<ActionWithTitle> gutterActions)
    {
        SmallDialogFragment fragment = new SmallDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_SUBTITLE, subtitle);
        args.putInt(ARGUMENT_SUBTITLE_JUSTIFY, subtitleJustify);
        args.putBoolean(ARGUMENT_CANCEL_IF_GUTTER_EMPTY, cancelIfGutterEmpty);
        args.putSerializable(ARGUMENT_ACTIONS, (Serializable) actions);
        args.putSerializable(ARGUMENT_GUTTER_ACTIONS, (Serializable) gutterActions);
        fragment.setArguments(args);

        return fragment;
    }

    //region Fields

    private String title;
    /**
     * Filled only in onCreate, so these fields are valid from onCreate on and are read by
     * onSetupComponents.
     */
    private String subtitle;
    private int subtitleJustify;
    /**
     * Starts at the default, and onCreate reads the argument with that same default as fallback.
     */
    private boolean cancelIfGutterEmpty = DEFAULT_CANCEL_IF_GUTTER_EMPTY;
    private List<ActionWithTitle> actions;
    private List<ActionWithTitle> dismissActions;

    //endregion

    //region Lifecycle

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each key is read with a fallback passed next to it: empty strings for the texts,
        // Gravity.CENTER for the justify value, and new empty lists for the actions.
        this.title = getArgumentSafe(ARGUMENT_TITLE, "");
        this.subtitle = getArgumentSafe(ARGUMENT_SUBTITLE, "");
        this.subtitleJustify = getArgumentSafe(ARGUMENT_SUBTITLE_JUSTIFY, Gravity.CENTER);
        this.cancelIfGutterEmpty = getArgumentSafe(ARGUMENT_CANCEL_IF_GUTTER_EMPTY, DEFAULT_CANCEL_IF_GUTTER_EMPTY);
        this.actions = getArgumentSafe(ARGUMENT_ACTIONS, new ArrayList<>());
        this.dismissActions = getArgumentSafe(ARGUMENT_GUTTER_ACTIONS, new ArrayList<>());
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the superclass has built the view, so the keyboard is hidden while the dialog
        // is being shown.
        AppUtil.hideKeyboard();

        return view;
    }

    //endregion

    //region SimpleComponentFragment

    @Override
    public void onSetupComponents ()
    {
        if (StringUtils.isNotBlank(this.title))
        {
            // A 20dp space sits above the title only when a title exists.
            addBodyComponent(DividerComponent.spaceDivider20dp());

            TextModel titleModel = new TextModel().setText(this.title);
            TextComponent titleText = new TextComponent(titleModel)
                .setStyle(3211552)
                .setAlignment(1);

            // When there is no subtitle but body actions follow, the title is restyled with the
            // style that subtitles use. For example, title "Delete?" with no subtitle and two
            // actions gets that style, while the same title with a subtitle keeps the first one.
            if (StringUtils.isBlank(this.subtitle))
            {
                if (this.actions != null && !this.actions.isEmpty())
                {
                    titleText
                        .setStyle(3212288)
                        .setAlignment(1);
                }
            }

            addBodyComponent(titleText);
        }

        if (StringUtils.isNotBlank(this.subtitle))
        {
            // The 10dp gap appears only between a title and a subtitle. A subtitle alone gets no
            // space above it here.
            if (StringUtils.isNotBlank(this.title))
            {
                addBodyComponent(DividerComponent.spaceDivider10dp());
            }

            TextModel subtitleModel = new TextModel().setTextAsHtml(this.subtitle);
            TextComponent subtitleText = new TextComponent(subtitleModel);
            // Only LEFT, RIGHT and CENTER set a style and alignment. Alignment 0, 2 and 1 go with
            // left, right and center in this switch.
            switch (this.subtitleJustify)
            {
                case Gravity.LEFT:
                    subtitleText
                        .setStyle(3212288)
                        .setAlignment(0);
                    break;
                case Gravity.RIGHT:
                    subtitleText
                        .setStyle(3212288)
                        .setAlignment(2);
                    break;
                case Gravity.CENTER:
                    subtitleText
                        .setStyle(3212288)
                        .setAlignment(1);
                    break;
            }

            addBodyComponent(subtitleText);
        }

        // This 20dp space is always added, so the buttons are set apart from the text even when
        // both texts are blank.
        addBodyComponent(DividerComponent.spaceDivider20dp());

        if (!HackUtil.isNullOrEmpty(this.actions))
        {
            // One stacked button per body action, in list order. Each lambda captures its own
            // action, so every button runs only its own action.
            for (ActionWithTitle actionWithTitle : this.actions)
            {
                ButtonModel buttonModel = new ButtonModel().setTitle(actionWithTitle.getTitle());
                addBodyComponent(new ButtonComponent(buttonModel)
                    .setStyle(400)
                    .setOnClickListener(component -> onActionClicked(actionWithTitle, component)));
            }
        }

        // The cancel button appears only when the gutter list is null or empty and the flag is
        // true. With the flag false and an empty list, no gutter button is added.
        if (this.cancelIfGutterEmpty && HackUtil.isNullOrEmpty(this.dismissActions))
        {
            ButtonModel cancelModel = new ButtonModel().setTitle(StringUtil.getString(R.string.cancel));
            addBodyComponent(new ButtonComponent(cancelModel)
                .setStyle(511)
                .setOnClickListener(this::onCancelClicked));
        }
        else if (!HackUtil.isNullOrEmpty(this.dismissActions))
        {
            // Only sizes 1 and 2 are handled. A gutter list of three or more entries adds no
            // gutter button here.
            if (this.dismissActions.size() == 1)
            {
                ActionWithTitle actionWithTitle = this.dismissActions.get(0);
                ButtonModel buttonModel = new ButtonModel().setTitle(actionWithTitle.getTitle());
                addBodyComponent(new ButtonComponent(buttonModel)
                    .setStyle(510)
                    .setOnClickListener(component -> this.onDismissActionClicked(actionWithTitle, component)));
            }
            else if (this.dismissActions.size() == 2)
            {
                // Entry 0 becomes the left half and entry 1 the right half. These lambdas take a
                // SplitButtonComponent, so they resolve to the SplitButtonComponent overloads
                // below.
                ActionWithTitle leftAction = this.dismissActions.get(0);
                ActionWithTitle rightAction = this.dismissActions.get(1);
                SplitButtonModel dismissButtonsModel = new SplitButtonModel()
                    .setLeftActionText(leftAction.getTitle())
                    .setRightActionText(rightAction.getTitle());
                addBodyComponent(new SplitButtonComponent(dismissButtonsModel)
                    .setLeftButtonClickListener(component -> this.onActionClicked(leftAction, component))
                    .setRightButtonClickListener(component -> this.onDismissActionClicked(rightAction, component)));
            }
        }

        // Applied after every component is added. It passes two 40dp values followed by two 20dp
        // values.
        withBodyMargins(
            ViewHelper.getDimen(R.dimen.pixel_40dp),
            ViewHelper.getDimen(R.dimen.pixel_40dp),
            ViewHelper.getDimen(R.dimen.pixel_20dp),
            ViewHelper.getDimen(R.dimen.pixel_20dp));

    }

    /**
     * Runs the action first, while the dialog is still shown, and dismisses the host only if the
     * action is flagged auto-dismiss. Otherwise the dialog stays open after the click.
     */
    private void onActionClicked(
        ActionWithTitle actionWithTitle,
        ButtonComponent component)
    {
        actionWithTitle.getAction()
            .run();

        if (actionWithTitle.isAutoDismiss())
            getContainerHost().dismissHost();
    }

    /**
     * Dismisses the host without running any action.
     */
    private void onCancelClicked(ButtonComponent component)
    {
        getContainerHost().dismissHost();
    }

    /**
     * Serves the single gutter button and follows the same run-then-maybe-dismiss order as
     * onActionClicked.
     */
    private void onDismissActionClicked(
        ActionWithTitle actionWithTitle,
        ButtonComponent component)
    {
        actionWithTitle.getAction()
            .run();

        if (actionWithTitle.isAutoDismiss())
            getContainerHost().dismissHost();
    }

    /**
     * Overload for the split button's left half. It behaves like the ButtonComponent version, and
     * the component argument is not read.
     */
    private void onActionClicked(
        ActionWithTitle actionWithTitle,
        SplitButtonComponent component)
    {
        actionWithTitle.getAction()
            .run();

        if (actionWithTitle.isAutoDismiss())
            getContainerHost().dismissHost();
    }

    /**
     * Overload for the split button's right half, with the same run-then-maybe-dismiss behaviour.
     */
    private void onDismissActionClicked(
        ActionWithTitle actionWithTitle,
        SplitButtonComponent component)
    {
        actionWithTitle.getAction()
            .run();

        if (actionWithTitle.isAutoDismiss())
            getContainerHost().dismissHost();
    }

    //endregion
}
