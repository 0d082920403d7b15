-- The stand-in server's query log: the statements the app runs on its own tables (src/main/assets/schema.sql),
-- one per entry, in this order (log_id = position). "-- event N" lines scope the statements after them to event N.
-- {{d+N}} is the date N days from today (UTC). Event 101 runs today and the next two days; event 102 is past.

-- event 101
INSERT OR REPLACE INTO event_settings (setting_id, setting_name, setting_value, fk_event_id, status, modified) VALUES
(1001,'event_timezone','UTC',101,'A','2024-01-01 00:00:00'),(1002,'server_timezone','UTC',101,'A','2024-01-01 00:00:00'),
(1003,'available_seat','1',101,'A','2024-01-01 00:00:00'),(1004,'allow_check_in','1',101,'A','2024-01-01 00:00:00'),
(1005,'allow_map_in_exhibitor','1',101,'A','2024-01-01 00:00:00'),(1006,'contact_swap','1',101,'A','2024-01-01 00:00:00'),
(1007,'acnt_preconnected','0',101,'A','2024-01-01 00:00:00'),(1008,'show_live_in_agenda_detail','1',101,'A','2024-01-01 00:00:00'),
(1009,'user_post_message','1',101,'A','2024-01-01 00:00:00'),(1010,'allow_photo_upload','1',101,'A','2024-01-01 00:00:00'),
(1011,'allow_photo_download','1',101,'A','2024-01-01 00:00:00'),(1012,'auto_hide_reported_feed','0',101,'A','2024-01-01 00:00:00'),
(1013,'enable_chat_for_4','1',101,'A','2024-01-01 00:00:00'),(1014,'enable_chat_for_8','1',101,'A','2024-01-01 00:00:00'),
(1015,'enable_chat_for_26','1',101,'A','2024-01-01 00:00:00'),(1016,'instagram_search_term','devsummit',101,'A','2024-01-01 00:00:00'),
(1017,'lead_capture_bottombar_for_code','1',101,'A','2024-01-01 00:00:00'),(1018,'lead_capture_bottombar_text','Enter a badge code',101,'A','2024-01-01 00:00:00'),
(1019,'lead_capture_setting_tab_text','Unlock the lead scanner',101,'A','2024-01-01 00:00:00'),(1020,'lead_capture_show_history_tab','1',101,'A','2024-01-01 00:00:00'),
(1021,'lead_capture_unlock_code','LEADS24',101,'A','2024-01-01 00:00:00'),(1022,'snow_shoe_for_contact_swap','0',101,'A','2024-01-01 00:00:00'),
(1023,'snow_shoe_for_gamification','0',101,'A','2024-01-01 00:00:00'),(1024,'show_profile_before_login','0',101,'A','2024-01-01 00:00:00'),
(1025,'homePageTopBarColor','1',101,'A','2024-01-01 00:00:00'),(1026,'rss_feed_url','{{base}}rss/feed.xml',101,'A','2024-01-01 00:00:00'),
(1027,'force_event_location','1',101,'A','2024-01-01 00:00:00'),(1028,'event_latitude','51.5074',101,'A','2024-01-01 00:00:00'),
(1029,'event_longitude','-0.1278',101,'A','2024-01-01 00:00:00');
INSERT OR REPLACE INTO social_settings (setting_name, setting_value, fk_event_id, status, modified) VALUES
('ss_facebook','1',101,'A','2024-01-01 00:00:00'),('ss_twitter','1',101,'A','2024-01-01 00:00:00'),
('ss_linkedin','1',101,'A','2024-01-01 00:00:00'),('ss_flickr','1',101,'A','2024-01-01 00:00:00'),
('ss_on_social_post','1',101,'A','2024-01-01 00:00:00'),('sharebox_type','0',101,'A','2024-01-01 00:00:00'),
('show_msg_in_chat','1',101,'A','2024-01-01 00:00:00'),('fb_page_url','https://www.facebook.com/devsummit',101,'A','2024-01-01 00:00:00'),
('twitter_search_term','["#devsummit","#keynote"]',101,'A','2024-01-01 00:00:00'),('twitter_admin_term','devsummit',101,'A','2024-01-01 00:00:00'),
('twitter_post_term','#devsummit',101,'A','2024-01-01 00:00:00');
INSERT OR REPLACE INTO graphics_settings (setting_name, setting_value, fk_event_id, modified) VALUES
('bar_gradient_top','1F4E79',101,'2024-01-01 00:00:00'),('bar_gradient_bottom','2E75B6',101,'2024-01-01 00:00:00'),
('bg_image_android','dashboard_bg.png',101,'2024-01-01 00:00:00'),('text_button_color','1',101,'2024-01-01 00:00:00'),
('text_icon_color','1',101,'2024-01-01 00:00:00');
-- Coach marks (graphics settings coach_mark_N = image), shown once when the event is first opened
INSERT OR REPLACE INTO graphics_settings (setting_name, setting_value, fk_event_id, modified) VALUES
('coach_mark_1','coach_1.png',101,'2024-01-01 00:00:00'),('coach_mark_2','coach_2.png',101,'2024-01-01 00:00:00'),
('coach_mark_3','coach_3.png',101,'2024-01-01 00:00:00');
INSERT OR REPLACE INTO event_ag_masters (fk_event_id, yelp_consumer_key, yelp_consumer_secret, yelp_token, yelp_token_secret) VALUES
(101,'stub-consumer-key','stub-consumer-secret','stub-token','stub-token-secret');

