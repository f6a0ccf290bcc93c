package mobi.eldaren;

/**
 * Each constant is a packed resource id. The top byte 0x7f is the package, the next byte 0x06 is
 * the string type, and the low 16 bits are the entry index, so 0x7f06003b is entry 0x003b of type
 * 0x06. The fields are static final int literals, so they are compile-time constants that javac
 * copies into every class that reads them. If these numbers change, every referencing class must
 * be recompiled with this one, or it keeps the old ids and resolves the wrong text. The resource
 * build assigns the numbers, and they can shift whenever a string is added or removed. They
 * therefore belong only in code compiled against this file and should not be written to storage,
 * preferences or messages. The range 0x7f060000 to 0x7f060172 is dense: 0x173 is 371 entries, one
 * per field, with no gaps.
 */
public final class R$string {
  /**
   * Fields are listed by name in plain character-code order, so the upper-case YOU_ names come
   * before every lower-case name ('Y' is 0x59, 'a' is 0x61). They still start numbering at 0x003b,
   * not 0x0000, because ids are counted separately in the two blocks described below.
   */
  public static final int YOU_action_txt_COMMENT = 0x7f06003b;
  public static final int YOU_action_txt_COMMENT_MORE = 0x7f06003c;
  public static final int YOU_action_txt_FOLLOW = 0x7f06003d;
  public static final int YOU_action_txt_FOLLOW_MORE = 0x7f06003e;
  public static final int YOU_action_txt_FOLLOW_REQUEST = 0x7f06003f;
  public static final int YOU_action_txt_FOLLOW_REQUEST_MORE = 0x7f060040;
  public static final int YOU_action_txt_UP = 0x7f060041;
  public static final int YOU_action_txt_UP_MORE = 0x7f060042;
  public static final int YOU_action_txt_WINNER = 0x7f060043;
  public static final int YOU_action_txt_WINNER_MORE = 0x7f060044;
  public static final int ab_title = 0x7f060045;
  /**
   * Ids are not monotonic in this listing, so a field's neighbours in the text are not its numeric
   * neighbours. The lower block has 59 entries, 0x0000 to 0x003a: the abc_, com_facebook_,
   * common_google_play_services_ and common_signin_ names, plus messenger_send_button_text, the
   * three pull_to_refresh_*_label names and wallet_buy_button_place_holder. These are numbered in
   * name order among themselves, and the other 312 names follow from 0x003b. Adding a string to
   * the lower block moves every later lower entry and the whole upper block by one. Adding one to
   * the upper block moves only the upper entries after it.
   */
  public static final int abc_action_bar_home_description = 0x7f060000;
  public static final int abc_action_bar_up_description = 0x7f060001;
  public static final int abc_action_menu_overflow_description = 0x7f060002;
  public static final int abc_action_mode_done = 0x7f060003;
  public static final int abc_activity_chooser_view_see_all = 0x7f060004;
  public static final int abc_activitychooserview_choose_application = 0x7f060005;
  public static final int abc_searchview_description_clear = 0x7f060006;
  public static final int abc_searchview_description_query = 0x7f060007;
  public static final int abc_searchview_description_search = 0x7f060008;
  public static final int abc_searchview_description_submit = 0x7f060009;
  public static final int abc_searchview_description_voice = 0x7f06000a;
  public static final int abc_shareactionprovider_share_with = 0x7f06000b;
  public static final int abc_shareactionprovider_share_with_application = 0x7f06000c;
  /**
   * Back in the upper block: accept is 0x0046, right after ab_title at 0x0045, even though the
   * abc_ lines between them hold 0x0000 to 0x000c.
   */
  public static final int accept = 0x7f060046;
  public static final int action_change_profile = 0x7f060047;
  public static final int action_done = 0x7f060048;
  public static final int action_find_people = 0x7f060049;
  public static final int action_follow = 0x7f06004a;
  public static final int action_new_post = 0x7f06004b;
  public static final int action_reload = 0x7f06004c;
  public static final int action_remove = 0x7f06004d;
  public static final int action_save = 0x7f06004e;
  public static final int action_send = 0x7f06004f;
  public static final int action_settings = 0x7f060050;
  public static final int action_share = 0x7f060051;
  /**
   * Each action_txt_ name has a _MORE partner with the next id, e.g. COMMENT 0x0052 and
   * COMMENT_MORE 0x0053, and the _YOU pair follows the base pair. Only name order puts them side
   * by side. A new name sorting between two of them would break any id-plus-one link.
   */
  public static final int action_txt_COMMENT = 0x7f060052;
  public static final int action_txt_COMMENT_MORE = 0x7f060053;
  public static final int action_txt_COMMENT_YOU = 0x7f060054;
  public static final int action_txt_COMMENT_YOU_MORE = 0x7f060055;
  public static final int action_txt_FOLLOW = 0x7f060056;
  public static final int action_txt_FOLLOW_MORE = 0x7f060057;
  public static final int action_txt_FOLLOW_REQUEST = 0x7f060058;
  public static final int action_txt_FOLLOW_REQUEST_MORE = 0x7f060059;
  public static final int action_txt_FOLLOW_REQUEST_YOU = 0x7f06005a;
  public static final int action_txt_FOLLOW_REQUEST_YOU_MORE = 0x7f06005b;
  public static final int action_txt_FOLLOW_YOU = 0x7f06005c;
  public static final int action_txt_FOLLOW_YOU_MORE = 0x7f06005d;
  public static final int action_txt_FRIEND_JOINED = 0x7f06005e;
  public static final int action_txt_UP = 0x7f06005f;
  public static final int action_txt_UP_MORE = 0x7f060060;
  public static final int action_txt_UP_YOU = 0x7f060061;
  public static final int action_txt_UP_YOU_MORE = 0x7f060062;
  public static final int action_txt_WINNER = 0x7f060063;
  public static final int action_txt_WINNER_MORE = 0x7f060064;
  public static final int action_unfollow = 0x7f060065;
  public static final int add_friends = 0x7f060066;
  public static final int address_book = 0x7f060067;
  public static final int address_book_msg = 0x7f060068;
  public static final int address_book_why_msg = 0x7f060069;
  public static final int aktivnosti = 0x7f06006a;
  public static final int allow = 0x7f06006b;
  public static final int app_name = 0x7f06006c;
  public static final int approve = 0x7f06006d;
  public static final int back = 0x7f06006e;
  public static final int bad_comment = 0x7f06006f;
  public static final int ban_user_error = 0x7f060070;
  public static final int bio_hint = 0x7f060071;
  public static final int block_user = 0x7f060072;
  public static final int cancel = 0x7f060073;
  public static final int close = 0x7f060074;
  public static final int code_msg = 0x7f060075;
  /**
   * Lower-block names and upper-block names alternate in the listing from here on: this one is
   * 0x0076, and the next line drops to 0x000d.
   */
  public static final int com_crashlytics_android_build_id = 0x7f060076;
  /**
   * The com_facebook_ names run 0x000d to 0x001c, continuing the lower block directly after
   * abc_shareactionprovider_share_with_application at 0x000c.
   */
  public static final int com_facebook_image_download_unknown_error = 0x7f06000d;
  public static final int com_facebook_internet_permission_error_message = 0x7f06000e;
  public static final int com_facebook_internet_permission_error_title = 0x7f06000f;
  public static final int com_facebook_like_button_liked = 0x7f060010;
  public static final int com_facebook_like_button_not_liked = 0x7f060011;
  public static final int com_facebook_loading = 0x7f060012;
  public static final int com_facebook_loginview_cancel_action = 0x7f060013;
  public static final int com_facebook_loginview_log_in_button = 0x7f060014;
  public static final int com_facebook_loginview_log_in_button_long = 0x7f060015;
  public static final int com_facebook_loginview_log_out_action = 0x7f060016;
  public static final int com_facebook_loginview_log_out_button = 0x7f060017;
  public static final int com_facebook_loginview_logged_in_as = 0x7f060018;
  public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f060019;
  public static final int com_facebook_send_button_text = 0x7f06001a;
  public static final int com_facebook_share_button_text = 0x7f06001b;
  public static final int com_facebook_tooltip_default = 0x7f06001c;
  public static final int comment_deleted = 0x7f060077;
  public static final int comment_sent = 0x7f060078;
  public static final int common_error = 0x7f060079;
  /**
   * The common_google_play_services_ and common_signin_ names fill 0x001d to 0x0035, between
   * com_facebook_tooltip_default and messenger_send_button_text.
   */
  public static final int common_google_play_services_enable_button = 0x7f06001d;
  public static final int common_google_play_services_enable_text = 0x7f06001e;
  public static final int common_google_play_services_enable_title = 0x7f06001f;
  public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f060020;
  public static final int common_google_play_services_install_button = 0x7f060021;
  public static final int common_google_play_services_install_text_phone = 0x7f060022;
  public static final int common_google_play_services_install_text_tablet = 0x7f060023;
  public static final int common_google_play_services_install_title = 0x7f060024;
  public static final int common_google_play_services_invalid_account_text = 0x7f060025;
  public static final int common_google_play_services_invalid_account_title = 0x7f060026;
  public static final int common_google_play_services_needs_enabling_title = 0x7f060027;
  public static final int common_google_play_services_network_error_text = 0x7f060028;
  public static final int common_google_play_services_network_error_title = 0x7f060029;
  public static final int common_google_play_services_notification_needs_installation_title = 0x7f06002a;
  public static final int common_google_play_services_notification_needs_update_title = 0x7f06002b;
  public static final int common_google_play_services_notification_ticker = 0x7f06002c;
  public static final int common_google_play_services_unknown_issue = 0x7f06002d;
  public static final int common_google_play_services_unsupported_date_text = 0x7f06002e;
  public static final int common_google_play_services_unsupported_text = 0x7f06002f;
  public static final int common_google_play_services_unsupported_title = 0x7f060030;
  public static final int common_google_play_services_update_button = 0x7f060031;
  public static final int common_google_play_services_update_text = 0x7f060032;
  public static final int common_google_play_services_update_title = 0x7f060033;
  public static final int common_signin_button_text = 0x7f060034;
  public static final int common_signin_button_text_long = 0x7f060035;
  public static final int competition_terms = 0x7f06007a;
  public static final int confirm_delete_comment = 0x7f06007b;
  public static final int confirm_leave_room = 0x7f06007c;
  public static final int confirm_logout = 0x7f06007d;
  public static final int confirm_match_leave = 0x7f06007e;
  public static final int confirm_report_comment = 0x7f06007f;
  public static final int confirm_txt = 0x7f060080;
  public static final int continue_txt = 0x7f060081;
  public static final int country_hint = 0x7f060082;
  public static final int create_account = 0x7f060083;
  public static final int create_room = 0x7f060084;
  public static final int crop_image = 0x7f060085;
  public static final int dan = 0x7f060086;
  public static final int dana = 0x7f060087;
  public static final int deactivate_account = 0x7f060088;
  public static final int deactivate_confirm = 0x7f060089;
  public static final int deactivate_label = 0x7f06008a;
  public static final int default_empty = 0x7f06008b;
  public static final int delete_comment = 0x7f06008c;
  public static final int delete_post = 0x7f06008d;
  public static final int deleting_post = 0x7f06008e;
  public static final int denny = 0x7f06008f;
  public static final int dm_hint = 0x7f060090;
  public static final int dont_allow = 0x7f060091;
  public static final int download = 0x7f060092;
  public static final int email_label = 0x7f060093;
  public static final int email_not_valid = 0x7f060094;
  public static final int empty_msg = 0x7f060095;
  public static final int empty_post_text = 0x7f060096;
  public static final int empty_post_title = 0x7f060097;
  public static final int empty_topics_text = 0x7f060098;
  public static final int emtpy_actions_txt = 0x7f060099;
  public static final int enter_code_title = 0x7f06009a;
  /**
   * Like every field here, this holds the id of a string, not the string itself. Code reads the
   * text at run time through Resources.getString or Context.getString, so the value can vary by
   * configuration while this number stays the same.
   */
  public static final int facebook_app_id = 0x7f06009b;
  public static final int failed_to_register_msg = 0x7f06009c;
  public static final int fb_label = 0x7f06009d;
  public static final int finished = 0x7f06009e;
  public static final int follow_someone = 0x7f06009f;
  public static final int for_title = 0x7f0600a0;
  public static final int force_logout = 0x7f0600a1;
  public static final int friends_on_teren = 0x7f0600a2;
  public static final int ga_trackingId = 0x7f0600a3;
  public static final int global_ranking = 0x7f0600a4;
  public static final int hello_world = 0x7f0600a5;
  public static final int igraca = 0x7f0600a6;
  public static final int image_load_error = 0x7f0600a7;
  public static final int image_to_small = 0x7f0600a8;
  public static final int invite_users = 0x7f0600a9;
  public static final int is_private_profile = 0x7f0600aa;
  public static final int jokers = 0x7f0600ab;
  public static final int jokers_lable = 0x7f0600ac;
  public static final int juce = 0x7f0600ad;
  public static final int language_label = 0x7f0600ae;
  public static final int leave_room = 0x7f0600af;
  public static final int load_more_comments = 0x7f0600b0;
  public static final int load_uppers = 0x7f0600b1;
  public static final int logout = 0x7f0600b2;
  public static final int look = 0x7f0600b3;
  public static final int match_igraj = 0x7f0600b4;
  public static final int match_javno = 0x7f0600b5;
  public static final int match_leave_cancel = 0x7f0600b6;
  public static final int match_leave_ok = 0x7f0600b7;
  public static final int match_over = 0x7f0600b8;
  public static final int match_poklon = 0x7f0600b9;
  public static final int match_prenos = 0x7f0600ba;
  public static final int match_privatno = 0x7f0600bb;
  public static final int max_chat_participants = 0x7f0600bc;
  public static final int max_chat_users = 0x7f0600bd;
  public static final int max_private_room = 0x7f0600be;
  public static final int medals = 0x7f0600bf;
  public static final int mesec = 0x7f0600c0;
  public static final int meseca = 0x7f0600c1;
  public static final int meseci = 0x7f0600c2;
  public static final int message = 0x7f0600c3;
  public static final int message_hint = 0x7f0600c4;
  public static final int message_sent = 0x7f0600c5;
  /**
   * messenger_send_button_text, at 0x0036, sits in the lower block among upper-block names. It is
   * the only lower entry between common_signin_button_text_long and the pull_to_refresh_*_label
   * names.
   */
  public static final int messenger_send_button_text = 0x7f060036;
  public static final int minut = 0x7f0600c6;
  public static final int minuta = 0x7f0600c7;
  public static final int mute_user = 0x7f0600c8;
  public static final int nav_direct_messages = 0x7f0600c9;
  public static final int navigation_about = 0x7f0600ca;
  public static final int navigation_drawer_close = 0x7f0600cb;
  public static final int navigation_drawer_open = 0x7f0600cc;
  public static final int navigation_feedback = 0x7f0600cd;
  public static final int navigation_follow_request = 0x7f0600ce;
  public static final int navigation_friends = 0x7f0600cf;
  public static final int navigation_home = 0x7f0600d0;
  public static final int navigation_profile = 0x7f0600d1;
  public static final int navigation_settings = 0x7f0600d2;
  public static final int no = 0x7f0600d3;
  public static final int no_country = 0x7f0600d4;
  public static final int no_joker = 0x7f0600d5;
  public static final int no_ranking = 0x7f0600d6;
  public static final int no_requests = 0x7f0600d7;
  public static final int no_user_txt = 0x7f0600d8;
  public static final int notif_autfollow = 0x7f0600d9;
  public static final int notif_comments = 0x7f0600da;
  public static final int notif_comments_reply = 0x7f0600db;
  public static final int notif_event_start = 0x7f0600dc;
  public static final int notif_firend_post = 0x7f0600dd;
  public static final int notif_friend_joined = 0x7f0600de;
  public static final int notif_mentions = 0x7f0600df;
  public static final int notif_new_follower = 0x7f0600e0;
  public static final int notif_ups_label = 0x7f0600e1;
  public static final int notifications = 0x7f0600e2;
  public static final int nova = 0x7f0600e3;
  public static final int novo_pitanje = 0x7f0600e4;
  public static final int odgovorena = 0x7f0600e5;
  public static final int odustani = 0x7f0600e6;
  public static final int only_friends = 0x7f0600e7;
  public static final int options = 0x7f0600e8;
  public static final int or_txt = 0x7f0600e9;
  public static final int phone_error = 0x7f0600ea;
  public static final int phone_hint = 0x7f0600eb;
  public static final int phone_number_ver = 0x7f0600ec;
  public static final int phone_number_ver_msg = 0x7f0600ed;
  public static final int play_now = 0x7f0600ee;
  public static final int please_wait = 0x7f0600ef;
  public static final int pocetna = 0x7f0600f0;
  public static final int points = 0x7f0600f1;
  public static final int points_lable = 0x7f0600f2;
  public static final int popularno = 0x7f0600f3;
  public static final int post_char_count = 0x7f0600f4;
  public static final int post_deleted = 0x7f0600f5;
  public static final int post_msg_error = 0x7f0600f6;
  public static final int post_not_found = 0x7f0600f7;
  public static final int post_reported = 0x7f0600f8;
  public static final int press_to_exit = 0x7f0600f9;
  public static final int private_chat_info = 0x7f0600fa;
  public static final int private_chat_info_full = 0x7f0600fb;
  public static final int private_chat_rule = 0x7f0600fc;
  public static final int private_chat_warning = 0x7f0600fd;
  public static final int private_minimum = 0x7f0600fe;
  public static final int private_profile = 0x7f0600ff;
  public static final int profile = 0x7f060100;
  public static final int profile_no_posts = 0x7f060101;
  public static final int propustena = 0x7f060102;
  public static final int proslog_meseca = 0x7f060103;
  public static final int publich_error = 0x7f060104;
  public static final int publish = 0x7f060105;
  public static final int publish_ok = 0x7f060106;
  public static final int publish_post_hint = 0x7f060107;
  public static final int publishing_post = 0x7f060108;
  public static final int publishing_post_long = 0x7f060109;
  /**
   * pull_to_refresh is 0x010a in the upper block, while the three pull_to_refresh_*_label names
   * below are 0x0037 to 0x0039 in the lower block. A shared prefix says nothing about which block
   * a name is in or how far apart the ids are.
   */
  public static final int pull_to_refresh = 0x7f06010a;
  public static final int pull_to_refresh_pull_label = 0x7f060037;
  public static final int pull_to_refresh_refreshing_label = 0x7f060038;
  public static final int pull_to_refresh_release_label = 0x7f060039;
  public static final int rank = 0x7f06010b;
  public static final int rank_lable = 0x7f06010c;
  public static final int rank_share_competition = 0x7f06010d;
  public static final int rank_share_event = 0x7f06010e;
  public static final int rank_share_title = 0x7f06010f;
  public static final int rate_explanation = 0x7f060110;
  public static final int rate_later = 0x7f060111;
  public static final int rate_never = 0x7f060112;
  public static final int rate_now = 0x7f060113;
  public static final int rate_title = 0x7f060114;
  public static final int read_more = 0x7f060115;
  public static final int refreshing = 0x7f060116;
  public static final int register_info = 0x7f060117;
  public static final int register_title = 0x7f060118;
  public static final int rejected = 0x7f060119;
  public static final int release_to_refresh = 0x7f06011a;
  public static final int report_comment_done = 0x7f06011b;
  public static final int report_commment = 0x7f06011c;
  public static final int report_post = 0x7f06011d;
  public static final int reporting_post = 0x7f06011e;
  public static final int request_sent = 0x7f06011f;
  public static final int retry_dialog_text = 0x7f060120;
  public static final int room_name_text = 0x7f060121;
  public static final int rotate_left = 0x7f060122;
  public static final int rotate_right = 0x7f060123;
  public static final int sat = 0x7f060124;
  public static final int sata = 0x7f060125;
  public static final int sati = 0x7f060126;
  public static final int search_teren = 0x7f060127;
  public static final int search_user_hint = 0x7f060128;
  public static final int select_bio = 0x7f060129;
  public static final int select_country_title = 0x7f06012a;
  public static final int send_comment = 0x7f06012b;
  public static final int set_avatar = 0x7f06012c;
  public static final int share_label = 0x7f06012d;
  public static final int share_txt = 0x7f06012e;
  public static final int share_txt_hint = 0x7f06012f;
  public static final int share_with_teren = 0x7f060130;
  public static final int short_message_error = 0x7f060131;
  public static final int sms_code = 0x7f060132;
  public static final int sounds = 0x7f060133;
  public static final int spb_default_speed = 0x7f060134;
  public static final int splash_retry_dialog_text = 0x7f060135;
  public static final int start_game = 0x7f060136;
  public static final int start_match = 0x7f060137;
  public static final int start_now = 0x7f060138;
  public static final int start_to_play = 0x7f060139;
  public static final int subject = 0x7f06013a;
  public static final int switch_off = 0x7f06013b;
  public static final int switch_on = 0x7f06013c;
  public static final int tablea = 0x7f06013d;
  public static final int teme = 0x7f06013e;
  public static final int title_activity_conversations = 0x7f06013f;
  public static final int title_activity_country = 0x7f060140;
  public static final int title_activity_edit_profile = 0x7f060141;
  public static final int title_activity_event_ranking = 0x7f060142;
  public static final int title_activity_feedback = 0x7f060143;
  public static final int title_activity_follow_request = 0x7f060144;
  public static final int title_activity_home = 0x7f060145;
  public static final int title_activity_match = 0x7f060146;
  public static final int title_activity_message_single = 0x7f060147;
  public static final int title_activity_notify = 0x7f060148;
  public static final int title_activity_post_single = 0x7f060149;
  public static final int title_activity_profile = 0x7f06014a;
  public static final int title_activity_publish_post = 0x7f06014b;
  public static final int title_activity_question = 0x7f06014c;
  public static final int title_activity_ranking_single = 0x7f06014d;
  public static final int title_activity_register = 0x7f06014e;
  public static final int title_activity_search = 0x7f06014f;
  public static final int title_activity_topic_single = 0x7f060150;
  public static final int title_activity_update_name = 0x7f060151;
  public static final int title_activity_users = 0x7f060152;
  public static final int title_activity_webview = 0x7f060153;
  public static final int title_activity_welcome = 0x7f060154;
  public static final int tl_time_a_minute = 0x7f060155;
  public static final int tl_time_a_month = 0x7f060156;
  public static final int tl_time_about_s = 0x7f060157;
  public static final int tl_time_ago = 0x7f060158;
  public static final int tl_time_day = 0x7f060159;
  public static final int tl_time_days = 0x7f06015a;
  public static final int tl_time_hour = 0x7f06015b;
  public static final int tl_time_hours = 0x7f06015c;
  public static final int tl_time_minutes = 0x7f06015d;
  public static final int tl_time_moments = 0x7f06015e;
  public static final int tl_time_months = 0x7f06015f;
  public static final int tl_time_year = 0x7f060160;
  public static final int tl_time_years = 0x7f060161;
  public static final int tw_label = 0x7f060162;
  public static final int unblock_user = 0x7f060163;
  public static final int unmute_user = 0x7f060164;
  public static final int update_avaiable = 0x7f060165;
  public static final int update_complete = 0x7f060166;
  public static final int user = 0x7f060167;
  public static final int username_txt = 0x7f060168;
  public static final int validation_code_msg = 0x7f060169;
  public static final int vibrations = 0x7f06016a;
  public static final int view_profile = 0x7f06016b;
  /**
   * wallet_buy_button_place_holder, at 0x003a, is the last lower-block entry. The upper block
   * starts at the next index, 0x003b, with YOU_action_txt_COMMENT.
   */
  public static final int wallet_buy_button_place_holder = 0x7f06003a;
  public static final int we_recommend = 0x7f06016c;
  public static final int website_label = 0x7f06016d;
  public static final int why = 0x7f06016e;
  public static final int winner_description = 0x7f06016f;
  public static final int yes = 0x7f060170;
  public static final int your = 0x7f060171;
  /**
   * This is the highest entry, 0x0172. A new upper-block string sorting after this name would take
   * 0x0173. A new string sorting anywhere else renumbers this one too.
   */
  public static final int your_email_label = 0x7f060172;
}
