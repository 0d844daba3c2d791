/*
 * Renders one menu row that can host nested child rows as an accordion, with a title, an optional
 * hint icon or avatar, a coachmark pulse, a selection bar and a trailing action area. Style, hint
 * style, child indent and accordion policy live in fields. onRenderLayout turns style and indent
 * into colors and padding, and onPopulateView fills content from the model. registerHandlers
 * rebuilds the action area as either an open or closed arrow or an activity count. It runs again
 * after each accordion open or close made through this class and whenever the spinner hides, so
 * the arrow tracks the accordion state.
 */
package com.syrino.android.views.component.generic;

import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.MenuItemModel;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.AccordionHostComponent;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IconView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class MenuItemComponent extends AccordionHostComponent<MenuItemComponent, MenuItemModel>
{
  /**
   * Base first margin for the content layout when a hint is shown; resolved once when the class
   * loads.
   */
  private static final int defaultIndent = ViewHelper.getDimen(R.dimen.pixel_20dp);

  private final MenuItemModel model;

  @BindView(R.id.action_activity_layout) FrameLayout mActionActivityLayout;
  @BindView(R.id.action_activity_count) CustomTextView mActionActivityCount;
  @BindView(butterknife.R.id.title) CustomTextView mTitle;
  @BindView(R.id.coachmark) PulsatorLayout mCoachmarkView;
  @BindView(R.id.action_layout) FrameLayout mActionLayout;
  @BindView(R.id.action_icon) IconView mActionIcon;
  @BindView(R.id.children_container) LinearLayout mChildrenContainer;
  @BindView(R.id.action_spinner) SpinnerView mActionSpinner;
  @BindView(R.id.hint_avatar) AsyncCircularImageView mHintAvatar;
  @BindView(R.id.hint_icon) ImageView mHintIcon;
  @BindView(R.id.hint_layout) FrameLayout mHintLayout;
  @BindView(R.id.selection_bar) View mSelectionBar;
  @BindView(R.id.hint_icon_indicator) IndicatorView mHintIconIndicator;
  @BindView(R.id.content_layout) LinearLayout mContentLayout;

  private MNConsumer<MenuItemComponent> longClickListener;

  /**
   * When true, the title and hint icon use the muted look even on an enabled model; read only in
   * onRenderLayout.
   */
  private boolean textStyleDisabled;
  @Style private int style;
  @HintStyle private int hintStyle;
  @ChildIndent private int childIndent;
  @AccordionPolicy private int accordionPolicy;

  @Retention(RetentionPolicy.SOURCE)
  public @interface ChildIndent
  {
    int NONE = 0;
    int SINGLE = 1;
    int DOUBLE = 2;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Style
  {
    int BACKGROUND_WHITE = 0;
    int BACKGROUND_LIGHT = 2;
    int BACKGROUND_DARK = 4;
    int BACKGROUND_C17 = 6;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface HintStyle
  {
    int DEFAULT = 0;
    int COLOR_5 = 1;
    int GREY_3 = 2;
    int GREY_5 = 3;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface AccordionPolicy
  {
    int PROGRAMMATIC = 0;
    int TOGGLE_CLICK = 1;
    int TOGGLE_LONG_CLICK = 2;
    int OPEN_CLICK = 3;
    int OPEN_LONG_CLICK = 4;
  }

  public MenuItemComponent(MenuItemModel model)
  {
    super(model);

    this.model = model;

    // Defaults: light background, a hint tint chosen by style, single child indent, and toggle on
    // tap.
    this.style = Style.BACKGROUND_LIGHT;
    this.hintStyle = HintStyle.DEFAULT;
    this.childIndent = ChildIndent.SINGLE;
    this.accordionPolicy = AccordionPolicy.TOGGLE_CLICK;
  }

  /**
   * Takes effect on the next click and the next registerHandlers call; nothing is redrawn here, so
   * an arrow already shown stays until then.
   */
  public MenuItemComponent setAccordionPolicy(@AccordionPolicy int policy)
  {
    this.accordionPolicy = policy;

    return this;
  }

  /**
   * setStyle and setChildIndent redraw at once, while setTextStyleDisabled and setHintStyle only
   * store the value for the next render or populate.
   */
  public MenuItemComponent setStyle(@Style int style)
  {
    this.style = style;
    renderAndPopulate();

    return this;
  }

  public MenuItemComponent setChildIndent(@ChildIndent int indent)
  {
    this.childIndent = indent;
    renderAndPopulate();

    return this;
  }

  public MenuItemComponent setTextStyleDisabled(boolean disabled)
  {
    this.textStyleDisabled = disabled;

    return this;
  }

  public MenuItemComponent setOnLongClickListener(MNConsumer<MenuItemComponent> listener)
  {
    this.longClickListener = listener;

    return this;
  }

  public MenuItemComponent setHintStyle(@HintStyle int hintStyle)
  {
    this.hintStyle = hintStyle;

    return this;
  }

  private void onAccordionOpened()
  {
    registerHandlers();
  }

  /**
   * Opens without extra work of its own beyond a callback that reruns registerHandlers, so the
   * arrow flips to point up.
   */
  public void openAccordion(boolean animated)
  {
    openAccordion(animated, () -> onAccordionOpened());
  }

  private void notifyRenderComplete()
  {
    registerHandlers();
  }

  /**
   * The callback reruns registerHandlers, so the arrow points down again.
   */
  public void closeAccordion(boolean animated)
  {
    closeAccordion(animated, () -> notifyRenderComplete());
  }

  @Override
  protected void onInitializeLayout(View rootView)
  {
    // Root, title and hint area are handed to the base class as click views, and the children
    // container as the accordion's body.
    detachRootViewClickListener();
    attachViewClickListener(rootView);
    attachViewClickListener(mTitle);
    attachViewClickListener(mHintLayout);
    attachChildContainer(mChildrenContainer);

    // Long presses arrive as context-menu creation on the root view and title, which is routed to
    // handleLongClick.
    ViewHelper.setOnCreateContextMenuToViews(
      (menu, clickedView, info) -> handleLongClick(menu, clickedView, info),
      rootView,
      mTitle
    );

    // Taps on the trailing action area go to handleRootClick to apply the accordion policy.
    ViewHelper.setOnClickToViews(
      clickedView -> handleRootClick(clickedView),
      mActionLayout
    );
  }

  /**
   * A disabled model returns before anything, listener included. The two long-click policies
   * change the accordion without animation; other policies leave it alone, but the long-click
   * listener is still called.
   */
  private void handleLongClick(ContextMenu menu, View clickedView, ContextMenu.ContextMenuInfo info)
  {
    if (!model.isEnabled()) return;

    switch (this.accordionPolicy)
    {
      case AccordionPolicy.TOGGLE_LONG_CLICK:
        if (isAccordionOpen())
          closeAccordion(false);
        else
          openAccordion(false);
        break;

      case AccordionPolicy.OPEN_LONG_CLICK:
        if (!isAccordionOpen()) openAccordion(false);
        break;
    }

    if (this.longClickListener != null) longClickListener.accept(this);
  }

  /**
   * Mirrors handleLongClick for the two tap policies; PROGRAMMATIC and the long-click policies
   * ignore these taps, and no listener is called.
   */
  private void handleRootClick(View clickedView)
  {
    if (!model.isEnabled()) return;

    switch (this.accordionPolicy)
    {
      case AccordionPolicy.TOGGLE_CLICK:
        if (isAccordionOpen())
          closeAccordion(false);
        else
          openAccordion(false);
        break;

      case AccordionPolicy.OPEN_CLICK:
        if (!isAccordionOpen()) openAccordion(false);
        break;
    }
  }

  @Override
  protected void onRenderLayout()
  {
    // Each style sets the row background, the children background, the spinner color argument, the
    // title appearance and a base hint tint. The row background changes with selection in every
    // style except BACKGROUND_C17. Enabled rows with text styling on get the stronger colors, the
    // rest the muted ones.
    switch (this.style)
    {
      case Style.BACKGROUND_WHITE:
        if (model.isSelected())
          getRootView().setBackgroundColor(ViewHelper.getColor(R.color.grey_7));
        else
          getRootView().setBackgroundColor(ViewHelper.getColor(R.color.white));

        mChildrenContainer.setBackgroundColor(ViewHelper.getColor(R.color.white));
        mActionSpinner.setColor(1);

        if (model.isEnabled() && !textStyleDisabled)
        {
          mTitle.setTextAppearance(R.style.TextStyle3_Grey1_Medium);
          ColorPainter.paint(mHintIcon, R.color.grey_5);
        }
        else
        {
          mTitle.setTextAppearance(R.style.TextStyle3_Grey2_Medium);
          ColorPainter.paint(mHintIcon, R.color.grey_6);
        }
        mCoachmarkView.setColor(ViewHelper.getColor(R.color.grey_4));
        break;

      case Style.BACKGROUND_LIGHT:
        if (model.isSelected())
          getRootView().setBackgroundColor(ViewHelper.getColor(R.color.grey_8));
        else
          getRootView().setBackgroundColor(ViewHelper.getColor(R.color.grey_7));

        mChildrenContainer.setBackgroundColor(ViewHelper.getColor(R.color.grey_7));
        mActionSpinner.setColor(1);

        if (model.isEnabled() && !textStyleDisabled)
        {
          mTitle.setTextAppearance(R.style.TextStyle3_Grey1_Medium);
          ColorPainter.paint(mHintIcon, R.color.grey_4);
        }
        else
        {
          mTitle.setTextAppearance(R.style.TextStyle3_Grey2_Medium);
          ColorPainter.paint(mHintIcon, R.color.grey_5);
        }
        mCoachmarkView.setColor(ViewHelper.getColor(R.color.grey_4));
        break;

      case Style.BACKGROUND_DARK:
        if (model.isSelected())
          getRootView().setBackgroundColor(ViewHelper.getColor(R.color.white_alpha10));
        else
          getRootView().setBackgroundColor(ViewHelper.getColor(R.color.grey_1));

        mChildrenContainer.setBackgroundColor(ViewHelper.getColor(R.color.grey_1));
        mActionSpinner.setColor(0);

        if (model.isEnabled() && !textStyleDisabled)
        {
          mTitle.setTextAppearance(R.style.TextStyle3_White_Medium);
          ColorPainter.paint(mHintIcon, R.color.white);
        }
        else
        {
          mTitle.setTextAppearance(R.style.TextStyle3_Grey5_Medium);
          ColorPainter.paint(mHintIcon, R.color.grey_5);
        }
        mCoachmarkView.setColor(ViewHelper.getColor(R.color.white));
        break;

      case Style.BACKGROUND_C17:
        getRootView().setBackgroundColor(ViewHelper.getColor(R.color.color_17));
        mChildrenContainer.setBackgroundColor(ViewHelper.getColor(R.color.color_17));
        mActionSpinner.setColor(0);

        if (model.isEnabled() && !textStyleDisabled)
        {
          mTitle.setTextAppearance(R.style.TextStyle3_White_Medium);
          ColorPainter.paint(mHintIcon, R.color.white);
        }
        else
        {
          mTitle.setTextAppearance(R.style.TextStyle3_Grey5_Medium);
          ColorPainter.paint(mHintIcon, R.color.grey_5);
        }
        mCoachmarkView.setColor(ViewHelper.getColor(R.color.white));
        break;
    }

    // NONE or an unknown value gives 0, SINGLE 30dp and DOUBLE 60dp; the padding is set on every
    // render, so switching back to NONE removes an earlier indent.
    int indent = 0;
    switch (this.childIndent)
    {
      case ChildIndent.SINGLE:
        indent = ViewHelper.getDimen(R.dimen.pixel_30dp);
        break;

      case ChildIndent.DOUBLE:
        indent = ViewHelper.getDimen(R.dimen.pixel_60dp);
        break;
    }

    ViewHelper.alterPadding(mChildrenContainer, indent, null, null, null);
    mSelectionBar.setBackgroundColor(getCustomColor());
    mHintIconIndicator.setCustomColor(ViewHelper.getColor(R.color.color_5));
  }

  @Override
  protected void onPopulateView()
  {
    if (model.hasHint())
    {
      ViewHelper.showViews(mHintLayout);

      // A resource hint takes priority over a hint URL, and the other view is removed.
      if (model.hasHintResId())
      {
        ViewHelper.showViews(mHintIcon);
        ViewHelper.removeViews(mHintAvatar);
        mHintIcon.setImageResource(model.getHintResId());

        // An explicit hint style overrides the tint set in onRenderLayout; DEFAULT picks grey_3 on
        // the white and light styles and white on the others.
        switch (this.hintStyle)
        {
          case HintStyle.COLOR_5:
            ColorPainter.paint(mHintIcon, R.color.color_5);
            break;

          case HintStyle.GREY_3:
            ColorPainter.paint(mHintIcon, R.color.grey_3);
            break;

          case HintStyle.GREY_5:
            ColorPainter.paint(mHintIcon, R.color.grey_5);
            break;

          case HintStyle.DEFAULT:
          default:
            switch (this.style)
            {
              case Style.BACKGROUND_WHITE:
              case Style.BACKGROUND_LIGHT:
                ColorPainter.paint(mHintIcon, R.color.grey_3);
                break;

              default:
                ColorPainter.paint(mHintIcon, R.color.white);
            }
        }
      }
      else if (model.hasHintUrl())
      {
        ViewHelper.showViews(mHintAvatar);
        ViewHelper.removeViews(mHintIcon);
        mHintAvatar.load(model.getHintUrl());
      }

      ViewHelper.toggleViews(model.isHintIconIndicatorVisible(), mHintIconIndicator);

      // Half the indicator dimension goes to the hint view's first margin and is taken off the
      // content layout's, so the two add up to defaultIndent. For example, with defaultIndent at
      // 40px and a dimension of 8, the hint margin is 4 and the content margin 36; with the
      // indicator hidden they are 0 and 40.
      int iconIndicatorIndent = IndicatorView.TINY_CIRCLE_DIMEN / 2;
      int defaultMarginIndent = defaultIndent;
      if (model.isHintIconIndicatorVisible()) defaultMarginIndent -= iconIndicatorIndent;
      if (!model.isHintIconIndicatorVisible()) iconIndicatorIndent = 0;

      if (model.hasHintResId())
        ViewHelper.alterMargins(mHintIcon, iconIndicatorIndent, null, null, null);
      else if (model.hasHintUrl())
        ViewHelper.alterMargins(mHintAvatar, iconIndicatorIndent, null, null, null);

      ViewHelper.alterMargins(mContentLayout, defaultMarginIndent, null, null, null);

    }
    else
    {
      // Without a hint the whole hint area is removed and the content layout's margin is not
      // touched.
      ViewHelper.removeViews(mHintLayout);
    }

    // The title is rendered as HTML; without one the previous text stays.
    if (model.hasTitle()) mTitle.setTextAsHtml(model.getTitle());

    ViewHelper.toggleViews(
      model.hasSelectionBar() && model.isSelected(),
      mSelectionBar
    );

    ViewHelper.toggleViews(model.hasCoachMark(), mCoachmarkView);
    // Checking isStarted keeps the pulse from restarting on every repopulate.
    if (model.hasCoachMark() && !mCoachmarkView.isStarted()) mCoachmarkView.start();

    // Rebuilds the action area from the current model and accordion state.
    registerHandlers();
  }

  @Override
  protected void onShowSpinner(Boolean show)
  {
    super.onShowSpinner(show);

    // While loading, the spinner takes over the action area; hiding it rebuilds the area through
    // registerHandlers, whose first step also removes the spinner.
    if (show)
    {
      ViewHelper.removeViews(mActionActivityLayout, mActionIcon);
      ViewHelper.showViews(mActionLayout, mActionSpinner);
    }
    else
    {
      registerHandlers();
    }
  }

  /**
   * Starts by removing all four action views, so each call shows at most the arrow or the activity
   * count from a clean state.
   */
  private void registerHandlers()
  {
    ViewHelper.removeViews(mActionLayout, mActionActivityLayout, mActionIcon, mActionSpinner);

    // Child policy 0 shows the activity count; 1 shows the toggle only with children, 2 and 3 always
    int childPolicy = getChildPolicy();
    // Any child policy other than 0 to 3 leaves the action area removed.
    switch (childPolicy)
    {
      case 1:
      case 2:
      case 3:
        if (childPolicy != 1 || hasChildren())
        {
          // The arrow appears only under the two tap policies; long-click and PROGRAMMATIC rows
          // get an empty action area.
          if (this.accordionPolicy == AccordionPolicy.TOGGLE_CLICK ||
            this.accordionPolicy == AccordionPolicy.OPEN_CLICK)
          {
            ViewHelper.showViews(mActionLayout, mActionIcon);

            int colorRes = 0;
            // Open and closed states use different tints per style group, for example
            // white_alpha20 for a closed row on BACKGROUND_DARK and white once open; an unknown
            // style leaves colorRes 0.
            switch (this.style)
            {
              case Style.BACKGROUND_WHITE:
              case Style.BACKGROUND_LIGHT:
                colorRes = isAccordionOpen() ? R.color.grey_4 : R.color.grey_2;
                break;

              case Style.BACKGROUND_DARK:
              case Style.BACKGROUND_C17:
                colorRes = isAccordionOpen() ? R.color.white : R.color.white_alpha20;
                break;
            }

            mActionIcon.setImageResource(
              isAccordionOpen() ? R.drawable.arrow_tip_up_16 : R.drawable.arrow_tip_down_16
            );
            ColorPainter.paint(mActionIcon, colorRes);
          }
        }
        break;

      // The count shows only when the model has one, with the badge background tinted by the
      // model's color and 999 passed to limitNumber as the cap.
      case 0:
        if (model.hasActivityCount())
        {
          ViewHelper.showViews(mActionLayout, mActionActivityLayout);
          ColorPainter.paintColor(
            mActionActivityLayout.getBackground(),
            model.getActivityCountColor()
          );
          mActionActivityCount.setText(StringUtil.limitNumber(model.getActivityCount(), 999));
        }
        break;
    }
  }

  @Override
  protected int getLayoutResource()
  {
    return R.layout.component_menu_item;
  }
}