-- Dashboard: one tile per module (feature ids as DashBoardActivity opens them); 8001 is a second exhibitor list.
-- Hidden rows ('H', no tile): lead capture (50, unlocked from My Profile), beacons (40) and geofences (41).
INSERT OR REPLACE INTO event_home_page (menu_id, fk_feature_id, menu_name, listing_menu_title, icon, empty_text, status, is_private, has_sharing, fk_event_id, sort_order, modified) VALUES
(1001,1,'Agenda','Sessions','icon_blue.png','No sessions yet','A',0,1,101,1,'2024-01-01 00:00:00'),
(1002,2,'My Schedule','My sessions','icon_blue.png','Add sessions from the agenda','A',0,1,101,2,'2024-01-01 00:00:00'),
(1003,4,'Speakers','Speakers','icon_orange.png','No speakers yet','A',0,1,101,3,'2024-01-01 00:00:00'),
(1004,8,'Exhibitors','Exhibitors','icon_green.png','No exhibitors yet','A',0,1,101,4,'2024-01-01 00:00:00'),
(1005,8001,'Startups','Startup alley','icon_green.png','No startups yet','A',0,1,101,5,'2024-01-01 00:00:00'),
(1006,49,'Maps','Maps','icon_teal.png','No maps yet','A',0,1,101,6,'2024-01-01 00:00:00'),
(1007,5,'Venue','Venue','icon_teal.png','No venue yet','A',0,0,101,7,'2024-01-01 00:00:00'),
(1008,3,'Sponsors','Sponsors','icon_purple.png','No sponsors yet','A',0,1,101,8,'2024-01-01 00:00:00'),
(1009,18,'About','About','icon_purple.png','Nothing here yet','A',0,0,101,9,'2024-01-01 00:00:00'),
(1010,9,'Messages','Messages','icon_red.png','No messages yet','A',0,0,101,10,'2024-01-01 00:00:00'),
(1011,28,'Chat','Chat','icon_red.png','No conversations yet','A',0,0,101,11,'2024-01-01 00:00:00'),
(1012,46,'Discussions','Groups','icon_red.png','No groups yet','A',0,0,101,12,'2024-01-01 00:00:00'),
(1013,39,'Event stream','Stream','icon_red.png','No posts yet','A',0,1,101,13,'2024-01-01 00:00:00'),
(1014,26,'Attendees','Attendees','icon_orange.png','No attendees yet','A',0,0,101,14,'2024-01-01 00:00:00'),
(1015,12,'Surveys','Surveys','icon_green.png','No surveys yet','A',0,1,101,15,'2024-01-01 00:00:00'),
(1016,25,'Challenges','Challenges','icon_orange.png','No challenges yet','A',0,1,101,16,'2024-01-01 00:00:00'),
(1017,34,'Leaderboard','Leaderboard','icon_orange.png','No points yet','A',0,0,101,17,'2024-01-01 00:00:00'),
(1018,31,'Teams','Team challenge','icon_orange.png','No teams yet','A',0,0,101,18,'2024-01-01 00:00:00'),
(1019,6,'Videos','Videos','icon_blue.png','No videos yet','A',0,1,101,19,'2024-01-01 00:00:00'),
(1020,11,'Documents','Documents','icon_blue.png','No documents yet','A',0,1,101,20,'2024-01-01 00:00:00'),
(1021,24,'Guide','Event guide','icon_purple.png','Nothing here yet','A',0,1,101,21,'2024-01-01 00:00:00'),
(1022,22,'Organisers','Organisers','icon_purple.png','Nothing here yet','A',0,0,101,22,'2024-01-01 00:00:00'),
(1023,10,'City guide','City guide','icon_teal.png','No places yet','A',0,0,101,23,'2024-01-01 00:00:00'),
(1024,38,'Travel','My travel','icon_teal.png','No travel details yet','A',0,0,101,24,'2024-01-01 00:00:00'),
(1025,32,'Photos','Photos','icon_green.png','No photos yet','A',0,1,101,25,'2024-01-01 00:00:00'),
(1026,14,'Twitter','Twitter','icon_blue.png','No tweets yet','A',0,0,101,26,'2024-01-01 00:00:00'),
(1027,16,'Instagram','Instagram','icon_purple.png','No photos yet','A',0,0,101,27,'2024-01-01 00:00:00'),
(1028,15,'Flickr','Flickr','icon_purple.png','No photos yet','A',0,0,101,28,'2024-01-01 00:00:00'),
(1029,42,'Photo wall','Photo wall','icon_green.png','No photos yet','A',0,0,101,29,'2024-01-01 00:00:00'),
(1030,13,'Facebook','Facebook','icon_blue.png','','A',0,0,101,30,'2024-01-01 00:00:00'),
(1031,17,'News','News','icon_red.png','No news yet','A',0,0,101,31,'2024-01-01 00:00:00'),
(1032,48,'Live poll','Live poll','icon_red.png','','A',0,0,101,32,'2024-01-01 00:00:00'),
(1033,44,'Pods','Pods','icon_orange.png','No pods yet','A',0,0,101,33,'2024-01-01 00:00:00'),
(1034,50,'Lead capture','Leads','icon_green.png','No leads yet','H',0,0,101,34,'2024-01-01 00:00:00'),
(1035,40,'Beacons','Beacons','icon_blue.png','','H',0,0,101,35,'2024-01-01 00:00:00'),
(1036,41,'Geofences','Geofences','icon_blue.png','','H',0,0,101,36,'2024-01-01 00:00:00');

