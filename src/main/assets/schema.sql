-- Tables the app reads and writes. DatabaseUtil runs this file when it creates the database file;
-- the query log then brings the rows. One statement per ';'. Dates are text 'yyyy-MM-dd HH:mm:ss'.
-- The per-language tables event_language_data_<code> are created by LanguagesDAO.

-- Local bookkeeping
CREATE TABLE IF NOT EXISTS event_preferences (pref_name TEXT, pref_value TEXT, fk_event_id INTEGER, UNIQUE (pref_name, fk_event_id));
CREATE TABLE IF NOT EXISTS last_sync_info (table_name TEXT, last_sync_date TEXT, fk_event_id INTEGER, UNIQUE (table_name, fk_event_id));
CREATE TABLE IF NOT EXISTS t_http_request_queue (pk_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, table_name TEXT, rtime TEXT, method TEXT);
CREATE TABLE IF NOT EXISTS t_analytics_event_logs (pk_log_id INTEGER PRIMARY KEY AUTOINCREMENT, event_code TEXT, data TEXT, log_datetime TEXT, fk_event_id INTEGER);
CREATE TABLE IF NOT EXISTS t_analytics_events (pk_event_id INTEGER UNIQUE, event_code TEXT, status TEXT, fk_event_id INTEGER);
CREATE TABLE IF NOT EXISTS t_analytics_settings (device_id TEXT, app_key TEXT UNIQUE, register_datetime TEXT);
CREATE TABLE IF NOT EXISTS t_analytics_params (pk_param_id INTEGER UNIQUE, param_name TEXT, fk_event_id INTEGER);
CREATE TABLE IF NOT EXISTS localfiles (url_hash TEXT UNIQUE, local_file_name TEXT);
CREATE TABLE IF NOT EXISTS material_downloads (fk_material_id INTEGER, fk_language_id INTEGER, download_status TEXT, UNIQUE (fk_material_id, fk_language_id));
CREATE TABLE IF NOT EXISTS chat_read (fk_profile_id INTEGER UNIQUE, read INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_notes (note TEXT, fk_session_id INTEGER, fk_event_id INTEGER, UNIQUE (fk_session_id, fk_event_id));
CREATE TABLE IF NOT EXISTS acnt_notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title2 TEXT, type INTEGER, action_id TEXT, timestamp TEXT, fk_event_id INTEGER);

