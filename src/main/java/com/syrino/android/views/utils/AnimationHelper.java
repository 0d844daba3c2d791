/*
 * Static helpers that animate Android views: they load or build view animations, drive property
 * animators, chain color animators, and attach scroll listeners that rescale or fade list children
 * as they move. The class holds no mutable state, only constants. Callers pass views and optional
 * callbacks, and each method starts its work at once. Several methods rely on animation-end or
 * update callbacks to start the next step or to run the caller's action. The expand, collapse and
 * margin helpers change layout params on every frame and call requestLayout so the view really
 * resizes instead of just being drawn differently.
 */
package com.syrino.android.views.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.configs.Config;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.MathUtil;
import com.syrino.android.presenters.utils.RxUtil;
import com.syrino.android.views.ui.CustomListView;

public class AnimationHelper
{
    /* Final */
    public static final float PERCENT_0 = 0f;
    public static final float PERCENT_10 = 0.1f;
    public static final float PERCENT_20 = 0.2f;
    public static final float PERCENT_30 = 0.3f;
    public static final float PERCENT_40 = 0.4f;
    public static final float PERCENT_50 = 0.5f;
    public static final float PERCENT_60 = 0.6f;
    public static final float PERCENT_70 = 0.7f;
    public static final float PERCENT_80 = 0.8f;
    public static final float PERCENT_85 = 0.85f;
    public static final float PERCENT_90 = 0.9f;
    public static final float PERCENT_99 = 0.99f;
    public static final float PERCENT_100 = 1f;
    public static final float PERCENT_130 = 1.3f;
    /**
     * Durations are in milliseconds, since they are passed to Animation.setDuration or used as
     * fade lengths.
     */
    public static final long FADE_SPEED_FAST = 300;
    public static final long FADE_SPEED_INSTANT = 1;
    public static final float INTERPOLATOR_ACCELERATION_FACTOR = 2.0f;

    /**
     * Alpha bounds used by the fade helpers: 0 is fully transparent and 1 is fully opaque.
     */
    public static final float MIN_ALPHA = 0f;
    public static final float MAX_ALPHA = 1f;

    public static final float PARALLAX_EFFECT_MULTIPLIER = 0.6f;

    public static final float CURVE_RATE = 0.4f;
    public static final float DISMISS_RATIO = 0.6f;
    public static final float FLING_VELOCITY = 0.11f;

    /* Public Methods */
    public static void runAnimation(View rootView, MNAction doAfterAnimation, int resourceId)
    {
        // Uses FADE_SPEED_FAST (300 ms) in place of whatever duration the animation resource
        // declares.
        runAnimation(rootView, doAfterAnimation, resourceId, FADE_SPEED_FAST);
    }

