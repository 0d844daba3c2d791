package com.syrino.android.models.json.data;

/**
 * The app link a web address resolves to; only its link is read.
 */
public class LinkData extends AppLinkData
{
}
