/*
 * Shows an invite card whose medal image, button color and button label depend on whether the
 * current user is an ambassador, with a status message below. It has no model data of its own: the
 * constructor passes a fresh BaseComponentModel, and onPopulateView reads everything from
 * User.current() and Community.current(). Tapping the invite button first notifies an optional
 * dismiss listener and then opens AmbassadorFragment. onShowSpinner swaps the button's label for a
 * white progress spinner.
 */
package com.syrino.android.views.component.specialized;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.extensions.ColorPainter;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.models.data.AmbassadorLevel;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.User;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.fragments.AmbassadorFragment;
import com.syrino.android.views.navigation.FragmentNavigator;
import com.syrino.android.views.populators.GeneralViewPopulator;
import com.syrino.android.views.ui.AsyncImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

public class AmbassadorCardComponent extends BaseComponent<AmbassadorCardComponent, BaseComponentModel>
{
    //region Fields
    @BindView(R.id.ambassador_invite_image_view) AsyncImageView   mAmbassadorImageView;
    @BindView(R.id.ambassador_invite_text_view)  CustomTextView   mAmbassadorTextView;
    @BindView(R.id.invite_ambassador_layout)     LinearLayout     mAmbassadorInviteButton;
    @BindView(R.id.invite_ambassador_text_view)  CustomTextView   mAmbassadorButtonTextView;
    @BindView(R.id.progress_bar)                 ProgressBar      mProgress;
    /**
     * Optional; stays null until setOnDismissListener is called, and is handed to
     * MNCallback.safeInvoke on each tap.
     */
    private MNConsumer<AmbassadorCardComponent> dismissListener;
    //endregion


    //region Constructor
    // -------------------------------------------
    //  Constructor
    // -------------------------------------------

    public AmbassadorCardComponent()
    {
        super(new BaseComponentModel<>());
    }

    //endregion


    //region Listeners
    // -------------------------------------------
    //  Listeners
    // -------------------------------------------

    public AmbassadorCardComponent setOnDismissListener(MNConsumer<AmbassadorCardComponent> listener)
    {
        this.dismissListener = listener;
        return this;
    }

    //endregion


    //region Overrides
    // -------------------------------------------
    //  Overrides
    // -------------------------------------------

    @Override
    protected void onInitializeLayout(View view)
    {
        // Tints the spinner white once, at layout setup; its visibility is handled in
        // onShowSpinner.
        GeneralViewPopulator.populateSpinner(mProgress, R.color.white);
    }

    @Override
    protected void onPopulateView()
    {
        // The image view is shown on every populate, then filled from one of the two sources
        // below.
        ViewHelper.showViews(mAmbassadorImageView);
        // The listener is set here and not in onInitializeLayout, so it is set again on each
        // populate; only the invite button reacts, not the whole card.
        mAmbassadorInviteButton.setOnClickListener(this::handleRootClick);
        if (User.current().isAmbassador())
        {
            AmbassadorLevel level = User.current().getCurrentAmbassadorLevel();
            mAmbassadorImageView.load(level.getMedalImageUrl(), R.color.transparent);
            // The button background takes the level's color string, with grey_3 passed as the
            // second argument, the same color the non-ambassador branch paints.
            ColorPainter.paintColor(mAmbassadorInviteButton.getBackground(), ViewHelper.parseColor(level.getBackgroundColorString(), R.color.grey_3));
            mAmbassadorButtonTextView.setText(StringUtil.getString(R.string.keep_inviting));
        }
        else
        {
            // Non-ambassadors see the community's ambassador image and the start-inviting label.
            mAmbassadorImageView.load(Community.current().getAmbassadorImageUrl(), R.color.transparent);
            ColorPainter.paint(mAmbassadorInviteButton.getBackground(), R.color.grey_3);
            mAmbassadorButtonTextView.setText(StringUtil.getString(R.string.start_inviting));
        }
        mAmbassadorTextView.setText(User.current().getAmbassadorStatusMessage());
    }

    @Override
    protected void onShowSpinner(Boolean showSpinner)
    {
        // The base behavior runs first, then the spinner and label are made mutually exclusive:
        // true shows progress and hides the label, false does the reverse. A null argument fails
        // when it is unboxed for the negation.
        super.onShowSpinner(showSpinner);

        ViewHelper.toggleViews(showSpinner, mProgress);
        ViewHelper.toggleViews(!showSpinner, mAmbassadorButtonTextView);
    }

    @Override
    protected void onRenderLayout()
    {

    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_ambassador;
    }

    private void handleRootClick(View view)
    {
        // The listener is notified before navigation, and each tap shows a new AmbassadorFragment
        // instance.
        MNCallback.safeInvoke(dismissListener, this);
        FragmentNavigator.showFragment(new AmbassadorFragment());
    }

    //endregion
}
