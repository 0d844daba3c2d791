/*
 * Enumerates two feed contexts, COMMUNITY and FILTERED.
 */
package com.syrino.android.models.data;

public enum FeedContext
{
	COMMUNITY,
	FILTERED
}
