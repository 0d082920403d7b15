/*
 * Turns a feature id, and optionally a record id, into an Activity launch. openDetail acts only
 * when DashBoardDAO.hasFeature accepts the feature; it falls back to openList when the record id
 * is 0 or checkDetailExist finds no active row in that feature's table, and otherwise builds a
 * detail Intent. openList maps each feature id to its list screen, where several feature families
 * also match ids that DashBoardActivity.checkExtraModule ties to a base id, and passes the real id
 * as "extra_feature_id". Both methods start the Intent only if it is non-null. shareViaIntent
 * sends a file through a chooser, with a MIME type taken from its extension.
 */
package com.ralnevel.android.eventedge.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.about.AboutListActivity;
import com.ralnevel.android.eventedge.about.AboutListFragment;
import com.ralnevel.android.eventedge.about.AboutSponsorsActivity;
import com.ralnevel.android.eventedge.about.AboutSponsorsDAO;
import com.ralnevel.android.eventedge.cityguide.CityGuideActivity;
import com.ralnevel.android.eventedge.cms.CMSDAO;
import com.ralnevel.android.eventedge.cms.CMSListActivity;
import com.ralnevel.android.eventedge.dashboard.DashBoardActivity;
import com.ralnevel.android.eventedge.dashboard.DashBoardDAO;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorActivity;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorDetailActivity;
import com.ralnevel.android.eventedge.exhibitormap.ExhibitorMapActivity;
import com.ralnevel.android.eventedge.flickr.FlickersActivity;
import com.ralnevel.android.eventedge.flickrinsta.FlickersInstagramActivity;
import com.ralnevel.android.eventedge.gamification.GamificationActivity;
import com.ralnevel.android.eventedge.gamification.GamificationDetailActivity;
import com.ralnevel.android.eventedge.gamification.GamificationSubTaskActivity;
import com.ralnevel.android.eventedge.gamification.team.GamificationTeamActivity;
import com.ralnevel.android.eventedge.groupchat.GroupChatActivity;
import com.ralnevel.android.eventedge.instagram.InstagramActivity;
import com.ralnevel.android.eventedge.materials.MaterialListActivity;
import com.ralnevel.android.eventedge.materials.TransparentActivity;
import com.ralnevel.android.eventedge.messageboard.MsgBoardListActivity;
import com.ralnevel.android.eventedge.photostream.PhotoStreamActivity;
import com.ralnevel.android.eventedge.pod.PodListActivity;
import com.ralnevel.android.eventedge.profiles.ProfileDetailActivity;
import com.ralnevel.android.eventedge.profiles.ProfileListActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.rss.RssListActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleDetailsActivity;
import com.ralnevel.android.eventedge.social.stream.SocailStreamActivity;
import com.ralnevel.android.eventedge.speakers.SpeakerActivity;
import com.ralnevel.android.eventedge.speakers.SpeakerDetailActivity;
import com.ralnevel.android.eventedge.survey.SurveyMainListActivity;
import com.ralnevel.android.eventedge.survey.SurveyStartActivity;
import com.ralnevel.android.eventedge.survey.SurveySubListActivity;
import com.ralnevel.android.eventedge.travel.TravelDetailActivity;
import com.ralnevel.android.eventedge.twitter.TwitterActivity;
import com.ralnevel.android.eventedge.venuemaps.VenueDetailsActivity;
import com.ralnevel.android.eventedge.videos.VideoListActivity;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.DatabaseUtil;

import java.io.File;

/**
 * Opens the list or detail screen of a feature
 *
 */
public abstract class ModuleUtil {
	
	/**
	 * Convenience form with no bundle and shared set to false.
	 */
	public static void openDetail(Context context, int featureId, long recordId) {
		openDetail(context, featureId, recordId, null, false);
	}
	
	/**
	 * Forwards with no bundle.
	 */
	public static void openDetail(Context context, int featureId, long recordId, boolean shared) {
		openDetail(context, featureId, recordId, null, shared);
	}
	
