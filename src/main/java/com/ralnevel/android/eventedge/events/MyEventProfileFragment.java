/*
 * Builds a profile screen with the app version, a sign-out action, a website link and a list of
 * account email addresses with delete buttons. After the activity is created, views are found,
 * listeners are set and FetchEmails runs. That task merges the locally stored event email, placed
 * first and without an id, with the emails returned by the accounts API. Deleting an email runs
 * DeleteEmailTask with its id and refetches on success. Adding one goes through AddEmailActivity
 * and refetches on RESULT_OK. Sign-out, once confirmed, only sends a local logout broadcast.
 */
package com.ralnevel.android.eventedge.events;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.ui.CustomTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEventProfileFragment extends Fragment {

	private CustomTextView lblVersion, lblSignOut,lblWebsite,lblAddnewEmail;
	private View view;
	private ListView listView;
	private EmailListAdapter adapter;
	private DeleteEmailTask deleteEmailTask;
	private View progressBar;
	/**
	 * Request code for AddEmailActivity; only this code combined with RESULT_OK triggers a
	 * refetch.
	 */
	protected static final int REQUEST_ADD_EMAIL = 10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_profile_info, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// This must run before setListeners and setValues, which use the fields it assigns.
		findAllViews();
		setListeners();
		setValues();
	}

	private void init() {
		
	}

	private void findAllViews() {
		view = getView();
		lblVersion = (CustomTextView) view.findViewById(R.id.lblVersion);
		lblSignOut = (CustomTextView) view.findViewById(R.id.lblSignOut);
		lblWebsite = (CustomTextView)view.findViewById(R.id.lblwebsite);
		lblAddnewEmail = (CustomTextView)view.findViewById(R.id.lblAddnewEmail);
		listView = (ListView) view.findViewById(R.id.listView);
		progressBar = view.findViewById(com.onesignal.R.id.progressBar);
		// The adapter starts with no array, so it reports zero rows until FetchEmails delivers.
		adapter = new EmailListAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	private void setListeners() {
		lblSignOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLogoutAlert();
			}
		});
		
		lblWebsite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps while offline do nothing. The label text is trimmed and passed through
				// CommonUtil.getSecureUrl before being opened.
				if(NetworkUtil.isOnline(getActivity()))
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CommonUtil.getSecureUrl(lblWebsite.getText().toString().trim()))));
			}
		});
		
		lblAddnewEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
					Intent intent = new Intent(getActivity(), AddEmailActivity.class);
					startActivityForResult(intent, REQUEST_ADD_EMAIL);
			}
		});
	}

	private void setValues() {
		lblVersion.setText(getString(R.string.my_profile_lbl_version, EventEdgeApplication.versionName));
		new FetchEmails().execute();
	}
	
	private void showLogoutAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.application_name))
		.setMessage(R.string.msg_logout_alert)
		.setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Context context = getActivity();
				// The broadcast is skipped if the fragment is no longer attached when the button
				// is pressed.
				if(context != null){
					Intent logoutIntent = new Intent("com.ralnevel.android.eventedge.events.LOGOUT");
					LocalBroadcastManager.getInstance(context).sendBroadcast(logoutIntent);
				}
			}
		})
		.setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				//do nothing
			}
		})
		.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQUEST_ADD_EMAIL && resultCode == Activity.RESULT_OK){
			new FetchEmails().execute();
		}
	}
	
	private class FetchEmails extends AsyncTask<String, Void, JSONObject>{
		private JSONArray emailList;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list stays hidden until onPostExecute shows it again.
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		
		@Override
		protected JSONObject doInBackground(String... arg0) {
			// The local event email goes in at index 0 with only an "emails" field. Because it has
			// no id, the adapter hides its delete icon.
			JSONArray jsonArray = new JSONArray();
			// Add EventMail
			if(!TextUtils.isEmpty(EventDAO.getEmailAddress()))
			try { 		jsonArray.put(0, new JSONObject().put("emails", EventDAO.getEmailAddress())); } catch (Exception e) { }
			
			// The whole response is returned so onPostExecute can check its code; server emails
			// are appended after the local one.
			JSONObject resultJSON = AccountsAPI.getEmails();
			try {
				JSONArray emailsFromServer = resultJSON.optJSONArray("acnt_emails");
				if (emailsFromServer != null) {
					for (int i = 0; i < emailsFromServer.length(); i++) {
						jsonArray.put(emailsFromServer.optJSONObject(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stored for onPostExecute, which reads it on the main thread after this method
			// finishes.
			emailList = jsonArray;
			return resultJSON;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Results are dropped if the task was cancelled or the fragment has detached.
			if(!isCancelled() && getActivity() != null){
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A non-200 code shows a toast, but the list is still replaced. For example, on a
				// failed request only the local email would remain.
				int responseCode = result.optInt("code");
				if(responseCode != 200)
					Toast.makeText(getActivity(), ErrorsDAO.getErrorMessage(getContext(), result), Toast.LENGTH_SHORT).show();
				
				adapter.setList(emailList);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private class EmailListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private JSONArray emailArray = null;
		EmailListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public void setList(JSONArray emailArray){
			this.emailArray = emailArray;
		}
		
		@Override
		public int getCount() {
			return this.emailArray == null ? 0 : this.emailArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return emailArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			JSONObject object = emailArray.optJSONObject(position);
			// Entries without an "id" field report 0.
			return object != null ? object.optLong("id") : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The click listener is attached once per inflated row; only the id tag changes when
			// the row is rebound.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.account_email_listitem, null);
				holder.txtEmail = (TextView) convertView.findViewById(R.id.txt_email);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteEmail);
				holder.deleteIcon.setOnClickListener(clickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject obj = getItem(position);
			if(obj != null) {
				holder.txtEmail.setText(obj.optString("emails"));
				// An id of 0 hides the delete icon, so that entry cannot be deleted from the list.
				if(obj.optInt("id") == 0) {
					holder.deleteIcon.setVisibility(View.GONE);
				} else {
					holder.deleteIcon.setVisibility(View.VISIBLE);
					holder.deleteIcon.setTag(obj.optInt("id"));
				}
			}
			return convertView;
		}
		
		private class ViewHolder {
			TextView txtEmail;
			ImageView deleteIcon;
		}
	}
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.deleteEmail) {
				try {
					// The tag holds the integer id set in getView, converted to the string that
					// deleteEmail takes.
					String id = String.valueOf(v.getTag());
					deleteEmailTask = new DeleteEmailTask(getActivity());
					deleteEmailTask.execute(id);
				} catch (Exception e) { }
			}
		}
	};
	
	private class DeleteEmailTask extends AsyncTask<String, Void, JSONObject> {
		private Context context;
		DeleteEmailTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			return AccountsAPI.deleteEmail(params[0]);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if( !isCancelled() && getActivity() != null) {
				int code = result.optInt("code");
				// -1 shows a no-network dialog, 200 shows a toast and refetches the list, and any
				// other code is passed to ErrorsDAO.showResponseError.
				switch (code) {
				case -1:
					SimpleDialogFragment.createBuilder(context, getFragmentManager())
						.setTitle(R.string.add_email_remove_email_title)
						.setMessage(R.string.signup_no_network)
						.setPositiveButtonText(R.string.signup_no_network_btn_close)
						.show();
					break;
				case 200:
					Toast.makeText(context, R.string.add_email_remove_email_success, Toast.LENGTH_SHORT).show();
						new FetchEmails().execute();
					break;
	
				default:
					ErrorsDAO.showResponseError(context, result, R.string.add_email_remove_email_title);
					break;
				}
			}
		}
	}

}
