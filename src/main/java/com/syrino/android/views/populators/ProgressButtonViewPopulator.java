/*
 * Drives a round button built from a text view background, an optional icon or circular image, and
 * a progress ring. Setters return this so they can be chained. Most of them change views at once,
 * but setColor, setColorId and setClickable only store values, which populate and updateButton
 * later use to build the background. populate also creates the ring drawable that start and stop
 * recolor, so it must run before either of them.
 */
package com.syrino.android.views.populators;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrino.android.R;
import com.syrino.android.extensions.BitmapUtil;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.utils.ViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProgressButtonViewPopulator
{
	//region Properties and Results
	private GradientDrawable               ringDrawable;
	private ProgressBar                    progressBar;
	private CustomTextView                 contentTextView;
	private ImageView                      imageView;
	private CircleImageView                circularImageView;
	/**
	 * color feeds both the background states and the ring; it is read when the background or ring
	 * is rebuilt, not when it is set.
	 */
	private int                            color;
	/**
	 * True from start until stop.
	 */
	private boolean                        loading;
	/**
	 * Defaults to true and decides whether the background gets a pressed state.
	 */
	private boolean                        clickable = true;
	//endregion

	//region Lifecycle
	public ProgressButtonViewPopulator(RelativeLayout layoutObject)
	{
		contentTextView = (CustomTextView) layoutObject.findViewById(R.id.content_text_view);
		progressBar = (ProgressBar) layoutObject.findViewById(R.id.progress_bar);
		imageView = (ImageView) layoutObject.findViewById(R.id.icon_image_view);
		circularImageView = (CircleImageView) layoutObject.findViewById(R.id.icon_circular_image);
		loading = false;
	}
	//endregion

	//region Builders
	public ProgressButtonViewPopulator setImageDrawable(int drawableId)
	{
		imageView.setImageDrawable(ViewHelper.getDrawable(drawableId));
		ViewHelper.showViews(imageView);
		return this;
	}

	public ProgressButtonViewPopulator setImageDrawable(Drawable drawable)
	{
		imageView.setImageDrawable(drawable);
		ViewHelper.showViews(imageView);
		return this;
	}

	public ProgressButtonViewPopulator setCircularImageBitmap(Bitmap bitmap)
	{
		// The bitmap is applied only if BitmapUtil accepts it, but the view is shown either way,
		// so a rejected bitmap leaves the previous image in place.
		if(BitmapUtil.isSafeToUse(bitmap))
		{
			circularImageView.setImageBitmap(bitmap);
		}
		ViewHelper.showViews(circularImageView);
		return this;
	}

	public ProgressButtonViewPopulator setTextString(String string)
	{
		contentTextView.setText(string);
		return this;
	}

	public ProgressButtonViewPopulator setTextStringId(int id)
	{
		// 0 is not a valid resource id, so it clears the text instead of looking up a string.
		contentTextView.setText((id == 0) ? "" : StringUtil.getString(id));
		return this;
	}

	public ProgressButtonViewPopulator setProgressBarSize(int dimenId)
	{
		int dimenPixels = ViewHelper.getDimen(dimenId);
		// The existing layout params are changed in place, without setLayoutParams, so the new
		// size appears on the view's next layout pass; the two image-size setters below work the
		// same way.
		ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
		layoutParams.width = dimenPixels;
		layoutParams.height = dimenPixels;
		return this;
	}

	public ProgressButtonViewPopulator setImageSize(int dimenId)
	{
		int dimenPixels = ViewHelper.getDimen(dimenId);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = dimenPixels;
		layoutParams.height = dimenPixels;
		return this;
	}

	public ProgressButtonViewPopulator setCircularImageSize(int dimenId)
	{
		int dimenPixels = ViewHelper.getDimen(dimenId);
		ViewGroup.LayoutParams layoutParams = circularImageView.getLayoutParams();
		layoutParams.width = dimenPixels;
		layoutParams.height = dimenPixels;
		return this;
	}

	public ProgressButtonViewPopulator setTextSize(int dimenId)
	{
		// The resolved dimension is applied in pixels, the same unit the size setters use for
		// width and height.
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewHelper.getDimen(dimenId));
		return this;
	}

	public ProgressButtonViewPopulator setColor(int colorArg)
	{
		// Only stored; populate or updateButton must run afterwards for the button to show it.
		color = colorArg;
		return this;
	}

	public ProgressButtonViewPopulator setColorId(int colorArg)
	{
		color = ViewHelper.getColor(colorArg);
		return this;
	}

	public ProgressButtonViewPopulator setImageColorId(int colorArg)
	{
		imageView.setColorFilter(ViewHelper.getColor(colorArg));
		return this;
	}

	public ProgressButtonViewPopulator setTextColorId(int colorArg)
	{
		contentTextView.setTextColor(ViewHelper.getColor(colorArg));
		return this;
	}

	public ProgressButtonViewPopulator setClickable(boolean isClickable)
	{
		clickable = isClickable;
		return this;
	}

	public ProgressButtonViewPopulator setTypeface(Typeface typeface)
	{
		contentTextView.setTypeface(typeface);
		return this;
	}

	public ProgressButtonViewPopulator showImage(boolean showImage)
	{
		ViewHelper.toggleViews(showImage, imageView);
		return this;
	}

	public ProgressButtonViewPopulator showProgressBar(boolean showProgressBar)
	{
		ViewHelper.toggleViews(showProgressBar, progressBar);
		return this;
	}
	//endregion

	//region Compile
	public ProgressButtonViewPopulator populate()
	{
		//Populate progress bar
		RotateDrawable rotateDrawable = (RotateDrawable) ViewHelper.getDrawable(R.drawable.loading_circle_dark).mutate();
		// mutate gives this button its own drawable state, so recoloring the ring does not change
		// other views that use loading_circle_dark; the ring is the GradientDrawable wrapped by
		// the RotateDrawable.
		ringDrawable = (GradientDrawable) rotateDrawable.getDrawable();

		updateBackground();
		int[] colors = {color, color};
		// Two equal colors make a solid ring, which is the same idle look that stop restores.
		ringDrawable.setColors(colors);

		progressBar.setIndeterminateDrawable(rotateDrawable);

		return this;
	}
	//endregion

	//region Handlers
	public void start()
	{
		loading = true;
		// Three evenly spaced colors leave the ring transparent from its start to its midpoint,
		// then fade to color at the end; stop returns to two equal colors.
		int[] colors = {android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT, color};
		ringDrawable.setColors(colors);
	}

	public void stop()
	{
		int[] colors = {color, color};
		ringDrawable.setColors(colors);
		loading = false;
	}

	public boolean isLoading()
	{
		return loading;
	}


	public void updateButton(int colorId, boolean showLoadingIcon, boolean clickableArg)
	{
		// The background is rebuilt now, but the ring keeps its old colors until the next start or
		// stop repaints it with the new color.
		this.color = ViewHelper.getColor(colorId);
		this.clickable = clickableArg;
		updateBackground();
		ViewHelper.toggleViews(showLoadingIcon, progressBar);
	}

	public ProgressBar getProgressBar()
	{
		return progressBar;
	}
	//endregion

	//region utilities
	public void startImageAnimation()
	{
		// Each animation helper acts only when the icon's drawable is an AnimationDrawable, and
		// does nothing otherwise.
		if(imageView.getDrawable() instanceof AnimationDrawable)
		{
			((AnimationDrawable) imageView.getDrawable()).start();
		}
	}
	public void stopImageAnimation()
	{
		if(imageView.getDrawable() instanceof AnimationDrawable)
		{
			((AnimationDrawable) imageView.getDrawable()).stop();
		}
	}

	public void setImageAnimationToFinalState()
	{
		if(imageView.getDrawable() instanceof AnimationDrawable)
		{
			AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
			// The last frame index is the frame count minus one: with 8 frames, frame 7 is
			// selected.
			drawable.selectDrawable(drawable.getNumberOfFrames()-1);
		}
	}
	//endregion

	//region Private Utilities
	private void updateBackground()
	{
		StateListDrawable background = new StateListDrawable();

		// Setup pressed state
		GradientDrawable pressedState = (GradientDrawable) ViewHelper.getDrawable(R.drawable.light_circle).mutate();
		// Both states load light_circle and mutate it so each can take its own color without
		// changing the shared resource; pressed uses color passed through adjustColorAlpha with
		// 0.2f.
		pressedState.setColor(ViewHelper.adjustColorAlpha(color, 0.2f));

		// Setup normal state
		GradientDrawable normalState = (GradientDrawable) ViewHelper.getDrawable(R.drawable.light_circle).mutate();
		normalState.setColor(color);

		// A StateListDrawable uses the first entry that matches, and an empty state set matches
		// everything, so the pressed entry must come first or it would never show; when not
		// clickable, presses look the same as rest.
		if (clickable)
		{
			background.addState(new int[]{ android.R.attr.state_pressed }, pressedState);
		}
		background.addState(new int[]{ }, normalState);

		contentTextView.setBackground(background);
	}
	//endregion
}
