/*
 * Runs one document download off the main thread and opens the result. exe starts the task, and
 * onPreExecute shows a wait dialog when the context is an Activity. doInBackground looks up the
 * record and either reuses the file recorded for the hash of its URL or streams the URL into a new
 * file and records that path. onPostExecute dismisses the dialog, opens the file or shows a
 * failure toast, then calls the callback. The URL-hash record read by getLocalFile is the state
 * shared between this task, later runs and the share button of the document list.
 */
package com.ralnevel.android.eventedge.materials;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.http.HttpURLConnectionUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gets one document's file, from the copy already downloaded for its URL or else by downloading it
 * to rootDir as id_language_file, marks it downloaded and opens it in a viewer app. The callback
 * hears the outcome on the main thread.
 */
public class DownloadFileTask extends AsyncTask<Long, Void, File> {

    public interface DownloadCallBack {
        void onDownload(boolean status, File file);
    }

    private final Context context;
    private final DownloadCallBack callBack;
    private ProgressDialog progressDialog;

    public DownloadFileTask(Context context, DownloadCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Runs on a ThreadPerTaskExecutor instead of AsyncTask's default executor; recordId arrives in
     * doInBackground as ids[0].
     */
    public void exe(long recordId) {
        executeOnExecutor(new ThreadPerTaskExecutor(), recordId);
    }

    /**
     * The file column holds a full URL or a path under the server's base URL.
     */
    static String getFileUrl(String file) {
        return file.startsWith("http") ? file : UrlUtil.EE_BASE_URL + file;
    }

    /**
     * The downloaded copy of this file column, or null when there is none.
     */
    static File getLocalFile(String file) {
        // The key is the decimal text of the full URL's hashCode, the same key
        // setLocalFileNameByUrlHash writes after a download, so a relative and an absolute
        // spelling of one URL find the same copy.
        String path = MaterialsDAO.getLocalFileNameByUrlHash(String.valueOf(getFileUrl(file).hashCode()));
        // A recorded path whose file no longer exists also gives null, so the document is
        // downloaded again.
        return path != null && new File(path).exists() ? new File(path) : null;
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs an Activity window; otherwise progressDialog stays null and
        // onPostExecute skips the dismiss.
        if (context instanceof Activity) {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait));
        }
    }

    @Override
    protected File doInBackground(Long... ids) {
        MaterialsVO vo = MaterialsDAO.getMaterialDetail(String.valueOf(ids[0]));
        // A missing record or an empty file column yields null, which onPostExecute reports as a
        // failed download.
        if (vo == null || vo.getFile() == null) {
            return null;
        }
        File local = getLocalFile(vo.getFile());
        // A copy already on disk is reused and still marked downloaded, so the list shows its
        // share button.
        if (local != null) {
            MaterialsDAO.changeDownloadStatus(String.valueOf(vo.getMaterial_id()));
            return local;
        }
        String url = getFileUrl(vo.getFile());
        // the name MaterialsDAO.updateAlreadyDownloadedMaterialStatus looks for
        File file = new File(MaterialsDAO.getFilePath(vo.getMaterial_id() + "_"
                + LanguagesDAO.getSelectedLanguage(EventEdgeApplication.EVENT_ID) + "_" + vo.getFile()));
        HttpURLConnection connection = null;
        try {
            // The parent folder is created before the stream opens; mkdirs returning false because
            // it already exists is ignored.
            file.getParentFile().mkdirs();
            connection = HttpURLConnectionUtility.createConnection(new URL(url));
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including an HTTP error thrown by getInputStream, deletes the partial
            // file and returns before the hash record is written, so no lookup can find a broken
            // copy.
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after the whole body was copied; the key is the hash of the same URL string
        // getLocalFile hashes.
        MaterialsDAO.setLocalFileNameByUrlHash(String.valueOf(url.hashCode()), file.getPath());
        MaterialsDAO.changeDownloadStatus(String.valueOf(vo.getMaterial_id()));
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (file != null) {
            open(file);
        } else {
            Toast.makeText(context, R.string.screens9a_download_failed, Toast.LENGTH_SHORT).show();
        }
        // The status passed is true exactly when a file was obtained; the callback runs after the
        // viewer is started or the toast shown.
        callBack.onDownload(file != null, file);
    }

    private void open(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // no viewer for this type on the device
            Toast.makeText(context, R.string.screens9a_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
