/*
 * Edits the user's profile for the current event and saves it on the server. onCreate fills the
 * form from ProfileDAO when a profile id is given, otherwise leaves it blank with search on. A new
 * photo goes through steps in order: the picker's content is copied to a temp file, cropped by
 * ImageCropActivity and uploaded by UploadImageTask, whose returned name is kept in picture.
 * SaveProfileTask then sends the form with that name, stores the returned profile locally and
 * records it as the logged-in profile. Both tasks share one progress dialog through showWait.
 */
package com.ralnevel.android.eventedge.social;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.OneSignalUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.ui.RoundedImageView;


import org.json.JSONObject;

/**
 * Creates (no arg_profile_id) or edits my profile of the current event through manageProfile; a
 * new photo is picked, cropped by ImageCropActivity and sent with imageUpload first. RESULT_OK
 * carries arg_event_id. Opened with arg_from_login, a saved profile also logs the user in to the event.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * These request codes tell the two returns apart in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CROP = 2;

    /**
     * Null or empty means a new profile is being created.
     */
    private String profileId;
    private boolean fromLogin;
    /**
     * The photo's stored file name, not a URL; showPicture builds the URL from it and
     * SaveProfileTask sends it as "pic".
     */
    private String picture;
    private RoundedImageView ivPicture;
    private EditText etSalutation, etFirstName, etLastName, etNickName, etCompany, etTitle;
    private CheckBox cbSearchable;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.profile_edit, getMiddleContent());
        Bundle extras = getIntent().getExtras();
        // Without extras the screen creates a profile, and fromLogin stays false.
        if (extras != null) {
            profileId = extras.getString("arg_profile_id");
            fromLogin = extras.getBoolean("arg_from_login", false);
        }
        setModuleName(R.string.profile_edit_title);
        // Before the event is entered there is no dashboard to go home to.
        if (fromLogin)
            setLeftActionBtn1Resource(R.attr.back, false, true);
        else
            setBackButton();

        ivPicture = (RoundedImageView) view.findViewById(R.id.profile_pic);
        ivPicture.setDefaultImageResId(R.drawable.default_people);
        etSalutation = (EditText) view.findViewById(R.id.profile_salutation);
        etFirstName = (EditText) view.findViewById(R.id.profile_first_name);
        etLastName = (EditText) view.findViewById(R.id.profile_last_name);
        etNickName = (EditText) view.findViewById(R.id.profile_nick_name);
        etCompany = (EditText) view.findViewById(R.id.profile_company);
        etTitle = (EditText) view.findViewById(R.id.profile_title);
        cbSearchable = (CheckBox) view.findViewById(R.id.profile_searchable);

        // A profile that can't be found leaves the form blank, as for a new one.
        ProfileVO profileVO = TextUtils.isEmpty(profileId) ? null : ProfileDAO.getProfile(profileId, true);
        if (profileVO != null) {
            etSalutation.setText(profileVO.getSalutation());
            etFirstName.setText(profileVO.getFirstName());
            etLastName.setText(profileVO.getLastName());
            etNickName.setText(profileVO.getNickName());
            etCompany.setText(profileVO.getCompany());
            etTitle.setText(profileVO.getDesignation());
            cbSearchable.setChecked(ProfileDAO.toBoolean(profileVO.getSearchable()));
            picture = profileVO.getPicture();
        } else {
            // A new profile is searchable unless the user clears the box.
            cbSearchable.setChecked(true);
        }
        showPicture();

        view.findViewById(R.id.profile_change_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any image type, offered through the system chooser; the answer comes back under
                // REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_change_photo)),
                        REQUEST_PICK_IMAGE);
            }
        });
        view.findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first name is required, and spaces alone count as blank.
                if (etFirstName.getText().toString().trim().length() == 0) {
                    etFirstName.setError(getString(R.string.profile_err_first_name));
                } else {
                    new SaveProfileTask().execute();
                }
            }
        });
    }

    private void showPicture() {
        // No picture gives the view a null URL; otherwise the base URL, the image path string and
        // the file name are joined in that order.
        ivPicture.setImageUrl(TextUtils.isEmpty(picture) ? null
                : UrlUtil.EE_BASE_URL + getString(R.string.profile_image_path) + picture, EventEdgeApplication.mImageLoader);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop, or one that returns no data, leaves the form as it was.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == REQUEST_PICK_IMAGE && data.getData() != null) {
            // The picked content is copied to a temp file because the crop screen takes a file
            // path; if the copy returns null nothing more happens.
            String path = CommonUtil.copyToTempFile(this, data.getData(), "profile_");
            if (path != null) {
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra(ImageCropActivity.IMAGE_PATH, path);
                startActivityForResult(intent, REQUEST_CROP);
            }
        } else if (requestCode == REQUEST_CROP && !TextUtils.isEmpty(data.getStringExtra("croppedImage"))) {
            // The crop screen returns the cropped file's path under "croppedImage"; an empty one
            // is ignored.
            new UploadImageTask().execute(data.getStringExtra("croppedImage"));
        }
    }

    private void showWait(boolean show) {
        // true opens an indeterminate dialog that can't be cancelled; false dismisses it only when
        // one is showing.
        if (show)
            progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false);
        else if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /** Uploads the cropped photo; the stored file name it returns becomes the profile's picture. */
    private class UploadImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showWait(true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The photo goes base64-encoded with the profile id, which is null while creating,
                // and the device key stored for the event.
                return AccountsAPI.imageUpload(ProfileActivity.this, CommonUtil.getBitmapInBase64(params[0]), profileId,
                        EventPreferenceUtil.getPreference("device_key", EventEdgeApplication.EVENT_ID));
            } catch (Exception e) {
                // Any failure, reading or encoding the file included, returns null, which
                // onPostExecute reports as a failed upload.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String imageName) {
            showWait(false);
            if (TextUtils.isEmpty(imageName)) {
                showMessage(ProfileActivity.this, R.string.profile_photo_failed);
            } else {
                picture = imageName;
                // When editing, the local copy of the profile gets the new picture at once; when
                // creating, the name waits for the save, which sends it as "pic".
                if (!TextUtils.isEmpty(profileId))
                    ProfileDAO.updateMyProfilePicture(imageName);
                showPicture();
                // A profile being created counts only once it is saved.
                if (!fromLogin && !TextUtils.isEmpty(profileId))
                    setResult(RESULT_OK, getResultData());
            }
        }
    }

    /**
     * The caller gets the current event id along with RESULT_OK.
     */
    private Intent getResultData() {
        return new Intent().putExtra("arg_event_id", EventEdgeApplication.EVENT_ID);
    }

    private class SaveProfileTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Built when the task object is created on the main thread; onPreExecute then fills it
         * from the form.
         */
        private JSONObject params = AccountsAPI.getEERequestJSONObject();

        @Override
        protected void onPreExecute() {
            showWait(true);
            try {
                params.put("salut", etSalutation.getText().toString().trim())
                        .put("fname", etFirstName.getText().toString().trim())
                        .put("lname", etLastName.getText().toString().trim())
                        .put("nname", etNickName.getText().toString().trim())
                        .put("company", etCompany.getText().toString().trim())
                        .put("title", etTitle.getText().toString().trim())
                        .put("search", cbSearchable.isChecked() ? "Y" : "N");
                // Sent only once a picture name exists, loaded with the profile or returned by an
                // upload.
                if (picture != null)
                    params.put("pic", picture);
            } catch (Exception e) {
                // A failed put is logged, and the request still goes out with the values added so
                // far.
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return AccountsAPI.manageProfile(params);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            showWait(false);
            // Any code but 200 shows the server's error and keeps the form open with its values.
            if (result.optInt("code") != 200) {
                ErrorsDAO.showResponseError(ProfileActivity.this, result, R.string.profile_edit_title);
                return;
            }
            String eventId = EventEdgeApplication.EVENT_ID;
            JSONObject profile = result.optJSONObject("profile");
            // The id comes from the returned profile object, or from a top-level profile_id when
            // there is none; optString gives an empty string for a missing key.
            String id = profile != null ? profile.optString("profile_id") : result.optString("profile_id");
            if (profile != null)
                new ProfileSync(eventId, id).insertBasic(profile);
            // With no id nothing is recorded as logged in, yet the screen still closes with
            // RESULT_OK.
            if (!TextUtils.isEmpty(id)) {
                ProfileDAO.saveLoggedInProfileIdForEvent(id, eventId);
                OneSignalUtil.setProfileTag(eventId, id);
                // Opened from login, a save also marks the user as logged in to the event.
                if (fromLogin)
                    EventPreferenceUtil.savePreference("logged_in", "1", eventId);
            }
            setResult(RESULT_OK, getResultData());
            finish();
        }
    }

    @Override
    public void onLeftActionButton1Click() {
        // Closes without saving the form.
        finish();
    }

    @Override
    public void onLeftActionButton2Click() {

    }

    @Override
    public void onRightActionButton1Click() {

    }

    @Override
    public void onRightActionButton2Click() {

    }
}
