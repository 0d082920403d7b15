/*
 * Lets the user pick a photo, add a title and start uploading it. Picking is delegated to a
 * ChoosePhotoFragment, which calls onImageSelect with a preview and the saved file path. The path
 * is kept across recreation and the preview is decoded again from that file. The save button
 * starts an UploadPhotoTask and immediately finishes with the path as its result, so the upload
 * keeps running after the screen closes.
 */
package com.ralnevel.android.eventedge.photostream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.messageboard.ChoosePhotoFragment;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.ScalingUtilities;

import java.io.File;

public class PhotoStreamUploadActivity extends BaseActivity implements ChoosePhotoFragment.OnPhotoChooseListener {

    private View view;
    private ImageView image;
    private UploadPhotoTask taskUpload;
    private String path;
    private EditText editTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come first because setViews looks up views in the layout that init inflates
        // into the middle content.
        init();
        setViews();
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
            if (path != null) {
                int size = getResources().getDimensionPixelSize(R.dimen.picture_upload_preview_size);
                // The restored preview is decoded from the saved file at the preview dimension
                // with CROP scaling, the same square size the chooser is given.
                image.setImageBitmap(ScalingUtilities.decodeFromFile(path, size, size, ScalingUtilities.ScalingLogic.CROP));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    private void init() {
        view = LayoutInflater.from(this).inflate(R.layout.photostream_upload, getMiddleContent());
        setLeftActionBtn1Resource(R.drawable.cancel, R.drawable.cancel_black);
        setRightActionBtn1Resource(R.drawable.save, R.drawable.save_black);
        setModuleNameByFeature(32);

        int size = getResources().getDimensionPixelSize(R.dimen.picture_upload_preview_size);
        // The chooser receives the upload target size from Constants and a square preview size.
        ChoosePhotoFragment choosePhotoFragment = ChoosePhotoFragment.getInstance(Constants.UploadImage.mDstWidth, Constants.UploadImage.mDstHeight, size, size);
        FragmentManager fm = getSupportFragmentManager();
        // The chooser is added only when none is registered under its tag. After recreation the
        // FragmentManager has already restored one, and adding another would stack a second
        // chooser.
        if (getChoosePhotoFragment() == null) {
            fm.beginTransaction().replace(R.id.choosePhotoFragment, choosePhotoFragment, "ChoosePhotoFragment").commit();
        }
    }

    private ChoosePhotoFragment getChoosePhotoFragment() {
        return (ChoosePhotoFragment) getSupportFragmentManager().findFragmentByTag("ChoosePhotoFragment");
    }

    private void setViews() {
        image = (ImageView) view.findViewById(R.id.img);
        editTitle = (EditText) view.findViewById(R.id.editTitle);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview asks the chooser for a new photo. The result arrives through
                // onImageSelect.
                ChoosePhotoFragment choosePhotoFragment = getChoosePhotoFragment();
                if (choosePhotoFragment != null) {
                    choosePhotoFragment.chooseNewPhoto(PhotoStreamUploadActivity.this);
                }
            }
        });

    }

    private void uploadFile(String title) {
        File file = new File(path);
        // The task gets this activity as its context. The result is set and the activity finishes
        // without waiting, so the task reports the outcome itself with a toast and a local
        // broadcast.
        taskUpload = new UploadPhotoTask(this, file, title);
        taskUpload.execute();
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLeftActionButton1Click() {
        finish();
    }

    @Override
    public void onLeftActionButton2Click() {

    }

    @Override
    public void onRightActionButton1Click() {
        // path is set by onImageSelect, or restored after a recreate. A blank title is allowed and sent after trimming.
        if (path != null && path.length() > 0) {
            uploadFile(editTitle.getText().toString().trim());
        } else {
            // Nothing has been picked yet, so the upload is refused with a message.
            showMessage(this, R.string.photo_empty);
        }
    }

    @Override
    public void onRightActionButton2Click() {

    }

    @Override
    public void onImageSelect(Bitmap preview, String savedPath) {
        image.setImageBitmap(preview);
        // This is the path that uploadFile later sends and that onSaveInstanceState keeps.
        path = savedPath;
    }
}