-- Filled by the app from JSON-RPC replies (the query log may fill them too)
CREATE TABLE IF NOT EXISTS event_master (event_id INTEGER UNIQUE, event_name TEXT, start_date TEXT, end_date TEXT, location TEXT, event_logo TEXT, analytics_key TEXT, modified TEXT, status TEXT, login_type INTEGER, icon TEXT, snow_shoe TEXT, searchable_for_profile TEXT, is_public INTEGER, login_text TEXT, pin_text TEXT, supported_langs TEXT, has_access INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS event_error_messages (event_error_message_id INTEGER UNIQUE, error_code TEXT, error_msg TEXT, fk_language_id INTEGER DEFAULT 1, modified TEXT, status TEXT);
CREATE TABLE IF NOT EXISTS event_language_masters (language_id INTEGER UNIQUE, name TEXT, title TEXT, code TEXT, sort_order INTEGER, modified TEXT, status TEXT, supported INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS acnt_profiles (profile_id INTEGER UNIQUE, salutation TEXT, first_name TEXT, last_name TEXT, nick_name TEXT, picture TEXT, birth_date TEXT, company TEXT, designation TEXT, website TEXT, modified TEXT, searchable TEXT, pin TEXT, status TEXT DEFAULT 'A', fk_event_id INTEGER, lock_status TEXT, fk_feature_id INTEGER DEFAULT 26, row_id INTEGER);
CREATE TABLE IF NOT EXISTS acnt_profile_contacts (contact_id INTEGER UNIQUE, fk_field_type_id INTEGER, contact_type TEXT, value TEXT, public TEXT, sort_order INTEGER, modified TEXT, fk_profile_id INTEGER, status TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS acnt_profile_admin_fields_data (data_id INTEGER UNIQUE, fk_field_id INTEGER, value TEXT, public TEXT, sort_order INTEGER, modified TEXT, fk_profile_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS acnt_profile_admin_fields_options (field_options_id INTEGER UNIQUE, fk_admin_field_id INTEGER, option_text TEXT, sort_order INTEGER, fk_event_id INTEGER, modified TEXT, status TEXT);
CREATE TABLE IF NOT EXISTS acnt_profile_permissions (acnt_profile_permission_id INTEGER UNIQUE, fk_permission_id INTEGER, from_profile_id INTEGER, for_profile_id INTEGER, status INTEGER, modified TEXT);
CREATE TABLE IF NOT EXISTS acnt_profile_fields_settings (field_id INTEGER UNIQUE, fk_event_id INTEGER, field_ref_id TEXT, field_label TEXT, is_req TEXT, show_on_device TEXT, allow_add_more TEXT, min_values INTEGER, sort_order INTEGER, show_value TEXT, show_label TEXT, fk_field_type_id INTEGER, only_for_admin TEXT, status TEXT, modified TEXT);
CREATE TABLE IF NOT EXISTS acnt_scanned_users (fk_profile_id INTEGER, modified TEXT, status TEXT, fk_event_id INTEGER, UNIQUE (fk_profile_id, fk_event_id));
CREATE TABLE IF NOT EXISTS acnt_my_connections (fk_friend_id INTEGER UNIQUE, status TEXT, modified TEXT, response_needed TEXT, fk_event_id INTEGER);
CREATE TABLE IF NOT EXISTS app_user (connection_id INTEGER UNIQUE, record_id INTEGER, feature_id INTEGER, modified TEXT, status TEXT, fk_event_id INTEGER);
CREATE TABLE IF NOT EXISTS my_attendee_groups (app_group_user_id INTEGER UNIQUE, fk_group_id INTEGER, fk_event_id INTEGER, modified TEXT, status TEXT);
-- Unsent local messages all carry pk_chat_id '0', so only server ids are unique.
CREATE TABLE IF NOT EXISTS chat_conversations (pk_chat_id TEXT, from_profile_id INTEGER, to_profile_id INTEGER, fk_event_id INTEGER, msg TEXT, modified TEXT, status TEXT, l_ts TEXT);
CREATE UNIQUE INDEX IF NOT EXISTS chat_conversations_pk ON chat_conversations (pk_chat_id) WHERE pk_chat_id <> '0' AND pk_chat_id <> '';
CREATE TABLE IF NOT EXISTS event_chat_messages (message_id INTEGER UNIQUE, nick_name TEXT, udid TEXT, post_time TEXT, message_text TEXT, modified TEXT, user_id TEXT, source TEXT, sync TEXT, fk_event_id INTEGER, status TEXT DEFAULT 'A', scheduled_on TEXT DEFAULT '', img TEXT, is_private INTEGER DEFAULT 0, read INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_my_schedule (myschedule_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_agenda_id INTEGER, calendar_event_id TEXT DEFAULT '', modified TEXT, fk_event_id INTEGER, fk_app_group_id INTEGER DEFAULT -1, added_by TEXT DEFAULT 'D', shouldRemind INTEGER DEFAULT 1, UNIQUE (fk_agenda_id, fk_event_id));
CREATE TABLE IF NOT EXISTS event_check_in (agenda_checkIn_id INTEGER UNIQUE, checkIn_type TEXT, modified TEXT, status TEXT DEFAULT 'A');
CREATE TABLE IF NOT EXISTS gmfn_completed_tasks (completed_task_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_gmfn_task_id INTEGER, fk_gmfn_code_id INTEGER, complete_time TEXT, fk_question_id INTEGER DEFAULT 0, fk_event_id INTEGER, modified TEXT, UNIQUE (fk_gmfn_task_id, fk_question_id, fk_event_id));
CREATE TABLE IF NOT EXISTS gmfn_bonus_redeem_log (gmfn_log_id INTEGER UNIQUE, fk_event_id INTEGER, point_value INTEGER, remark TEXT, modified TEXT, status TEXT);
-- Local rows use their uid as a temporary log id until the server's id replaces it.
CREATE TABLE IF NOT EXISTS gmfn_bonus_rule_redeem_log (bonus_rule_redeem_log_id TEXT UNIQUE, fk_event_id INTEGER, fk_bonus_rule_id INTEGER, completed TEXT, modified TEXT, status TEXT, fk_profile_id INTEGER, uid TEXT);
CREATE TABLE IF NOT EXISTS gmfn_bonus_rule_master_count (count_id INTEGER PRIMARY KEY, fk_event_id INTEGER, fk_bonus_rule_master_id INTEGER, count INTEGER DEFAULT 0, modified TEXT, status TEXT, UNIQUE (fk_bonus_rule_master_id, fk_event_id));
CREATE TABLE IF NOT EXISTS event_survey_responses (survey_response_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_survey_id INTEGER, fk_module_id INTEGER, fk_module_survey_id INTEGER, moduleType INTEGER, completed_on TEXT, modified TEXT, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS travel_aux_fields_data (data_id INTEGER UNIQUE, fk_field_id INTEGER, fk_travel_id INTEGER, link TEXT, value TEXT, created TEXT, modified TEXT, status TEXT, fk_profile_id INTEGER, fk_event_id INTEGER);
CREATE TABLE IF NOT EXISTS event_favorites (favorite_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_feature_id INTEGER, fk_row_id INTEGER, status TEXT, fk_event_id INTEGER, modified TEXT, UNIQUE (fk_feature_id, fk_row_id, fk_event_id));
CREATE TABLE IF NOT EXISTS event_rating (row_id INTEGER, fk_small_field_id INTEGER, is_rated INTEGER, my_rating REAL, has_avg_rating INTEGER, avg_rate REAL, modified TEXT, status TEXT, UNIQUE (row_id, fk_small_field_id));

-- Only from the query log
CREATE TABLE IF NOT EXISTS event_settings (setting_id INTEGER PRIMARY KEY, setting_name TEXT, setting_value TEXT, fk_event_id INTEGER, status TEXT, modified TEXT, UNIQUE (setting_name, fk_event_id));
CREATE TABLE IF NOT EXISTS social_settings (setting_name TEXT, setting_value TEXT, fk_event_id INTEGER, status TEXT, modified TEXT, UNIQUE (setting_name, fk_event_id));
CREATE TABLE IF NOT EXISTS graphics_settings (setting_name TEXT, setting_value TEXT, fk_event_id INTEGER, modified TEXT, UNIQUE (setting_name, fk_event_id));
CREATE TABLE IF NOT EXISTS event_ag_masters (fk_event_id INTEGER UNIQUE, yelp_consumer_key TEXT, yelp_consumer_secret TEXT, yelp_token TEXT, yelp_token_secret TEXT);
CREATE TABLE IF NOT EXISTS event_home_page (menu_id INTEGER PRIMARY KEY, fk_feature_id INTEGER, menu_name TEXT, listing_menu_title TEXT, icon TEXT, empty_text TEXT, status TEXT, is_private INTEGER DEFAULT 0, has_sharing INTEGER DEFAULT 0, fk_event_id INTEGER, sort_order INTEGER, modified TEXT);
CREATE TABLE IF NOT EXISTS event_small_aux (small_field_id INTEGER PRIMARY KEY, field_name TEXT, fk_field_type_id INTEGER, show_label TEXT, show_value TEXT, status TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, sort_order INTEGER);
CREATE TABLE IF NOT EXISTS event_small_aux_data (fk_small_field_id INTEGER, fk_record_id INTEGER, value TEXT, status TEXT, UNIQUE (fk_small_field_id, fk_record_id));
CREATE TABLE IF NOT EXISTS event_large_aux (large_field_id INTEGER PRIMARY KEY, field_name TEXT, show_label TEXT, show_value TEXT, status TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, sort_order INTEGER);
CREATE TABLE IF NOT EXISTS event_large_aux_data (fk_large_field_id INTEGER, fk_record_id INTEGER, value TEXT, status TEXT, UNIQUE (fk_large_field_id, fk_record_id));
CREATE TABLE IF NOT EXISTS event_agendas (agenda_id INTEGER PRIMARY KEY, agenda_title TEXT, start_time TEXT, end_time TEXT, featured TEXT, is_private INTEGER DEFAULT 0, status TEXT, fk_event_id INTEGER, checked_in INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS event_agenda_categories (fk_agenda_id INTEGER, fk_category_id INTEGER, status TEXT, UNIQUE (fk_agenda_id, fk_category_id));
CREATE TABLE IF NOT EXISTS event_categories (category_id INTEGER PRIMARY KEY, category_name TEXT, category_color_code TEXT, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_agenda_locations (fk_agenda_id INTEGER, fk_location_id INTEGER, status TEXT, UNIQUE (fk_agenda_id, fk_location_id));
CREATE TABLE IF NOT EXISTS event_locations (location_id INTEGER PRIMARY KEY, location_name TEXT, status TEXT);
CREATE TABLE IF NOT EXISTS event_venue_locations (fk_venue_id INTEGER, fk_location_id INTEGER, coordinates TEXT, status TEXT, UNIQUE (fk_venue_id, fk_location_id));
CREATE TABLE IF NOT EXISTS event_venues (venue_id INTEGER PRIMARY KEY, venue_name TEXT, venue_description TEXT, venue_map_upload TEXT, fk_event_id INTEGER, status TEXT, sort_order INTEGER);
CREATE TABLE IF NOT EXISTS event_sponsors (sponsor_id INTEGER PRIMARY KEY, sponsor_name TEXT, sponsor_logo TEXT, sponsor_link TEXT, sponsor_phone TEXT, sponsor_email TEXT, fk_feature_id INTEGER, sponsor_order INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_agenda_sponsors (fk_agenda_id INTEGER, fk_sponsor_id INTEGER, UNIQUE (fk_agenda_id, fk_sponsor_id));
CREATE TABLE IF NOT EXISTS event_maps (map_id INTEGER PRIMARY KEY, title TEXT, type INTEGER, img TEXT, fk_feature_id INTEGER, show_in_exhibitor INTEGER DEFAULT 0, status TEXT, fk_event_id INTEGER, sort_order INTEGER);
CREATE TABLE IF NOT EXISTS event_map_pins (map_pin_id INTEGER PRIMARY KEY, title TEXT, description TEXT, fk_feature_id INTEGER, row_id INTEGER, popup_icon TEXT, outline_color TEXT, fk_map_pin_icon_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_map_pin_connections (fk_map_id INTEGER, fk_map_pin_id INTEGER, coordinates TEXT, UNIQUE (fk_map_id, fk_map_pin_id));
CREATE TABLE IF NOT EXISTS event_map_pin_icons (map_pin_icon_id INTEGER PRIMARY KEY, icon TEXT);
CREATE TABLE IF NOT EXISTS event_map_overlay_images (overlay_image_id INTEGER PRIMARY KEY, img TEXT, latlong_top_right TEXT, latlong_bottom_left TEXT, latlong_center TEXT, fk_event_id INTEGER, fk_map_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS gmfn_task_master (gmfn_task_id INTEGER PRIMARY KEY, task_name TEXT, task_description TEXT, image TEXT, start_time TEXT, end_time TEXT, featured TEXT, fk_event_id INTEGER, status TEXT, popular INTEGER DEFAULT 0, sort_order INTEGER, aux1 INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS gmfn_task_redeem_codes (fk_gmfn_task_id INTEGER, fk_gmfn_code_id INTEGER, status TEXT, UNIQUE (fk_gmfn_task_id, fk_gmfn_code_id));
CREATE TABLE IF NOT EXISTS gmfn_redeem_code (gmfn_code_id INTEGER PRIMARY KEY, point_value INTEGER, redeem_value TEXT, fk_gmfn_redeem_type_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS gmfn_redeem_type_master (gmfn_redeem_type_id INTEGER PRIMARY KEY, type_name TEXT, type_description TEXT, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS gmfn_group_master (gmfn_group_id INTEGER PRIMARY KEY, group_name TEXT, group_description TEXT, featured TEXT, popular INTEGER DEFAULT 0, sort_order INTEGER, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS gmfn_group_tasks (fk_gmfn_group_id INTEGER, fk_gmfn_task_id INTEGER, status TEXT, UNIQUE (fk_gmfn_group_id, fk_gmfn_task_id));
CREATE TABLE IF NOT EXISTS gmfn_event_bonus_rules (bonus_rule_id INTEGER PRIMARY KEY, fk_rule_master_id INTEGER, rule_name TEXT, attribute TEXT, point_value INTEGER, max_limit INTEGER, min_limit INTEGER, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_survey_masters (survey_id INTEGER PRIMARY KEY, survey_title TEXT, survey_description TEXT, special_instructions TEXT, created TEXT, start_time TEXT, end_time TEXT, status TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, show_in_section TEXT);
CREATE TABLE IF NOT EXISTS event_survey_connection (connection_id INTEGER PRIMARY KEY, fk_survey_id INTEGER, fk_feature_id INTEGER, row_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_survey_questions (survey_question_id INTEGER PRIMARY KEY, fk_survey_id INTEGER, question TEXT, question_instructions TEXT, page INTEGER, sort_order INTEGER, visible INTEGER, required INTEGER, default_value TEXT, minimum_value INTEGER, maximum_value INTEGER, fk_question_type_id INTEGER, type TEXT, status TEXT);
CREATE TABLE IF NOT EXISTS question_type_masters (question_type_id INTEGER PRIMARY KEY, type_name TEXT, type_description TEXT, type_code TEXT);
CREATE TABLE IF NOT EXISTS event_survey_answers (survey_answers_id INTEGER PRIMARY KEY, fk_survey_question_id INTEGER, label TEXT, value TEXT, parameter_1 TEXT, parameter_2 TEXT, sort_order INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_other_categories (other_category_id INTEGER PRIMARY KEY, category_name TEXT, category_color_code TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_other_category_connection (fk_other_category_id INTEGER, row_id INTEGER, fk_feature_id INTEGER, status TEXT, UNIQUE (fk_other_category_id, row_id, fk_feature_id));
CREATE TABLE IF NOT EXISTS event_people (person_id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, job_title TEXT, company_name TEXT, person_image TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, status TEXT, featured TEXT);
CREATE TABLE IF NOT EXISTS event_exhibitors (exhibitor_id INTEGER PRIMARY KEY, exhibitor_name TEXT, exhibitor_logo TEXT, exhibitor_location TEXT, exhibitor_phone TEXT, exhibitor_email TEXT, exhibitor_website TEXT, exhibitor_text TEXT, facebook_url TEXT, twitter_tag TEXT, linkedin_url TEXT, featured TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, fk_venue_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_exhibitor_maps (exhibitor_map_id INTEGER PRIMARY KEY, map_name TEXT, image_name TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, sort_order INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_exhibitor_mapping_coordinates (coordinate_id INTEGER PRIMARY KEY, fk_exhibitor_id INTEGER, fk_exhibitor_map_id INTEGER, booth_name TEXT, coordinates TEXT, status TEXT);
CREATE TABLE IF NOT EXISTS event_materials (material_id INTEGER PRIMARY KEY, title TEXT, description TEXT, file TEXT, type TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, show_in_section TEXT, status TEXT, modified TEXT);
CREATE TABLE IF NOT EXISTS event_material_connection (fk_material_id INTEGER, row_id INTEGER, fk_feature_id INTEGER, UNIQUE (fk_material_id, row_id, fk_feature_id));
CREATE TABLE IF NOT EXISTS event_video_masters (video_id INTEGER PRIMARY KEY, video_title TEXT, video_description TEXT, video_screen TEXT, featured TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, show_in_section TEXT, status TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS event_video_parts (fk_video_id INTEGER, part_name TEXT, part_url TEXT, UNIQUE (fk_video_id, part_url));
CREATE TABLE IF NOT EXISTS event_video_connection (fk_video_id INTEGER, row_id INTEGER, fk_feature_id INTEGER, UNIQUE (fk_video_id, row_id, fk_feature_id));
CREATE TABLE IF NOT EXISTS cms_sections (section_id INTEGER PRIMARY KEY, fk_section_id INTEGER, fk_section_type_id INTEGER, fk_section_icon_id INTEGER, section_title TEXT, description TEXT, fk_feature_id INTEGER, fk_event_id INTEGER, sort_order INTEGER, status TEXT, modified TEXT);
CREATE TABLE IF NOT EXISTS event_about_icons (about_icon_id INTEGER PRIMARY KEY, icon_image TEXT);
CREATE TABLE IF NOT EXISTS event_about_sections (about_section_id INTEGER PRIMARY KEY, about_title TEXT, fk_about_icon_id INTEGER, fk_event_id INTEGER, sort_order INTEGER, status TEXT, modified TEXT);
CREATE TABLE IF NOT EXISTS event_deep_linking (deep_link_id INTEGER PRIMARY KEY, row_id INTEGER, fk_feature_id INTEGER, img TEXT, start_time TEXT, end_time TEXT, link TEXT, main_type INTEGER, row_type TEXT, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS beacon_master (beacon_id INTEGER PRIMARY KEY, uid INTEGER, min_range INTEGER, max_range INTEGER, name TEXT, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS beacon_connections (connection_id INTEGER PRIMARY KEY, fk_beacon_id INTEGER, fk_feature_id INTEGER, fk_row_id INTEGER, entry_msg TEXT, exit_msg TEXT, type INTEGER, start_time TEXT, end_time TEXT, status TEXT);
CREATE TABLE IF NOT EXISTS travel_aux_fields (small_field_id INTEGER PRIMARY KEY, field_name TEXT, sort_order INTEGER, fk_event_id INTEGER);
-- GeoFenceDAO: areas and the alerts tied to them (type 0 entry, 1 exit, 2 both; delay in seconds)
CREATE TABLE IF NOT EXISTS event_geofences (geofence_id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, radius REAL, fk_event_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_geofence_connections (connection_id INTEGER PRIMARY KEY, fk_geofence_id INTEGER, fk_feature_id INTEGER, row_id INTEGER, delay INTEGER, type INTEGER, entry_msg TEXT, exit_msg TEXT, start_time TEXT, end_time TEXT, fk_event_id INTEGER, status TEXT);

-- Written only by ProfileSync methods that nothing calls
CREATE TABLE IF NOT EXISTS acnt_profile_user_fields (field_id INTEGER UNIQUE, fk_field_type_id INTEGER, lable TEXT, value TEXT, public TEXT, sort_order INTEGER, modified TEXT, fk_profile_id INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS acnt_profile_admin_fields (field_id INTEGER UNIQUE, fk_field_type_id INTEGER, label TEXT, sort_order INTEGER, is_req TEXT, modified TEXT, editable TEXT, fk_event_id INTEGER, status TEXT, show_label TEXT, show_value TEXT, only_for_admin TEXT);
CREATE TABLE IF NOT EXISTS event_agenda_people (fk_agenda_id INTEGER, fk_person_id INTEGER, status TEXT, UNIQUE (fk_agenda_id, fk_person_id));
CREATE TABLE IF NOT EXISTS event_ag_categories (category_id INTEGER PRIMARY KEY, category_name TEXT, category_value TEXT, category_type TEXT, icon TEXT, fk_event_id INTEGER, sort_order INTEGER, status TEXT);
CREATE TABLE IF NOT EXISTS event_ag_locations (location_id INTEGER PRIMARY KEY, location_name TEXT, address TEXT, city_state TEXT, tagline TEXT, phone TEXT, web_link TEXT, description TEXT, image TEXT, latitude REAL, longitude REAL, fk_category_id INTEGER, fk_event_id INTEGER, sort_order INTEGER, status TEXT);
