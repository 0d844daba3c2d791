/*
 * Hands work off to other apps and to the web UI: it shares an invite text through the system
 * chooser, opens the web UI invite screen for a space, and starts the camera or gallery for a
 * photo. An invite for a space other than the current community first fetches that space over the
 * network behind a dark loading dialog, then goes through the SpaceInfo overload; both the success
 * and the error path close the dialog. The photo methods pair with loadFileInfoFromActivityResult
 * through request codes 1 (gallery) and 2 (camera), and the camera path needs the same
 * photoURIPath on both calls.
 */
package com.syrino.android.presenters.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.syrino.android.R;
import com.syrino.android.contexts.MBApplication;
import com.syrino.android.models.data.Community;
import com.syrino.android.models.data.FileInfo;
import com.syrino.android.models.data.SpaceInfo;
import com.syrino.android.models.json.data.SearchResultData;
import com.syrino.android.models.utils.StringUtil;
import com.syrino.android.presenters.asset.AssetWriter;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.network.CommandError;
import com.syrino.android.presenters.network.NetworkPresenter;
import com.syrino.android.views.dialogs.LoadingDialog;
import com.syrino.android.views.dialogs.MBDialog;
import com.syrino.android.views.fragments.MBFragment;
import com.syrino.android.views.fragments.WebUiNavigator;
import com.syrino.android.views.navigation.FragmentNavigator;

import org.apache.commons.lang3.StringUtils;

public class ExternalServiceHelper
{
    public static void share(Fragment fragment, String name)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // A non-empty name picks the ambassador template filled with that name; a null or empty
        // name falls back to the generic network invite text.
        String shareText = StringUtils.isNotEmpty(name)
                ? StringUtil.getStringTemplate(R.string.ambassador_invite_template, name)
                : StringUtil.getStringTemplate(R.string.network_invite_template);

        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Wrapping the intent in a chooser shows the app list every time instead of reusing a
        // default share target.
        fragment.startActivity(Intent.createChooser(intent, StringUtil.getString(R.string.share_via_ellipsis)));
    }

    public static void invite()
    {
        // Passing the current community id as both ids takes the branch that builds SpaceInfo
        // locally, with no network request; both callbacks do nothing.
        invite(Community.current().getId(), Community.current().getId(), RxUtil.getEmptyAction(), RxUtil.getEmptyConsumer());
    }

    public static void invite(long communityId,
                              long id,
                              MNAction onCompleteCallback,
                              MNConsumer<CommandError> onErrorCallback)
    {
        // Same flow without an invite code; the empty string reaches WebUiNavigator.invite
        // unchanged.
        invite(communityId, id, "", onCompleteCallback, onErrorCallback);
    }

    public static void invite(long communityId,
                              long spaceId,
                              String inviteCode,
                              MNAction onCompleteCallback,
                              MNConsumer<CommandError> onErrorCallback)
    {
        // Read before branching and used only as the owner of the network request.
        MBFragment fragment = FragmentNavigator.getCurrentFragment();

        // Equal ids are treated as the current community's own space, so its SpaceInfo is built
        // locally from Community.current() rather than from communityId.
        if (communityId == spaceId)
        {
            invite(SpaceInfo.createFromCurrentCommunity(), inviteCode, onCompleteCallback, onErrorCallback);
        }
        else
        {
            // The dialog stays up until the request answers; each callback below closes it.
            LoadingDialog.showDark();

            NetworkPresenter.getSpace(fragment, spaceId, null, null,
                searchResultData -> inviteWithSearchResult(inviteCode, onCompleteCallback, onErrorCallback, searchResultData),
                error -> reportInviteError(onErrorCallback, error)
            );
        }
    }

    private static void inviteWithSearchResult(String inviteCode, MNAction onCompleteCallback, MNConsumer onErrorCallback, SearchResultData searchResultData)
    {
        // Navigation to the web UI starts before the loading dialog is closed.
        invite(new SpaceInfo(searchResultData), inviteCode, onCompleteCallback, onErrorCallback);
        LoadingDialog.close();
    }

    private static void reportInviteError(MNConsumer onErrorCallback, CommandError error)
    {
        LoadingDialog.close();
        onErrorCallback.accept(error);
    }

    public static void invite(SpaceInfo spaceInfo,
                              String inviteCode,
                              MNAction onCompleteCallback,
                              MNConsumer<CommandError> onErrorCallback)
    {
        WebUiNavigator.inSpace(spaceInfo)
                      .invite(inviteCode)
                      .show(onCompleteCallback,
                            () -> notifyDeepLinkFailure(onErrorCallback));
    }

    private static void notifyDeepLinkFailure(MNConsumer onErrorCallback)
    {
        // Turns a failed navigation into a deep-link CommandError, so callers handle it through
        // the same error consumer as network errors.
        MNCallback.safeInvoke(onErrorCallback, CommandError.deepLinkFailure());
    }

    public static void openCameraToTakePhoto(MBDialog fragment, String photoURIPath)
    {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // With no app able to take pictures, the method returns silently and no result ever
        // arrives.
        if (camera.resolveActivity(MBApplication.getMainActivity().getPackageManager()) != null)
        {
            // The camera writes the full image to this URI, so the result intent carries no image
            // data; loadFileInfoFromActivityResult rebuilds the same URI from the path.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, AssetWriter.createPhotoURI(photoURIPath));
            // Request code 2: take picture
            fragment.startActivityForResult(camera, 2);
        }
    }

    public static void openPhotoGallery(MBDialog fragment)
    {
        Intent intentGallery = new Intent(Intent.ACTION_PICK,
                                          MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Request code 1: select picture
        fragment.startActivityForResult(intentGallery, 1);
    }

    public static FileInfo loadFileInfoFromActivityResult(int requestCode,
                                                          int resultCode,
                                                          Intent data,
                                                          String photoURIPath)
    {
        // A gallery result carries the chosen image URI in the intent, so a null intent yields
        // null, the same as a cancel.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
        {
            return FileInfo.fromUri(data.getData());
        }
        else if (requestCode == 2 && resultCode == Activity.RESULT_OK)
        {
            // Rebuilt from the path because the camera result does not return it; a path different
            // from the one given to openCameraToTakePhoto points at the wrong file.
            Uri photoURI = AssetWriter.createPhotoURI(photoURIPath);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(photoURI);

            // Grants read and write access to the URI for the package named by AppConfigHelper
            // before the file is handed to the media scanner and returned.
            MBApplication.getContext().grantUriPermission(AppConfigHelper.getPackageName(),
                                                          photoURI,
                                                          Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                                          Intent.FLAG_GRANT_READ_URI_PERMISSION
            );

            // Asks the media scanner to index the new photo so it appears in gallery apps.
            MBApplication.getMainActivity().sendBroadcast(mediaScanIntent);

            return FileInfo.fromUri(photoURI);
        }

        // Reached for any other request code, for cancelled or failed results, and for gallery
        // results without data.
        return null;
    }
}
