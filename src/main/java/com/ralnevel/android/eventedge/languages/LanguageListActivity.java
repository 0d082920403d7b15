/*
 * Lets the user pick a language and hands the choice back to the caller as an activity result.
 * onCreate localizes resources and picks a theme before inflating the layout, then starts
 * FetchLanguagesTask. That task optionally refreshes the event data, then downloads the supported
 * languages and stores them. onPostExecute loads the stored languages, filtered by the event's
 * supported list, into ListAdapter, whose selected index drives both the radio buttons and the
 * save button. Tapping save returns the chosen language id, plus the event id when there is one.
 */
package com.ralnevel.android.eventedge.languages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.errors.ErrorsDAO;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.util.GraphicsUtil;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.ui.CustomImageButton;
import com.ralnevel.android.ui.RetryErrorView;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageListActivity extends AppCompatActivity implements View.OnClickListener 
{
	public static final String EXTRA_SELECTED_LANGUAGE = "extra_selected_lang";
	public static final String EXTRA_FROM_EVENT_SETTINGS = "extra_from_event_settings";

	private ListView listView;
	private View progressBar;
	private RetryErrorView retryErrorView;
	private ImageButton btnRightAction;
	private ListAdapter listAdapter;
	/**
	 * Set only when the launching intent carries eventID. It switches on the event refresh, the
	 * cached-list fallback and the preselection of the stored language.
	 */
	private String eventId;
	/**
	 * Filter passed to LanguagesDAO.getLanguages. It is null when no event id was given, and it is
	 * re-read after the fetch so it reflects the events just stored.
	 */
	private String supportedLangs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        // Update Resources so all Labels will be localized
        boolean fromEventSettings = false;
		// Resources are updated before super.onCreate and setContentView so the inflated views
		// pick up the localized strings. With no extras at all, no update happens.
		Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("eventID"))
            {
                eventId = extras.getString("eventID");
                supportedLangs = EventDAO.getSupportedLanguage(eventId);
            }
            if (extras.containsKey(EXTRA_FROM_EVENT_SETTINGS))
            {
                // From event settings, the app-wide EVENT_ID is used for localization rather than
                // the eventID extra.
                LanguagesDAO.updateResources(getBaseContext(), EventEdgeApplication.EVENT_ID);
                fromEventSettings = true;
            }
            else
                LanguagesDAO.updateResources(getBaseContext(), null);
        }
		super.onCreate(savedInstanceState);
        setTheme(R.style.BaseTheme);

		// From event settings, base mode 0 selects AppBaseTheme and any other mode the dark theme.
		// Otherwise AppBaseTheme is chosen when the app color is too light.
		if (fromEventSettings)
        {
            if (ThemeUtil.getInstance().getBaseTheme() == 0)
                setTheme(com.artifex.mupdflib.R.style.AppBaseTheme);
            else
                setTheme(R.style.AppBaseThemeDark);
        }
        else
        {
            if (ThemeUtil.isColorTooLight(ThemeUtil.appColor))
                setTheme(com.artifex.mupdflib.R.style.AppBaseTheme);
            else
                setTheme(R.style.AppBaseThemeDark);
        }

		setContentView(R.layout.language_list_main);

		CustomImageButton btnBack = (CustomImageButton) findViewById(R.id.img_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        TextView moduleName = (TextView) findViewById(R.id.moduleName);

		btnRightAction = (ImageButton) findViewById(R.id.btnRightAction);
		// Stays disabled until a row is selected, so onClick never reads a selection of -1 or an
		// adapter that has not been created yet.
		btnRightAction.setEnabled(false);
		btnRightAction.setOnClickListener(this);

		retryErrorView = (RetryErrorView) findViewById(R.id.offlineView);
		retryErrorView.setOnRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task instance is needed each time, since an AsyncTask can only be executed
				// once.
				new FetchLanguagesTask().execute();
			}
		});

		progressBar = findViewById(com.onesignal.R.id.progressBar);

        if (fromEventSettings)
        {
            try
            {
                // Top Bar Gradient
                View view = findViewById(R.id.toplayout);
                GraphicsUtil.setBackground(view, ThemeUtil.getInstance().getTopBarGradient());

                GraphicsUtil.setStatusBarColor(this, ThemeUtil.getInstance().getTopColor());
            }
            catch (Exception e) {}

            // Base mode 0 takes black icons and text, and any other mode takes white ones.
            if (ThemeUtil.getInstance().getBaseTheme() == 0)
            {
            	btnRightAction.setImageResource(R.drawable.save_black);
            	btnBack.setImageResource(R.drawable.cancel_black);
                moduleName.setTextColor(ContextCompat.getColor(this, R.color.theme_black_text));
            }
            else
            {
            	btnRightAction.setImageResource(R.drawable.save);
            	btnBack.setImageResource(R.drawable.cancel);
                moduleName.setTextColor(ContextCompat.getColor(this, R.color.theme_white_text));
            }
        }
        else
        {
    		findViewById(R.id.toplayout).setBackgroundColor(ThemeUtil.appColor);

            GraphicsUtil.setStatusBarColor(this, ThemeUtil.appColor);

            // Only a light app color swaps in black icons and text; otherwise the icons and text
            // color stay as inflated.
            if (ThemeUtil.isColorTooLight(ThemeUtil.appColor))
            {
            	btnRightAction.setImageResource(R.drawable.save_black);
            	btnBack.setImageResource(R.drawable.cancel_black);
                moduleName.setTextColor(ContextCompat.getColor(this, R.color.theme_black_text));
            }
        }

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row, redraws so only its radio button is checked, and enables
				// saving.
				listAdapter.setSelected(position);
				listAdapter.notifyDataSetChanged();
				btnRightAction.setEnabled(true);
			}
		});
		new FetchLanguagesTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnRightAction:
				LanguageCode item = listAdapter.getItem(listAdapter.getSelected());
				if (item != null) {
					Intent data = new Intent();
					// The long id is narrowed to int in the result extra.
					data.putExtra(EXTRA_SELECTED_LANGUAGE, (int) item.id);
                    if (!TextUtils.isEmpty(eventId))
                        data.putExtra("eventID", eventId);
					setResult(RESULT_OK, data);
					finish();
				}
				break;
		}
	}

	public class ViewHolder {
		public TextView name;
		public TextView title;
		public RadioButton selected;
	}

	public class ListAdapter extends ArrayAdapter<LanguageCode> {
		/**
		 * Index of the checked row, or -1 when none is checked. One value shared by all rows gives
		 * single-choice behavior.
		 */
		private int selected = -1;

		ListAdapter(Context context, int textViewResourceId, List<LanguageCode> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		@NonNull
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.language_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.txtName);
				holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.selected = (RadioButton) convertView.findViewById(R.id.selected);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			LanguageCode item = getItem(position);
			if (item != null) {
				holder.name.setText(item.name);
				holder.title.setText(item.title);
				// Set on every bind so a recycled view never keeps the check mark of the row it
				// showed before.
				holder.selected.setChecked(selected == position);
			}
			return convertView;
		}

		public int getSelected() {
			return selected;
		}
		public void setSelected(int selected) {
		    this.selected = selected;
		}
	}
	
	private class FetchLanguagesTask extends AsyncTask<Void, Void, JSONObject>
	{
		@Override
		protected void onPreExecute() {
			// Hides the list and the error view while loading, so a retry starts again from the
			// spinner.
			progressBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			retryErrorView.setVisibility(View.GONE);
		}
		
		@Override
		protected JSONObject doInBackground(Void... voids) {
			JSONObject resultObj = null;
			
			try
			{
                if (!TextUtils.isEmpty(eventId))
                {
                    // Refreshes the event records first, passing the stored language id as a
                    // string, so the supported-language list read in onPostExecute is current.
                    JSONObject eventsObj = AccountsAPI.getEvents("" + LanguagesDAO.getSelectedLanguage(eventId));
                    int status = eventsObj.optInt("code");

                    // Events are stored only for a 200 code with a non-empty event_master array.
                    if (status == 200 && eventsObj.length() > 0)
                    {
                        JSONArray events = eventsObj.optJSONArray("event_master");

                        if (events != null && events.length() > 0)
                        {
                            EventDAO.insertEvents(events);
                        }
                    }
                }

				// The response is returned whatever its code. Only a 200 response is saved here,
				// and onPostExecute decides what to show from the code.
				resultObj = AccountsAPI.getSupportedLanguages();
				
				int status = resultObj.optInt("code");
				if (status == 200)
					LanguagesDAO.saveLanguagesMaster(resultObj);
			} catch (JSONRPCException e) {
				e.printStackTrace();
			}

			return resultObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
            // update supported languages
            if (!TextUtils.isEmpty(eventId))
                supportedLangs = EventDAO.getSupportedLanguage(eventId);
		    List<LanguageCode> langList = LanguagesDAO.getLanguages(supportedLangs);

            boolean localLangAvailable = false;
            // With an event id, any stored languages let the list show even when the download
            // failed, for example offline with two cached languages.
            if (!TextUtils.isEmpty(eventId) && langList.size() > 0)
                localLangAvailable = true;

			if ((result != null && result.optInt("code") == 200) || localLangAvailable)
			{
				progressBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The adapter is created even for an empty list, and each new adapter starts with
				// selection -1.
				listAdapter = new ListAdapter(LanguageListActivity.this, R.layout.language_list_item, langList);
				listView.setAdapter(listAdapter);

                // With no languages there is nothing to choose, so the screen returns language id
                // 1 at once and closes.
                if (langList == null || langList.size() == 0)
                {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_SELECTED_LANGUAGE, (int) 1);
                    if (!TextUtils.isEmpty(eventId))
                        data.putExtra("eventID", eventId);
                    setResult(RESULT_OK, data);
                    finish();
                }
                else
                {
                    if (!TextUtils.isEmpty(eventId))
                    {
                        // Example: stored languages [en id 1, fr id 2] with stored selection 2
                        // check the second row and enable save. A stored id that is not in the
                        // list leaves nothing checked and save disabled.
                        int selectedLangId = LanguagesDAO.getSelectedLanguage(eventId);
                        if (selectedLangId > 0)
                        {
                            for (int c = 0; c < langList.size(); c++) {
                                LanguageCode lang = langList.get(c);
                                if (lang.id == selectedLangId) {
                                    listAdapter.setSelected(c);
                                    btnRightAction.setEnabled(true);
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Without an event, the first language is preselected so save is usable
                        // immediately.
                        listAdapter.setSelected(0);
                        btnRightAction.setEnabled(true);
                    }
                }
			}
			else
			{
				// No answer or code -1 means offline and offers a retry. Any other failure shows an error whose
				// OK closes the screen.
				if (result == null || result.optInt("code") == -1)
				{
					progressBar.setVisibility(View.GONE);
					retryErrorView.setVisibility(View.VISIBLE);
					retryErrorView.showOfflineError();
				}
				else
				{
					// The dialog cannot be cancelled, so OK is the only way out, and it closes the
					// screen.
					AlertDialog.Builder dialog = new AlertDialog.Builder(LanguageListActivity.this)
						.setCancelable(false).setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
					});

					dialog.setTitle(R.string.app_name);
					dialog.setMessage(ErrorsDAO.getErrorMessage(LanguageListActivity.this, result));
					dialog.show();
				}
			}
		}
	}
}