	/**
	 * If the feature is not on the dashboard, nothing opens at all. The bundle is only read by the
	 * gamification branch.
	 */
	public static void openDetail(Context context, int featureId, long recordId, Bundle bundle, boolean shared) {
		boolean isUserLoggedIn = AppUtil.isUserLoggedIn();

		if (DashBoardDAO.hasFeature(featureId, false)) {
			// A record id of 0 means "no specific record", so the list screen opens instead.
			if (recordId == 0) {
				// open list screen
				openList(context, featureId);
			} else {

				// Stays null whenever a branch calls openList itself, so the launch at the end
				// does not start a second screen.
				Intent i = null;
				// open detail screen
				if (featureId == 1) {
					// schedule
					if (checkDetailExist("event_agendas", "agenda_id", 
							recordId, featureId)) {
						i = ScheduleDetailsActivity.getIntent(context, String.valueOf(recordId), 
								false);
					} else {
						openList(context, featureId);
					}

				} else if (featureId == 4
						|| DashBoardActivity.checkExtraModule(featureId, 4)) {
					// speakers
					if (checkDetailExist("event_people", "person_id", 
							recordId, featureId)) {
						i = SpeakerDetailActivity.getIntent(context, recordId);
					} else {
						openList(context, featureId);
					}
				} 
				
				else if (featureId == 6
						|| DashBoardActivity.checkExtraModule(featureId, 6)) {
					// videos
					if (checkDetailExist("event_video_masters", "video_id", 
							recordId, featureId)) {
						// For videos both outcomes land on the list screen; no detail Intent is
						// built.
						openList(context, featureId);
					} else {
						openList(context, featureId);
					}
				} 
				
				else if (featureId == 26) {
					// profiles
					if (checkDetailExist("acnt_profiles", "profile_id", 
							recordId, featureId)) {
						i = ProfileDetailActivity.getIntent(context, String.valueOf(recordId));
					} else {
						openList(context, featureId);
					}
				} 
				
				else if (featureId == 12
						|| DashBoardActivity.checkExtraModule(featureId, 12)) {
					// survey
					if (checkDetailExist("event_survey_connection",
							"fk_survey_id",
							recordId, featureId)) {
						// The record id is first tried as a survey connection key, which opens the
						// sub-list. Only if that fails is it tried as a survey id, which opens the
						// start screen. If both fail, the list opens.
						i = new Intent(context, SurveySubListActivity.class);
						i.putExtra("extra_feature_id", featureId);
						i.putExtra("extra_id", recordId);
					} else {
						if (checkDetailExist("event_survey_masters", "survey_id",
								recordId, featureId)) {
							i = SurveyStartActivity.getIntent(context, recordId);
						} else {
							openList(context, featureId);
						}
					}

				} 
				
				else if (featureId == 11
						|| DashBoardActivity.checkExtraModule(featureId, 11)) {
					// materials
					if (checkDetailExist("event_materials", "material_id", 
							recordId, featureId)) {
						i = TransparentActivity.getIntent(context, recordId);
					} else {
						openList(context, featureId);
					}
				}
				
				else if (featureId == 25) {
					// gamification
					if (checkDetailExist("gmfn_task_master", "gmfn_task_id", 
							recordId, featureId)) {
						// A gamification detail opens only for a logged-in user with a "row_type"
						// in the bundle: "G" opens the sub-task screen and any other value opens
						// the detail screen. Otherwise i stays null and nothing opens, not even
						// the list.
						if (isUserLoggedIn && bundle != null && bundle.containsKey("row_type")) {
							if (bundle.getString("row_type").equals("G")) {
								i = GamificationSubTaskActivity.getIntent(context, recordId);
							} else {
								i = GamificationDetailActivity.getIntent(context, recordId);
							}
						}
					} else {
						openList(context, featureId);
					}
				}
				
				else if (featureId == 5) {
					// venue maps
					if (checkDetailExist("event_venues", "venue_id", 
							recordId, featureId)) {
						i = VenueDetailsActivity.getIntent(context, String.valueOf(recordId),
							null, true);
					} else {
						openList(context, featureId);
					}
				} 
				
				else if (featureId == 8
						|| DashBoardActivity.checkExtraModule(featureId, 8)) {
					// exhibitors
					if (checkDetailExist("event_exhibitors", "exhibitor_id", 
							recordId, featureId)) {
						// The same event setting that openList uses to pick the map or plain
						// exhibitor list is passed to the detail screen.
						boolean state = EventSettings.getBoolean("allow_map_in_exhibitor",
								EventEdgeApplication.EVENT_ID);
						i = ExhibitorDetailActivity.getIntent(context, recordId, state);
					} else {
						openList(context, featureId);
					}
				} 

				else if (featureId == 24
						|| DashBoardActivity.checkExtraModule(featureId, 24)) {
					// CMS
					if (checkDetailExist("cms_sections", "section_id",
							recordId, featureId)) {
						// The last argument is the negation of CMSDAO.getCMSsubCategory for this
						// section and feature.
						i = CMSListActivity.getIntent(context, featureId, String.valueOf(recordId),
							!CMSDAO.getCMSsubCategory(""+recordId, ""+featureId));
					} else {
						openList(context, featureId);
					}
				}
				
				else if (featureId == 48) {
					// live feature web page
					String link = UrlUtil.EE_BASE_URL + UrlUtil.LIVE_FEATURE_WEB_URL;
					// No existence check here: the record id and "1" are appended to the
					// live-feature URL, and sharing follows the feature's sharing flag.
					link = CommonUtil.appendEEParams(link, String.valueOf(recordId), String.valueOf(1));
					i = WebViewActivityNew.getIntent(context, link,
							CommonsDAO.getModuleNameByFeature(featureId), false, CommonsDAO.isHasSharing(featureId));
				}
				
				else if (featureId == 18) {
					// about
					i = AboutListFragment.getIntent(context,
							AboutSponsorsDAO.getAbout(String.valueOf(recordId)), true);
				}
				
				if (i != null) {
					context.startActivity(i);
				}
			}	
		}
	}
	
