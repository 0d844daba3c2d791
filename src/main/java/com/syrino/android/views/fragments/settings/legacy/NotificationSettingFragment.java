/*
 * Builds the notification settings screen from the current user's data. It shows a header with a
 * tappable title, one selectable chip per email notification option, one switch row per
 * notification setting and a fixed description block, plus a contact-support panel for blacklisted
 * users. Chip taps and switch toggles call setters on User.current(). onStop asks that user to
 * commit the accumulated changes, logging on success and clearing the changes on failure. Chip
 * highlighting depends on the option list and the option-to-layout map, both filled during
 * onCreateView, so updateEmailOptionStyles only works after that loop has run.
 */
package com.syrino.android.views.fragments.settings.legacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.generic.ButtonModel;
import com.syrino.android.models.component.headers.FixedTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.EmailNotificationOption;
import com.syrino.android.models.data.NotificationSetting;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.network.Analytics;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.HackUtil;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.headers.FixedTitleHeaderComponent;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.navigation.PopupNavigation;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

import timber.log.Timber;

@PopupNavigation
public class NotificationSettingFragment extends MBFragment
{
  /**
   * Assigned by the generated binding when ButterKnife.bind runs in onCreateView.
   */
  @BindView( R.id.top_bar_layout ) RelativeLayout mTopBarLayout;
  @BindView( R.id.scroll_view ) ScrollView mScrollView;
  @BindView( R.id.setting_items_layout ) LinearLayout mSettingsLayout;
  @BindView( R.id.email_setting_layout ) FlowLayout mEmailSettingLayout;
  @BindView( R.id.unsubscribed_email_layout ) LinearLayout mUnsubscribedEmailLayout;

  /**
   * Created once per fragment instance, with this fragment passed in; deliverPendingResults sets
   * its title and removes its right button.
   */
  private final FixedTitleHeaderModel headerModel = FixedTitleHeaderModel.newInstance( this );
  private FixedTitleHeaderComponent headerComponent;
  /**
   * Set only when the user has email settings and null otherwise; updateEmailOptionStyles iterates
   * it, so that method is only called inside that branch.
   */
  private List<EmailNotificationOption> emailOptions;
  /**
   * Maps each option to its inflated chip so updateEmailOptionStyles can restyle chips by option;
   * lookups rely on EmailNotificationOption's equals and hashCode.
   */
  private Map<EmailNotificationOption, LinearLayout> emailOptionlayouts = new HashMap<>();

  private View rootView;
  /**
   * Stored so that updateViewNow can inflate its divider and button without taking the inflater as
   * a parameter.
   */
  private LayoutInflater inflater;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
  {
    this.inflater = inflater;
    this.rootView = inflater.inflate( R.layout.notification_setting_fragment, container, false );
    // Binding must come before deliverPendingResults, which passes mTopBarLayout to
    // TopBarPopulator.
    mUnbinder = ButterKnife.bind( this, rootView );

    deliverPendingResults();

    if ( User.current().hasEmailSettings() )
    {
      emailOptions = User.current().getEmailNotificationOptions();

      for ( EmailNotificationOption option : emailOptions )
      {
        // Inflated with no parent, so the chip's layout params are set explicitly below.
        LinearLayout layout = ( LinearLayout ) inflater.inflate( R.layout.text_with_round_corner_bg, null, false );
        CustomTextView item = layout.findViewById( R.id.item_text_view );
        item.setText( option.getLabel() );
        // The tag carries the option to onEmailOptionClicked, which casts it back.
        layout.setTag( option );
        layout.setOnClickListener( this::onEmailOptionClicked );

        mEmailSettingLayout.addView( layout );
        emailOptionlayouts.put( option, layout );

        // Each chip is a fixed pixel_85dp wide, with pixel_3dp side margins and a pixel_10dp
        // bottom margin, so the FlowLayout wraps the chips into rows.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams( ViewHelper.getDimen( R.dimen.pixel_85dp ), FlowLayout.LayoutParams.WRAP_CONTENT );
        params.setMargins( ViewHelper.getDimen( R.dimen.pixel_3dp ), 0, ViewHelper.getDimen( R.dimen.pixel_3dp ), ViewHelper.getDimen( R.dimen.pixel_10dp ) );
        layout.setLayoutParams( params );
      }

      // Highlights the saved method; without one, the last option's value is only styled as
      // selected, not written to the user. Example: with option values a, b and c and no saved
      // method, chip c is filled.
      if ( User.current().hasEmailNotificationMethod() )
      {
        updateEmailOptionStyles( User.current().getEmailNotificationMethod() );
      }
      else
      {
        String defaultOption = HackUtil.last( emailOptions ).getValue();
        updateEmailOptionStyles( defaultOption );
      }
    }

    if ( User.current().hasNotificationSettings() )
    {
      for ( NotificationSetting setting : User.current().getNotificationSettings() )
      {
        RelativeLayout settingItem = ( RelativeLayout ) inflater.inflate(
            R.layout.setting_item_switch_layout, null, false );

        CustomTextView item = settingItem.findViewById( R.id.item_text_view );
        item.setText( setting.getLabel() );

        SwitchCompat switchView = settingItem.findViewById( R.id.switch_view );
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger toggleNotificationSetting.
        switchView.setChecked( setting.getFlag() );
        switchView.setOnCheckedChangeListener( ( buttonView, isChecked ) ->
                                               {
                                                 onNotificationToggled( setting, buttonView, isChecked );
                                               } );
        settingItem.setTag( setting );

        mSettingsLayout.addView( settingItem );
      }
    }

    // Added after the loop so the description always sits below the switch rows.
    RelativeLayout infoLayout = ( RelativeLayout ) inflater
        .inflate( R.layout.setting_notification_description_layout, null, false );
    mSettingsLayout.addView( infoLayout );

    // Only blacklisted users see the unsubscribed panel; updateViewNow appends new views each time
    // it runs, and it is called once here.
    if ( User.current().isBlacklisted() )
    {
      updateViewNow();
    }

    Analytics.sendGAScreen( "Settings Notifications" );

    return rootView;
  }

