/*
 * Lets the user choose a new cover background, either from a fixed set of bundled images shown in
 * a horizontal list or from the device photo library. onCreateView fills two parallel lists of
 * image names and resolved drawable ids, and the inner adapter reads both by position. Tapping a
 * thumbnail passes its name to the current user as a canned background. The library button starts
 * a pick activity whose result comes back through onActivityResult as a bitmap. A tap on a
 * thumbnail, a successful pick and the cancel button each dismiss the dialog.
 */
package com.syrino.android.views.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syrino.android.R;
import com.syrino.android.extensions.BitmapUtil;
import com.syrino.android.models.data.User;
import com.syrino.android.presenters.utils.AppUtil;
import com.syrino.android.views.ui.HorizontalListView;
import com.syrino.android.views.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoverPhotoDialog extends MBDialog
{

    //============================================================================================
    // Properties
    //============================================================================================

    @BindView(R.id.photos_list) HorizontalListView mPhotoList;

    /**
     * Parallel to photoDrawableIds: index i in both lists refers to the same image, so they must
     * be appended together and stay the same length.
     */
    private List<String> photoNames;
    private List<Integer> photoDrawableIds;

    /**
     * Number of bundled images; it is the initial capacity of both lists and the upper bound of
     * the name loop.
     */
    private static int photoCount = 16;
    /**
     * Request code passed to startActivityForResult, so onActivityResult can ignore results that
     * belong to other requests.
     */
    private static int pickRequestCode = 1;

    //============================================================================================
    // Constructors
    //============================================================================================

    public CoverPhotoDialog()
    {
        super();

        this.photoNames = new ArrayList<>(photoCount);
        this.photoDrawableIds = new ArrayList<>(photoCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.cover_photo_dialog, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);

        // Runs from 1 to photoCount inclusive, so the names are back_1 through back_16 and there
        // is no back_0. Each name is resolved to a drawable id here, so getView only needs a list
        // lookup.
        for (int i = 1; i < photoCount + 1; i++) {
            String photoName = String.format(Locale.US, "back_%d", i);
            photoNames.add(photoName);
            photoDrawableIds.add(AppUtil.getDrawableId(photoName));
        }

        // Set only after both lists are filled, because getCount reads photoNames.size() and
        // getView indexes photoDrawableIds.
        mPhotoList.setAdapter(new PhotoAdapter());

        return rootView;
    }

    //============================================================================================
    // Android
    //============================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for any other request code is ignored and the dialog stays open.
        if (requestCode != pickRequestCode) { return; }
        // A cancelled pick or missing data also returns early, so the dialog stays open and the
        // user can choose again.
        if (resultCode != Activity.RESULT_OK || data == null) { return; }

        Bitmap bitmap = AppUtil.loadDeviceImage(data);

        // If the loaded bitmap fails the BitmapUtil check, the background is left unchanged, but
        // the dialog is still dismissed.
        if (BitmapUtil.isSafeToUse(bitmap)) {
            User.current().setNewBackground(bitmap);
        }

        dismiss();
    }

    //============================================================================================
    // Callbacks
    //============================================================================================

    @OnClick(R.id.cancel_button)
    protected void cancel()
    {
        dismiss();
    }

    @OnClick(R.id.photo_library_layout)
    protected void gotoPhotoLibrary()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen image arrives later in onActivityResult under this same request code.
        startActivityForResult(intent, pickRequestCode);
    }

    //============================================================================================
    // Inner Classes
    //============================================================================================

    private class PhotoAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // One cell per bundled name.
            return photoNames.size();
        }

        @Override
        public Object getItem(int position)
        {
            return getPhotoName(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        public String getPhotoName(int position)
        {
            return photoNames.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            PhotoHolder holder;
            View v = convertView;
            LayoutInflater inflater = AppUtil.getInflater();

            // Reuses a recycled row only if it carries a PhotoHolder tag. Otherwise it inflates a
            // new row and tags it, so later reuse skips findViewById.
            if (v != null && v.getTag() != null) {
                holder = (PhotoHolder)v.getTag();
            } else {
                holder = new PhotoHolder();
                v = inflater.inflate(R.layout.cover_photo_item, parent, false);
                holder.imageView = v.findViewById(R.id.photo_imageview);
                v.setTag(holder);
            }

            // The click listener is replaced on every bind, so a recycled row always applies the
            // name of the position it currently shows.
            String spritePhotoName = getPhotoName(position);
            holder.imageView.setImageDrawable(ViewHelper.getDrawable(photoDrawableIds.get(position)));
            holder.imageView.setOnClickListener(
                    v1 -> applyCannedBackground(spritePhotoName, v1));

            return v;
        }

        /**
         * Stores the chosen name on the current user and closes the dialog; the view argument is
         * not used.
         */
        private void applyCannedBackground(String spritePhotoName, View v)
        {
            User.current().setNewCannedBackground(spritePhotoName);
            dismiss();
        }

        /**
         * Holds the thumbnail view of one row and is stored as that row's tag.
         */
        private class PhotoHolder
        {
            ImageView imageView;
        }

    }

}