-- Agenda: tracks, rooms, venue, sessions on three days (505 runs all day today, so something is always happening now)
INSERT OR REPLACE INTO event_categories (category_id, category_name, category_color_code, fk_event_id, status) VALUES
(601,'Keynotes','#C0392B',101,'A'),(602,'Engineering','#2980B9',101,'A'),(603,'Product','#27AE60',101,'A');
INSERT OR REPLACE INTO event_locations (location_id, location_name, status) VALUES
(701,'Main Hall','A'),(702,'Room A','A'),(703,'Room B','A'),(704,'Expo Floor','A');
INSERT OR REPLACE INTO event_venues (venue_id, venue_name, venue_description, venue_map_upload, fk_event_id, status, sort_order) VALUES
(801,'Harbour Convention Centre','1 Quay Street, Harbour City. Three floors, step-free access, cloakroom by the main entrance.','venue_map.png',101,'A',1);
INSERT OR REPLACE INTO event_venue_locations (fk_venue_id, fk_location_id, coordinates, status) VALUES
(801,701,'40,40,380,280','A'),(801,702,'420,40,760,280','A'),(801,703,'40,320,380,560','A'),(801,704,'420,320,760,560','A');
INSERT OR REPLACE INTO event_agendas (agenda_id, agenda_title, start_time, end_time, featured, is_private, status, fk_event_id) VALUES
(501,'Opening keynote: software that lasts','{{d+0}} 09:00:00','{{d+0}} 10:00:00','Y',0,'A',101),
(502,'Building offline-first mobile apps','{{d+0}} 10:30:00','{{d+0}} 11:30:00','N',0,'A',101),
(503,'Product discovery workshop','{{d+0}} 13:00:00','{{d+0}} 14:30:00','N',0,'A',101),
(504,'Scaling data pipelines','{{d+0}} 15:00:00','{{d+0}} 16:00:00','N',0,'A',101),
(505,'Expo and networking','{{d+0}} 00:00:00','{{d+0}} 23:59:59','N',0,'A',101),
(506,'Day two keynote: the next ten years','{{d+1}} 09:00:00','{{d+1}} 10:00:00','Y',0,'A',101),
(507,'Mobile security in practice','{{d+1}} 11:00:00','{{d+1}} 12:00:00','N',0,'A',101),
(508,'Roadmaps that survive contact','{{d+1}} 14:00:00','{{d+1}} 15:00:00','N',0,'A',101),
(509,'Panel: open source at work','{{d+1}} 16:00:00','{{d+1}} 17:00:00','N',0,'A',101),
(510,'Lightning talks','{{d+2}} 10:00:00','{{d+2}} 11:00:00','N',0,'A',101),
(511,'Speakers and partners breakfast','{{d+2}} 08:00:00','{{d+2}} 09:00:00','N',1,'A',101),
(512,'Closing keynote','{{d+2}} 12:00:00','{{d+2}} 13:00:00','Y',0,'A',101);
INSERT OR REPLACE INTO event_agenda_categories (fk_agenda_id, fk_category_id, status) VALUES
(501,601,'A'),(502,602,'A'),(503,603,'A'),(504,602,'A'),(505,603,'A'),(506,601,'A'),(507,602,'A'),(508,603,'A'),(509,601,'A'),(510,602,'A'),(511,603,'A'),(512,601,'A');
INSERT OR REPLACE INTO event_agenda_locations (fk_agenda_id, fk_location_id, status) VALUES
(501,701,'A'),(502,702,'A'),(503,703,'A'),(504,702,'A'),(505,704,'A'),(506,701,'A'),(507,702,'A'),(508,703,'A'),(509,701,'A'),(510,702,'A'),(511,703,'A'),(512,701,'A');

-- Sponsors (3), also shown on sessions
INSERT OR REPLACE INTO event_sponsors (sponsor_id, sponsor_name, sponsor_logo, sponsor_link, sponsor_phone, sponsor_email, fk_feature_id, sponsor_order, status) VALUES
(901,'Northwind Cloud','sponsor_1.png','{{base}}pages/northwind.html','+44 20 7946 0101','hello@northwind.example',3,1,'A'),
(902,'Contoso Devices','sponsor_2.png','{{base}}pages/contoso.html','+44 20 7946 0102','events@contoso.example',3,2,'A'),
(903,'Fabrikam Labs','sponsor_3.png','{{base}}pages/fabrikam.html','+44 20 7946 0103','labs@fabrikam.example',3,3,'A');
INSERT OR REPLACE INTO event_agenda_sponsors (fk_agenda_id, fk_sponsor_id) VALUES (501,901),(506,902),(512,903);

-- Speakers (feature 4; 201 and 204 featured) and who speaks in which session (201 and 203 speak in 505, so they are "speaking now")
INSERT OR REPLACE INTO event_people (person_id, first_name, last_name, job_title, company_name, person_image, fk_feature_id, fk_event_id, status, featured) VALUES
(201,'Grace','Okafor','CTO','Northwind Cloud','speaker_1.png',4,101,'A','Y'),
(202,'Daniel','Weiss','Staff Engineer','Contoso Devices','speaker_2.png',4,101,'A','N'),
(203,'Mei','Tanaka','Head of Product','Fabrikam Labs','speaker_3.png',4,101,'A','N'),
(204,'Samuel','Adeyemi','Security Lead','Tailspin Toys','speaker_4.png',4,101,'A','Y'),
(205,'Ines','Moreau','Data Architect','Wide World Importers','speaker_5.png',4,101,'A','N'),
(206,'Oliver','Brandt','Developer Advocate','Adventure Works','speaker_6.png',4,101,'A','N');
INSERT OR REPLACE INTO event_agenda_people (fk_agenda_id, fk_person_id, status) VALUES
(501,201,'A'),(501,202,'A'),(502,202,'A'),(503,203,'A'),(504,205,'A'),(505,201,'A'),(505,203,'A'),(506,204,'A'),(507,204,'A'),
(508,203,'A'),(509,206,'A'),(509,201,'A'),(510,206,'A'),(512,205,'A');

