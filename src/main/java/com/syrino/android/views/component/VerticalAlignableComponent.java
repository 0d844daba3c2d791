/*
 * Marks components whose vertical alignment can be set, returning the component for chaining.
 */
package com.syrino.android.views.component;

public interface VerticalAlignableComponent<C extends BaseComponent>
{
    C setAlignment(int alignment);
}
