package com.syrino.android.views.fragments.component;

/**
 * Body-only screen of components, shown in small dialogs (see SmallContainerDialog), which it
 * reaches through getContainerHost().
 */
public abstract class SimpleComponentFragment extends BaseComponentFragment
{
}