-- Custom fields: speaker bio (large), session and exhibitor rating (type 28), share tags (type 23), links
INSERT OR REPLACE INTO event_small_aux (small_field_id, field_name, fk_field_type_id, show_label, show_value, status, fk_feature_id, fk_event_id, sort_order) VALUES
(1201,'Rate this session',28,'Y','Y','A',1,101,1),(1202,'Share tag',23,'N','N','A',1,101,2),
(1203,'E-mail',2,'Y','Y','A',4,101,1),(1204,'Twitter',17,'Y','Y','A',4,101,2),
(1205,'Rate this exhibitor',28,'Y','Y','A',8,101,1),(1206,'Share tag',23,'N','N','A',8,101,2);
INSERT OR REPLACE INTO event_small_aux_data (fk_small_field_id, fk_record_id, value, status) VALUES
(1202,501,'#keynote','A'),(1202,502,'#mobile','A'),
(1203,201,'grace.okafor@northwind.example','A'),(1204,201,'@graceokafor','A'),
(1203,202,'daniel.weiss@contoso.example','A'),(1204,203,'@meitanaka','A'),
(1206,401,'#northwind','A');
INSERT OR REPLACE INTO event_large_aux (large_field_id, field_name, show_label, show_value, status, fk_feature_id, fk_event_id, sort_order) VALUES
(1301,'About this session','Y','Y','A',1,101,1),(1302,'Biography','Y','Y','A',4,101,1),(1303,'About us','Y','Y','A',8,101,1);
INSERT OR REPLACE INTO event_large_aux_data (fk_large_field_id, fk_record_id, value, status) VALUES
(1301,501,'Why some systems keep working for decades and others need rewriting every two years. See https://example.org/keynote','A'),
(1301,502,'Sync, conflict handling and a local database that never blocks the UI.','A'),
(1301,503,'Bring a problem; leave with three experiments. Seats are limited.','A'),
(1301,504,'Batch, stream and the boring parts that keep them honest.','A'),
(1301,505,'Meet the exhibitors on the expo floor all day.','A'),
(1301,506,'Where our tools are heading, and what we should keep.','A'),
(1301,507,'Threat models that fit in a sprint.','A'),
(1301,508,'Planning when everything changes.','A'),
(1301,509,'Maintainers and companies on sharing the load.','A'),
(1301,510,'Ten talks, five minutes each.','A'),
(1301,511,'By invitation.','A'),
(1301,512,'Thanks, prizes and what comes next.','A'),
(1302,201,'Grace leads engineering at Northwind Cloud and has shipped distributed systems for fifteen years.','A'),
(1302,202,'Daniel works on device software and offline sync.','A'),
(1302,203,'Mei runs product discovery for hardware and software teams.','A'),
(1302,204,'Samuel builds security programmes for consumer apps.','A'),
(1302,205,'Ines designs data platforms for retail.','A'),
(1302,206,'Oliver helps developers get started with open tools.','A'),
(1303,401,'Northwind Cloud hosts apps for teams of every size.','A'),
(1303,402,'Contoso builds rugged devices for field work.','A'),
(1303,403,'Fabrikam Labs prototypes hardware in days.','A'),
(1303,404,'Tiny team, big sync engine.','A'),
(1303,405,'Privacy-first analytics.','A');

-- Exhibitors: 401-403 on the floor plan (feature 8), 404-405 in the startup list (feature 8001)
INSERT OR REPLACE INTO event_exhibitors (exhibitor_id, exhibitor_name, exhibitor_logo, exhibitor_location, exhibitor_phone, exhibitor_email, exhibitor_website, exhibitor_text, facebook_url, twitter_tag, linkedin_url, featured, fk_feature_id, fk_event_id, fk_venue_id, status) VALUES
(401,'Northwind Cloud','exhibitor_1.png','Expo Floor','+44 20 7946 0201','booth@northwind.example','{{base}}pages/northwind.html','Cloud hosting and managed databases.','{{base}}pages/facebook.html','@northwind','{{base}}pages/northwind.html','Y',8,101,801,'A'),
(402,'Contoso Devices','exhibitor_2.png','Expo Floor','+44 20 7946 0202','booth@contoso.example','{{base}}pages/contoso.html','Rugged tablets and scanners.','','@contoso','','N',8,101,801,'A'),
(403,'Fabrikam Labs','exhibitor_3.png','Expo Floor','+44 20 7946 0203','booth@fabrikam.example','{{base}}pages/fabrikam.html','Rapid hardware prototyping.','','','','N',8,101,801,'A'),
(404,'Syncly','exhibitor_4.png','Startup Alley','','hi@syncly.example','{{base}}pages/syncly.html','Offline sync as a service.','','@syncly','','Y',8001,101,801,'A'),
(405,'Quietmetrics','exhibitor_5.png','Startup Alley','','hi@quietmetrics.example','','Analytics without tracking.','','','','N',8001,101,801,'A');
INSERT OR REPLACE INTO event_other_categories (other_category_id, category_name, category_color_code, fk_feature_id, fk_event_id, status) VALUES
(961,'Cloud','#2980B9',8,101,'A'),(962,'Hardware','#E67E22',8,101,'A'),(963,'Data','#8E44AD',8001,101,'A'),
(964,'Talks','#C0392B',6,101,'A'),(965,'Rooms','#16A085',49,101,'A'),(966,'Food and drink','#D4AC0D',49,101,'A'),
(967,'Feedback','#27AE60',12,101,'A');
INSERT OR REPLACE INTO event_other_category_connection (fk_other_category_id, row_id, fk_feature_id, status) VALUES
(961,401,8,'A'),(962,402,8,'A'),(962,403,8,'A'),(963,404,8001,'A'),(963,405,8001,'A'),
(964,1601,6,'A'),(964,1602,6,'A'),(965,1151,49,'A'),(965,1152,49,'A'),(966,1153,49,'A'),(967,1401,12,'A');
INSERT OR REPLACE INTO event_exhibitor_maps (exhibitor_map_id, map_name, image_name, fk_feature_id, fk_event_id, sort_order, status) VALUES
(1051,'Expo hall','expo_map.png',8,101,1,'A');
INSERT OR REPLACE INTO event_exhibitor_mapping_coordinates (coordinate_id, fk_exhibitor_id, fk_exhibitor_map_id, booth_name, coordinates, status) VALUES
(1061,401,1051,'Booth 1','60,60,300,240','A'),(1062,402,1051,'Booth 2','340,60,580,240','A'),(1063,403,1051,'Booth 3','60,300,300,480','A');

