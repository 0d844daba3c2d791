/*
 * Builds a screen telling the user their session has expired. It sits under a header that uses the
 * current community's avatar, header image and secondary color. The body holds, in order, a
 * spacer, the description text, a larger spacer and a sign-in button, with the pixel_20dp
 * dimension given as the first two margins and null for the other two.
 */
package com.syrino.android.views.fragments;

import com.syrino.android.R;
import com.syrino.android.models.component.headers.DynamicTitleHeaderModel;
import com.syrino.android.models.data.Community;
import com.syrino.android.views.component.generic.ButtonComponent;
import com.syrino.android.views.component.generic.DividerComponent;
import com.syrino.android.views.component.generic.TextComponent;
import com.syrino.android.views.component.headers.DynamicTitleHeaderComponent;
import com.syrino.android.views.fragments.component.DynamicComponentFragment;
import com.syrino.android.views.populators.TopBarPopulator;
import com.syrino.android.views.utils.ViewHelper;

public class SignedOutFragment extends DynamicComponentFragment
{
    @Override
    public void onSetupComponents()
    {
        Community community = Community.current();

        DynamicTitleHeaderModel headerModel = new DynamicTitleHeaderModel()
                .setTitle(R.string.session_expire_title)
                .setAvatarUrl(community.getAvatarUrl())
                .setImageUrl(community.getHeaderImageUrl())
                .setBarColor(community.getSecondaryColor());
        DynamicTitleHeaderComponent headerComponent = new DynamicTitleHeaderComponent(headerModel);
        TopBarPopulator.populate(headerComponent, this);

        addBodyComponent(DividerComponent.spaceDivider20dp());

        addBodyComponent(TextComponent
                .create(R.string.session_expire_description, 3212288)
        );

        addBodyComponent(DividerComponent.spaceDivider40dp());

        addBodyComponent(ButtonComponent.create(R.string.sign_in, 100)
                                        .setOnClickListener(this::onSignInClicked));

        withBodyMargins(ViewHelper.getDimen(R.dimen.pixel_20dp),
                        ViewHelper.getDimen(R.dimen.pixel_20dp),
                        null, null);
    }

    private void onSignInClicked(ButtonComponent button)
    {
        // The button calls dismissHost on mHost and does nothing else in this fragment.
        mHost.dismissHost();
    }
}
