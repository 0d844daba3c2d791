/*
 * A configurable header bar that shows a left button, a right button, a title with an optional
 * avatar, stacked avatars or a row of badge tags. Callers chain setters that mostly just store
 * values: style, corner style, custom color, listeners and button styles. The base component's
 * hooks then apply them. onInitializeLayout wires click handlers, onRenderLayout paints the
 * background and picks a light or dark foreground, and onPopulateView shows, hides or fills each
 * part from the model. The foreground chosen during rendering is stored in fgStyle and read again
 * during population to tint icons. The right button's fade animation is guarded by a pair of busy
 * and hidden flags.
 */
package com.syrino.android.views.component.headers;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.AmbassadorLevel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FeedCard;
import com.syrino.android.models.data.Post;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.callbacks.MNPair;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.ui.AsyncCircularImageView;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.ButtonView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorView;
import com.syrino.android.views.ui.SpinnerView;
import com.syrino.android.views.ui.StackedAvatarView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class FixedTitleHeaderComponent extends BaseComponent<FixedTitleHeaderComponent, FixedTitleHeaderModel>
{
  /**
   * Resolved once when the class loads. iconColorFor returns white for a light foreground and
   * grey_5 for a dark one.
   */
  private static final int whiteColor = ViewHelper.getColor(R.color.white);
  private static final int greyColor = ViewHelper.getColor(R.color.grey_5);
  /**
   * Applied only when the right button is text-styled; an icon right button gets a minimum width
   * of 0 instead.
   */
  private static final int rightButtonMinWidth = ViewHelper.getDimen(R.dimen.pixel_68dp);
  /**
   * Holds one of the Style constants. A value that matches no case in onRenderLayout leaves the
   * background color and foreground untouched.
   */
  private int style;
  private int cornerStyle;
  /**
   * Written only by applyStyle and starts at 0 (LIGHT). onRenderLayout and onPopulateView read it
   * to pick the right button style and the icon tint.
   */
  private int fgStyle;
  private boolean shadowEnabled;
  private int leftButtonStyle;
  /**
   * Separates an explicitly set style from the default 0, because 0 could itself be a valid style
   * value.
   */
  private boolean hasLeftButtonStyle;
  private int rightButtonStyle;
  private boolean hasRightButtonStyle;
  /**
   * The busy flag is true while a fade runs. The hidden flag records the state after the last
   * finished fade.
   */
  private boolean rightButtonBusy = false;
  private boolean rightButtonHidden = false;

  @BindView(R.id.left_button) ButtonView mLeftButtonView;
  @BindView(R.id.left_button_pulse) PulsatorLayout mLeftButtonCoachmark;
  @BindView(R.id.progress_bar) SpinnerView mProgressBar;
  @BindView(R.id.stacked_avatars)StackedAvatarView mStackedAvatarView;
  @BindView(R.id.title_layout) LinearLayout mTitleLayout;
  @BindView(R.id.title_image) AsyncCircularImageView mTitleImageView;
  @BindView(butterknife.R.id.title) CustomTextView mTitleView;
  @BindView(R.id.tags_scroll_view) HorizontalScrollView mTagsScrollView;
  @BindView(R.id.tags_layout) LinearLayout mTagsLayout;
  @BindView(R.id.right_button) FrameLayout mRightButtonLayout;
  @BindView(R.id.right_button_view) ButtonView mRightButtonView;
  @BindView(R.id.right_button_indicator) IndicatorView mRightButtonIndicator;

  /**
   * Receives a pair of the clicked badge's id and the value true.
   */
  private MNConsumer<MNPair<Long, Boolean>> tagsClickListener;
  private FixedTitleHeaderModel model;
  private MNConsumer<FixedTitleHeaderComponent> titleClickListener;
  private MNConsumer<FixedTitleHeaderComponent> rightButtonClickListener;

  /**
   * Kept final so that setDefaultLeftButton can restore it after a custom left listener has
   * replaced it.
   */
  private final MNConsumer<FixedTitleHeaderComponent> defaultLeftClickListener = component -> onDefaultLeftClick(component);
  private MNConsumer<FixedTitleHeaderComponent> leftButtonClickListener = defaultLeftClickListener;

  private void onDefaultLeftClick(FixedTitleHeaderComponent component)
  {
    // Fragments with drawer access open the drawer; all other fragments navigate back.
    if (FragmentNavigator.isDrawerAccess(model.getFragmentClass()))
    {
      MBApplication.getMainActivity().openDrawer(true);
    }
    else
    {
      FragmentNavigator.handleBackPressed();
    }
  }

  /**
   * Defaults are transparent-light, corner style 0 (no rounded background) and shadow on.
   */
  public FixedTitleHeaderComponent(FixedTitleHeaderModel model)
  {
    super(model);
    this.model = model;
    this.style = Style.TRANSPARENT_LIGHT;
    this.cornerStyle = 0;
    this.shadowEnabled = true;
  }

  public FixedTitleHeaderComponent setStyle(int style)
  {
    this.style = style;
    return this;
  }

  public FixedTitleHeaderComponent setBackgroundCustomColor(int customColor)
  {
    setCustomColor(customColor);
    return this;
  }

  /**
   * The color stored here is what FEED_CARD rendering compares against white. A white result gives
   * a dark foreground; any other color gives a light one.
   */
  public FixedTitleHeaderComponent setBackgroundFeedCardColor(FeedCard feedCard)
  {
    if (feedCard == null)
    {
      setCustomColor(ViewHelper.getColor(R.color.white));
      return this;
    }

    Post post = feedCard.getPost();
    switch (post.getType())
    {
      case "tip":
        // A tip with a main image that has not been cropped gets the translucent grey; any other
        // tip gets white.
        if (post.hasMainImageUrl() && !feedCard.hasCroppedImage())
        {
          setCustomColor(ViewHelper.getColor(R.color.grey_1_alpha50));
        }
        else
        {
          setCustomColor(ViewHelper.getColor(R.color.white));
        }
        break;
      case "poll":
        // Continuous polls use white; other polls take the card's own poll color.
        if (feedCard.isAnyPollType("continuous"))
        {
          setCustomColor(ViewHelper.getColor(R.color.white));
        }
        else
        {
          setCustomColor(feedCard.getPollColor());
        }
        break;
      default:
        setCustomColor(ViewHelper.getColor(R.color.white));
    }
    return this;
  }

  public FixedTitleHeaderComponent setBackgroundAmbassadorColor(AmbassadorLevel currentUserLevel, boolean inAmbassadorMode)
  {
    // Outside ambassador mode, or with no level, the community's ambassador color is used, with
    // white as the fallback. Otherwise the level's color string is parsed, also falling back to
    // white.
    if (!inAmbassadorMode || currentUserLevel == null)
    {
      setCustomColor(Community.current()
                              .getAmbassadorColor(ViewHelper.getColor(R.color.white)));
    }
    else
    {
      setCustomColor(ViewHelper.parseColor(currentUserLevel.getBackgroundColorString(),
          ViewHelper.getColor(R.color.white)));
    }
    return this;
  }

  public FixedTitleHeaderComponent setCornerStyle(int cornerStyle)
  {
    this.cornerStyle = cornerStyle;
    return this;
  }

  public FixedTitleHeaderComponent toggleShadow(boolean shadowEnabled)
  {
    this.shadowEnabled = shadowEnabled;
    // The root view may not exist yet. The stored flag is applied again in onPopulateView.
    if (getRootView() != null)
    {
      ViewHelper.toggleElevation(shadowEnabled, ViewHelper.VERY_HIGH_ELEVATION, getRootView());
    }

    return this;
  }

  public FixedTitleHeaderComponent setLeftButtonOnClickListener(MNConsumer<FixedTitleHeaderComponent> listener)
  {
    this.leftButtonClickListener = listener;
    return this;
  }
  /**
   * Restores the drawer-or-back left button and lets the model fill its defaults from the
   * fragment.
   */
  public FixedTitleHeaderComponent setDefaultLeftButton(MBFragment fragment)
  {
    leftButtonClickListener = defaultLeftClickListener;
    model.setupDefaults(fragment);
    return this;
  }

  public FixedTitleHeaderComponent setLeftButtonStyle(int value)
  {
    this.leftButtonStyle = value;
    this.hasLeftButtonStyle = true;
    return this;
  }

  public FixedTitleHeaderComponent setTitleOnClickListener(MNConsumer<FixedTitleHeaderComponent> listener)
  {
    this.titleClickListener = listener;
    return this;
  }

  public FixedTitleHeaderComponent setTagsClickListener(MNConsumer<MNPair<Long, Boolean>> listener)
  {
    this.tagsClickListener = listener;
    return this;
  }

  public FixedTitleHeaderComponent setRightButtonOnClickListener(MNConsumer<FixedTitleHeaderComponent> listener)
  {
    this.rightButtonClickListener = listener;
    return this;
  }

  public FixedTitleHeaderComponent toggleRightButton(boolean shouldShow)
  {
    // Calls are ignored when the model has no right button or a fade is still running, so a second
    // animation never starts on top of the first.
    if (!getModel().hasRightButton() || rightButtonBusy)
    {
      return this;
    }

    // Animates only when the requested state differs from the current one. For example, hiding a
    // visible button fades it out over 300 ms and then marks it hidden. A show request made during
    // those 300 ms is dropped.
    if (shouldShow && rightButtonHidden)
    {
      rightButtonBusy = true;
      AnimationHelper.fadeIn(() -> resetRightButtonState(), new View[]{mRightButtonView});
    }
    else if (!shouldShow && !rightButtonHidden)
    {
      rightButtonBusy = true;
      AnimationHelper.fadeOut(300L, RxUtil.getEmptyConsumer(), animation -> onRightButtonFadeOut(animation),
          RxUtil.getEmptyConsumer(), new View[]{mRightButtonView});
    }
    return this;
  }

  private void resetRightButtonState()
  {
    rightButtonBusy = false;
    rightButtonHidden = false;
  }

  private void onRightButtonFadeOut(Animation animation)
  {
    rightButtonBusy = false;
    rightButtonHidden = true;
  }

  public FixedTitleHeaderComponent setRightButtonStyle(int value)
  {
    this.rightButtonStyle = value;
    this.hasRightButtonStyle = true;
    return this;
  }

  @Override
  protected void onInitializeLayout(View view)
  {
    // With the root click listener detached, taps are handled only by the title, the left button,
    // the right button and the badges.
    detachRootViewClickListener();

    mStackedAvatarView.setLayout(0);
    mStackedAvatarView.setSize(R.dimen.pixel_32dp);
    mStackedAvatarView.setSpacing(1);

    ViewHelper.setOnClickToViews(v -> onTitleClicked(v),
        mTitleLayout);

    ViewHelper.setOnClickToViews(v -> onLeftButtonClicked(v),
        mLeftButtonView);

    // The right button's frame and its inner view both lead to the same right-button listener.
    ViewHelper.setOnClickToViews(v -> handleRootClick(v),
        mRightButtonLayout, mRightButtonView);

    // Badges already in the layout get the same click handling as badges added later. setupBadge
    // reads each badge's tag as its BadgeModel.
    for (int i = 0, size = mTagsLayout.getChildCount(); i < size; i++)
    {
      if (mTagsLayout.getChildAt(i) instanceof BadgeView)
      {
        setupBadge((BadgeView) mTagsLayout.getChildAt(i));
      }
    }
  }

  private void onTitleClicked(View v)
  {
    // Each click handler fires only when a listener is set and the model is enabled.
    if (titleClickListener != null && model.isEnabled())
    {
      titleClickListener.accept(this);
    }
  }

  private void onLeftButtonClicked(View v)
  {
    if (leftButtonClickListener != null && model.isEnabled())
    {
      leftButtonClickListener.accept(this);
    }
  }

  private void handleRootClick(View v)
  {
    if (rightButtonClickListener != null && model.isEnabled())
    {
      rightButtonClickListener.accept(this);
    }
  }

  @Override
  protected void onRenderLayout()
  {
    // Corner style 1 uses a rounded top background
    if (cornerStyle != 1)
    {
      // Transparent styles never paint a color, so with corner style 0 the root stays without a
      // background.
      getRootView().setBackground(null);
    }
    else
    {
      getRootView().setBackground(ViewHelper.getDrawable(R.drawable.rounded_top_rectangle_10dp_fill));
    }

    switch (style)
    {
      case Style.TRANSPARENT_LIGHT:
        applyStyle(FgStyle.LIGHT);
        break;
      case Style.TRANSPARENT_DARK:
        applyStyle(FgStyle.DARK);
        break;
      case Style.COMMUNITY:
        applyBackgroundColor(Community.current().getPrimaryColor());
        applyStyle(FgStyle.LIGHT);
        break;
      case Style.SPACE:
        applyBackgroundColor(getCustomColor());
        applyStyle(FgStyle.LIGHT);
        break;
      case Style.FEED_CARD:
        applyBackgroundColor(getCustomColor());
        // This is an exact int comparison with white. For example, a null feed card sets white and
        // so gets a dark foreground, while any other value, even a near-white one, gets a light
        // foreground.
        if (getCustomColor() == ViewHelper.getColor(R.color.white))
        {
          applyStyle(FgStyle.DARK);
        }
        else
        {
          applyStyle(FgStyle.LIGHT);
        }
        break;
      case Style.AMBASSADOR:
        applyBackgroundColor(getCustomColor());
        if (getCustomColor() == ViewHelper.getColor(R.color.white))
        {
          applyStyle(FgStyle.DARK);
        }
        else
        {
          applyStyle(FgStyle.LIGHT);
        }
        break;
      case Style.WEBUI:
        applyBackgroundColor(getCustomColor());
        if (getCustomColor() == ViewHelper.getColor(R.color.white))
        {
          applyStyle(FgStyle.DARK);
        }
        else
        {
          applyStyle(FgStyle.LIGHT);
        }
        break;
      case Style.WHITE:
        applyBackgroundColor(ViewHelper.getColor(R.color.white));
        applyStyle(FgStyle.DARK);
        break;
      case Style.GREY_1_ALPHA_50:
        applyBackgroundColor(ViewHelper.getColor(R.color.grey_1_alpha50));
        applyStyle(FgStyle.LIGHT);
        break;
      case Style.GREY_2:
        applyBackgroundColor(ViewHelper.getColor(R.color.grey_2));
        applyStyle(FgStyle.LIGHT);
        break;
      case Style.BUG_REPORTER:
        applyBackgroundColor(ViewHelper.getColor(R.color.color_19));
        applyStyle(FgStyle.LIGHT);
        break;
    }

    // The custom left style is used only when one was set and the model has left text. Otherwise
    // the button uses size 1 and style 701.
    if (isLeftButtonTextStyled())
    {
      mLeftButtonView.setSize(0);
      mLeftButtonView.setButtonFromStyle(leftButtonStyle, getCustomColor());
    }
    else
    {
      mLeftButtonView.setSize(1);
      mLeftButtonView.setButtonFromStyle(701, getCustomColor());
    }

    if (isRightButtonTextStyled())
    {
      mRightButtonView.setSize(0);
      mRightButtonView.setMinWidth(rightButtonMinWidth);
      mRightButtonView.setButtonFromStyle(rightButtonStyle, getCustomColor());
    }
    else
    {
      mRightButtonView.setSize(1);
      mRightButtonView.setMinimumWidth(0);
      // Reads the fgStyle that applyStyle just set in the switch above, so this must run after
      // that switch.
      int rightButtonStyle = fgStyle == FgStyle.LIGHT ? 702
          : 703;
      mRightButtonView.setButtonFromStyle(rightButtonStyle, getCustomColor());
    }
    mRightButtonView.setEnabled(model.isRightButtonEnable());
    mRightButtonIndicator.setStyle(1);
    mRightButtonIndicator.setSize(1);
  }

  @Override
  protected void onPopulateView()
  {
    // Re-applies the stored shadow flag now that the root view exists.
    toggleShadow(shadowEnabled);

    if (model.hasLeftButton())
    {
      ViewHelper.showViews(mLeftButtonView);

      if (model.hasLeftButtonText())
      {
        mLeftButtonView.setText(model.getLeftButtonText());
      }
      else
      {
        mLeftButtonView.setIcon(model.getLeftButtonIcon(), iconColorFor(fgStyle),
            1);
      }

      if (model.hasLeftButtonCoachmark())
      {
        ViewHelper.showViews(mLeftButtonCoachmark);
        // Starting only when stopped keeps a repopulate from restarting the pulse.
        if (!mLeftButtonCoachmark.isStarted())
        {
          mLeftButtonCoachmark.start();
        }
      }
      else
      {
        ViewHelper.removeViews(mLeftButtonCoachmark);
      }
    }
    else
    {
      ViewHelper.removeViews(mLeftButtonView, mLeftButtonCoachmark);
    }

    if (model.hasRightButton())
    {
      ViewHelper.showViews(mRightButtonLayout);
      // Both children are hidden first and at most one is shown again. If the model has none of
      // text, icon or indicator, the frame stays visible but empty.
      ViewHelper.removeViews(mRightButtonView, mRightButtonIndicator);

      if (model.isRightButtonText())
      {
        ViewHelper.showViews(mRightButtonView);
        mRightButtonView.setText(model.getRightButtonText());
      }
      else if (model.isRightButtonIcon())
      {
        ViewHelper.showViews(mRightButtonView);
        mRightButtonView.setIcon(model.getRightButtonIcon(), iconColorFor(fgStyle), 1);
      }
      else if (model.isRightButtonIndicatorCount())
      {
        ViewHelper.showViews(mRightButtonIndicator);
        mRightButtonIndicator.setCount(model.getRightButtonIndicatorCount());
      }

      mRightButtonLayout.setClickable(model.isRightButtonEnable());
      mRightButtonView.setClickable(model.isRightButtonEnable());
      mRightButtonIndicator.setClickable(model.isRightButtonEnable());
    }
    else
    {
      ViewHelper.removeViews(mRightButtonLayout);
    }

    if (!model.hasTitle() && !model.hasTitleAvatar())
    {
      ViewHelper.removeViews(mTitleLayout);
    }
    else
    {
      ViewHelper.showViews(mTitleLayout);

      if (model.hasTitle())
      {
        ViewHelper.showViews(mTitleView);
        mTitleView.setText(model.getTitle());
      }
      else
      {
        ViewHelper.removeViews(mTitleView);
      }

      if (model.hasTitleAvatar())
      {
        ViewHelper.showViews(mTitleImageView);
        mTitleImageView.load(model.getTitleAvatarUrl());
      }
      else
      {
        ViewHelper.removeViews(mTitleImageView);
      }
    }

    if (model.hasAvatars())
    {
      ViewHelper.showViews(mStackedAvatarView);
      // Avatars and badges are checked after the title, so either one removes the title layout
      // even when the model has a title.
      ViewHelper.removeViews(mTitleLayout);
      mStackedAvatarView.setAvatars(model.getAvatars());
    }
    else
    {
      ViewHelper.removeViews(mStackedAvatarView);
    }

    if (model.hasBadges())
    {
      ViewHelper.showViews(mTagsScrollView);
      ViewHelper.removeViews(mTitleLayout);
      // Clears the badges from an earlier population so that repopulating does not duplicate them.
      mTagsLayout.removeAllViews();

      for (BadgeModel badge : model.getBadges())
      {
        BadgeView badgeView = new BadgeView(mTagsLayout.getContext());
        badgeView.setBadgeModel(badge);
        // The tag must be set before setupBadge, because setupBadge reads the BadgeModel back from
        // it.
        badgeView.setTag(badge);
        setupBadge(badgeView);
        mTagsLayout.addView(badgeView);
        ViewHelper.alterMargins(badgeView, null, ViewHelper.getDimen(R.dimen.pixel_5dp), null,
            null);
      }

      // Margins depend on the measured widths of the side buttons
      ViewHelper.viewPost(mTagsScrollView, () -> updateTagsMargins());
    }
    else
    {
      ViewHelper.removeViews(mTagsScrollView);
    }
  }

  /**
   * Each side starts at the 5dp base and adds the widths of whatever sits on that side. For
   * example, with 5dp equal to 10px, a 96px left button, no spinner and a 136px right button, the
   * margins become 106px on the left and 146px on the right.
   */
  private void updateTagsMargins()
  {
    int scrollViewLeftPadding = ViewHelper.getDimen(R.dimen.pixel_5dp);
    int scrollViewRightPadding = ViewHelper.getDimen(R.dimen.pixel_5dp);

    if (model.hasLeftButton())
    {
      scrollViewLeftPadding += mLeftButtonView.getWidth();
    }
    if (ViewHelper.isViewVisible(mProgressBar))
    {
      scrollViewLeftPadding += ViewHelper.getWidthWithMargin(mProgressBar);
    }
    if (model.hasRightButton())
    {
      scrollViewRightPadding += mRightButtonLayout.getWidth();
    }

    ViewHelper.alterMargins(mTagsScrollView, scrollViewLeftPadding, scrollViewRightPadding, null, null);

    // The cast requires the parent to give this view margin-capable layout params; otherwise it
    // throws a ClassCastException.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTagsScrollView.getLayoutParams();
    layoutParams.leftMargin = scrollViewLeftPadding;
    layoutParams.rightMargin = scrollViewRightPadding;
    mTagsScrollView.setLayoutParams(layoutParams);
  }

  @Override
  protected void onShowSpinner(Boolean show)
  {
    ViewHelper.toggleViews(show, mProgressBar);
  }

  private void applyBackgroundColor(int backgroundColor)
  {
    // With rounded corners the existing drawable is tinted, which keeps its shape.
    // setBackgroundColor would replace it with a plain rectangle.
    if (cornerStyle == 1)
    {
      ColorPainter.paintColor(getRootView().getBackground(), backgroundColor);
    }
    else
    {
      getRootView().setBackgroundColor(backgroundColor);
    }
  }

  private void applyStyle(int newFgStyle)
  {
    // A dark foreground uses grey_1 text and a light foreground uses white text.
    int fgColorRes = newFgStyle == FgStyle.DARK ? R.color.grey_1
        : R.color.white;
    mTitleView.setTextColor(ViewHelper.getColor(fgColorRes));

    fgStyle = newFgStyle;
    int iconColor = iconColorFor(newFgStyle);
    mLeftButtonView.setIconColor(iconColor);

    // The spinner takes color mode 0 on a light foreground and 1 on a dark foreground.
    if (newFgStyle == FgStyle.LIGHT)
    {
      mProgressBar.setColor(0);
    }
    else
    {
      mProgressBar.setColor(1);
    }

    mRightButtonView.setIconColor(iconColor);
  }

  private int iconColorFor(int newFgStyle)
  {
    return newFgStyle == FgStyle.LIGHT ? whiteColor : greyColor;
  }

  private void setupBadge(BadgeView badgeView)
  {
    // One listener serves both the badge body and its right icon. It captures the badge model read
    // from the tag at this moment.
    BadgeModel badge = (BadgeModel) badgeView.getTag();
    View.OnClickListener clickListener = v -> onBadgeClicked(badge, v);
    badgeView.setRightIconClickListener(clickListener);
    badgeView.setOnClickListener(clickListener);
  }

  private void onBadgeClicked(BadgeModel badge, View badgeView)
  {
    if (tagsClickListener != null && model.isEnabled())
    {
      tagsClickListener.accept(MNPair.create(badge.getId(), true));
    }
  }

  /**
   * Int constants with source-only retention for the style setter. Groups: 1xx are transparent,
   * 2xx take their color from elsewhere, 4xx are fixed colors, and 300 is fixed as well.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Style
  {
    int TRANSPARENT_LIGHT = 101;
    int TRANSPARENT_DARK = 102;
    int COMMUNITY = 201;
    int SPACE = 202;
    int FEED_CARD = 203;
    int AMBASSADOR = 204;
    int WEBUI = 205;
    int WHITE = 401;
    int GREY_1_ALPHA_50 = 402;
    int GREY_2 = 403;
    int BUG_REPORTER = 300;
  }

  /**
   * True only when an explicit left style was set and the model supplies left text.
   */
  private boolean isLeftButtonTextStyled()
  {
    return hasLeftButtonStyle && model.hasLeftButtonText();
  }
  private boolean isRightButtonTextStyled()
  {
    return hasRightButtonStyle && model.isRightButtonText();
  }

  @Override
  protected int getLayoutResource()
  {
    return R.layout.component_fixed_title_header;
  }

  /**
   * The foreground chosen by applyStyle. It controls the title color, the icon tint, the spinner
   * color and the icon right button style.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface FgStyle
  {
    int LIGHT = 0;
    int DARK = 1;
  }
}
