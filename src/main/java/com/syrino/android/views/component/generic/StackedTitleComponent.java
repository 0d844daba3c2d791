/*
 * Shows a title and a subtitle stacked in one layout, each filled from a StackedTitleModel. It
 * needs no click or style setup, so only onPopulateView does any work.
 */
package com.syrino.android.views.component.generic;

import android.view.View;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.generic.StackedTitleModel;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

public class StackedTitleComponent extends BaseComponent<StackedTitleComponent, StackedTitleModel>
{
    /**
     * Bound through butterknife.R.id.title, while the subtitle id comes from com.syrino.android.R.
     */
    @BindView(butterknife.R.id.title) CustomTextView mTitleView;
    @BindView(R.id.subtitle) CustomTextView mSubTitleView;

    private StackedTitleModel model;

    public StackedTitleComponent(StackedTitleModel model)
    {
        super(model);
        this.model = model;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_stacked_title;
    }

    @Override
    protected void onInitializeLayout(View v)
    {

    }

    @Override
    protected void onRenderLayout()
    {

    }

    @Override
    protected void onPopulateView()
    {
        // Each line is handled separately. It is shown and given text when the model has it, and
        // removed otherwise. Showing it explicitly brings back a line that an earlier populate had
        // removed.
        if (model.hasTitle())
        {
            ViewHelper.showViews(mTitleView);
            mTitleView.setText(model.getTitle());
        }
        else
        {
            ViewHelper.removeViews(mTitleView);
        }

        if (model.hasSubTitle())
        {
            ViewHelper.showViews(mSubTitleView);
            mSubTitleView.setText(model.getSubTitle());
        }
        else
        {
            ViewHelper.removeViews(mSubTitleView);
        }
    }
}