-- Interactive maps (feature 49): floor plan with pins, a street map, and the expo hall map shown in the exhibitors' map tab
INSERT OR REPLACE INTO event_maps (map_id, title, type, img, fk_feature_id, show_in_exhibitor, status, fk_event_id, sort_order) VALUES
(1101,'Conference floor',1,'floorplan.png',49,0,'A',101,1),(1102,'Around the venue',2,'',49,0,'A',101,2),
(1103,'Expo hall',1,'expo_map.png',49,1,'A',101,3);
INSERT OR REPLACE INTO event_map_pin_icons (map_pin_icon_id, icon) VALUES (1141,'pin_red.png'),(1142,'pin_blue.png');
INSERT OR REPLACE INTO event_map_pins (map_pin_id, title, description, fk_feature_id, row_id, popup_icon, outline_color, fk_map_pin_icon_id, status) VALUES
(1151,'Main Hall','Keynotes and panels',1,701,'popup_room.png','#C0392B',1141,'A'),
(1152,'Room A','Engineering track',1,702,'popup_room.png','#2980B9',1141,'A'),
(1153,'Cafe','Coffee all day',24,1813,'popup_room.png','#D4AC0D',1142,'A'),
(1154,'Northwind Cloud','Booth 1',8,401,'exhibitor_1.png','#27AE60',1142,'A'),
(1155,'Contoso Devices','Booth 2',8,402,'exhibitor_2.png','#27AE60',1142,'A'),
(1156,'Harbour Convention Centre','1 Quay Street',5,801,'popup_room.png','#1F4E79',1141,'A'),
(1157,'Harbour View Hotel','Partner hotel',-1,0,'popup_room.png','#16A085',1142,'A'),
(1158,'Main Hall entrance','Keynotes and panels',1,701,'popup_room.png','#C0392B',1141,'A');
INSERT OR REPLACE INTO event_map_pin_connections (fk_map_id, fk_map_pin_id, coordinates) VALUES
(1101,1151,'250,160,390,290'),(1101,1152,'410,160,550,290'),(1101,1153,'250,310,390,440'),
(1102,1156,'51.5072,-0.1276'),(1102,1157,'51.5078,-0.1275'),(1102,1158,'51.5070,-0.1280'),(1103,1154,'60,60,300,240'),(1103,1155,'340,60,580,240');
INSERT OR REPLACE INTO event_map_overlay_images (overlay_image_id, img, latlong_top_right, latlong_bottom_left, latlong_center, fk_event_id, fk_map_id, status) VALUES
(1171,'map_overlay.png','51.5090,-0.1240','51.5050,-0.1310','51.5072,-0.1276',101,1102,'A');

-- Videos (feature 6)
INSERT OR REPLACE INTO event_video_masters (video_id, video_title, video_description, video_screen, featured, fk_feature_id, fk_event_id, show_in_section, status, created) VALUES
(1601,'Last year''s opening keynote','Grace Okafor on systems that last.','video_1.png','Y',6,101,'Y','A','{{d-30}} 10:00:00'),
(1602,'Offline-first in ten minutes','Daniel Weiss shows sync from scratch.','video_2.png','Y',6,101,'Y','A','{{d-20}} 10:00:00'),
(1603,'Welcome to the harbour','A tour of the venue.','video_3.png','N',6,101,'Y','A','{{d-10}} 10:00:00');
DELETE FROM event_video_parts WHERE fk_video_id IN (1601,1602,1603);
INSERT INTO event_video_parts (fk_video_id, part_name, part_url) VALUES
(1601,'Part 1','{{base}}pages/video_1.html'),(1601,'Part 2','{{base}}pages/video_2.html'),(1602,'Full talk','{{base}}pages/video_2.html'),(1603,'Tour','{{base}}pages/video_3.html');
INSERT OR REPLACE INTO event_video_connection (fk_video_id, row_id, fk_feature_id) VALUES (1601,501,1),(1602,202,4),(1602,404,8001);

-- Documents (feature 11), some attached to sessions and exhibitors; a file is a path under the server's base URL or a full URL
INSERT OR REPLACE INTO event_materials (material_id, title, description, file, type, fk_feature_id, fk_event_id, show_in_section, status, modified) VALUES
(1701,'Event programme','All sessions at a glance','uploads/materials/programme.pdf','pdf',11,101,'Y','A','2024-01-01 00:00:00'),
(1702,'Venue guide','Floors, rooms and facilities','uploads/materials/venue-guide.pdf','pdf',11,101,'Y','A','2024-01-01 00:00:00'),
(1703,'Keynote slides','Opening keynote','{{base}}uploads/materials/keynote-slides.pdf','pdf',11,101,'N','A','2024-01-01 00:00:00'),
(1704,'Northwind product sheet','Hosting plans','{{base}}uploads/materials/northwind.pdf','pdf',11,101,'N','A','2024-01-01 00:00:00');
INSERT OR REPLACE INTO event_material_connection (fk_material_id, row_id, fk_feature_id) VALUES
(1701,0,11),(1702,0,11),(1703,501,1),(1704,401,8);