	/**
	 * Builds the query by concatenation. For example ("event_people", "person_id", 42, …) gives
	 * SELECT person_id FROM event_people WHERE person_id = 42 AND status = 'A'. The result is true
	 * only if at least one active row matches; any exception yields false.
	 */
	public static boolean checkDetailExist(String tableName,
			String key, long value, int featureId) {

		Cursor cursor = null;
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + key + " FROM ").append(tableName)
			.append(" WHERE ").append(key + " = " + value)
			.append(" AND status = 'A' ");

		try {
			SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			cursor = db.rawQuery(query.toString(), null);
			int count = cursor.getCount();
			if (count > 0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return of true, so the cursor is released
			// either way.
			DatabaseUtil.closeResource(null, cursor);
		}

		return false;
	}

	public static void openList(Context context, int module_id) {

		// Each branch either sets a target class on this Intent or replaces it; a null Intent
		// means nothing starts.
		Intent i = new Intent();
		boolean isUserLoggedIn = AppUtil.isUserLoggedIn();

		// Features 1 and 2 share ScheduleActivity and differ only in the "agenda" versus
		// "myschedule" flag.
		if (module_id == 1) {
			i.setClass(context, ScheduleActivity.class);
			i.putExtra("agenda", true);
			i.putExtra("sortmode", 0);

		} else if (module_id == 2) {
			i.setClass(context, ScheduleActivity.class);
			i.putExtra("myschedule", true);
			i.putExtra("sortmode", 0);

		}
		else if (module_id == 4
				|| DashBoardActivity.checkExtraModule(module_id, 4)) {
			// Carries the actual id, which differs from 4 when the match came from
			// checkExtraModule; the other families below do the same.
			i.putExtra("extra_feature_id", module_id);
			i.setClass(context, SpeakerActivity.class);
		}
		else if (module_id == 9) {
			i.setClass(context, MsgBoardListActivity.class);
		} else if (module_id == 5) {
			i.setClass(context, VenueDetailsActivity.class);
		} else if (module_id == 6
				|| DashBoardActivity.checkExtraModule(module_id, 6)) {
			i.putExtra("extra_feature_id", module_id);
			i.setClass(context, VideoListActivity.class);
		} else if (module_id == 18) {
			i.setClass(context, AboutListActivity.class);
		} else if (module_id == 24
				|| DashBoardActivity.checkExtraModule(module_id, 24)) {
			i.putExtra("extra_feature_id", module_id);
			i.putExtra("extra_id", "0");
			// Sharing is shown if either the base CMS feature (24) or this particular id has
			// sharing enabled.
			i.putExtra("extra_shareVisible", 
				(CommonsDAO.isHasSharing(24) || CommonsDAO.isHasSharing(module_id)));
			i.setClass(context, CMSListActivity.class);
		} else if (module_id == 10) {
			i.setClass(context, CityGuideActivity.class);
		} else if (module_id == 26) {
			i.setClass(context, ProfileListActivity.class);
		} else if (module_id == 22) {
			i.setClass(context, AboutListActivity.class);
		} else if (module_id == 8
				|| DashBoardActivity.checkExtraModule(module_id, 8)) {
			i.putExtra("extra_feature_id", module_id);
			boolean allow_map = EventSettings.getBoolean("allow_map_in_exhibitor",
					EventEdgeApplication.EVENT_ID);
			// The "allow_map_in_exhibitor" event setting chooses between the plain exhibitor list
			// and the map screen.
			if (!allow_map) {
				i.setClass(context, ExhibitorActivity.class);
			} else {
				i.setClass(context, ExhibitorMapActivity.class);
			}
		} else if (module_id == 13) {
			// Facebook page
			if (TextUtils.isEmpty(SocialSettings.getString(Constants.FB_PAGE_URL,
					EventEdgeApplication.EVENT_ID))) {
				// When no Facebook URL is stored yet, the keys are loaded and the setting is read
				// again below.
				CommonsDAO.loadKeys(context);
			}
			String url = SocialSettings.getString(Constants.FB_PAGE_URL,
					EventEdgeApplication.EVENT_ID);
			if (!TextUtils.isEmpty(url)) {
				// A value without "facebook.com" is treated as a page name and inserted into the
				// facebook_profile_url string resource.
				int loc = url.indexOf("facebook.com");
				if(loc < 0) {
				    url = context.getString(R.string.facebook_profile_url, url);
				}
				// Replaces the class-less Intent with a web view Intent.
				i = WebViewActivityNew.getIntent(context, url,
						CommonsDAO.getModuleNameByFeature(13), false);
			}
		} else if (module_id == 15) {
			i.setClass(context, FlickersActivity.class);
		} else if (module_id == 16) {
			i.setClass(context, InstagramActivity.class);
		} else if (module_id == 11
				|| DashBoardActivity.checkExtraModule(module_id, 11)) {
			i.putExtra("extra_feature_id", module_id);
			i.setClass(context, MaterialListActivity.class);
		} else if (module_id == 17) {
			i.setClass(context, RssListActivity.class);
		} else if (module_id == 3
				|| DashBoardActivity.checkExtraModule(module_id, 3)) {
			i.putExtra("extra_feature_id", module_id);
			i.putExtra("arg_home_button", true);
			i.setClass(context, AboutSponsorsActivity.class);
		} else if (module_id == 12
				|| DashBoardActivity.checkExtraModule(module_id, 12)) {
			i.putExtra("extra_feature_id", module_id);
			i.setClass(context, SurveyMainListActivity.class);
		} else if (module_id == 14) {
			i.setClass(context, TwitterActivity.class);
		} else if (module_id == 25) {
			// Features 25, 31, 38, 39 and 46 get a target class only for a logged-in user.
			if (isUserLoggedIn) {
				i.setClass(context, GamificationActivity.class);
				i.putExtra("arg_tabs_info", GamificationActivity.TabsInfo.Both);
				i.putExtra("arg_feature_id", 25);
			}
		} else if (module_id == 28) {
			// no target is set for this feature
		} else if (module_id == 26) {
			i.setClass(context, ProfileListActivity.class);
		} else if (module_id == 31) {
			if (isUserLoggedIn) {
				i.setClass(context, GamificationTeamActivity.class);
			}
		} else if (module_id == 32) {
			i.setClass(context, PhotoStreamActivity.class);
		} else if (module_id == 42) {
			i.setClass(context, FlickersInstagramActivity.class);
		} else if (module_id == 33) {
			// Feature 33 never opens a screen from here.
			i = null;
		} else if (module_id == 34) {
			i.setClass(context, GamificationActivity.class);
			// Same activity as feature 25, but only the leaderboard tab instead of both tabs.
			i.putExtra("arg_tabs_info", GamificationActivity.TabsInfo.LeaderBoard);
			i.putExtra("arg_feature_id", 34);
		} else if (module_id == 38) {
			if (isUserLoggedIn) {
				i.setClass(context, TravelDetailActivity.class);
			}
		} else if (module_id == 39) {
			if (isUserLoggedIn) {
				i.setClass(context, SocailStreamActivity.class);
			}
		} else if (module_id == 44) {
			i.setClass(context, PodListActivity.class);
		} else if (module_id == 46) {
			if (isUserLoggedIn) {
				i.setClass(context, GroupChatActivity.class);
			}
		} else if (module_id == 48) {
			// The list form uses the module live-feature URL and the single-argument
			// appendEEParams, with no record id.
			String url = CommonUtil.appendEEParams(UrlUtil.EE_BASE_URL + UrlUtil.MODULE_LIVE_FEATURE_WEB_URL);
			i = WebViewActivityNew.getIntent(context, url,
					CommonsDAO.getModuleNameByFeature(module_id), false, 
					CommonsDAO.isHasSharing(module_id));
		} else {
			// Any id not matched above opens nothing.
			i = null;
		}

		if (i != null) {
			context.startActivity(i);
		}
	}
	
	public static void shareViaIntent(Context context, String path) {
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		// Create a send intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		// set URI of your file
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		String type = null;
	    try {
	        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	        // The text after the last '.' is used as the extension, so "/x/report.pdf" looks up
	        // "pdf". A path with no '.' passes the whole path, since -1 + 1 is 0.
	        type = mimeTypeMap.getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1));
	    } catch (Exception e) {
	        
		}
	    // Covers an unknown extension, a lookup exception, or a null result, all of which fall
	    // back to plain text.
	    if (TextUtils.isEmpty(type)) {
	    	type = "text/plain";
	    }
		intent.setType(type);
		// Always shows a chooser titled with the material_share_action_send string, rather than
		// sending straight to a default app.
		context.startActivity(Intent.createChooser(intent, 
			context.getString(R.string.material_share_action_send)));
	}
}