  /**
   * Reached from each chip's click listener. The tag set in onCreateView supplies the option, its
   * value becomes the user's email method, and the chips are restyled to match.
   */
  private void onEmailOptionClicked( View view )
  {
    EmailNotificationOption option = HackUtil.magicCast( view.getTag() );
    Timber.d( "Email Option Clicked: %s", option.getLabel() );

    User.current().setEmailNotificationMethod( option.getValue() );
    updateEmailOptionStyles( option.getValue() );
  }

  /**
   * Switch rows call this with the setting captured by their lambda; buttonView is unused, and the
   * setting's id plus the new state go to the current user.
   */
  private static void onNotificationToggled( NotificationSetting setting, CompoundButton buttonView, boolean isChecked )
  {
    User.current().toggleNotificationSetting( setting.getId(), isChecked );
  }

  /**
   * Commits the collected changes before calling super, then hides the keyboard.
   */
  @Override
  public void onStop()
  {
    runCachedUIActions();
    super.onStop();
    AppUtil.hideKeyboard();
  }

  @Override
  public boolean canScrollUp()
  {
    // -1 asks about upward scrolling, so this is false only when the scroll view sits at its top.
    return mScrollView.canScrollVertically( -1 );
  }

  @Override
  public boolean canScrollDown()
  {
    // 1 asks about downward scrolling, so this is false once the content's bottom is visible.
    return mScrollView.canScrollVertically( 1 );
  }

  /**
   * Builds the header component and gives its title a scroll-to-top click handler. It then sets
   * the notifications title with no right button and hands the component to TopBarPopulator for
   * mTopBarLayout.
   */
  private void deliverPendingResults()
  {
    headerComponent = new FixedTitleHeaderComponent( headerModel );
    headerComponent.setStyle( 401 )
                   .setTitleOnClickListener( this::scrollToTop );

    headerModel.setTitle( StringUtil.getString( R.string.notifications ) )
               .removeRightButton();

    TopBarPopulator.populate( headerComponent, this, mTopBarLayout );
  }

  private void scrollToTop( FixedTitleHeaderComponent component )
  {
    mScrollView.scrollTo( 0, 0 );
  }

  /**
   * Passes the main activity and two static callbacks; being static method references, they hold
   * no reference to this fragment.
   */
  private void runCachedUIActions()
  {
    User.current().commitChanges( MBApplication.getMainActivity(),
                                  NotificationSettingFragment::onSaveSuccess,
                                  NotificationSettingFragment::onSaveFailure );
  }

  private static void onSaveSuccess()
  {
    Timber.d( "Successfully saved user notification changes" );
  }

  /**
   * Logs the error message, then discards the user's uncommitted changes.
   */
  private static void onSaveFailure( CommandError error )
  {
    Timber.e( "Failed to save user notification changes: %s", error.getMessage() );
    User.current().clearChanges();
  }

  /**
   * Fills the chip whose option value equals value, tinting it with the community's secondary
   * color and white text, and outlines every other chip with grey_4 text. If value matches no
   * option, every chip shows as unselected.
   */
  private void updateEmailOptionStyles( String value )
  {
    for ( EmailNotificationOption option : emailOptions )
    {
      LinearLayout layout = emailOptionlayouts.get( option );
      if ( option.getValue().equals( value ) )
      {
        layout.setBackground( ViewHelper.getDrawable( R.drawable.rounded_rectangle_4dp_fill ) );
        ColorPainter.paintColor( layout.getBackground(), Community.current().getSecondaryColor() );
        CustomTextView item = layout.findViewById( R.id.item_text_view );
        item.setTextColor( ViewHelper.getColor( R.color.white ) );
      }
      else
      {
        layout.setBackground( ViewHelper.getDrawable( R.drawable.rounded_rectangle_4dp ) );
        CustomTextView item = layout.findViewById( R.id.item_text_view );
        item.setTextColor( ViewHelper.getColor( R.color.grey_4 ) );
      }
    }
  }

  /**
   * Reveals the unsubscribed panel and paints its background color_12. It then appends a 20dp
   * space divider and a contact-support button, creating both against the panel as parent and
   * adding them by hand.
   */
  private void updateViewNow()
  {
    ViewHelper.showViews( mUnsubscribedEmailLayout );
    ColorPainter.paint( mUnsubscribedEmailLayout.getBackground(),
                        R.color.color_12 );

    DividerComponent dividerComponent = DividerComponent.spaceDivider20dp();
    View dividerView = dividerComponent.createView( inflater, mUnsubscribedEmailLayout, null );
    dividerComponent.renderAndPopulate();
    mUnsubscribedEmailLayout.addView( dividerView );

    ButtonModel buttonModel = new ButtonModel().setTitle( R.string.contact_support );
    ButtonComponent buttonComponent = new ButtonComponent( buttonModel );
    buttonComponent.setStyle( 120 )
                   .setOnClickListener( NotificationSettingFragment::onContactSupportClicked );

    View buttonView = buttonComponent.createView( inflater, mUnsubscribedEmailLayout, null );
    buttonComponent.renderAndPopulate();
    mUnsubscribedEmailLayout.addView( buttonView );
  }

  /**
   * Opens the report-problem link from app config in a browser; the clicked component is ignored.
   */
  private static void onContactSupportClicked( ButtonComponent buttonComponent )
  {
    AppUtil.launchBrowser( AppConfigHelper.getReportProblemLink() );
  }
}
