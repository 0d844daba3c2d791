/*
 * A vertical spacer placed in a LinearLayout, optionally drawing a coloured horizontal line.
 * Static factories build a DividerModel with a fixed height or a layout weight, and for line
 * dividers a colour and a line. onPopulateView applies height or weight to the root's LinearLayout
 * params, sizes the line's width, then shows and sizes the line or removes it. The casts require
 * the root's parent to be a LinearLayout and the line's parent a FrameLayout.
 */
package com.syrino.android.views.component.generic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.syrino.android.models.component.generic.DividerModel;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.utils.ViewHelper;
import com.syrino.techaviv.R;

public class DividerComponent
    extends BaseComponent<DividerComponent, DividerModel>
{
    /**
     * The line id comes from com.syrino.techaviv.R; the dimensions, colours and layout come from
     * com.syrino.android.R.
     */
    @BindView(R.id.line) View mLine;

    private DividerModel dividerModel;

    public DividerComponent(DividerModel dividerModel)
    {
        super(dividerModel);

        this.dividerModel = dividerModel;
    }

    public static DividerComponent spaceDivider(int height)
    {
        return new DividerComponent(new DividerModel().setHeight(height));
    }

    public static DividerComponent spaceDivider10dp()
    {
        return DividerComponent.spaceDivider(ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_10dp));
    }

    public static DividerComponent spaceDivider20dp()
    {
        return DividerComponent.spaceDivider(ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_20dp));
    }

    public static DividerComponent spaceDivider40dp()
    {
        return DividerComponent.spaceDivider(ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_40dp));
    }

    /**
     * With weight 1 and height 0, the divider takes the LinearLayout's leftover space, shared in
     * proportion with any other weighted children.
     */
    public static DividerComponent spaceDividerFullWeight()
    {
        return DividerComponent.spaceDividerWithWeight(1);
    }

    public static DividerComponent spaceDividerWithWeight(float weight)
    {
        return new DividerComponent(new DividerModel().setWeight(weight));
    }

    public static DividerComponent lineDivider(int colorRes)
    {
        // Not full width, so the line gets the fixed pixel_180dp width in onPopulateView.
        return DividerComponent.lineDivider(colorRes, false);
    }

    public static DividerComponent lineDivider(int colorRes, Boolean fullWidth)
    {
        return new DividerComponent(new DividerModel()
                                         .setHeight(ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_61dp))
                                         .setFullWidth(fullWidth)
                                         .showLine(ViewHelper.getColor(colorRes)));
    }

    /**
     * The arguments are in a different order from lineDivider(int, Boolean): thickness comes first
     * and colour second here. This overload leaves the full-width flag as the model's default.
     */
    public static DividerComponent lineDivider(int lineThickness, int colorRes)
    {
        return new DividerComponent(new DividerModel()
                                        .setHeight(ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_61dp))
                                        .showLine(lineThickness, ViewHelper.getColor(colorRes)));
    }

    public static DividerComponent lineDividerLightBg()
    {
        return DividerComponent.lineDivider(com.syrino.android.R.color.grey_6);
    }

    public static DividerComponent lineDividerLightBgFull()
    {
        return DividerComponent.lineDivider(com.syrino.android.R.color.grey_6, true);
    }

    public static DividerComponent lineDividerDarkBg()
    {
        return DividerComponent.lineDivider(com.syrino.android.R.color.white_alpha30);
    }

    public static DividerComponent lineDividerDarkBgFull()
    {
        return DividerComponent.lineDivider(com.syrino.android.R.color.white_alpha30, true);
    }

    @Override
    protected void onInitializeLayout(View view)
    {

    }

    @Override
    protected void onRenderLayout()
    {

    }

    @Override
    protected void onPopulateView()
    {
        // Weight wins over height: height is set to 0 so the LinearLayout shares space by weight.
        // Example: spaceDividerFullWeight gives height 0 and weight 1. If neither is set, the
        // params stay as inflated.
        if (this.dividerModel.hasHeight() || this.dividerModel.hasWeight())
        {
            // Throws ClassCastException unless the root's layout params are LinearLayout params.
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) getRootView().getLayoutParams());
            if (this.dividerModel.hasWeight())
            {
                layoutParams.height = 0;
                layoutParams.weight = this.dividerModel.getWeight();
            }
            else
            {
                layoutParams.height = this.dividerModel.getHeight();
            }
            getRootView().setLayoutParams(layoutParams);
        }

        if (this.dividerModel.isFullWidth())
        {
            // mLine.getHeight() is 0 before layout, and when a line is shown its height is
            // replaced below by the line thickness.
            ViewHelper.alterViewDimensions(this.mLine, FrameLayout.LayoutParams.MATCH_PARENT, mLine.getHeight());
        }
        else
        {
            // Non-full lines get a fixed width of pixel_180dp.
            int horizontalMargin = ViewHelper.getDimen(com.syrino.android.R.dimen.pixel_180dp);
            ViewHelper.alterViewDimensions(this.mLine, horizontalMargin, mLine.getHeight());
        }

        if (this.dividerModel.hasLine())
        {
            ViewHelper.showViews(this.mLine);
            this.mLine.setBackgroundColor(this.dividerModel.getLineColor());
            // The cast assumes the line sits inside a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLine.getLayoutParams();
            lp.height = this.dividerModel.getLineThickness();
            mLine.setLayoutParams(lp);
        }
        else
        {
            // Without a line, only the spacing from height or weight stays.
            ViewHelper.removeViews(this.mLine);
        }
    }

    @Override
    protected int getLayoutResource()
    {
        return com.syrino.android.R.layout.component_divider;
    }
}
