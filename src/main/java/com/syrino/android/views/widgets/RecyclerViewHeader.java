package com.syrino.android.views.widgets;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The first row of a feed list: inflate builds its view once, populate fills it on every bind.
 */
public interface RecyclerViewHeader
{
    View inflate(LayoutInflater inflater);

    void populate(View view);
}