-- Content sections (feature 24): HTML, a map address, an in-app web page, an outside link and the sponsors list
INSERT OR REPLACE INTO event_about_icons (about_icon_id, icon_image) VALUES (1801,'about_icon.png');
INSERT OR REPLACE INTO cms_sections (section_id, fk_section_id, fk_section_type_id, fk_section_icon_id, section_title, description, fk_feature_id, fk_event_id, sort_order, status, modified) VALUES
(1811,0,1,1801,'Welcome','{"description":"<h2>Welcome to DevSummit</h2><p>Three days of talks, workshops and the expo. <a href=\"devices/mainabout.html\">About the event</a></p>"}',24,101,1,'A','2024-01-01 00:00:00'),
(1812,0,0,1801,'Practical information','{"description":""}',24,101,2,'A','2024-01-01 00:00:00'),
(1813,1812,1,1801,'Wi-Fi','{"description":"<p>Network: DevSummit, password: harbour2024</p>"}',24,101,1,'A','2024-01-01 00:00:00'),
(1814,1812,2,1801,'How to get here','{"location_address":"1 Quay Street, Harbour City"}',24,101,2,'A','2024-01-01 00:00:00'),
(1815,1812,3,1801,'Accessibility','{"web_link":"{{base}}pages/accessibility.html"}',24,101,3,'A','2024-01-01 00:00:00'),
(1816,0,4,1801,'Code of conduct','{"web_link":"{{base}}pages/conduct.html"}',24,101,3,'A','2024-01-01 00:00:00'),
(1817,0,-1,1801,'Our sponsors','{"description":""}',24,101,4,'A','2024-01-01 00:00:00');
INSERT OR REPLACE INTO event_about_sections (about_section_id, about_title, fk_about_icon_id, fk_event_id, sort_order, status, modified) VALUES
(1851,'The event',1801,101,1,'A','2024-01-01 00:00:00'),(1852,'The organisers',1801,101,2,'A','2024-01-01 00:00:00');

-- Bottom banner (deep links): one to a session, one to an outside page
INSERT OR REPLACE INTO event_deep_linking (deep_link_id, row_id, fk_feature_id, img, start_time, end_time, link, main_type, row_type, fk_event_id, status) VALUES
(1901,501,1,'logo_1.png','{{d-1}} 00:00:00','{{d+3}} 00:00:00','',1,'D',101,'A'),
(1902,0,0,'sponsor_1.png','{{d-1}} 00:00:00','{{d+3}} 00:00:00','{{base}}pages/northwind.html',2,'L',101,'A');

-- Geofences (feature 41, no tile; no Play services on this machine): the venue and the museum.
-- Alerts: entering the venue publishes message-board message 4304 (a source 'G' message, inactive until then),
-- leaving it points to the expo session today, and the museum fence (both ways) opens "How to get here".
INSERT OR REPLACE INTO event_geofences (geofence_id, latitude, longitude, radius, fk_event_id, status) VALUES
(1961,51.5072,-0.1276,150,101,'A'),(1962,51.5090,-0.1310,100,101,'A');
INSERT OR REPLACE INTO event_geofence_connections (connection_id, fk_geofence_id, fk_feature_id, row_id, delay, type, entry_msg, exit_msg, start_time, end_time, fk_event_id, status) VALUES
(1971,1961,9,4304,0,0,'Welcome to the Harbour Convention Centre! A message is waiting for you.','','0000-00-00 00:00:00','0000-00-00 00:00:00',101,'A'),
(1972,1961,1,505,60,1,'','Leaving already? The expo is open until late tonight.','{{d+0}} 00:00:00','{{d+0}} 23:59:59',101,'A'),
(1973,1962,24,1814,0,2,'You are at the Old Customs House, a 5-minute walk from the venue.','Heading back? Here is the way to the venue.','{{d+0}} 00:00:00','{{d+2}} 23:59:59',101,'A');

