/*
 * Holds how a spacer divider is sized and drawn: a pixel height or a weight, full or standard
 * width, and an optional line with its own thickness and colour. Height starts at the 30dp
 * dimension in pixels, so hasHeight is true from the start. The line stays hidden until showLine
 * sets a thickness.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.R;
import com.syrino.android.models.component.BaseComponentModel;
import com.syrino.android.views.utils.ViewHelper;

public class DividerModel extends BaseComponentModel<DividerModel>
{
    private Integer height;
    private Float weight;
    private boolean fullWidth;
    private Integer lineThickness;
    private Integer lineColor;

    public DividerModel()
    {
        this.height = ViewHelper.getDimen( R.dimen.pixel_30dp );
        this.fullWidth = false;
    }

    public boolean hasHeight()
    {
        return this.height != null;
    }

    /**
     * Clears any weight so the fixed pixel height is the only size left. setHeightDimen and
     * setWeight do not clear the other value, so both can be set at once.
     */
    public DividerModel setHeight( int height )
    {
        this.height = height;
        this.weight = null;

        return this;
    }

    public DividerModel setHeightDimen( int heightResId )
    {
        this.height = ViewHelper.getDimen( heightResId );

        return this;
    }

    /**
     * Call only when hasHeight is true; getWeight likewise needs hasWeight. Unboxing a null value
     * throws NullPointerException.
     */
    public int getHeight()
    {
        return this.height;
    }

    public boolean hasWeight()
    {
        return this.weight != null;
    }

    public DividerModel setWeight( float weight )
    {
        this.weight = weight;

        return this;
    }

    public float getWeight()
    {
        return this.weight;
    }

    public boolean isFullWidth()
    {
        return this.fullWidth;
    }

    public DividerModel setFullWidth( boolean fullWidth )
    {
        this.fullWidth = fullWidth;

        return this;
    }

    public DividerModel asFullWidth()
    {
        return setFullWidth( true );
    }

    public DividerModel asStandardWidth()
    {
        return setFullWidth( false );
    }

    /**
     * Checks only the thickness; showLine always sets thickness and colour together, so the colour
     * is set whenever this is true.
     */
    public boolean hasLine()
    {
        return this.lineThickness != null;
    }

    /**
     * Uses a thickness of the 1dp dimension converted to pixels.
     */
    public DividerModel showLine( int lineColor )
    {
        return showLine( ViewHelper.getDimen( R.dimen.pixel_1dp ), lineColor );
    }

    public DividerModel showLine( int lineThickness, int lineColor )
    {
        this.lineThickness = lineThickness;
        this.lineColor = lineColor;

        return this;
    }

    public int getLineThickness()
    {
        return this.lineThickness;
    }

    public int getLineColor()
    {
        return this.lineColor;
    }
}
