/*
 * Shows the current profile's travel details as a column of label, value and link rows under the
 * module name for feature 38. onCreate inflates the travel layout and starts TravelInfoTask. The
 * task reads TravelDAO.getTravelInfo in the background and builds one row per item on the UI
 * thread. Links open in WebViewActivityNew through a shared click listener that reads the URL from
 * the clicked view's tag. A null or empty result replaces the whole middle content with a centered
 * blank view.
 */
package com.ralnevel.android.eventedge.travel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;

import java.util.ArrayList;

public class TravelDetailActivity extends BaseActivity{

    private ViewGroup baseView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setModuleNameByFeature(38);
        startFlipping();
    	setHomeButton();
    	
    	// The inherited inflater field is replaced with one bound to this activity before any
    	// inflation, including the inflation done later in onPostExecute.
    	inflater = LayoutInflater.from(this);
    	ViewGroup contentView = (ViewGroup)inflater.inflate(R.layout.travel_main, getMiddleContent());
    	// baseView is the container that onPostExecute appends each travel row to.
    	baseView = (ViewGroup)contentView.findViewById(R.id.layout);
    	
    	new TravelInfoTask().execute();
    	FlurryAgent.logEvent("TravelNum");
		AnalyticsUtil.logEvent("TravelNum");
    	
    }
	
	@Override
	public void onLeftActionButton1Click() {
	}
	
	@Override
	public void onRightActionButton1Click() {	
	}
	
	@Override
	public void onRightActionButton2Click() {	
	}
	
	@Override
	public void onLeftActionButton2Click() {
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			// The tag holds the link set in onPostExecute; link views for items without a link get
			// no tag, so tapping them does nothing.
			String link = (String)view.getTag();			
			if( !TextUtils.isEmpty(link) ) {
				startActivity(WebViewActivityNew.getIntent(TravelDetailActivity.this, link, CommonsDAO.getModuleNameByFeature(38), true));
			}
		}
	};
	
protected class TravelInfoTask extends AsyncTask<Void, Void, ArrayList<TravelInfoVO>>{
		
		@Override
		protected ArrayList<TravelInfoVO> doInBackground( Void... params ) {
		
			// Runs off the main thread; the result is null when the profile has no active travel
			// rows.
			ArrayList<TravelInfoVO> data = TravelDAO.getTravelInfo();
			return data;					
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<TravelInfoVO> myTravelInfo) {
			super.onPostExecute(myTravelInfo);
			
			// A null result and an empty list both fall through to the blank view.
			if(myTravelInfo != null && myTravelInfo.size() > 0) {
				for (TravelInfoVO info : myTravelInfo) {
					
					// The row is inflated with no parent, so the root's layout_ attributes are not
					// applied when it is added to baseView.
					View travelInfoView = inflater.inflate(R.layout.travel_item, null);
					
					TextView fieldName = (TextView)travelInfoView.findViewById(R.id.travelInfoLabel);
					TextView link = (TextView)travelInfoView.findViewById(R.id.travelInfoLink);
					TextView value = (TextView)travelInfoView.findViewById(R.id.travelInfoValue);
					
					fieldName.setText(info.getFieldName());
					
					// An empty value hides the value view instead of showing blank text.
					if( !TextUtils.isEmpty(info.getValue())) {
						value.setText(info.getValue());
					}
					else {
						value.setVisibility(View.GONE);
					}
					
					 if(!TextUtils.isEmpty(info.getLink())) {
						 link.setTag(info.getLink());
					 }
					 else {
						 link.setVisibility(View.GONE);
					 }
					 
					// The listener is attached to every link view, including hidden ones; the tag
					// check in onClick is what decides whether anything opens.
					link.setOnClickListener(clickListener);
					
					baseView.addView(travelInfoView);	
				}
			}
			
			else {
				// Removing all views also drops the travel layout, so only the blank view with the
				// feature's empty text and travel icon remains.
				getMiddleContent().removeAllViews();
				View v = inflater.inflate(R.layout.blank_view, null);
				TextView e_tv = (TextView) v.findViewById(R.id.txt_err);
				e_tv.setText(CommonsDAO.getModuleEmptyText(38, getString(R.string.no_entries)));
				ImageView e_iv = (ImageView) v.findViewById(R.id.img_blank);
				e_iv.setImageResource(R.drawable.blank_travel_indicator);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;
				v.setLayoutParams(params);
				getMiddleContent().addView(v);
			}
		}		
	}
}
