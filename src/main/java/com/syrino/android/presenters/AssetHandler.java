/*
 * Handles image and file uploads, OS-managed downloads and file-size checks on content URIs. File
 * uploads first open the URI through verifyValidFileSize, which rejects unreadable files and files
 * above the configured maximum before any request is made. Accepted files are sent as multipart
 * bodies through NetworkPresenter, and the temporary file, stream or descriptor is released in
 * both the success and the failure callback. The deprecated bitmap upload writes a temporary file
 * to the external cache when one exists and otherwise falls back to a base64 upload. Downloads
 * build a DownloadManager request and enqueue it only after storage permission is granted and the
 * downloads directory check passes.
 */
package com.syrino.android.presenters;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.extensions.BitmapUtil;
import com.syrino.android.models.data.FileInfo;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.models.utils.ToastUtil;
import com.syrino.android.presenters.asset.AssetWriter;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.InputStreamRequestBody;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.presenters.permission.DevicePermissionHandler;
import com.syrino.android.presenters.utils.AppConfigHelper;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.presenters.utils.AssetUtil;
import com.syrino.android.presenters.utils.OsUtil;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.views.fragments.MBFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AssetHandler
{
    //===============================================================================
    // Image Uploads
    //===============================================================================

    @Deprecated
    public static void uploadImage(
            SubscriptionHandler handler,
            String fileName,
            Bitmap bitmapToUpload,
            MNConsumer<AssetData> onSuccess,
            MNConsumer<CommandError> onFailure)

    {
        Timber.d("Starting Image Upload...");

        // An unusable bitmap returns without calling either callback, so a caller waiting on
        // onSuccess or onFailure gets no answer.
        if (!BitmapUtil.isSafeToUse(bitmapToUpload))
        {
            Timber.d("Image Upload Failure! Null or Recycled Bitmap!");
            return;
        }

        // Stored on device storage by default.
        if (AssetUtil.hasExternalDeviceStorage())
        {
            String externalStoragePath = AssetUtil.getExternalCachePath();
            // An alpha channel selects PNG, otherwise JPEG; the same test chooses the MIME type
            // below. For example, fileName "avatar" with alpha is written as "<cache>/avatar.png".
            String imageExtension = bitmapToUpload.hasAlpha() ? ".png" : ".jpg";
            String imagePathPrefix = String.format("%s%s%s",
                    externalStoragePath,
                    File.separator,
                    fileName);
            String imagePath = imagePathPrefix + imageExtension;

            // Prepare image file
            Timber.d("Temporary Image File Path: %s", imagePath);
            AssetWriter.saveBmpToDeviceStorage(bitmapToUpload, imagePath);
            File imageFile = new File(imagePath);

            // The size is checked on the file as written, after compression; a file that is too
            // large is deleted and fileSizeExceeded is reported without uploading.
            if (!isFileSizeAllowed(imageFile.length()))
            {
                imageFile.delete();
                MNCallback.safeInvoke(onFailure, CommandError.fileSizeExceeded());
                return;
            }

            // Prepare for upload
            RequestBody requestFile = RequestBody.create(bitmapToUpload.hasAlpha() ? MediaType.parse("image/png") : MediaType.parse("image/jpeg"), imageFile);
            // The part is named after the temporary file, so the uploaded filename carries the
            // extension chosen above.
            MultipartBody.Part imageMultipartFile = MultipartBody.Part.createFormData("asset_file", imageFile.getName(), requestFile);

            Timber.d("Uploading Image Using Multi-Part Upload...");
            // The temporary file is deleted in both callbacks, so it never outlives the request
            // whatever the outcome.
            NetworkPresenter.uploadAssetMultipart(handler,
                    fileName,
                    imageMultipartFile,
                    false,
                    (AssetData assetData) -> onImageUploadSuccess(imageFile, onSuccess, assetData),
                    (CommandError e) -> onImageUploadFailure(imageFile, onFailure, e));
        }
        else
        {
            // Without external storage, the bitmap is handed to NetworkPresenter as is for base64
            // upload; no temporary file exists, so these callbacks only log and forward.
            Timber.d("Uploading Image Using Base64 Encoded Upload...");
            NetworkPresenter.uploadAsset(handler,
                    fileName,
                    bitmapToUpload,
                    false,
                    (AssetData assetData) -> onBase64UploadSuccess(onSuccess, assetData),
                    (CommandError e) -> onBase64UploadFailure(onFailure, e));
        }
    }

    private static void onImageUploadSuccess(
            File imageFile, MNConsumer<AssetData> onSuccess, AssetData assetData)
    {
        Timber.d("Image Upload Success!");
        imageFile.delete();
        MNCallback.safeInvoke(onSuccess, assetData);

    }

    private static void onImageUploadFailure(
            File imageFile, MNConsumer<CommandError> onFailure, CommandError e)
    {
        Timber.w("Multi-Part Image Upload Failure: %s", e.getMessage());
        imageFile.delete();
        MNCallback.safeInvoke(onFailure, e);
    }

    private static void onBase64UploadSuccess(
            MNConsumer<AssetData> onSuccess, AssetData assetData)
    {
        Timber.d("Base64 Image Upload Success!");
        MNCallback.safeInvoke(onSuccess, assetData);
    }

    private static void onBase64UploadFailure(
            MNConsumer<CommandError> onFailure, CommandError e)
    {
        Timber.w("Base64 Image Upload Failure: %s", e.getMessage());
        MNCallback.safeInvoke(onFailure, e);
    }
    // endregion
    // region Upload
    //===============================================================================

    public static void uploadFile(
            SubscriptionHandler handler,
            FileInfo fileInfo,
            MNConsumer<AssetData> onSuccess,
            MNConsumer<CommandError> onFailure)
    {
        // Shortcut for generic files: asset type "file" with the image flag off.
        uploadAsset(handler, fileInfo, "file", false, onSuccess, onFailure);
    }

    public static void uploadAsset(
            SubscriptionHandler handler,
            FileInfo fileInfo,
            String assetType,
            boolean isImage,
            MNConsumer<AssetData> onSuccess,
            MNConsumer<CommandError> onFailure)
    {
        Timber.d("Starting %s File Upload: %s",
                fileInfo.getMediaType(),
                fileInfo.getFilename());

        // Runs only when verifyValidFileSize has opened the URI and accepted its size; it receives
        // the open descriptor and becomes responsible for closing it.
        MNConsumer<ParcelFileDescriptor> uploadFileDescriptor =
                fileDescriptor ->
                {
                    uploadFileDescriptor(
                            fileInfo, handler, assetType, isImage, onSuccess, onFailure, fileDescriptor);
                };

        // Receives both open failures (badResponse) and size failures (fileSizeExceeded), and
        // passes them on unchanged.
        MNConsumer<CommandError> onFailureToOpenDescriptor =
                fileSizeError ->
                {
                    forwardUploadError(onFailure, fileSizeError);
                };

        // Every outcome is reported through a callback; nothing is thrown to the caller.
        verifyValidFileSize(fileInfo.getUri(), uploadFileDescriptor, onFailureToOpenDescriptor);
    }

    private static void uploadFileDescriptor(
            FileInfo fileInfo,
            SubscriptionHandler handler,
            String assetType,
            boolean isImage,
            MNConsumer onSuccess,
            MNConsumer onFailure,
            ParcelFileDescriptor fileDescriptor)
    {
        // Prepare cleanup
        InputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
        // The cleanup closes the stream and the descriptor, and is run from both the success and
        // the failure callback, so the descriptor handed over by verifyValidFileSize is released
        // once the request ends.
        MNAction onComplete = () -> closeStreamAndDescriptor(inputStream, fileDescriptor);

        // Prepare file for upload
        InputStreamRequestBody requestFile = new InputStreamRequestBody(fileInfo);
        // The request body is built from fileInfo, and the part uses the form field "asset_file",
        // the same as the bitmap upload.
        MultipartBody.Part imageMultipartFile = MultipartBody.Part.createFormData("asset_file", fileInfo.getFilename(), requestFile);

        Timber.d("Uploading File Using Multi-Part Upload...");
        NetworkPresenter.uploadAssetMultipart(handler,
                assetType,
                imageMultipartFile,
                isImage,
                (AssetData assetData) -> onFileUploadSuccess(onComplete, onSuccess, assetData),
                (CommandError e) -> onFileUploadFailure(onComplete, onFailure, e));
    }

    private static void closeStreamAndDescriptor(
            InputStream stream,
            ParcelFileDescriptor descriptor)
    {
        // The stream is closed before its underlying descriptor; each close logs and swallows its
        // own IOException, so a failure in one does not skip the other.
        safelyCloseInputStream(stream);
        safelyCloseParcelFileDescriptor(descriptor);
    }

    private static void onFileUploadSuccess(MNAction onComplete, MNConsumer onSuccess, AssetData assetData)
    {
        Timber.d("File Upload Success!");
        // Cleanup runs before the caller's callback, so the caller never sees the descriptor still
        // open.
        onComplete.run();
        MNCallback.safeInvoke(onSuccess, assetData);

    }

    private static void onFileUploadFailure(
            MNAction onComplete, MNConsumer onFailure, CommandError e)
    {
        Timber.w("File Upload Failure: %s", e.getMessage());
        // Same order as on success: resources are released first, then the error is forwarded.
        onComplete.run();
        MNCallback.safeInvoke(onFailure, e);
    }

    private static void forwardUploadError(MNConsumer onFailure, CommandError fileSizeError)
    {
        MNCallback.safeInvoke(onFailure, fileSizeError);
    }
    // endregion
    // region Download
    //===============================================================================

    /**
     * Sends a request to the device's OS to start downloading a file asset.
     *
     * If the user lacks the necessary permissions to write files to the device, appropriate
     * request is made and downloading commences when the user responds.
     *
     * The OS will then initiate to complete the asset queued for download.
     */
    public static void downloadFileInBackground(MBFragment handler, AssetData fileAsset)
    {
        // Both the URL and the name are required, because the name is used as the notification
        // title and as the destination filename.
        if (fileAsset == null || StringUtils.isEmpty(fileAsset.assetUrl) || StringUtils.isEmpty(fileAsset.name))
        {
            Timber.w("Attempted to download a file asset that was null or with missing information!");
            ToastUtil.showShort(R.string.error_download_failed);
            return;
        }

        // A missing fragment or context ends the download with the same generic failure toast as
        // bad asset data.
        if (handler == null || handler.getContext() == null)
        {
            Timber.w("The fragment passed in for file download was null or had a null context!");
            ToastUtil.showShort(R.string.error_download_failed);
            return;
        }

        // Inform the device's OS to download the file. It will handle current and future progress
        // as well as any interaction needed after the actual download is started.
        Uri downloadUri = Uri.parse(fileAsset.assetUrl);

        // Wi-Fi and mobile data are allowed but roaming is not. The file goes to the public
        // Downloads directory under the asset name, so "report.pdf" is saved as "/report.pdf"
        // inside it, and the notification stays after completion.
        DownloadManager.Request request =
                new DownloadManager.Request(downloadUri)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(fileAsset.name)
                        .setDescription(StringUtil.getString(R.string.downloading_file_ellipsis))
                        .setVisibleInDownloadsUi(true)
                        .setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS, File.separator + fileAsset.name)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Check permission, discontinue if denied
        MNConsumer<Boolean> onCompleted = (Boolean granted) -> startDownloadIfPermitted(fileAsset, request, granted);

        // The request is fully built before permission is asked, and onCompleted receives the
        // user's answer.
        DevicePermissionHandler.handlePermission(
                onCompleted,
                DevicePermissionHandler.Permission.STORAGE);
    }

    private static void startDownloadIfPermitted(AssetData fileAsset, DownloadManager.Request request, Boolean granted)
    {
        // A refused permission shows the same directory error toast as a missing downloads
        // directory.
        if (!granted)
        {
            Timber.w("Download Aborted. User did not give permission!");
            ToastUtil.showShort(R.string.error_download_directory);
            return;
        }

        if (!OsUtil.checkDownloadsDirectory())
        {
            Timber.w("Download Aborted. Download Directory Not Found!");
            ToastUtil.showShort(R.string.error_download_directory);
            return;
        }

        DownloadManager downloadManagerService = AppUtil.getDownloadService();

        ToastUtil.showShort(R.string.downloading_start_ellipsis);
        Timber.d("Starting File Download: %s", fileAsset.assetUrl);
        // After enqueue the OS owns the download; progress and completion are not reported back to
        // this class.
        downloadManagerService.enqueue(request);
    }
    // endregion
    // region File Descriptors
    //===============================================================================

    public static ParcelFileDescriptor openFileDescriptor(Uri uri)
    {
        // Uses the application context, so the URI can be opened without any fragment or activity.
        ContentResolver resolver = MBApplication.getContext().getContentResolver();
        try
        {
            // Opened read-only ("r"); the descriptor is only used to read the size and the
            // contents.
            return resolver.openFileDescriptor(uri, "r");
        }
        catch (FileNotFoundException e)
        {
            // A missing file is logged and null returned instead of throwing; verifyValidFileSize
            // turns that null into badResponse.
            Timber.e(e);
            return null;
        }
    }

    /**
     * Convenience method for safely handling discarding of {@link ParcelFileDescriptor} in the event
     * of success.
     * @param onFileValidated Your success callback.
     * @param onInvalidFile Called if the file cannot be opened or is larger than allowed.
     */
    public static void verifyValidFileSize(
            Uri uri,
            MNAction onFileValidated,
            MNConsumer<CommandError> onInvalidFile)
    {
        // This overload closes the descriptor right after the size check, for callers that reopen
        // the file themselves, such as the image message send in AppPresenter.
        MNConsumer<ParcelFileDescriptor> onValidFile =
                (ParcelFileDescriptor descriptor) ->
                {
                    safelyCloseParcelFileDescriptor(descriptor);
                    onFileValidated.run();
                };

        verifyValidFileSize(uri, onValidFile, onInvalidFile);
    }

    /**
     *
     * @param uri
     *          The associated URI with the file for which you are trying to acquire a {@link ParcelFileDescriptor}
     * @param onFileValid
     *          Your success callback. Will pass in a {@link ParcelFileDescriptor} that the caller is
     *          responsible for closing when it is no longer needed.
     * @param onInvalidFile
     *          Will be invoked if the file cannot be opened or is larger than allowed.
     */
    public static void verifyValidFileSize(
            Uri uri,
            MNConsumer<ParcelFileDescriptor> onFileValid,
            MNConsumer<CommandError> onInvalidFile)
    {
        // An unopenable URI is reported as badResponse even though no network call was made.
        ParcelFileDescriptor fileDescriptor = openFileDescriptor(uri);
        if (fileDescriptor == null)
        {
            Timber.d("File Upload Failure! Could not acquire file descriptor!");
            MNCallback.safeInvoke(onInvalidFile, CommandError.badResponse());
            return;
        }

        // getStatSize returns -1 when the size is unknown, and -1 passes the check below.
        if (!isFileSizeAllowed(fileDescriptor.getStatSize()))
        {
            Timber.d("File Upload Failure! Maximum File size exceeded!");
            // The descriptor is closed before the error is reported; only the success path hands
            // an open descriptor on.
            safelyCloseParcelFileDescriptor(fileDescriptor);
            MNCallback.safeInvoke(onInvalidFile, CommandError.fileSizeExceeded());
            return;
        }

        // On success the open descriptor is passed on as is, and onFileValid must close it.
        onFileValid.accept(fileDescriptor);
    }
    // endregion
    // region Safely Closing InputStreams and FileDescriptors
    //===============================================================================

    /**
     * Convenience method for closing {@link InputStream} without worry of catching the appropriate
     * exception or null check.
     */
    public static void safelyCloseInputStream(InputStream inputStream)
    {
        // A null stream is ignored, so cleanup can run even when opening the stream never
        // succeeded.
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                Timber.e(e);
            }
        }
    }

    /**
     * Convenience method for closing {@link ParcelFileDescriptor} without worry of catching the appropriate
     * exception or null check.
     */
    public static void safelyCloseParcelFileDescriptor(ParcelFileDescriptor parcelFileDescriptor)
    {
        // Same contract as safelyCloseInputStream: null is ignored and close errors are only
        // logged.
        if (parcelFileDescriptor != null)
        {
            try
            {
                parcelFileDescriptor.close();
            }
            catch(IOException e)
            {
                Timber.e(e);
            }
        }
    }

    // endregion
    //===============================================================================
    // Helpers
    //===============================================================================

    private static boolean isFileSizeAllowed(long actualFileSize)
    {
        // The comparison is strict, so a file exactly at the limit is allowed. For example, with a
        // limit of 10485760 bytes, a file of 10485760 bytes passes and one of 10485761 bytes is
        // rejected.
        if (actualFileSize > AppConfigHelper.getMaximumFileSize())
        {
            Timber.d("File exceeded maximum file upload size. File: %d bytes, Limit: %d bytes",
                    actualFileSize,
                    AppConfigHelper.getMaximumFileSize());

            return false;
        }

        return true;
    }
}
