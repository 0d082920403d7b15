/*
 * Lets the user post a live question for one schedule item to the server. onCreate fills the base
 * activity's content area with the form and reads the title and schedule id from intent extras.
 * The right action button runs doSave, which checks the question text and the speaker list before
 * postMessage sends a JSON request on a background thread. Every outcome is posted back through
 * handler, which stops the progress bar and shows a message. The back key and the left button both
 * go through onExit, which asks before leaving if text was typed.
 */
package com.ralnevel.android.eventedge.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.DeviceUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.http.HttpBlockingPostRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveQuestionActivity extends BaseActivity{
	private EditText editQue;
	private Button btnSpeakerlist;
	private String quetxt="";
	private String speakerlist="";
	private String scheduleID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.liveque_post, getMiddleContent());
		
		if(getIntent().getExtras()!=null){
			String sctitle=getIntent().getStringExtra("sctitle");
			TextView schedulename=(TextView) view.findViewById(R.id.txt_sctitle);
			schedulename.setText(sctitle);
			scheduleID=getIntent().getStringExtra("scheduleid");
		}else{
			finish();
		}
		
		setRightActionBtn1Resource(R.drawable.submitbtn_up,true,false);//right side Button enable
		setModuleName(R.string.module_agenda_live_que_title);
		startFlipping();//flipping enable
		
		editQue=(EditText) view.findViewById(R.id.et_msg);
		btnSpeakerlist=(Button) view.findViewById(R.id.btn_speakerlist);
		updateSpeakerCount();
	}

	/**
	 * For a comma-separated id list such as "3,7" the count is 2. An empty string splits into one
	 * empty element, so isEmpty is checked to give 0 and show the select prompt.
	 */
	private void updateSpeakerCount(){
		String[] splist=speakerlist.split(",");
		int count=TextUtils.isEmpty(speakerlist)?0:splist.length;
		
		if (count<1) {
			btnSpeakerlist.setText(R.string.speaker_select);
		}else {
			btnSpeakerlist.setText(getResources().getQuantityString(
					R.plurals.speaker_plural, count, count));
			
		}
	}
	
	@Override
	public void onLeftActionButton1Click() {
		onExit();
	}

	@Override
	public void onRightActionButton1Click() {
		doSave();
	}
	
	private void doSave(){
			// An empty question is reported first, then an empty speaker list. The post runs only
			// when both are present.
			quetxt=editQue.getText().toString();
			if(quetxt.length()==0){
				showMessage(LiveQuestionActivity.this,R.string.errmsg_que_blank);
			}else if(speakerlist.length()==0){
				showMessage(LiveQuestionActivity.this,R.string.errmsg_speaker_blank);
			}else{
				//call post to server
				postMessage();
				
			}
	}

	
	private void postMessage(){
		
		//hide software keypad
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);//keypad hide software
			    imm.hideSoftInputFromWindow(editQue.getWindowToken(), 0);
			    
		// The progress dialog stays up until one of the handler runnables below calls
		// stopProgressBar.
		showProgressDialog(getString(R.string.insta_loading));
		new Thread(new Runnable() {

			public void run() {
				
				JSONArray jsonArray = null;
				JSONObject jsonObject = null;
				
				/*
				 * Prepare JSON Object
				 */
				 jsonArray=new JSONArray();
				 // Each comma-separated speaker id becomes an integer element of the speakers
				 // array.
				 String[] splist=speakerlist.split(",");
				 for (String speakerid : splist) {
					 jsonArray.put(Integer.parseInt(speakerid));
				}
				
				 jsonObject=new JSONObject();
				try {
					jsonObject.put("req_id","1")
							  .put("method", "new_live_question")
							  .put("agenda_id","" + scheduleID)
							  .put("question_text", quetxt)
							  .put("app_device_id", EventEdgeApplication.APP_DEVICE_ID)
							  .put("event_id", EventEdgeApplication.EVENT_ID)
							  .put("device_key", EventEdgeApplication.DEVICE_KEY)
							  .put("speakers", jsonArray)
							  .put("udid",DeviceUtil.getUDID(getApplicationContext()))
							  .put("source","D");
					
					 // The request body is a one-element JSON array that wraps the request object.
					 jsonArray=new JSONArray();
					 jsonArray.put(jsonObject);
					
					final HttpBlockingPostRequest httpBlockingPost = new HttpBlockingPostRequest(
							UrlUtil.EE_BASE_URL + getString(R.string.url_postdata));
					
					// doPost blocks, which is why the whole request runs off the UI thread.
					final String res =httpBlockingPost.doPost(null,jsonArray.toString(),1);
					
					// A null or empty response counts as a failed post.
					if (res == null || res.length()<=0) {
						handler.post(new Runnable() {

							public void run() {
								stopProgressBar();
								showMessage(LiveQuestionActivity.this,R.string.errmsg_que_post);
							}

						});
						return;
					}
					
					// The response is read as an array whose first element holds the result
					// object. Only a "stat" of "1" is success, and optString returns "" for a
					// missing stat, so a missing stat counts as failure.
					JSONArray resArray=new JSONArray(res);
					
					jsonObject = new JSONObject(resArray.getString(0));
				
					String statval=jsonObject.optString("stat");
					if(statval.equals("1")){
						handler.post(new Runnable() {

							public void run() {
								stopProgressBar();
								showMessage(LiveQuestionActivity.this,R.string.successmsg_que_post);
							}

						});
					}else{
						handler.post(new Runnable() {

							public void run() {
								stopProgressBar();
								showMessage(LiveQuestionActivity.this,R.string.errmsg_que_post);
							}

						});
					}
					

				} catch (JSONException e) {
					// Malformed request or response JSON ends with the same failure message, so
					// the progress bar never stays up.
					e.printStackTrace();
					handler.post(new Runnable() {

						public void run() {
							stopProgressBar();
							showMessage(LiveQuestionActivity.this,R.string.errmsg_que_post);
						}

					});
				}
				
			}
		}).start();
	
	}
	
	@Override
	public void onRightActionButton2Click() {
			
	}

	@Override
	public void onLeftActionButton2Click() {
		
	}
	
	private void onExit(){
			
		quetxt=editQue.getText().toString();
		if(!TextUtils.isEmpty(quetxt)){
			// Yes tries to post and No discards and finishes. Cancel matches no case, so the
			// dialog closes and the user stays on the form.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						doSave();
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						finish();
						break;
					}
				}
			};
			new AlertDialog.Builder(this).setMessage(R.string.alert_post_msg)
					.setPositiveButton(R.string.alert_btn_yes,dialogClickListener)
					.setNegativeButton(R.string.alert_btn_cancel,dialogClickListener)
					.setNeutralButton(R.string.alert_btn_no,dialogClickListener).show();
			
		}else{
			finish();
		}
	}
	
	//back button handler
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the back key is consumed here and routed through onExit. Any other key returns
		// false.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onExit();
			result = true;
			break;
		}
		return result;
	}
	
}