    public static void runAnimation(View view, MNAction doAfterAnimation, int resourceId, long duration)
    {
        // A null view is ignored, so neither the animation nor doAfterAnimation runs.
        if (view == null) return;

        Animation fadeIn = AnimationUtils.loadAnimation(MBApplication.getContext(), resourceId);

        fadeIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The view is made visible when the animation actually starts, so a hidden view
                // appears in step with its entry animation.
                ViewHelper.showViews(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // ignore
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (doAfterAnimation != null) doAfterAnimation.run();
            }
        });
        // The explicit duration replaces the one loaded from the resource, so every call runs for
        // the same length regardless of the XML.
        fadeIn.setDuration(duration);

        view.startAnimation(fadeIn);
    }

    public static void zoomWobbleView(View view) {
        final Animation myAnim = AnimationUtils.loadAnimation(MBApplication.getContext(), R.anim.zoom_wobble);
        view.startAnimation(myAnim);
    }

    public static void expandView(final View view, final MNAction doAfterAnimation)
    {
        // Measures the view to learn its full content height before it is shrunk to start the
        // expansion.
        view.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int expandedHeight = view.getMeasuredHeight();

        // Set heights before animation
        view.getLayoutParams().height = 1;
        // The view must be VISIBLE before the animation starts, or it would not be laid out while
        // its height grows.
        view.setVisibility(View.VISIBLE);

        final int measuredExpandHeight = expandedHeight;

        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Height grows linearly with the interpolated time, for example 200 px at t=0.5
                // gives 100 px. On the final frame the height becomes WRAP_CONTENT, so later
                // content changes can still resize the view.
                view.getLayoutParams().height = interpolatedTime == PERCENT_100
                        ? FrameLayout.LayoutParams.WRAP_CONTENT
                        : (int) (measuredExpandHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                // Tells the framework that layout bounds change during the animation.
                return true;
            }
        };

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // doAfterAnimation may be null, and it is passed through MNCallback.safeInvoke
                // rather than called directly.
                MNCallback.safeInvoke(doAfterAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        float density = view.getContext().getResources().getDisplayMetrics().density;

        // Duration scales with the height in dp, one millisecond per dp. For example, 300 px at
        // density 2 gives 150 ms, so taller views take longer to open.
        anim.setDuration((int) ((measuredExpandHeight / density)));
        view.startAnimation(anim);
    }

    public static void collapseView(final View view, final MNAction doAfterAnimation)
    {
        // Uses the last measured height, so the view must already have been measured and laid out
        // for the collapse to have a starting size.
        final int collapsedHeight = view.getMeasuredHeight();

        Animation anim = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Uses an approximate comparison for the last frame, where the view is set to GONE
                // and the callback runs, instead of setting a zero height.
                if (MathUtil.areApproxEqual(interpolatedTime, PERCENT_100))
                {
                    view.setVisibility(View.GONE);
                    MNCallback.safeInvoke(doAfterAnimation);
                }
                else
                {
                    // Height shrinks linearly. For example, 200 px at t=0.25 gives 200 - 50 = 150
                    // px.
                    view.getLayoutParams().height = collapsedHeight - (int) (collapsedHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        float density = view.getContext().getResources().getDisplayMetrics().density;

        // Uses the same one-millisecond-per-dp timing as expandView.
        anim.setDuration((int) ((collapsedHeight / density)));
        view.startAnimation(anim);
    }

    public static void animateLeftMargin(final View view, int toMarginDimen, int duration)
    {
        // Cancels any animation still running on the view before margins are read, so the start
        // value is not taken in the middle of a transition.
        view.clearAnimation();
        final int toMargin = ViewHelper.getDimen(toMarginDimen);

        // No animation is started when the margin already equals the target dimension.
        if (ViewHelper.getLeftMargin(view) == toMargin) return;

        // A current margin of 0 is replaced by the pixel_10dp dimension as the starting point.
        final int startingMargin = ViewHelper.getLeftMargin(view) == 0
                ? ViewHelper.getDimen(R.dimen.pixel_10dp)
                : ViewHelper.getLeftMargin(view);

        Animation slideAnimation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                if (interpolatedTime == PERCENT_100)
                {
                    params.leftMargin = toMargin;
                }
                else
                {
                    // Between the first and last frames, the margin shrinks from the start value
                    // toward 0. For example, a start of 40 px at t=0.5 gives 20 px. The last frame
                    // then sets toMargin exactly.
                    params.leftMargin = startingMargin - (int) (startingMargin * interpolatedTime);
                }
                view.setLayoutParams(params);

                view.requestLayout();
            }
        };

        slideAnimation.setDuration(duration);
        view.startAnimation(slideAnimation);
    }

    public static void slideOutToRightEdge(View view)
    {
        // ViewPropertyAnimator changes the real scale and translation properties, so the view
        // stays shrunk to 85% and shifted by 80% of the screen width after 300 ms, until
        // slideInFromRightEdge resets it.
        view.animate()
            .scaleX(0.85f)
            .scaleY(0.85f)
            .translationX(Config.getScreenWidth() * 0.8f)
            .setDuration(300)
            .start();
    }

    public static void slideInFromRightEdge(View v)
    {
        // Restores full scale and zero translation over 200 ms, undoing slideOutToRightEdge.
        v.animate()
         .scaleX(1f)
         .scaleY(1f)
         .translationX(0f)
         .setDuration(200)
         .start();
    }

    public static void playBeatAnimation(View view)
    {
        // The pivot is the view's center at call time. A view that has not been laid out yet has
        // width and height 0, so the pivot is its top-left corner.
        float pivotX = view.getWidth() / 2f;
        float pivotY = view.getHeight() / 2f;
        // First half of the beat: grows from 100% to 130% in 200 ms, and the anticipate-overshoot
        // interpolator gives it a slight pull-back and overshoot.
        ScaleAnimation beatAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, pivotX, pivotY);
        beatAnimation.setDuration(200);
        beatAnimation.setInterpolator(new AnticipateOvershootInterpolator(INTERPOLATOR_ACCELERATION_FACTOR));

        view.startAnimation(beatAnimation);
        beatAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Second half: when the growth ends, the view shrinks from 130% back to 100% with
                // an accelerate-cubic curve, also over 200 ms, around the same pivot.
                ScaleAnimation beatAnimation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, pivotX, pivotY);
                beatAnimation.setDuration(200);
                beatAnimation.setInterpolator(MBApplication.getContext(), android.R.interpolator.accelerate_cubic);
                view.startAnimation(beatAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public static AnimationDrawable reverseAnimation(AnimationDrawable animation)
    {
        // Builds a new drawable with the frames in reverse order, leaving the original drawable
        // unchanged.
        AnimationDrawable reversedAnimation = new AnimationDrawable();
        int animationLength = animation.getNumberOfFrames();

        for (int i = 0; i < animationLength; i++)
        {
            // Maps each position to its mirror index. With 3 frames, i=0,1,2 reads frames 2,1,0,
            // and each frame keeps its own duration.
            int reversedIndex = animationLength - i - 1;
            reversedAnimation.addFrame(animation.getFrame(reversedIndex), animation.getDuration(reversedIndex));
        }

        // The one-shot flag is copied, so a looping source gives a looping reversed animation.
        reversedAnimation.setOneShot(animation.isOneShot());
        return reversedAnimation;
    }

    public static void rotateImageView(ImageView v, float fromAngle, float toAngle)
    {
        // Pivot values of 0.5 relative to self rotate the image around its own center.
        RotateAnimation rotateAnimation = new RotateAnimation(
                fromAngle,
                toAngle,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        rotateAnimation.setInterpolator(new LinearInterpolator());

        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setDuration(300);
        rotateAnimation.setFillAfter(true); //Tell it to persist after the animation ends

        v.startAnimation(rotateAnimation);
    }

    public static void setMaxAlpha(View... views)
    {
        // Sets full opacity directly, with no animation.
        setAlpha(MAX_ALPHA, views);
    }

    public static void setAlpha(float alpha, View... views)
    {
        // Null entries in the varargs are skipped.
        for (View view : views) {
            if (null != view) {
                view.setAlpha(alpha);
            }
        }
    }

    public static void fadeInSetup(View view)
    {
        // Makes the view transparent before a fadeIn. fadeIn restores the view's alpha to 1 when
        // it starts, so the view does not remain invisible.
        view.setAlpha(MIN_ALPHA);
    }

    public static void fadeIn(View... views)
    {
        fadeIn(FADE_SPEED_FAST, views);
    }

    public static void fadeIn(MNAction doAfterAnimation, View... views)
    {
        fadeIn(FADE_SPEED_FAST, doAfterAnimation, views);
    }

    public static void fadeIn(long duration, View... views)
    {
        // An empty action from RxUtil stands in for the callback, so the full overload always
        // receives a non-null action here.
        fadeIn(duration, RxUtil.getEmptyAction(), views);
    }

    public static void fadeIn(long duration, MNAction doAfterAnimation, View... views)
    {
        // A single AlphaAnimation instance is shared by all the given views, so they fade together
        // and its listener fires once per start and end event.
        AlphaAnimation fadeInAnim = new AlphaAnimation(MIN_ALPHA, MAX_ALPHA);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                for (View view : views)
                {
                    if (view != null)
                    {
                        // The view's own alpha is set to 1 when the fade starts. Without this, a
                        // view prepared with fadeInSetup would stay at alpha 0, because the
                        // animation's alpha is multiplied by the view's alpha.
                        view.setAlpha(MAX_ALPHA);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // A null action is allowed and is simply skipped.
                if (doAfterAnimation != null)
                {
                    doAfterAnimation.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        for (View view : views)
        {
            if (view != null)
            {
                view.startAnimation(fadeInAnim);
            }
        }
        // Fill-after keeps the final alpha of 1 applied to each view when the animation ends.
        fadeInAnim.setDuration(duration);
        fadeInAnim.setFillAfter(true);
    }

    public static void fadeOut(View... views)
    {
        fadeOut(FADE_SPEED_FAST, views);
    }

    public static void fadeOut(long duration, View... views)
    {
        // No listener callbacks are passed, so the fade runs with no notification.
        fadeOut(duration, null, null, null, views);
    }

    public static void fadeOut(long duration, MNConsumer<Animation> onAnimationStart, MNConsumer<Animation> onAnimationEnd,
                               MNConsumer<Animation> onAnimationRepeat, View... views)
    {
        // A shared fade from opaque to transparent. The view's own alpha property is never
        // changed; only the animation's transform hides the view.
        AlphaAnimation fadeOutAnim = new AlphaAnimation(MAX_ALPHA, MIN_ALPHA);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Each of the three callbacks is optional and receives the animation object when
                // its event fires.
                if (onAnimationStart != null)
                    onAnimationStart.accept(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (onAnimationEnd != null)
                    onAnimationEnd.accept(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (onAnimationRepeat != null)
                    onAnimationRepeat.accept(animation);
            }
        });

        for (View view : views)
        {
            if (view != null)
            {
                view.startAnimation(fadeOutAnim);
            }
        }
        fadeOutAnim.setDuration(duration);
        // Fill-after keeps the views drawn transparent after the fade. They stay invisible until
        // another animation replaces this one or it is cleared.
        fadeOutAnim.setFillAfter(true);
    }

    public static void popGlow(View timeBlock, int originalColor, int pressedColor, long speedFast, long speedMedium, MNAction onEndCallback)
    {
        // A null view returns at once, and neither animator nor callback runs.
        if (timeBlock == null) return;

        // Forward animator: blends the background from originalColor to pressedColor over
        // speedMedium. It is not started here, because the reverse animator starts it.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), originalColor, pressedColor);
        colorAnimation.setDuration(speedMedium);
        colorAnimation.addUpdateListener(valueAnimator -> updateGlowColorAndRun(colorAnimation, timeBlock, pressedColor, onEndCallback, valueAnimator));

        // Reverse animator: runs first, going from pressedColor back to originalColor over
        // speedFast. Together the two animators make a flash-then-glow sequence.
        ValueAnimator colorAnimationReverse = ValueAnimator.ofObject(new ArgbEvaluator(), pressedColor, originalColor);
        colorAnimationReverse.setDuration(speedFast);
        colorAnimationReverse.addUpdateListener(valueAnimation -> updateGlowColorAndChain(colorAnimationReverse, timeBlock, originalColor, colorAnimation, valueAnimation));

        // Only the reverse animator is started. The forward one is triggered by
        // updateGlowColorAndChain.
        colorAnimationReverse.start();
    }

    private static void updateGlowColorAndRun(ValueAnimator animation, View timeBlock, int pressedColor, MNAction onEndCallback, ValueAnimator valueAnimator)
    {
        // Reads the current ARGB value from the forward animator and paints it as the background.
        int values = (int) animation.getAnimatedValue();
        timeBlock.setBackgroundColor(values);

        // The callback runs on the update whose value exactly equals pressedColor, which
        // ArgbEvaluator produces at the end fraction.
        if (values == pressedColor)
        {
            if (onEndCallback != null) onEndCallback.run();
        }
    }

    private static void updateGlowColorAndChain(ValueAnimator animationReverse, View timeBlock, int originalColor, ValueAnimator animation, ValueAnimator valueAnimation)
    {
        // Same as updateGlowColorAndRun, but for the reverse animator.
        int values = (int) animationReverse.getAnimatedValue();
        timeBlock.setBackgroundColor(values);

        // When the reverse pass reaches originalColor, the forward animator is started, chaining
        // the two phases.
        if (values == originalColor)
        {
            animation.start();
        }
    }

    public static void sinkingEdges(RecyclerView recyclerView, int viewId, boolean addPadding)
    {
        // Applies the edge effect to the first edge as well by passing sinkFirstEdge as true.
        sinkingEdges(recyclerView, viewId, true, addPadding);
    }

    public static void sinkingEdges(RecyclerView recyclerView, int viewId, boolean sinkFirstEdge, boolean addPadding)
    {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView scrolledView, int dx, int dy)
            {
                super.onScrolled(scrolledView, dx, dy);
                // The edge effect is recomputed on every scroll event, so child scale and alpha
                // follow the visible fraction of each item.
                applySunkEdges(recyclerView, viewId, sinkFirstEdge, addPadding);
            }
        });
    }

    public static void applySunkEdges(RecyclerView recyclerView, int viewId, boolean sinkFirstEdge, boolean addPadding)
    {
        //Iterate through visible children
        final int startingIndex = 0;
        int endingIndex;

        // With addPadding, the loop bound is the full item count. Without it, the last index is
        // excluded.
        if (addPadding)
        {
            endingIndex = recyclerView.getAdapter().getItemCount();
        }
        else
        {
            endingIndex = recyclerView.getAdapter().getItemCount() - 1;
        }

        for (int i = startingIndex; i < endingIndex; i++)
        {
            // getChildAt indexes only the attached children. Indices past them return null and are
            // skipped by the null check below.
            View child = recyclerView.getChildAt(i);
            boolean isSecondItem = false;
            // When the first edge should not sink, child 1 is exempted whenever child 0 is adapter
            // position 0, so the first two items keep full size.
            if (!sinkFirstEdge && i == 1)
            {
                if (recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0)
                {
                    isSecondItem = true;
                }
            }

            if (null != child)
            {
                View mainView = child.findViewById(viewId);

                ViewHelper.Visibility visibility = ViewHelper.calculateVisibility(child);
                float percentVisible = visibility.getWidthPercent();
                double leewayUsed = 0.7f;

                // Only items with a visible width fraction strictly between 0 and 0.3 shrink. For
                // example, 10% visible gives scale 0.8^0.4 ≈ 0.915 and alpha 0.6. Fully hidden
                // items, exempt items and items 30% or more visible are reset to scale 1 and alpha
                // 1.
                if(percentVisible < 0.3f && percentVisible > 0 && !isSecondItem)
                {
                    mainView.setScaleX((float) Math.pow(leewayUsed+percentVisible, 0.4f));
                    mainView.setScaleY((float) Math.pow(leewayUsed+percentVisible, 0.4f));
                    mainView.setAlpha(0.5f + percentVisible);
                }
                else
                {
                    mainView.setScaleX(1f);
                    mainView.setScaleY(1f);
                    mainView.setAlpha(1f);
                }
            }
        }
    }

    public static void fadingBackground(CustomListView listView, int position, float min, float max, boolean reverseFade, View... views)
    {
        listView.addScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Fading tracks only the list item at the given position, and only while it is the
                // first visible row.
                if (position == firstVisibleItem)
                {
                    final View firstChild = listView.getChildAt(0);
                    if (firstChild != null)
                    {
                        float percentVisibleHeight = ViewHelper.calculateVisibility(firstChild).getHeightPercent();
                        if (reverseFade)
                        {
                            // The visible height fraction is clamped to the range from min to max.
                            // With reverseFade, alpha is 1 minus that value: for min 0.2, max 0.8
                            // and 10% visible, the clamped value is 0.2 and alpha is 0.8.
                            float fadePercent = MAX_ALPHA - Math.min(Math.max(percentVisibleHeight, min), max);
                            ViewHelper.setAlpha(fadePercent, views);
                        }
                        else
                        {
                            // Without reverseFade, alpha equals the clamped fraction directly, so
                            // the views fade out as the item scrolls away.
                            float fadePercent = Math.min(Math.max(percentVisibleHeight, min), max);
                            ViewHelper.setAlpha(fadePercent, views);
                        }
                    }
                }
                else if (reverseFade)
                {
                    // Once another row is first, the views stay at the clamped end value, 1 - min
                    // with reverseFade and min otherwise.
                    float fadePercent = MAX_ALPHA - min;
                    ViewHelper.setAlpha(fadePercent, views);
                }
                else
                {
                    ViewHelper.setAlpha(min, views);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
        });
    }

    public static void setFragmentAnimation(FragmentTransaction fragments, int numToAdd)
    {
         // Arguments to setCustomAnimations are enter, exit, pop-enter and pop-exit. Values 1, 2
         // and any value not listed leave the transaction's animations unchanged.
         switch (numToAdd)
        {
             case 1:
             case 2:
                 break;
             case 3:
                 fragments.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left );
                 break;
             case 4:
                 fragments.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                 break;
             case 5:
                 // Uses the left-side slide for both pushing and popping, unlike cases 3 and 4,
                 // which mirror direction on pop.
                 fragments.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_left);
                 break;
             case 6:
                 // Cross-fades in both directions.
                 fragments.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
                 break;
         }
    }
}
