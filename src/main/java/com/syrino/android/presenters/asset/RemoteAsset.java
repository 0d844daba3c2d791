/*
 * Wraps Glide for remote images. It can warm the cache for a URL, decode a bitmap and deliver it
 * by callback, load images into views or custom view targets, and measure an image's full size.
 * Most requests run on the application context, so they are not tied to any screen. getImageSize
 * is the exception and is scoped to the fragment it is given. View loads share
 * buildRequestOptions, so one drawable serves as placeholder, error and fallback image. Blank URLs
 * are handled before Glide is called, and each entry point does so differently.
 */
package com.syrino.android.presenters.asset;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.syrino.android.R;
import com.syrino.android.contexts.GlideApp;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.UriKt;
import com.syrino.android.models.utils.UrlUtil;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.utils.ViewHelper;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class RemoteAsset
{
    // Resource Loading
    public static void preloadImage(@Nullable String url)
    {
        // A blank URL is ignored silently, with no request and no callback.
        if (StringUtils.isBlank(url)) { return; }
        // preload fetches and caches the image without showing it, so a later load of the same URL
        // can come from Glide's cache.
        GlideApp.with(MBApplication.getContext())
                .load(url)
                .preload();
    }

    public static void asyncLoadBitmap(@Nullable String url,
                                       @NonNull MNConsumer<Bitmap> onLoad,
                                       @Nullable MNAction onCancel)
    {
        // A blank URL, like a failed load, goes to onCancel, so a caller waiting on one of them
        // always gets a signal.
        if (StringUtils.isBlank(url)) { MNCallback.safeInvoke(onCancel); return; }

        // Built on the application context, so this request is not cancelled when a screen is
        // destroyed.
        GlideApp.with(MBApplication.getContext())
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        Timber.d("Bitmap asset load completed successfully.");
                        // Glide owns the delivered bitmap, and after onLoadCleared it may reuse
                        // it, so onLoad consumers should not keep it beyond that point.
                        MNCallback.safeInvoke(onLoad, resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        Timber.w("Bitmap asset load failed.");
                        MNCallback.safeInvoke(onCancel);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder)
                    {
                        Timber.w("Bitmap asset load was canceled.");
                        // Clearing also routes to onCancel, whether or not the load had already
                        // succeeded. A caller can therefore see onCancel after onLoad.
                        MNCallback.safeInvoke(onCancel);
                    }
                });
    }

    public static void asyncLoadImage(@Nullable String url,
                                       @NonNull CustomViewTarget target)
    {
        // Unlike the ImageView overloads, a blank URL leaves the target untouched and sends no
        // callback.
        if (StringUtils.isBlank(url)) { return; }
        // Plain white is used as the placeholder, error and fallback for custom targets.
        Drawable color = ViewHelper.getDrawable(R.color.white);

        GlideApp.with(MBApplication.getContext())
                .load(url)
                .apply(buildRequestOptions(color, false))
                .into(target);
    }


    /**
     * Each convenience overload resolves its resource id or drawable and ends in the six-argument
     * version, passing null success and failure callbacks unless given.
     */
    public static void asyncLoadImage(@Nullable String url,
                                       @NonNull ImageView imageView,
                                       @DrawableRes int defaultImageId)
    {
        asyncLoadImage(url, imageView, ViewHelper.getDrawable(defaultImageId), false, null, null);
    }

    public static void asyncLoadImage(@Nullable String url,
                                       @NonNull ImageView imageView,
                                       @Nullable Drawable defaultImage)
    {
        asyncLoadImage(url, imageView, defaultImage, false, null, null);
    }

    public static void asyncLoadImage(@Nullable String url,
                                       @NonNull ImageView imageView,
                                       @DrawableRes int defaultImageId,
                                       boolean crossFade)
    {
        asyncLoadImage(url, imageView, ViewHelper.getDrawable(defaultImageId), crossFade, null, null);
    }

    public static void asyncLoadImage(@Nullable String url,
                                       @NonNull ImageView imageView,
                                       @Nullable Drawable defaultImage,
                                       boolean crossFade)
    {
        asyncLoadImage(url, imageView, defaultImage, crossFade, null, null);
    }

    public static void asyncLoadImage(@Nullable String url,
                                       @NonNull ImageView imageView,
                                       @DrawableRes int defaultImageId,
                                       boolean crossFade,
                                       @Nullable MNAction onSuccess,
                                       @Nullable MNAction onFailure)
    {
        asyncLoadImage(url, imageView, ViewHelper.getDrawable(defaultImageId), crossFade, onSuccess, onFailure);
    }

    public static void asyncLoadImage(@Nullable String url,
                                       @NonNull ImageView imageView,
                                       @Nullable Drawable defaultImage,
                                       boolean crossFade,
                                       @Nullable MNAction onSuccess,
                                       @Nullable MNAction onFailure)
    {
        if (StringUtils.isBlank(url))
        {
            Timber.w("Image URL was empty. Falling back to default image resource...");
            // A blank URL sets the default image directly without going through Glide, and neither
            // onSuccess nor onFailure is called.
            imageView.setImageDrawable(defaultImage);
            return;
        }

        // The URL is upgraded from http to https before it is logged and loaded.
        String httpsUrl = UrlUtil.replaceHttpWithHttps(url);
        Timber.d("Loading image from URL: %s", httpsUrl);

        GlideApp.with(MBApplication.getContext())
                .load(httpsUrl)
                .apply(buildRequestOptions(defaultImage, crossFade))
                .transition(crossFade ? DrawableTransitionOptions.withCrossFade() : new DrawableTransitionOptions())
                .listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        MNCallback.safeInvoke(onFailure);
                        // Returning false lets Glide still place the error drawable on the view,
                        // so this callback only reports the failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        MNCallback.safeInvoke(onSuccess);
                        // Returning false lets Glide still set the loaded drawable into the
                        // ImageView, and onSuccess fires alongside that.
                        return false;
                    }
                })
                .into(imageView);
    }


    /**
     * The URL is not checked for blank here, and the request is bound to the fragment's lifecycle
     * rather than to the application.
     */
    public static void getImageSize(@NonNull MBFragment fragment,
                                    @Nullable String url,
                                    @NonNull MNConsumer<Size> onDimensions,
                                    @Nullable MNAction onFailure)
    {
        String httpsUrl = UrlUtil.replaceHttpWithHttps(url);
        Timber.d("Requesting image size for target '%s'", httpsUrl);

        // downloadOnly skips decoding and delivers the cached source file. Its dimensions are then
        // read from the file itself, so the result is the full stored size, not a view-scaled one.
        GlideApp.with(fragment)
                .downloadOnly()
                .load(httpsUrl)
                .into(new Target<File>()
                {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {}

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        Timber.d("Failed getting image size for target '%s'", httpsUrl);
                        MNCallback.safeInvoke(onFailure);
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition)
                    {
                        Uri uri = Uri.fromFile(resource);
                        // The size is read through the file Uri rather than from a decoded bitmap.
                        Size dimensions = UriKt.getDimensionsFromUri(uri);
                        Timber.d("Got image size for target '%s': %sx%s", httpsUrl, dimensions.getWidth(), dimensions.getHeight());
                        MNCallback.safeInvoke(onDimensions, dimensions);
                    }


                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {}

                    @Override
                    public void getSize(@NonNull SizeReadyCallback cb) {
                        // Request the original size of the resource
                        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
                    }

                    @Override
                    public void setRequest(@Nullable Request request) {}

                    @Nullable
                    @Override
                    public Request getRequest() {
                        return null;
                    }

                    @Override
                    public void onStart() {}

                    @Override
                    public void onStop() {}

                    @Override
                    public void onDestroy() {}

                    @Override
                    public void removeCallback(@NonNull SizeReadyCallback cb) {}
                });
    }


    /*=============================
        Private methods
     =============================*/
    private static RequestOptions buildRequestOptions(Drawable defaultImage, boolean crossFade)
    {
        // Glide shows the placeholder while loading, the error image when the load fails, and the
        // fallback when the model is null. All three use the same drawable here.
        final RequestOptions options = new RequestOptions();
        options.placeholder(defaultImage)
                .error(defaultImage)
                .fallback(defaultImage);

        return options;
    }
}
