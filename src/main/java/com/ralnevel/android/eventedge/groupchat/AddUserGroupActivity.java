/*
 * Screen for creating a group chat or adding members to an existing one. Without a group id in the
 * extras it runs in create mode: the user's own profile id seeds addedMembers, and the private
 * switch shows or hides the member picker. With a group id, GroupDetailTask fetches the current
 * members into addedMembers. MemberListActivity returns picks that replace selectedMembers, and
 * both lists are handed to SelectedMemberListFragment. Saving checks the name and sends
 * selectedMembers through NewUserGroupTask, finishing with RESULT_OK only when the response code
 * is 200.
 */
package com.ralnevel.android.eventedge.groupchat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.ProgressDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddUserGroupActivity extends BaseActivity implements ISimpleDialogCancelListener {

    /**
     * Keys for intent extras and fragment bundles. The picker's result is read back under
     * SELECTED_MEMBERS.
     */
    public static String SELECTED_MEMBERS = "selected_members";
	public static String ADDED_MEMBERS = "added_members";
	public static String GROUPID = "groupId";
	public static String GROUP_NAME = "groupName";
	public static String isFromUserGroup = "isFromUserGroup";
	/**
	 * Matched in onActivityResult to recognise the member picker's result.
	 */
	protected static final int REQ_ADD_MEMBER = 11;
	/**
	 * Changed only through setAddedTotalCount. onActivityResult and GroupDetailTask show whatever
	 * value it holds when they run.
	 */
	public int addedTotalCount;

	private Button lytAddMember;
	private EditText editTextName;
	private SwitchCompat checkPrivate;
	private TextInputLayout inputGroupName;
    private TextView txtNoOfMembers, txtNoOfSelMembers;
    
    /**
     * The list object is replaced in onCreate and again by each picker result, so holders of an
     * older reference keep the old list.
     */
    public ArrayList<Integer> selectedMembers = new ArrayList<Integer>();
    protected ArrayList<Integer> addedMembers =  new ArrayList<Integer>();
    
    private String groupId = null;
    private NewUserGroupTask addGroupTask;
	private GroupDetailTask groupDetailTask;
	private boolean isSaved;
	private View view;

	SelectedMemberListFragment selectMemberslistfragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		view = inflater.inflate(R.layout.user_group_create_new_main, getMiddleContent());

        setModuleName(R.string.group_chat_add_group);

		setLeftActionBtn1Resource(R.attr.cancel, false, true);
		setRightActionBtn1Resource(R.attr.save, false, true);

		editTextName = (EditText)view.findViewById(R.id.editGroupName);
        inputGroupName = (TextInputLayout)view.findViewById(R.id.inputGroupName);
        lytAddMember = (Button)view.findViewById(R.id.lytAddMember);
        txtNoOfMembers = (TextView) view.findViewById(R.id.txtNoOfMembers);
        txtNoOfSelMembers = (TextView) view.findViewById(R.id.txtNoOfSelMembers);
        lytAddMember.setOnClickListener(memberClickListener);
        checkPrivate = (SwitchCompat)view.findViewById(R.id.checkboxPreferencePrivate);
        checkPrivate.setText(R.string.group_chat_add_group_private);
        // Member controls are shown only while the group is private. txtNoOfMembers appears only
        // once something is selected.
        checkPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    if (lytAddMember.getVisibility() == View.GONE)
                        lytAddMember.setVisibility(View.VISIBLE);
                    if (txtNoOfMembers.getVisibility() == View.GONE && selectedMembers.size() > 0)
                        txtNoOfMembers.setVisibility(View.VISIBLE);
                    if (txtNoOfSelMembers.getVisibility() == View.GONE)
                        txtNoOfSelMembers.setVisibility(View.VISIBLE);
                    if(view!= null)
                        view.findViewById(R.id.member_content).setVisibility(View.VISIBLE);
                } else {
                    lytAddMember.setVisibility(View.GONE);
                    txtNoOfMembers.setVisibility(View.GONE);
                    txtNoOfSelMembers.setVisibility(View.GONE);
                    if(view!= null)
                        view.findViewById(R.id.member_content).setVisibility(View.GONE);
                }
            }
        });
        // Called after the listener is attached, so a change from off runs the listener and shows
        // the member controls. New groups start private.
        checkPrivate.setChecked(true);

		selectedMembers = new ArrayList<>();

		Bundle bd = getIntent().getExtras();
		if(bd != null) {
			// A group id in the extras means members are added to an existing group.
			if(bd.containsKey(GROUPID)) {
				groupId = bd.getString(GROUPID);
				String name = bd.getString(GROUP_NAME);
				// The name is locked and the private switch hidden only when a name comes with the
				// id. Otherwise the name stays editable.
				if(!TextUtils.isEmpty(name)) {
					editTextName.setText(name);
					editTextName.setEnabled(false);
					checkPrivate.setVisibility(View.GONE);
					setModuleName(R.string.group_chat_add_more);
					inputGroupName.setCounterEnabled(false);
				}
				groupDetailTask = new GroupDetailTask();
				// Runs asynchronously, so callFragment below first shows the initial lists and the
				// fragment is reloaded when the task finishes.
				groupDetailTask.exe(groupId);
			} else {
				// In create mode the creator is listed among the already-added members.
				addedMembers.add(Integer.valueOf(EventEdgeApplication.PROFILE_ID));
			}
		} else {
			addedMembers.add(Integer.valueOf(EventEdgeApplication.PROFILE_ID));
		}

		callFragment();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask does not call onPostExecute, so the merge into the lists nulled
		// below is skipped.
		if(groupDetailTask != null)
			groupDetailTask.cancel(true);
		selectedMembers = null;
		addedMembers = null;
		super.onDestroy();
	}

	public void callFragment() {
		// Adds the fragment into member_content with references to the current lists. It is only
		// added while no fragment is held.
		if(selectMemberslistfragment == null || addedMembers == null) {
			selectMemberslistfragment = SelectedMemberListFragment.newInstance(selectedMembers,
					addedMembers);
			FragmentTransaction ft  = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.member_content, selectMemberslistfragment)
					.commit();
		}
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_ADD_MEMBER
				&& resultCode == RESULT_OK && data != null) {

			// The returned list replaces the current selection outright instead of being merged
			// into it.
			selectedMembers = data.getIntegerArrayListExtra(SELECTED_MEMBERS);

			if (selectedMembers.size() > 0) {
				// For example, three picked members formats members_new_plural with quantity 3.
				txtNoOfMembers.setText(getResources().getQuantityString(
                        R.plurals.members_new_plural, selectedMembers.size(),
                        selectedMembers.size()));
				txtNoOfMembers.setVisibility(View.VISIBLE);
			}
			else {
				txtNoOfMembers.setVisibility(View.GONE);
			}

			if (selectMemberslistfragment != null) {
				Bundle bundle2 = new Bundle();
				if (data.hasExtra(SELECTED_MEMBERS))
					bundle2.putIntegerArrayList(SELECTED_MEMBERS,
									data.getIntegerArrayListExtra(SELECTED_MEMBERS));

				bundle2.putIntegerArrayList(ADDED_MEMBERS, addedMembers);
				bundle2.putBoolean(isFromUserGroup, true);
				// The fragment gets the new selection plus the unchanged added members, flagged as
				// coming from this screen.
				selectMemberslistfragment.load(true, bundle2);

                // Uses the stored addedTotalCount, which this method does not recompute.
                txtNoOfSelMembers.setText(getResources().getQuantityString(
                        R.plurals.members_plural, addedTotalCount,
                        addedTotalCount));
                txtNoOfSelMembers.setVisibility(View.VISIBLE);
			}
		}
    }

	@Override
	public void onLeftActionButton1Click() {
		onBackPressed();
	}

	@Override
	public void onLeftActionButton2Click() {
	}

	@Override
	public void onRightActionButton1Click() {
		doSave();
	}

	@Override
	public void onRightActionButton2Click() {
	}

	@Override
	public void onCancelled(int i) {
	}

	/**
	 * Stores the count, then refreshes the label and always makes it visible.
	 */
	public void setAddedTotalCount(int count) {
		addedTotalCount = count;
		txtNoOfSelMembers.setText(getResources().getQuantityString(
				R.plurals.members_plural, addedTotalCount,
				addedTotalCount));
		txtNoOfSelMembers.setVisibility(View.VISIBLE);
	}

    /**
     * Opens the picker with both lists. Its result comes back to onActivityResult under
     * REQ_ADD_MEMBER.
     */
    private View.OnClickListener memberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = MemberListActivity.getIntent(AddUserGroupActivity.this,
					selectedMembers, addedMembers);
			startActivityForResult(intent, REQ_ADD_MEMBER);
		}
	};

	private void doSave() {

		// Blocks a second save while one is pending. The flag is cleared on an empty name and on a
		// failed response, and stays set on success because the activity finishes.
		if(isSaved)
			return;

		isSaved = true;

		String group = editTextName.getText().toString().trim();

		if(group.length() == 0) {
			inputGroupName.setError(getString(R.string.err_msg_admin_empty));
			isSaved = false;
			return;
		}

		inputGroupName.setError(null);

		// Only for a new group is the creator added to the ids sent. The contains check keeps the
		// id from being added twice. For an existing group, only the new picks are sent.
		if(TextUtils.isEmpty(groupId) && !selectedMembers.contains(Integer.valueOf(EventEdgeApplication.PROFILE_ID))) {
			selectedMembers.add(Integer.valueOf(EventEdgeApplication.PROFILE_ID));
		}

		addGroupTask = new NewUserGroupTask();
		// The task reads selectedMembers and groupId from the activity when it runs, after this
		// call.
		addGroupTask.exe(group, checkPrivate.isChecked());

        // The dialog's tag is how onPostExecute finds it to dismiss it. GroupDetailTask uses the
        // same tag.
        ProgressDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setMessage(R.string.please_wait)
                .setTitle(getModuleName())
                .setCancelable(true)
                .setTag("tag_progress")
					.show();
	}
	
	public class NewUserGroupTask extends AsyncTask<String, Void, JSONObject> {

        /**
         * Shadows the activity's switch field. It holds the value passed to exe.
         */
        boolean checkPrivate = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			// params[0] is the trimmed group name given to exe.
			return GroupChatAPI.addUserGroup(params[0], selectedMembers, checkPrivate, groupId);

		}

		public void exe(String name, boolean checkPrivate) {
            this.checkPrivate = checkPrivate;
			execute(name);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

			ProgressDialogFragment progress = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_progress");

			if(progress!=null)
				progress.dismiss();

			// Only code 200 counts as success. optInt gives 0 when the code is absent, which is
			// treated as failure.
			if (result.optInt("code") == 200) {
				AddUserGroupActivity.this.setResult(RESULT_OK);
				AddUserGroupActivity.this.finish();
			} else {
				isSaved = false;
				ErrorsDAO.showResponseError(AddUserGroupActivity.this,result,getModuleName());
			}
			addGroupTask = null;
		}
	}

	public class GroupDetailTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Filled on the background thread and merged into addedMembers only in onPostExecute on
		 * the main thread, so the shared list is never touched off the main thread.
		 */
		private final ArrayList<Integer> fetchedMembers = new ArrayList<Integer>();

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject resultGroupDetailJSON =  GroupChatAPI.getGroupDetail(params[0]);
			try {
				// A missing array or a non-numeric member throws. The catch then ends the loop,
				// and members read so far are still merged into addedMembers.
				JSONArray array = resultGroupDetailJSON.optJSONArray("members");
				int len = array.length();
				for(int i=0; i<len; i++) {
				 int member =	Integer.valueOf(array.optString(i));
					// Ids already present, such as a member listed twice, are skipped in the merge.
					fetchedMembers.add(member);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return resultGroupDetailJSON;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			ProgressDialogFragment.createBuilder(AddUserGroupActivity.this, getSupportFragmentManager())
					.setMessage(R.string.please_wait)
					.setCancelable(true)
					.setTag("tag_progress")
					.show();
		}

		public void exe(String groupId) {
			execute(groupId);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The merge runs before the response code is checked, so fetched ids are kept whatever
			// the code.
			for (Integer member : fetchedMembers) {
				if(!addedMembers.contains(member)) {
					addedMembers.add(member);
				}
			}
			ProgressDialogFragment progress = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_progress");

			if(progress!=null)
				progress.dismiss();

			if (result.optInt("code") == 200) {

				// In edit mode addedMembers starts empty, so an empty list here means no members
				// were fetched, and the response error is shown.
				if (addedMembers.size() > 0 ) {

					if (selectMemberslistfragment != null) {
						Bundle bundle2 = new Bundle();
						bundle2.putBoolean(isFromUserGroup, true);
						bundle2.putIntegerArrayList(SELECTED_MEMBERS, selectedMembers);
						bundle2.putIntegerArrayList(ADDED_MEMBERS, addedMembers);
						selectMemberslistfragment.load(true, bundle2);
					}
					txtNoOfSelMembers.setText(getResources().getQuantityString(
							R.plurals.members_plural, addedTotalCount,
							addedTotalCount));
					txtNoOfSelMembers.setVisibility(View.VISIBLE);
				} else {
					ErrorsDAO.showResponseError(AddUserGroupActivity.this, result, getModuleName());
				}
			}
			// Drops the reference so onDestroy does not cancel a finished task.
			groupDetailTask = null;
		}
	}
}
