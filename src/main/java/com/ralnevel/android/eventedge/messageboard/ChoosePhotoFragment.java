/*
 * Lets the user take or pick a photo and turns it into a saved JPEG plus a preview. chooseNewPhoto
 * asks for the source. The camera path requests the CAMERA permission when needed, resuming
 * through onRequestPermissionsResult, then has the camera app write a timestamped file in
 * tmpFileUrl whose path survives recreation. onActivityResult starts PrepareTask with either that
 * path or the picked Uri. PrepareTask loads, downsizes, saves and crops in the background, then
 * delivers the result on the main thread to the host activity if it implements the listener, else
 * to the listener given to chooseNewPhoto.
 */
package com.ralnevel.android.eventedge.messageboard;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.ScalingUtilities;

import java.io.File;

/**
 * Headless fragment that takes a photo with the camera or picks one from the gallery, scales it to
 * fit the upload size, saves it as a JPEG in the app's temp folder and hands the file path with a
 * cropped preview to the host (OnPhotoChooseListener).
 */
public class ChoosePhotoFragment extends Fragment {

    public interface OnPhotoChooseListener {
        void onImageSelect(Bitmap preview, String savedPath);
    }

    /**
     * Distinct codes let onActivityResult and onRequestPermissionsResult tell the flows apart.
     */
    private static final int REQ_CAMERA = 301;
    private static final int REQ_GALLERY = 302;
    private static final int REQ_CAMERA_PERMISSION = 303;
    private static final String KEY_CAMERA_PATH = "camera_path";

    /**
     * Read from the arguments: dst bounds the saved image, preview is the size of the cropped
     * thumbnail.
     */
    private int dstWidth, dstHeight, previewWidth, previewHeight;
    /**
     * Set before the camera starts and kept in saved state, because the activity may be recreated
     * while the camera app is in front and onActivityResult needs the path.
     */
    private String cameraPath;
    /**
     * Not saved across recreation; after one, only a host activity implementing the interface
     * receives the result.
     */
    private OnPhotoChooseListener listener;

    /**
     * Build through this method so onCreate finds all four arguments.
     */
    public static ChoosePhotoFragment getInstance(int dstWidth, int dstHeight, int previewWidth, int previewHeight) {
        ChoosePhotoFragment fragment = new ChoosePhotoFragment();
        Bundle args = new Bundle();
        args.putInt("dst_width", dstWidth);
        args.putInt("dst_height", dstHeight);
        args.putInt("preview_width", previewWidth);
        args.putInt("preview_height", previewHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        dstWidth = args.getInt("dst_width");
        dstHeight = args.getInt("dst_height");
        previewWidth = args.getInt("preview_width");
        previewHeight = args.getInt("preview_height");
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(KEY_CAMERA_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CAMERA_PATH, cameraPath);
    }

    /** Asks for the source of the photo: camera or gallery. */
    public void chooseNewPhoto(OnPhotoChooseListener listener) {
        // Kept for PrepareTask.onPostExecute, used when the host activity is not a listener
        // itself.
        this.listener = listener;
        new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_photo_title)
                .setItems(new String[]{getString(R.string.choose_photo_camera), getString(R.string.choose_photo_gallery)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the item index: 0 is the camera entry, 1 the gallery
                                // entry.
                                if (which == 0) {
                                    takePhoto();
                                } else {
                                    // The picker returns a content Uri, which PrepareTask copies
                                    // to a file before decoding.
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                                    startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_photo_gallery)),
                                            REQ_GALLERY);
                                }
                            }
                        }).show();
    }

    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Once the user answers, onRequestPermissionsResult calls takePhoto again.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
            return;
        }
        CommonUtil.verifyDirectoryExist(EventEdgeApplication.tmpFileUrl);
        // The timestamp gives every capture its own file name.
        File file = new File(EventEdgeApplication.tmpFileUrl, "camera_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        // The camera app writes through a content Uri granted write access; the authority must
        // match the app's FileProvider declaration.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without an app for the capture intent only a toast is shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQ_CAMERA);
        } else {
            Toast.makeText(getActivity(), R.string.choose_photo_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_CAMERA_PERMISSION) return;
        // An empty grantResults, as when the request is interrupted, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            Toast.makeText(getActivity(), R.string.permission_denied_camera_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves nothing to prepare.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQ_CAMERA && cameraPath != null) {
            new PrepareTask(null).execute(cameraPath);
        } else if (requestCode == REQ_GALLERY && data != null && data.getData() != null) {
            // The cast passes an array holding one null, so params[0] is null; an uncast null
            // would pass a null array.
            new PrepareTask(data.getData()).execute((String) null);
        }
    }

    /**
     * Copies a picked image to a file if needed, scales it to fit dstWidth x dstHeight, saves it
     * and cuts the preview.
     */
    private class PrepareTask extends AsyncTask<String, Void, Object[]> {
        private final Uri source;
        /**
         * The application context is taken on the main thread when the task is built, so the
         * background work does not depend on the fragment staying attached.
         */
        private final android.content.Context context = getActivity().getApplicationContext();

        PrepareTask(Uri source) {
            this.source = source;
        }

        @Override
        protected Object[] doInBackground(String... params) {
            String path = params[0];
            if (source != null) {
                // A failed copy gives null, which leads to a null result and the photo_empty
                // toast.
                path = CommonUtil.copyToTempFile(context, source, "picked_");
            }
            Bitmap bitmap = path == null ? null : CommonUtil.getLargeEfficientBitmap(context, path);
            if (bitmap == null) return null;
            // Only an image wider or taller than the target is scaled: with a 1024 x 1024 target,
            // 800 x 600 is saved as is and 2000 x 600 goes through FIT scaling.
            if (bitmap.getWidth() > dstWidth || bitmap.getHeight() > dstHeight) {
                bitmap = ScalingUtilities.createScaledBitmap(bitmap, dstWidth, dstHeight, ScalingUtilities.ScalingLogic.FIT);
            }
            String saved = CommonUtil.saveImageInSdCard(bitmap);
            // The preview is cut from the already downsized bitmap, not the original.
            Bitmap preview = ScalingUtilities.createScaledBitmap(bitmap, previewWidth, previewHeight,
                    ScalingUtilities.ScalingLogic.CROP);
            return new Object[]{preview, saved};
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // If the fragment has been detached, the result is dropped.
            if (getActivity() == null) return;
            if (result == null) {
                Toast.makeText(getActivity(), R.string.photo_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // A host activity implementing the interface wins over the listener passed to
            // chooseNewPhoto.
            OnPhotoChooseListener target = getActivity() instanceof OnPhotoChooseListener
                    ? (OnPhotoChooseListener) getActivity() : listener;
            if (target != null) {
                target.onImageSelect((Bitmap) result[0], (String) result[1]);
            }
        }
    }
}
