/*
 * Wraps a single text input with optional icons, a floating title, hint, badge and error line, and
 * keeps the bound model's input text in step with what the user types. The fluent setters only
 * store style, input type, IME, trim and mask choices; onRenderLayout and applyInputConfig apply
 * them, and onPopulateView copies the model's fields into the child views. Every edit goes through
 * onInputTextChanged, which trims, checks the pattern, applies the mask, stores the result in the
 * model and then notifies the listener unless model events are suspended. The hintHidden flag is
 * shared by onPopulateView and animateHintVisibility, so a fade runs only when the field changes
 * between empty and non-empty.
 */
package com.syrino.android.views.component.generic;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.EditModel;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.callbacks.MNTriResponder;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.MathUtil;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.BadgeView;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.AnimationHelper;
import com.syrino.android.views.utils.ViewHelper;
import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EditComponent extends BaseComponent<EditComponent, EditModel>
{
  /**
   * Values for setStyle, kept only in source. ONBOARDING is the one value that
   * isFloatingTitleStyle leaves out, so it is the only style whose floating title fades in and out
   * with the text.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Style
  {
    int ONBOARDING = 0;
    int ONBOARDING_FIXED_FIELD = 1;
    int PROFILE_FIXED_FIELD = 10;
    int PROFILE_FIXED_FIELD_DARK = 11;
    int FIXED_FIELD = 20;
    int FIXED_FIELD_DARK = 21;
  }

  /**
   * Values passed unchanged to the EditText by applyInputConfig.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ImeOptions
  {
    int NONE = EditorInfo.IME_ACTION_NONE;
    int ACTION_NEXT = EditorInfo.IME_ACTION_NEXT;
    int ACTION_DONE = EditorInfo.IME_ACTION_DONE;
  }

  /**
   * Each value pairs a TYPE_CLASS with optional variation or flag bits. onRenderLayout tests the
   * MULTI_LINE bit, so MULTILINE is the only constant here that gives a multi-line field.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface InputStyle
  {
    int TEXT = InputType.TYPE_CLASS_TEXT;
    int PASSWORD = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
    int EMAIL = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
    int NUMBER = InputType.TYPE_CLASS_NUMBER;
    int FORMATTED_NUMBER = InputType.TYPE_CLASS_PHONE;
    int CAP_WORDS = InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT;
    int CAP_SENTENCES = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT;
    int MULTILINE = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT;
  }

  /**
   * EditComponent_ViewBinding fills these from the inflated view, and its unbind sets them back to
   * null.
   */
  @BindView(R.id.field_icon_left) ImageView           mLeftIcon;
  @BindView(R.id.field_icon_right) ImageView          mRightIcon;
  @BindView(R.id.float_layout) LinearLayout           mFloatLayout;
  @BindView(R.id.field_title_float) CustomTextView    mTitleFloatText;
  @BindView(R.id.field_tag_float) BadgeView           mBadgeFloat;
  @BindView(R.id.field_hint) CustomTextView           mHintText;
  @BindView(R.id.field_input) CustomEditText          mInputText;
  @BindView(R.id.field_error) CustomTextView          mErrorText;

  /**
   * The listeners are optional. The editor-action and text-changed listeners are skipped while
   * model events are suspended. The error-click listener is instead gated on the field being
   * enabled and having error text.
   */
  private MNTriResponder<Boolean, EditComponent, Integer, KeyEvent> editorActionListener;
  private MNBiConsumer<EditComponent, String> textChangedListener;
  private MNConsumer<EditComponent> errorClickListener;

  private final EditModel model;
  /**
   * Set to true once the hint has been removed or faded out because text is present.
   * animateHintVisibility checks it, so typing further characters does not start the fade again.
   */
  private boolean hintHidden = false;
  /**
   * When true, the trimmed text is stored in the model and checked against the pattern.
   */
  private boolean autoTrim = true;
  private int style = Style.ONBOARDING;
  private int inputStyle = InputStyle.EMAIL;
  private int imeOptions = ImeOptions.NONE;
  /**
   * When true, the model stores the masked, formatted string. When false, it stores the mask's
   * extracted value. The field shows the formatted string in both cases.
   */
  private boolean keepMaskFormat = true;
  /**
   * Updated only when a mask is applied. isMaskComplete ignores it if the model has no mask.
   */
  private boolean maskComplete = false;
  private boolean patternMatched = false;
  /**
   * replaceText raises this flag around its clear and append. Those calls change the Editable and
   * would otherwise re-enter onInputTextChanged.
   */
  private boolean updatingText = false;
  /**
   * Rebuilt in onRenderLayout and onEnableChanged. It is null whenever the model has no mask or is
   * disabled, so text in a disabled field is not reformatted.
   */
  private Mask inputMask;

  public EditComponent(EditModel newModel)
  {
    super(newModel);
    model = newModel;
  }

  public EditComponent setStyle(@Style int style)
  {
    this.style = style;
    return this;
  }

  public EditComponent setInputStyle(@InputStyle int inputStyle)
  {
    this.inputStyle = inputStyle;
    return this;
  }

  public EditComponent setImeOptions(@ImeOptions int imeOptions)
  {
    this.imeOptions = imeOptions;
    return this;
  }

  public EditComponent setAutoTrim(boolean autoTrim)
  {
    this.autoTrim = autoTrim;
    return this;
  }

  public EditComponent setKeepMaskFormat(boolean keepMaskFormat)
  {
    this.keepMaskFormat = keepMaskFormat;
    return this;
  }

  public EditComponent setTextChangedListener(MNBiConsumer<EditComponent, String> listener)
  {
    this.textChangedListener = listener;
    return this;
  }

  public EditComponent setEditorActionListener(MNTriResponder<Boolean, EditComponent, Integer, KeyEvent> listener)
  {
    this.editorActionListener = listener;
    return this;
  }

  public EditComponent setOnErrorClickListener(MNConsumer<EditComponent> listener)
  {
    this.errorClickListener = listener;
    return this;
  }

  /**
   * Also opens the soft keyboard. It returns this so calls can be chained.
   */
  public EditComponent requestFocus()
  {
    mInputText.requestFocus();
    AppUtil.showKeyboard(mInputText);

    return this;
  }

  /**
   * Returns the processed value stored in the model (trimmed and/or masked), not the raw text in
   * the field.
   */
  public String getInputText()
  {
    return model.getInputText();
  }

  public boolean isEmpty()
  {
    return !model.hasInputText();
  }

  /**
   * Returns true when the model has no mask. Otherwise it returns whether the last mask result was
   * complete.
   */
  public boolean isMaskComplete()
  {
    return !model.hasInputMask() || maskComplete;
  }

  /**
   * && binds tighter than ||, so this means "no pattern, or (mask complete and pattern matched)".
   * For example, with a pattern, no mask and patternMatched true, the result is true.
   */
  public boolean isPatternMatch()
  {
    return !model.hasPattern() || isMaskComplete() && patternMatched;
  }

  /**
   * Hides the badge view when the model has no badge, and binds the badge model only when one is
   * present.
   */
  public void refreshBadge()
  {
    ViewHelper.toggleViews(model.hasBadge(), mBadgeFloat);

    if (model.hasBadge())
    {
      mBadgeFloat.setBadgeModel(model.getBadge());
    }
  }

  @Override
  protected void onInitializeLayout(View view)
  {
    detachRootViewClickListener();
    // Stops the EditText from restoring its own saved text on state restore, so the model's text
    // stays the source of truth.
    mInputText.setSaveEnabled(false);

    ViewHelper.setOnClickToViews(this::onInputClicked, mInputText);
    mInputText.setOnFocusChangeListener(this::onInputFocusChanged);
    mInputText.addAfterTextChangedWatcher(this::onInputTextChanged);
    mInputText.setOnEditorActionListener(this::onEditorAction);
    // This setText still fires onInputTextChanged, which writes the text back into the model. The
    // listener call there is skipped while areEventsSuspended is true.
    model.suspendedActions(this::refreshInputText);

    // Clicks on the error line go to handleRootClick.
    ViewHelper.setOnClickToViews(this::handleRootClick, mErrorText);

    // Only ONBOARDING prepares the floating layout for the fade-in that animateHintVisibility
    // starts on the first character.
    if (!isFloatingTitleStyle())
    {
      AnimationHelper.fadeInSetup(mFloatLayout);
    }
  }

  /**
   * Ignored while events are suspended or the field is disabled. Otherwise it focuses the field,
   * shows the keyboard and reports the click through invokeClickListener(false).
   */
  private void onInputClicked(View view)
  {
    if (model.areEventsSuspended() || !model.isEnabled()) return;

    requestFocus();
    invokeClickListener(false);
  }

  private void onInputFocusChanged(View view, boolean hasFocus)
  {
    if (!model.areEventsSuspended() && hasFocus && model.isEnabled())
    {
      AppUtil.showKeyboard(mInputText);
    }
  }

  /**
   * Runs after each edit. The order of steps matters: the pattern is checked on the trimmed or raw
   * text before masking, and the model receives the masked value.
   */
  private void onInputTextChanged(Editable s)
  {
    // Skips the nested call caused by replaceText writing the formatted string back into the
    // field.
    if (updatingText) return;

    animateHintVisibility(mInputText.isBlank());

    String text = autoTrim ? mInputText.getTrimmedText()
        : mInputText.getText()
                    .toString();

    if (model.hasPattern())
    {
      this.patternMatched = model.isPatternMatch(text);
    }

    // The mask is applied with the caret at the end of the text. The result supplies both the
    // formatted string and the extracted value.
    if (model.hasInputMask() && inputMask != null)
    {
      final Mask.Result result = inputMask.apply(new CaretString(text, text.length()), false);
      final String formattedString = result.getFormattedText().getString();
      text = keepMaskFormat ? formattedString : result.getExtractedValue();

      // The field always shows the formatted string, whatever keepMaskFormat is set to.
      replaceText(s, formattedString);
      this.maskComplete = result.getComplete();
    }

    model.setInputText(text);

    if (!model.areEventsSuspended())
    {
      // The listener receives the value as read back from the model, not the local text variable.
      MNCallback.safeInvoke(textChangedListener, this, model.getInputText());
    }
  }

  /**
   * Returns the listener's result, or false when there is no listener or events are suspended.
   * Returning false leaves the action unconsumed for the default IME handling.
   */
  private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    if (!model.areEventsSuspended() && editorActionListener != null)
    {
      return editorActionListener.accept(this, actionId, event);
    }

    return false;
  }

  private void refreshInputText(EditModel model)
  {
    mInputText.setText(model.getInputText());
  }

  /**
   * Acts only when the field is enabled and an error is showing.
   */
  private void handleRootClick(View view)
  {
    if (!model.isEnabled() || !model.hasErrorText()) return;

    MNCallback.safeInvoke(errorClickListener, this);
  }

  @Override
  protected void onRenderLayout()
  {
    // Each style sets text appearances and the fourth margin argument of the floating layout: 0dp
    // for the onboarding styles, 8dp for the others. Only the profile styles also change the input
    // background, add 15dp padding to the input and hint, and turn off all-caps.
    switch (this.style)
    {
      case Style.ONBOARDING_FIXED_FIELD:
      case Style.ONBOARDING:
        mInputText.setTextAppearance(R.style.OnBoardingEditText);
        mHintText.setTextAppearance(R.style.OnboardingEditTextHint);
        mTitleFloatText.setTextAppearance(R.style.TextStyle4_White_Alpha80_Regular);
        ViewHelper.alterMargins(mFloatLayout, null, null, null,
                ViewHelper.getDimen(R.dimen.pixel_0dp));
        break;
      case Style.FIXED_FIELD_DARK:
        mInputText.setTextAppearance(R.style.TextStyle3_White_Regular);
        mHintText.setTextAppearance(R.style.TextStyle3_White_Alpha30_Regular);
        mTitleFloatText.setTextAppearance(R.style.TextStyle4_White_Alpha80_Regular);
        ViewHelper.alterMargins(mFloatLayout, null, null, null,
                ViewHelper.getDimen(R.dimen.pixel_8dp));
        break;
      case Style.FIXED_FIELD:
        mInputText.setTextAppearance(R.style.TextStyle3_Grey1_Regular);
        mHintText.setTextAppearance(R.style.TextStyle3_Grey5_Regular);
        mTitleFloatText.setTextAppearance(R.style.TextStyle4_Grey5_Regular);
        ViewHelper.alterMargins(mFloatLayout, null, null, null,
                ViewHelper.getDimen(R.dimen.pixel_8dp));
        break;
      case Style.PROFILE_FIXED_FIELD:
        mInputText.setBackgroundResource(R.drawable.square_rectangle_fill);
        mInputText.setTextAppearance(R.style.TextStyle3_Grey2_Regular);
        ViewHelper.alterPaddingAll(mInputText, ViewHelper.getDimen(R.dimen.pixel_15dp));
        mHintText.setTextAppearance(R.style.TextStyle3_Grey5_Regular);
        mHintText.setAllCaps(false);
        ViewHelper.alterPaddingAll(mHintText, ViewHelper.getDimen(R.dimen.pixel_15dp));
        mTitleFloatText.setTextAppearance(R.style.TextStyle4_Grey2_Regular);
        mTitleFloatText.setAllCaps(false);
        ViewHelper.alterMargins(mFloatLayout, null, null, null,
                ViewHelper.getDimen(R.dimen.pixel_8dp));
        break;
      case Style.PROFILE_FIXED_FIELD_DARK:
        mInputText.setBackgroundResource(R.drawable.square_rectangle);
        mInputText.setTextAppearance(R.style.TextStyle3_White_Regular);
        ViewHelper.alterPaddingAll(mInputText, ViewHelper.getDimen(R.dimen.pixel_15dp));
        mHintText.setTextAppearance(R.style.TextStyle3_Grey7_Regular);
        mHintText.setAllCaps(false);
        ViewHelper.alterPaddingAll(mHintText, ViewHelper.getDimen(R.dimen.pixel_15dp));
        mTitleFloatText.setTextAppearance(R.style.TextStyle3_White_Regular);
        mTitleFloatText.setAllCaps(false);
        ViewHelper.alterMargins(mFloatLayout, null, null, null,
                ViewHelper.getDimen(R.dimen.pixel_8dp));
        break;
    }

    // Compares the masked bits with the flag, so any style that contains MULTI_LINE gives
    // unlimited lines. Every other style is forced to a single line.
    if ((inputStyle & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE)
    {
      mInputText.setSingleLine(false);
      mInputText.setMaxLines(Integer.MAX_VALUE);
    }
    else
    {
      mInputText.setSingleLine(true);
      mInputText.setMaxLines(1);
    }

    // The mask is built only for an enabled model that has a mask, matching the rule in
    // onEnableChanged.
    inputMask = model.hasInputMask() && model.isEnabled()
        ? new Mask(model.getInputMask()) : null;

    model.suspendedActions(this::applyInputConfig);
  }

  /**
   * Applied through model.suspendedActions. A length filter replaces the existing filters only
   * when the model has a limit. A disabled model makes the field neither focusable nor selectable.
   */
  private void applyInputConfig(EditModel model)
  {
    mInputText.setInputType(inputStyle);
    mInputText.setImeOptions(imeOptions);

    if (model.hasInputLimit())
    {
      mInputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(model.getInputLimit())});
    }

    mInputText.setTextIsSelectable(model.isEnabled());
    mInputText.setFocusable(model.isEnabled());
  }

  @Override
  protected int getLayoutResource()
  {
    return R.layout.component_edit;
  }

  @Override
  protected void onPopulateView()
  {
    model.suspendedActions(this::refreshInputTextAtEnd);

    ViewHelper.toggleViews(model.hasLeftIcon(), mLeftIcon);

    if (model.hasLeftIcon())
    {
      mLeftIcon.setImageResource(model.getLeftIconResId());
    }

    ViewHelper.toggleViews(model.hasRightIcon(), mRightIcon);

    if (model.hasRightIcon())
    {
      mRightIcon.setImageResource(model.getRightIconResId());
    }

    // Profile styles show the floating title only for real title text. The other styles also show
    // it when only a hint exists, and the hint text then serves as the title (see below).
    if (isProfileStyle())
    {
      ViewHelper.toggleViews(model.hasTitleText(), mTitleFloatText);
    }
    else
    {
      ViewHelper.toggleViews(model.hasTitleText() || model.hasHintText(), mTitleFloatText);
    }

    ViewHelper.toggleViews(model.hasHintText(), mHintText);

    if (model.hasTitleText())
    {
      mTitleFloatText.setText(model.getTitleText());
    }
    else
    {
      // Clears any title left over from an earlier populate.
      mTitleFloatText.setText("");
    }

    if (model.hasHintText())
    {
      mHintText.setText(model.getHintText());

      if (!model.hasTitleText())
      {
        mTitleFloatText.setText(model.getHintText());
      }
    }
    else
    {
      // With no hint text, the EditText's own hint is cleared as well.
      mInputText.setHint("");
    }

    refreshBadge();

    // The profile styles use removeViews when there is no error, while the other styles use
    // hideViews.
    if (model.hasErrorText())
    {
      mErrorText.setText(model.getErrorText());
      ViewHelper.showViews(mErrorText);
    }
    else if (this.style == Style.PROFILE_FIXED_FIELD || this.style == Style.PROFILE_FIXED_FIELD_DARK)
    {
      ViewHelper.removeViews(mErrorText);
    }
    else
    {
      ViewHelper.hideViews(mErrorText);
    }

    // Floating-title styles keep the floating layout visible. They remove the hint when text is
    // present and set hintHidden to match, so the next animateHintVisibility call starts from the
    // true state.
    if (this.isFloatingTitleStyle())
    {
      ViewHelper.showViews(mFloatLayout);

      if (model.hasInputText())
      {
        ViewHelper.removeViews(mHintText);
        hintHidden = true;
      }
      else
      {
        ViewHelper.showViews(mHintText);
        hintHidden = false;
      }
    }
  }

  /**
   * Puts the cursor after the loaded text, so typing appends to it.
   */
  private void refreshInputTextAtEnd(EditModel model)
  {
    mInputText.setText(model.getInputText());
    mInputText.setCursorToEnd();
  }

  /**
   * Rebuilds or drops the mask whenever the enabled state changes. A field disabled after
   * rendering therefore stops reformatting.
   */
  @Override
  protected void onEnableChanged(Boolean newValue)
  {
    inputMask = model.hasInputMask() && newValue
        ? new Mask(model.getInputMask()) : null;
  }

  /**
   * Example: with hintHidden false, typing "a" makes textEmpty false, so the hint fades out and
   * hintHidden becomes true. Clearing the field fades the hint back in and resets the flag.
   */
  private void animateHintVisibility(boolean textEmpty)
  {
    if (textEmpty)
    {
      // Skips the animation when the view runs in the layout editor's edit mode.
      if (getRootView().isInEditMode()) return;
      if (!hintHidden) return;

      AnimationHelper.fadeIn(mHintText);

      if (!isFloatingTitleStyle())
      {
        AnimationHelper.fadeOut(mFloatLayout);
      }

      hintHidden = false;
    }
    else
    {
      if (hintHidden) return;

      AnimationHelper.fadeOut(1L, mHintText);

      if (!isFloatingTitleStyle())
      {
        AnimationHelper.fadeIn(mFloatLayout);
      }
      else
      {
        ViewHelper.showViews(mFloatLayout);
      }

      hintHidden = true;
    }
  }

  /**
   * The updatingText flag must stay raised across both clear and append, because each of them
   * triggers the text watcher.
   */
  private void replaceText(Editable refreshableText, String newText)
  {
    updatingText = true;
    refreshableText.clear();
    refreshableText.append(newText);
    updatingText = false;
  }

  /**
   * True for every style except ONBOARDING.
   */
  private boolean isFloatingTitleStyle()
  {
    return MathUtil.isEqualToAny(style,
        Style.ONBOARDING_FIXED_FIELD,
        Style.PROFILE_FIXED_FIELD, Style.PROFILE_FIXED_FIELD_DARK, Style.FIXED_FIELD, Style.FIXED_FIELD_DARK);
  }

  private boolean isProfileStyle()
  {
    return MathUtil.isEqualToAny(style, Style.PROFILE_FIXED_FIELD, Style.PROFILE_FIXED_FIELD_DARK);
  }
}
