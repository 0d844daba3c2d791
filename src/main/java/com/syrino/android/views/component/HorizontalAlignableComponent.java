/*
 * Marks components whose horizontal alignment can be set, returning the component for chaining.
 */
package com.syrino.android.views.component;

public interface HorizontalAlignableComponent<C extends BaseComponent> 
{
    C setAlignment(int alignment);
}
