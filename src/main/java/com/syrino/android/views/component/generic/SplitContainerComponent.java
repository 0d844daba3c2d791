/*
 * Places two child components side by side in left and right FrameLayout containers and sizes them
 * by a column-width mode. Setting either child runs renderAndPopulate at once. onRenderLayout
 * turns columnWidth into layout weights. onPopulateView puts each non-null child into its
 * container, sets its vertical gravity from alignment, and then renders and populates the child.
 * The container has no data of its own and is built on an empty BaseComponentModel.
 */
package com.syrino.android.views.component.generic;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;

import butterknife.BindView;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.views.component.BaseComponent;
import com.syrino.android.views.component.VerticalAlignableComponent;
import com.syrino.android.views.utils.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import timber.log.Timber;

public class SplitContainerComponent extends BaseComponent<SplitContainerComponent, BaseComponentModel> implements VerticalAlignableComponent<SplitContainerComponent>
{
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(
    {
        ColumnWidth.EQUAL,
        ColumnWidth.LEFT_FULL,
        ColumnWidth.RIGHT_FULL,
        ColumnWidth.L_75_R_25,
        ColumnWidth.L_65_R_35,
        ColumnWidth.L_25_R_75,
    })
    public @interface ColumnWidth
    {
        int EQUAL = 0;
        int LEFT_FULL = 1;
        int RIGHT_FULL = 2;
        // These numbers are not weights themselves. onRenderLayout maps each constant to a pair of
        // weights.
        int L_75_R_25 = 100;
        int L_65_R_35 = 101;
        int L_25_R_75 = 200;
    }

    @BindView(R.id.left_component_container) FrameLayout mLeftContainer;
    @BindView(R.id.right_component_container) FrameLayout mRightContainer;

    /**
     * Raw BaseComponent references. Either one may stay null, and onPopulateView then leaves that
     * container untouched.
     */
    private BaseComponent leftComponent;
    private BaseComponent rightComponent;

    private @ColumnWidth int columnWidth = ColumnWidth.EQUAL;
    /**
     * Read only when a child is added, in handleRootClick. Changing it does not move children
     * already placed until the next populate.
     */
    private int alignment = 0;

    public SplitContainerComponent()
    {
        super(new BaseComponentModel());
    }

    @Override
    public SplitContainerComponent setAlignment(int alignment)
    {
        this.alignment = alignment;
        return this;
    }

    /**
     * Stores the mode only. The weights change at the next onRenderLayout.
     */
    public SplitContainerComponent setColumnWidth(@ColumnWidth int columnWidth)
    {
        this.columnWidth = columnWidth;
        return this;
    }

    /**
     * Unlike setColumnWidth and setAlignment, this setter calls renderAndPopulate at once. Set
     * those values first if they should apply to this pass.
     */
    public SplitContainerComponent setLeftComponent(BaseComponent component)
    {
        leftComponent = component;
        renderAndPopulate();
        return this;
    }

    public SplitContainerComponent setRightComponent(BaseComponent component)
    {
        rightComponent = component;
        renderAndPopulate();
        return this;
    }

    public BaseComponent getLeftComponent()
    {
        return leftComponent;
    }

    public BaseComponent getRightComponent()
    {
        return rightComponent;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.component_split_container;
    }

    @Override
    protected void onInitializeLayout(View v)
    {

    }

    @Override
    protected void onRenderLayout()
    {
        // Each weight pair sums to 1. For example, L_75_R_25 gives the left container 0.25 and the
        // right 0.75, and L_65_R_35 gives 0.35 and 0.65. A value outside the six constants leaves
        // the current weights.
        switch (columnWidth)
        {
            case ColumnWidth.EQUAL:
            {
                ViewHelper.alterWeight(mLeftContainer, 0.50f);
                ViewHelper.alterWeight(mRightContainer, 0.50f);
                break;
            }

            case ColumnWidth.LEFT_FULL:
            {
                ViewHelper.alterWeight(mLeftContainer, 1f);
                // Instead of a weight, the right container gets new LinearLayout params with
                // wrap_content width and match_parent height. It takes only its content's width,
                // and the weight goes to the left container alone.
                mRightContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            }

            case ColumnWidth.RIGHT_FULL:
            {
                ViewHelper.alterWeight(mRightContainer, 1f);
                mLeftContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                break;
            }

            case ColumnWidth.L_75_R_25:
            {
                ViewHelper.alterWeight(mLeftContainer, 0.25f);
                ViewHelper.alterWeight(mRightContainer, 0.75f);
                break;
            }

            case ColumnWidth.L_65_R_35:
            {
                ViewHelper.alterWeight(mLeftContainer, 0.35f);
                ViewHelper.alterWeight(mRightContainer, 0.65f);
                break;
            }

            case ColumnWidth.L_25_R_75:
            {
                ViewHelper.alterWeight(mLeftContainer, 0.75f);
                ViewHelper.alterWeight(mRightContainer, 0.25f);
                break;
            }
        }
    }

    @Override
    protected void onPopulateView()
    {
        if(leftComponent != null)
        {
            Timber.v("Populating Left Component %s", leftComponent.getClass().getSimpleName());
            addComponentToContainer(mLeftContainer, leftComponent);
        }

        if(rightComponent != null)
        {
            Timber.v("Populating Right Component %s", rightComponent.getClass().getSimpleName());
            addComponentToContainer(mRightContainer, rightComponent);
        }
    }

    private void addComponentToContainer(FrameLayout container, BaseComponent component)
    {
        // The child's view is requested again on every populate pass.
        View componentView = component.createView(mInflater, container, mSavedInstanceState);

        // Clearing first keeps repeated populate passes from stacking copies of the view in the
        // container.
        container.removeAllViews();

        // Android's addView rejects a child that already has a parent, so a view still attached
        // elsewhere is detached first.
        if(componentView.getParent() != null)
        {
            ((ViewGroup) componentView.getParent()).removeView(componentView);
        }

        container.addView(componentView);
        // Must follow addView. The cast in handleRootClick relies on the FrameLayout having given
        // the view FrameLayout.LayoutParams.
        handleRootClick(componentView);
        // The child is rendered and populated only after it sits in its container with its gravity
        // set.
        component.renderAndPopulate();
    }

    /**
     * Sets no click handler. It writes a vertical gravity, taken from alignment, into the child's
     * FrameLayout params.
     */
    private void handleRootClick(View view)
    {
        int gravity;

        // 1 = center, 2 = bottom, anything else = top
        switch(this.alignment)
        {
            case 1:
                gravity = Gravity.CENTER_VERTICAL;
                break;

            case 2:
                gravity = Gravity.BOTTOM;
                break;

            default:
                gravity = Gravity.TOP;
                break;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Assigning gravity replaces any horizontal gravity the params held. setLayoutParams makes
        // the view pick up the change.
        params.gravity = gravity;
        view.setLayoutParams(params);
    }
}
