/*
 * Connects three views of a WebUiFragment layout to its fields through ButterKnife: the
 * constructor looks each up by id in the source view and fails if one is missing or of the wrong
 * type, while unbind() clears those fields and the target reference.
 */
package com.syrino.android.views.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

public class WebUiFragment_ViewBinding implements Unbinder
{
	private WebUiFragment target;

	public WebUiFragment_ViewBinding(WebUiFragment target, View source)
	{
		this.target = target;

		target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
		target.mSecondaryHeaderText = Utils.findRequiredViewAsType(source, R.id.secondary_header_text, "field 'mSecondaryHeaderText'", CustomTextView.class);
		target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
	}

	@Override
	public void unbind()
	{
		WebUiFragment target = this.target;
		// A second unbind() finds target already null and throws instead of silently doing
		// nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTopBarLayout = null;
		target.mSecondaryHeaderText = null;
		target.mWebView = null;
	}
}