-- Surveys (feature 12): question types, a general survey with every type, a session survey, a quiz for a challenge
INSERT OR REPLACE INTO question_type_masters (question_type_id, type_name, type_description, type_code) VALUES
(1,'Single line','One line of text','single_line_text'),(2,'Multi line','A longer answer','multi_line_text'),
(3,'Single choice','Pick one','single_choice'),(4,'Multiple choice','Pick any','multiple_choice'),
(5,'Drop down','Pick one from a list','drop_down_list'),(6,'NPS','0 to 10','NPS');
INSERT OR REPLACE INTO event_survey_masters (survey_id, survey_title, survey_description, special_instructions, created, start_time, end_time, status, fk_feature_id, fk_event_id, show_in_section) VALUES
(1401,'Event feedback','Tell us how the event went.','It takes two minutes.','{{d-1}} 09:00:00',NULL,NULL,'A',12,101,'Y'),
(1402,'Session feedback','Rate the session you attended.','','{{d-1}} 09:00:00',NULL,NULL,'A',12,101,'Y'),
(1403,'Pre-event poll','What do you want to learn?','','{{d-2}} 09:00:00','{{d-2}} 00:00:00','{{d+5}} 00:00:00','A',12,101,'Y');
INSERT OR REPLACE INTO event_survey_connection (connection_id, fk_survey_id, fk_feature_id, row_id, status) VALUES
(1411,1402,1,502,'A'),(1412,1402,1,503,'A'),(1413,1402,4,201,'A'),(1414,1402,8,401,'A');
INSERT OR REPLACE INTO event_survey_questions (survey_question_id, fk_survey_id, question, question_instructions, page, sort_order, visible, required, default_value, minimum_value, maximum_value, fk_question_type_id, type, status) VALUES
(1421,1401,'What did you like most?','One line is enough',1,1,1,1,'',0,100,1,'S','A'),
(1422,1401,'What should we improve?','',1,2,1,0,'',0,500,2,'S','A'),
(1423,1401,'Overall, how was the event?','',2,3,1,1,'',0,0,3,'S','A'),
(1424,1401,'Which tracks did you follow?','Pick any',2,4,1,0,'',1,3,4,'S','A'),
(1425,1401,'How did you hear about us?','',3,5,1,0,'',0,0,5,'S','A'),
(1426,1401,'How likely are you to recommend us?','0 = not at all, 10 = very',3,6,1,1,'5',0,10,6,'S','A'),
(1427,1402,'How useful was the session?','',1,1,1,1,'',0,0,3,'S','A'),
(1428,1402,'Anything else?','',1,2,1,0,'',0,300,2,'S','A'),
(1429,1403,'Which topic interests you most?','',1,1,1,1,'',0,0,5,'S','A'),
(1431,1503,'Which room hosts the keynotes?','',1,1,1,1,'',0,0,3,'T','A'),
(1432,1503,'On which floor is the expo?','',1,2,1,1,'',0,0,3,'T','A');
INSERT OR REPLACE INTO event_survey_answers (survey_answers_id, fk_survey_question_id, label, value, parameter_1, parameter_2, sort_order, status) VALUES
(1441,1423,'Great','3','','',1,'A'),(1442,1423,'Good','2','','',2,'A'),(1443,1423,'Poor','1','','',3,'A'),
(1444,1424,'Keynotes','1','','',1,'A'),(1445,1424,'Engineering','2','','',2,'A'),(1446,1424,'Product','3','','',3,'A'),
(1447,1425,'A colleague','1','','',1,'A'),(1448,1425,'Social media','2','','',2,'A'),(1449,1425,'Newsletter','3','','',3,'A'),
(1450,1427,'Very useful','3','','',1,'A'),(1451,1427,'Somewhat','2','','',2,'A'),(1452,1427,'Not really','1','','',3,'A'),
(1453,1429,'Mobile','1','','',1,'A'),(1454,1429,'Data','2','','',2,'A'),(1455,1429,'Security','3','','',3,'A'),
(1456,1431,'Main Hall','1','1','',1,'A'),(1457,1431,'Room B','0','0','',2,'A'),
(1458,1432,'Ground floor','1','1','',1,'A'),(1459,1432,'Roof','0','0','',2,'A'),
(1460,1426,'Not at all','0','','',1,'A'),(1461,1426,'Very likely','10','','',2,'A');

-- Gamification (feature 25): redeem types, codes, tasks (a group of two, a quiz task 1503), bonus rules
-- (fk_rule_master_id is the action the app reports: 1 a text post, 3 a photo post, 4 a session added to My Schedule, 8 a survey)
INSERT OR REPLACE INTO gmfn_redeem_type_master (gmfn_redeem_type_id, type_name, type_description, fk_event_id, status) VALUES
(1,'Scan a QR code','Scan the code at the stand',101,'A'),(2,'Enter a code','Type the code you were given',101,'A'),(3,'Stamp','Touch the stamp to your screen',101,'A');
INSERT OR REPLACE INTO gmfn_redeem_code (gmfn_code_id, point_value, redeem_value, fk_gmfn_redeem_type_id, status) VALUES
(1521,50,'KEYNOTE',2,'A'),(1522,30,'NORTHWIND-QR',1,'A'),(1523,30,'CONTOSO',2,'A'),(1524,20,'QUIZ',2,'A'),(1525,40,'SELFIE',2,'A');
INSERT OR REPLACE INTO gmfn_task_master (gmfn_task_id, task_name, task_description, image, start_time, end_time, featured, fk_event_id, status, popular, sort_order, aux1) VALUES
(1501,'Attend the opening keynote','Ask for the code at the end of the keynote.','task_1.png','0000-00-00 00:00:00','0000-00-00 00:00:00','Y',101,'A',0,1,0),
(1502,'Visit Northwind Cloud','Scan the QR code at booth 1.','task_2.png','{{d+0}} 00:00:00','{{d+2}} 23:59:59','N',101,'A',0,2,0),
(1503,'Venue quiz','Two questions about the venue.','task_3.png','0000-00-00 00:00:00','0000-00-00 00:00:00','N',101,'A',0,3,0),
(1504,'Visit Contoso Devices','Ask for the code at booth 2.','task_2.png','0000-00-00 00:00:00','0000-00-00 00:00:00','N',101,'A',0,4,0),
(1505,'Take a selfie at the harbour','Show it at the help desk for the code.','task_1.png','0000-00-00 00:00:00','0000-00-00 00:00:00','N',101,'A',0,5,0);
INSERT OR REPLACE INTO gmfn_task_redeem_codes (fk_gmfn_task_id, fk_gmfn_code_id, status) VALUES
(1501,1521,'A'),(1502,1522,'A'),(1503,1524,'A'),(1504,1523,'A'),(1505,1525,'A');
INSERT OR REPLACE INTO gmfn_group_master (gmfn_group_id, group_name, group_description, featured, popular, sort_order, fk_event_id, status) VALUES
(1531,'Expo explorer','Visit the expo stands.','N','0',6,101,'A');
INSERT OR REPLACE INTO gmfn_group_tasks (fk_gmfn_group_id, fk_gmfn_task_id, status) VALUES (1531,1502,'A'),(1531,1504,'A');
INSERT OR REPLACE INTO gmfn_event_bonus_rules (bonus_rule_id, fk_rule_master_id, rule_name, attribute, point_value, max_limit, min_limit, fk_event_id, status) VALUES
(1541,4,'Add a session to My Schedule','',5,10,1,101,'A'),(1542,2,'Build your schedule','',10,1,3,101,'A'),
(1543,1,'Post in the event stream','',5,-1,1,101,'A'),(1544,3,'Share a photo','',10,5,1,101,'A'),
(1545,8,'Answer a survey','',10,-1,0,101,'A');

