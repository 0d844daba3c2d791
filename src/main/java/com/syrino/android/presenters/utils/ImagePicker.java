/*
 * Builds and starts one chooser that lets the user pick an image from a gallery app or take one
 * with a camera app, then turns the result back into a URI. getPickImageIntent gathers one
 * package-specific intent for each app that handles each action, and the pickImage overloads start
 * the chooser with PICK_IMAGE_REQUEST_CODE. getImageFromResult must get that same code. It tells a
 * camera result from a gallery one by looking for the temp file path, because the camera saves
 * into a fixed temp file in the external cache instead of returning data.
 */
package com.syrino.android.presenters.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.syrino.android.R;
import com.syrino.android.models.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public final class ImagePicker
{
    /**
     * Request code shared by the pickImage overloads and getImageFromResult; getImageFromResult
     * ignores results with any other code.
     */
    public static final int PICK_IMAGE_REQUEST_CODE = 234;

    private ImagePicker()
    {

    }
    
    /**
     * Minimum size shared by every caller, 400 by 400 unless setMinQuality changes it.
     */
    private static int minWidth = 400;
    private static int minHeight = 400;

    /**
     * Pick image from external camera or gallery
     */
    public static void pickImage(@NonNull Activity activity)
    {
        pickImage(activity, StringUtil.getString(R.string.select_image));
    }

    /**
     * Pick image from external camera or gallery
     */
    public static void pickImage(@NonNull Fragment fragment)
    {
        pickImage(fragment, StringUtil.getString(R.string.select_image));
    }

    /**
     * Pick image from external camera or gallery
     */
    public static void pickImage(@NonNull Activity activity, @NonNull String chooserTitle)
    {
        Intent intent = getPickImageIntent(activity, chooserTitle);
        // Null means no app resolved either action, so nothing is started and only a warning is
        // logged.
        if (intent == null)
        {
            Timber.w("No app available to pick or capture an image");
            return;
        }
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Pick image from external camera or gallery
     */
    public static void pickImage(@NonNull Fragment fragment, @NonNull String chooserTitle)
    {
        // The fragment's context is used to query apps and to build the temp file URI, so the
        // fragment must be attached when this is called.
        Intent intent = getPickImageIntent(fragment.getContext(), chooserTitle);
        if (intent == null)
        {
            Timber.w("No app available to pick or capture an image");
            return;
        }
        fragment.startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Get intent for opening chooser for external camera or gallery
     * <p>
     * NOTE : Use this only if u really want to set own intent for picker, otherwise refer this {@link ImagePicker#pickImage(Activity, String)}
     *
     * @return the chooser intent, or null if no app can handle it
     */
    public static Intent getPickImageIntent(@NonNull Context context, @NonNull String chooserTitle)
    {
        Intent chooserIntent = null;
        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentList = addAppIntents(context, intentList, pickIntent);

        // Camera targets are offered only when CAMERA is not declared in the manifest or has been
        // granted. Android refuses image-capture intents from an app that declares CAMERA without
        // holding it.
        if (!isPermissionRequested(context, Manifest.permission.CAMERA) || hasCameraPermission(context))
        {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra("return-data", true);

            // The file provider URI replaces the plain file URI
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempImageFile(context)));
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.example.app.provider", getTempImageFile(context)));

            intentList = addAppIntents(context, intentList, takePhotoIntent);
        }

        // Example: two gallery apps and one camera app give three intents. The camera one, added
        // last, becomes the chooser's main target, and the two gallery ones go into
        // EXTRA_INITIAL_INTENTS as extra entries. An empty list leaves the result null.
        if (intentList.size() > 0)
        {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                                                 chooserTitle);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                   intentList.toArray(new Parcelable[intentList.size()]));
        }

        return chooserIntent;
    }

    /**
     * Copies the intent once for each resolving activity and pins each copy to that app's package,
     * so the chooser lists every app as its own entry; an app with two matching activities is
     * added twice. The list is changed in place and also returned.
     */
    private static List<Intent> addAppIntents(Context context, List<Intent> intentList, Intent intent)
    {
        Timber.i("Adding intents of type: " + intent.getAction());

        List<ResolveInfo> list =
                context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : list)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetIntent = new Intent(intent);
            targetIntent.setPackage(packageName);
            intentList.add(targetIntent);

            Timber.i("App package: " + packageName);
        }
        return intentList;
    }

    private static boolean hasCameraPermission(Context context)
    {
        return ContextCompat.checkSelfPermission(context,
                                                 Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the app's own manifest permissions and returns true only when the permission is
     * listed. It returns false when the package info, the permission array or the package itself
     * is missing.
     */
    private static boolean isPermissionRequested(Context context, String permission)
    {
        final PackageManager packageManager = context.getPackageManager();

        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (packageInfo == null)
            {
                return false;
            }

            String[] permissions = packageInfo.requestedPermissions;

            if (permissions == null)
            {
                return false;
            }
            if (permissions.length > 0)
            {
                return Arrays.asList(permissions).contains(permission);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Get the URI of the selected image from {@link #getPickImageIntent(Context, String)}.
     * <br/>
     * Will return the correct URI for camera and gallery image.
     */
    public static Uri getImageFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        Timber.i("getImageFromResult() called with: resultCode = [" + resultCode + "]");
        Uri imageUri = null;
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE_REQUEST_CODE)
        {
            File imageFile = getTempImageFile(context);
            // A camera capture returns no intent, no data, or data that points at the temp file;
            // anything else counts as a gallery choice.
            boolean isCamera = (imageReturnedIntent == null ||
                    imageReturnedIntent.getData() == null  ||
                    imageReturnedIntent.getData().toString().contains(imageFile.toString()));
            if (isCamera)
            {     /** CAMERA **/

                // Uses the same provider authority as the capture intent, so the returned URI
                // matches the one the camera wrote to.
                imageUri = FileProvider.getUriForFile(context, "com.example.app.provider", imageFile);
            }
            else
            {            /** ALBUM **/

                imageUri = imageReturnedIntent.getData();
            }
            Timber.i("selectedImage: " + imageUri);
        }
        // Null when the result was not OK or the request code differs.
        return imageUri;
    }

    /**
     * Get the temp image file in the external cache directory.
     */
    private static File getTempImageFile(Context context)
    {
        // The name is fixed, so every capture overwrites the previous temp image, and
        // getImageFromResult can recognise camera results by this path.
        File imageFile = new File(context.getExternalCacheDir(), "tempImage.jpg");

        return imageFile;
    }

    /**
     * Overwrites the shared minimums for all later callers; the values are stored as given,
     * without range checks.
     */
    public static void setMinQuality(int minWidth, int minHeight)
    {
        ImagePicker.minWidth = minWidth;
        ImagePicker.minHeight = minHeight;
    }


}