-- Travel planner fields (the attendee's values come with getUpdates)
INSERT OR REPLACE INTO travel_aux_fields (small_field_id, field_name, sort_order, fk_event_id) VALUES
(1951,'Arrival flight',1,101),(1952,'Hotel',2,101),(1953,'Airport transfer',3,101),(1954,'Departure flight',4,101);

-- City guide (feature 10): place-search categories (type Y, value = the alias of social/yelp/v2/search) and one category
-- of the event's own places; searches run around the event's position (force_event_location above)
INSERT OR REPLACE INTO event_ag_categories (category_id, category_name, category_value, category_type, icon, fk_event_id, sort_order, status) VALUES
(2001,'Coffee','coffee','Y','category_1.png',101,1,'A'),(2002,'Seafood','seafood','Y','category_2.png',101,2,'A'),
(2003,'Restaurants','restaurants','Y','category_3.png',101,3,'A'),(2004,'Museums','museums','Y','category_4.png',101,4,'A'),
(2005,'Partner hotels','','E','category_1.png',101,5,'A');
INSERT OR REPLACE INTO event_ag_locations (location_id, location_name, address, city_state, tagline, phone, web_link, description, image, latitude, longitude, fk_category_id, fk_event_id, sort_order, status) VALUES
(2101,'Harbour View Hotel','2 Quay Street','Harbour City','Partner hotel, 10% off with the event code','+44 20 7946 0401','{{base}}pages/hotel.html','Two minutes from the venue.','place_2.png',51.5078,-0.1275,2005,101,1,'A');

-- event 102
INSERT OR REPLACE INTO event_settings (setting_id, setting_name, setting_value, fk_event_id, status, modified) VALUES
(2001,'event_timezone','UTC',102,'A','2024-01-01 00:00:00'),(2002,'server_timezone','UTC',102,'A','2024-01-01 00:00:00');
INSERT OR REPLACE INTO graphics_settings (setting_name, setting_value, fk_event_id, modified) VALUES
('bar_gradient_top','16A085',102,'2024-01-01 00:00:00'),('bar_gradient_bottom','1ABC9C',102,'2024-01-01 00:00:00'),
('bg_image_android','dashboard_bg.png',102,'2024-01-01 00:00:00'),('text_button_color','1',102,'2024-01-01 00:00:00'),
('text_icon_color','1',102,'2024-01-01 00:00:00');
INSERT OR REPLACE INTO event_home_page (menu_id, fk_feature_id, menu_name, listing_menu_title, icon, empty_text, status, is_private, has_sharing, fk_event_id, sort_order, modified) VALUES
(2001,1,'Agenda','Sessions','icon_teal.png','No sessions','A',0,0,102,1,'2024-01-01 00:00:00'),
(2002,4,'Speakers','Speakers','icon_orange.png','No speakers','A',0,0,102,2,'2024-01-01 00:00:00'),
(2003,24,'Guide','Guide','icon_purple.png','Nothing here','A',0,0,102,3,'2024-01-01 00:00:00');
INSERT OR REPLACE INTO event_categories (category_id, category_name, category_color_code, fk_event_id, status) VALUES (651,'Talks','#16A085',102,'A');
INSERT OR REPLACE INTO event_locations (location_id, location_name, status) VALUES (751,'Auditorium','A');
INSERT OR REPLACE INTO event_agendas (agenda_id, agenda_title, start_time, end_time, featured, is_private, status, fk_event_id) VALUES
(551,'Welcome and year in review','{{d-60}} 09:30:00','{{d-60}} 10:30:00','Y',0,'A',102),
(552,'Hands-on: testing without mocks','{{d-60}} 11:00:00','{{d-60}} 12:30:00','N',0,'A',102),
(553,'Community show and tell','{{d-59}} 14:00:00','{{d-59}} 15:30:00','N',0,'A',102);
INSERT OR REPLACE INTO event_agenda_categories (fk_agenda_id, fk_category_id, status) VALUES (551,651,'A'),(552,651,'A'),(553,651,'A');
INSERT OR REPLACE INTO event_agenda_locations (fk_agenda_id, fk_location_id, status) VALUES (551,751,'A'),(552,751,'A'),(553,751,'A');
INSERT OR REPLACE INTO event_people (person_id, first_name, last_name, job_title, company_name, person_image, fk_feature_id, fk_event_id, status, featured) VALUES
(251,'Hana','Kowalski','Engineering Manager','Tailspin Toys','speaker_5.png',4,102,'A','N'),
(252,'Ravi','Patel','Test Engineer','Adventure Works','speaker_6.png',4,102,'A','N');
INSERT OR REPLACE INTO event_agenda_people (fk_agenda_id, fk_person_id, status) VALUES (551,251,'A'),(552,252,'A'),(553,251,'A');
INSERT OR REPLACE INTO cms_sections (section_id, fk_section_id, fk_section_type_id, fk_section_icon_id, section_title, description, fk_feature_id, fk_event_id, sort_order, status, modified) VALUES
(2811,0,1,1801,'Thank you','{"description":"<p>Thanks for coming to the winter meetup. See you at DevSummit!</p>"}',24,102,1,'A','2024-01-01 00:00:00');

