package mobi.eldaren;

/**
 * Holds the integer ids of the app's view and item resources, one constant per name used in layout
 * and menu files. Each value must agree with the resource table packaged with the app. If a number
 * is changed here alone, lookups such as findViewById or menu item checks point at the wrong
 * resource or at none.
 */
public final class R$id
{
    /**
     * Every constant is a static final int with a literal value, so Java copies the number into
     * each class that reads it at build time. Changing a value without rebuilding those classes
     * leaves them on the old number. The same property lets these ids serve as switch case labels.
     * Declarations are sorted by name, with RelativeLayout1 first because upper case sorts before
     * lower case. The numbers do not follow that order, so nothing may rely on declaration order
     * matching numeric order.
     */
    public static final int RelativeLayout1 = 2131558658;
    /**
     * An id is a lookup key, not a position. ab_close (2131558740) and ab_ok (2131558741) are
     * neighbours numerically, but nothing about their order on screen follows from that.
     */
    public static final int ab_close = 2131558740;
    public static final int ab_follow_title = 2131558550;
    public static final int ab_game_title = 2131558587;
    public static final int ab_ok = 2131558741;
    public static final int ab_points = 2131558542;
    public static final int ab_profile_holder = 2131558539;
    public static final int ab_rank = 2131558543;
    public static final int ab_ranking = 2131558554;
    public static final int ab_subtitle = 2131558610;
    public static final int ab_title = 2131558609;
    public static final int ab_user_avatar = 2131558541;
    public static final int ab_user_avatar_holder = 2131558540;
    public static final int accept = 2131558716;
    public static final int action = 2131558789;
    public static final int action_bar = 2131558507;
    /**
     * This is the lowest id in the class: 2131558400, which is 0x7F0D0000 in hex. Android packs a
     * resource id as a package byte, a type byte and a 16-bit entry index, here package 0x7F, type
     * 0x0D and entry 0. Because the top byte is 0x7F, the value stays below 2^31 and is positive.
     * That keeps it apart from View.NO_ID (-1) and from 0, which is never a valid resource id.
     */
    public static final int action_bar_activity_content = 2131558400;
    public static final int action_bar_container = 2131558506;
    public static final int action_bar_overlay_layout = 2131558510;
    public static final int action_bar_root = 2131558505;
    public static final int action_bar_subtitle = 2131558514;
    public static final int action_bar_title = 2131558513;
    public static final int action_block = 2131558862;
    public static final int action_context_bar = 2131558508;
    public static final int action_delete = 2131558858;
    public static final int action_done = 2131558845;
    public static final int action_find_people = 2131558859;
    public static final int action_menu_divider = 2131558401;
    public static final int action_menu_presenter = 2131558402;
    public static final int action_mode_close_button = 2131558515;
    public static final int action_mute = 2131558860;
    public static final int action_new_dm = 2131558844;
    public static final int action_progress = 2131558851;
    public static final int action_publish_post = 2131558853;
    /**
     * This is the highest id here, 2131558864. Subtracting the lowest, 2131558400, gives 464, or
     * 0x1D0, so it encodes as 0x7F0D01D0. Every id in this class therefore shares the upper half
     * 0x7F0D and differs only in the entry index.
     */
    public static final int action_reload = 2131558864;
    public static final int action_remove = 2131558843;
    public static final int action_reoport = 2131558857;
    public static final int action_rotate_left = 2131558846;
    public static final int action_rotate_right = 2131558847;
    public static final int action_save = 2131558848;
    public static final int action_send_post = 2131558850;
    public static final int action_settings = 2131558849;
    public static final int action_share = 2131558855;
    public static final int action_unblock = 2131558863;
    public static final int action_unmute = 2131558861;
    public static final int action_upload_phonebook = 2131558852;
    public static final int action_user_status = 2131558854;
    public static final int actionbar_holder = 2131558544;
    public static final int actions_holder = 2131558648;
    public static final int activity_chooser_view_content = 2131558516;
    public static final int add_user = 2131558793;
    /**
     * Names such as always, never, ifRoom, withText and collapseActionView share one numbering
     * with view ids such as action_bar. One number may stand for only one entry, so no two
     * constants in this class may hold the same value.
     */
    public static final int always = 2131558458;
    public static final int answer = 2131558723;
    public static final int answer_holder = 2131558722;
    public static final int answers_content = 2131558721;
    public static final int archive_content = 2131558653;
    public static final int archive_time = 2131558655;
    public static final int automatic = 2131558500;
    public static final int beginning = 2131558451;
    public static final int bio_input = 2131558564;
    public static final int bold = 2131558414;
    public static final int book_now = 2131558484;
    public static final int bottom = 2131558473;
    public static final int box_count = 2131558493;
    public static final int bubble = 2131558679;
    public static final int build_info = 2131558590;
    public static final int button = 2131558494;
    public static final int buyButton = 2131558480;
    public static final int buy_now = 2131558485;
    public static final int buy_with_google = 2131558486;
    public static final int center = 2131558497;
    public static final int checkbox = 2131558524;
    public static final int classic = 2131558487;
    public static final int close_popup = 2131558718;
    public static final int close_post = 2131558549;
    public static final int close_winner = 2131558765;
    public static final int collapseActionView = 2131558459;
    /**
     * The com_facebook_ entries take the values 2131558664 through 2131558670 within the same
     * range as every other name here. They follow the same rule: their numbers may not be reused
     * by any other constant.
     */
    public static final int com_facebook_body_frame = 2131558666;
    public static final int com_facebook_button_xout = 2131558668;
    public static final int com_facebook_fragment_container = 2131558664;
    public static final int com_facebook_login_activity_progress_bar = 2131558665;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131558670;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131558669;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131558667;
    public static final int comment_avatar = 2131558659;
    public static final int comment_form = 2131558557;
    public static final int comment_input = 2131558618;
    public static final int comment_input_size = 2131558619;
    public static final int comment_list = 2131558617;
    public static final int comment_options = 2131558680;
    public static final int comment_submit_btn = 2131558620;
    public static final int comment_time = 2131558662;
    public static final int comments_text = 2131558661;
    public static final int comments_username = 2131558660;
    public static final int competition_bg = 2131558686;
    public static final int container = 2131558585;
    public static final int content_holder = 2131558555;
    public static final int conversation_avatar = 2131558687;
    public static final int conversation_text = 2131558691;
    public static final int conversation_time = 2131558689;
    public static final int conversation_username = 2131558688;
    public static final int copy = 2131558607;
    public static final int correct_answer = 2131558724;
    public static final int country_code = 2131558693;
    public static final int country_input = 2131558823;
    public static final int country_list = 2131558727;
    public static final int country_name = 2131558692;
    public static final int deactivate_btn = 2131558579;
    public static final int default_activity_button = 2131558519;
    public static final int delete_btn = 2131558690;
    public static final int deny = 2131558717;
    public static final int dialog = 2131558469;
    public static final int disableHome = 2131558443;
    public static final int discard = 2131558696;
    public static final int display_always = 2131558501;
    public static final int drawer_avatar = 2131558701;
    public static final int drawer_cover = 2131558700;
    public static final int drawer_icon = 2131558698;
    public static final int drawer_layout = 2131558584;
    public static final int drawer_stats_holder = 2131558703;
    public static final int drawer_text = 2131558699;
    public static final int drawer_username = 2131558702;
    public static final int dropdown = 2131558470;
    public static final int edit_query = 2131558527;
    public static final int email_input = 2131558562;
    public static final int empty = 2131558583;
    public static final int empty_holder = 2131558707;
    public static final int empty_home = 2131558735;
    public static final int empty_message = 2131558708;
    public static final int empty_page_holder = 2131558621;
    public static final int empty_profile = 2131558734;
    public static final int end = 2131558452;
    public static final int event_score = 2131558596;
    public static final int event_score_detail = 2131558606;
    public static final int event_score_holder = 2131558709;
    public static final int event_time = 2131558711;
    public static final int event_title = 2131558710;
    public static final int events_pager = 2131558766;
    public static final int events_pager_title = 2131558769;
    public static final int events_progress = 2131558770;
    public static final int expand_activities_button = 2131558517;
    public static final int expanded_menu = 2131558523;
    public static final int fake_ab = 2131558729;
    public static final int feedback_input = 2131558581;
    public static final int find_friends_btn = 2131558736;
    public static final int follow_btn = 2131558713;
    public static final int follow_btn_txt = 2131558800;
    public static final int footer_holder = 2131558779;
    public static final int grayscale = 2131558488;
    public static final int guest_holder = 2131558603;
    public static final int guest_image = 2131558604;
    public static final int guest_name = 2131558605;
    public static final int guest_score = 2131558657;
    public static final int header_cover_shadow = 2131558797;
    public static final int header_text = 2131558810;
    public static final int holo_dark = 2131558475;
    public static final int holo_light = 2131558476;
    public static final int home = 2131558403;
    public static final int homeAsUp = 2131558444;
    public static final int homeTabIndicator = 2131558771;
    public static final int home_pager = 2131558586;
    public static final int horizontal = 2131558449;
    public static final int host_holder = 2131558600;
    public static final int host_image = 2131558601;
    public static final int host_name = 2131558602;
    public static final int host_score = 2131558656;
    public static final int hybrid = 2131558455;
    public static final int icon = 2131558521;
    public static final int icon_time_holder = 2131558811;
    public static final int ifRoom = 2131558460;
    public static final int image = 2131558518;
    public static final int inline = 2131558496;
    public static final int inside = 2131558463;
    public static final int invite_blocker = 2131558731;
    public static final int invite_button = 2131558738;
    public static final int invite_form = 2131558728;
    public static final int invite_holder = 2131558792;
    public static final int invite_list = 2131558744;
    public static final int invite_progress = 2131558739;
    public static final int invite_text = 2131558737;
    public static final int italic = 2131558412;
    public static final int item_text = 2131558827;
    public static final int joker_button = 2131558750;
    public static final int joker_icon = 2131558813;
    public static final int joker_image = 2131558774;
    public static final int joker_info_holder = 2131558809;
    public static final int joker_info_view = 2131558807;
    public static final int joker_pie = 2131558772;
    public static final int joker_view = 2131558588;
    public static final int label = 2131558715;
    public static final int large = 2131558503;
    public static final int left = 2131558498;
    public static final int light = 2131558415;
    public static final int list = 2131558637;
    public static final int listMode = 2131558441;
    public static final int list_item = 2131558520;
    public static final int list_view = 2131558582;
    public static final int liveblog_image = 2131558783;
    public static final int liveblog_img_bg = 2131558782;
    public static final int liveblog_text = 2131558781;
    public static final int liveblog_time = 2131558780;
    public static final int load_more_btn = 2131558682;
    public static final int load_more_holder = 2131558681;
    public static final int load_more_progress = 2131558683;
    public static final int load_uppers_btn = 2131558685;
    public static final int load_uppers_holder = 2131558684;
    public static final int login_button = 2131558826;
    public static final int logout_btn = 2131558578;
    public static final int main_holder = 2131558616;
    public static final int main_pager = 2131558591;
    public static final int matchTabIndicator = 2131558608;
    public static final int match_holder = 2131558592;
    public static final int match_parent = 2131558482;
    public static final int medal_bronse = 2131558806;
    public static final int medal_gold = 2131558804;
    public static final int medal_holder = 2131558803;
    public static final int medal_silver = 2131558805;
    public static final int medium = 2131558416;
    public static final int mention_thumb = 2131558784;
    public static final int message_btn = 2131558801;
    public static final int message_btn_txt = 2131558802;
    public static final int messenger_send_button = 2131558785;
    public static final int middle = 2131558453;
    public static final int monochrome = 2131558489;
    public static final int mts_image = 2131558775;
    public static final int mts_pie = 2131558773;
    public static final int name = 2131558663;
    public static final int navigation_drawer = 2131558589;
    public static final int navigation_text = 2131558825;
    public static final int never = 2131558461;
    public static final int never_display = 2131558502;
    public static final int new_joker_holder = 2131558776;
    public static final int new_joker_image = 2131558777;
    public static final int new_joker_text = 2131558778;
    public static final int news_avatar = 2131558788;
    public static final int news_group_holder = 2131558786;
    public static final int news_item_holder = 2131558787;
    public static final int news_time = 2131558790;
    public static final int none = 2131558454;
    public static final int normal = 2131558413;
    public static final int notif_autofollow_input = 2131558568;
    public static final int notif_comments_input = 2131558570;
    public static final int notif_comments_reply_input = 2131558571;
    public static final int notif_event_start_input = 2131558576;
    public static final int notif_friend_joined_input = 2131558574;
    public static final int notif_friend_post_input = 2131558575;
    public static final int notif_mentions_input = 2131558572;
    public static final int notif_new_follower_input = 2131558573;
    public static final int notif_ups_input = 2131558569;
    public static final int open_graph = 2131558490;
    public static final int outside = 2131558464;
    public static final int page = 2131558491;
    public static final int pager = 2131558638;
    public static final int phone_input = 2131558824;
    public static final int pie = 2131558598;
    public static final int pie_holder = 2131558597;
    public static final int pie_perc = 2131558599;
    public static final int points = 2131558652;
    public static final int popup_holder = 2131558613;
    public static final int popup_image = 2131558719;
    public static final int popup_invite_holder = 2131558612;
    public static final int popup_message = 2131558725;
    public static final int popup_question_holder = 2131558614;
    public static final int popup_ranking_holder = 2131558611;
    public static final int post_avatar = 2131558546;
    public static final int post_avatar_holder = 2131558545;
    public static final int post_comments_btn = 2131558675;
    public static final int post_favorite_btn = 2131558674;
    public static final int post_header_user_holder = 2131558671;
    public static final int post_image = 2131558673;
    public static final int post_image_holder = 2131558677;
    public static final int post_img_form = 2131558632;
    public static final int post_img_preview = 2131558629;
    public static final int post_input_size = 2131558627;
    public static final int post_list = 2131558558;
    public static final int post_message = 2131558672;
    public static final int post_options = 2131558856;
    public static final int post_share_btn = 2131558676;
    public static final int post_text_input = 2131558628;
    public static final int post_time = 2131558548;
    public static final int post_title = 2131558678;
    public static final int post_username = 2131558547;
    public static final int preview_post_img = 2131558630;
    public static final int private_profile_input = 2131558565;
    public static final int prize_text = 2131558745;
    public static final int production = 2131558477;
    public static final int profileTabIndicator = 2131558624;
    public static final int profile_avatar = 2131558756;
    public static final int profile_avatar_holder = 2131558755;
    public static final int profile_bio = 2131558758;
    public static final int profile_cover = 2131558754;
    public static final int profile_cover_holder = 2131558753;
    public static final int profile_header_holder = 2131558796;
    public static final int profile_header_pager = 2131558798;
    public static final int profile_holder = 2131558623;
    public static final int profile_options = 2131558799;
    public static final int profile_pager = 2131558622;
    public static final int profile_stats = 2131558808;
    public static final int profile_username = 2131558757;
    /**
     * Ids such as progressBar1, textView1 and textView2 carry only a widget kind and a counter.
     * The constant name is the only link to the layout entry, so it must stay spelled exactly as
     * the layout spells it.
     */
    public static final int progressBar1 = 2131558551;
    public static final int progress_circular = 2131558404;
    public static final int progress_holder = 2131558559;
    public static final int progress_horizontal = 2131558405;
    public static final int ptr_content = 2131558406;
    public static final int ptr_layout = 2131558644;
    public static final int ptr_progress = 2131558407;
    public static final int ptr_text = 2131558408;
    public static final int publish_avatar = 2131558625;
    public static final int publish_post_btn = 2131558636;
    public static final int publish_username = 2131558626;
    public static final int puller = 2131558556;
    public static final int question_answer = 2131558814;
    public static final int question_correct_answer = 2131558815;
    public static final int question_holder = 2131558749;
    public static final int question_icon = 2131558812;
    public static final int question_list = 2131558751;
    public static final int question_text = 2131558720;
    public static final int question_time = 2131558747;
    public static final int question_title = 2131558748;
    public static final int radio = 2131558526;
    public static final int rank = 2131558654;
    public static final int ranking_avatar = 2131558819;
    public static final int ranking_list_title = 2131558733;
    public static final int ranking_loader = 2131558639;
    public static final int ranking_place = 2131558818;
    public static final int ranking_points = 2131558821;
    public static final int ranking_section = 2131558817;
    public static final int ranking_username = 2131558820;
    public static final int ratio_spinner = 2131558697;
    public static final int read_more = 2131558746;
    public static final int register_btn = 2131558650;
    public static final int register_form = 2131558822;
    public static final int relationship_btn = 2131558834;
    public static final int remove_post_photo = 2131558631;
    public static final int remove_user = 2131558795;
    public static final int right = 2131558499;
    public static final int roboto = 2131558409;
    public static final int roboto_black = 2131558419;
    public static final int roboto_black_italic = 2131558420;
    public static final int roboto_bold = 2131558421;
    public static final int roboto_bold_italic = 2131558422;
    public static final int roboto_condensed = 2131558410;
    public static final int roboto_condensed_bold = 2131558423;
    public static final int roboto_condensed_bold_italic = 2131558424;
    public static final int roboto_condensed_italic = 2131558425;
    public static final int roboto_condensed_light = 2131558426;
    public static final int roboto_condensed_light_italic = 2131558427;
    public static final int roboto_condensed_regular = 2131558428;
    public static final int roboto_italic = 2131558429;
    public static final int roboto_light = 2131558430;
    public static final int roboto_light_italic = 2131558431;
    public static final int roboto_medium = 2131558432;
    public static final int roboto_medium_italic = 2131558433;
    public static final int roboto_regular = 2131558434;
    public static final int roboto_slab = 2131558411;
    public static final int roboto_slab_bold = 2131558435;
    public static final int roboto_slab_light = 2131558436;
    public static final int roboto_slab_regular = 2131558437;
    public static final int roboto_slab_thin = 2131558438;
    public static final int roboto_thin = 2131558439;
    public static final int roboto_thin_italic = 2131558440;
    public static final int room_name_input = 2131558752;
    public static final int rootContainer = 2131558694;
    public static final int sandbox = 2131558478;
    public static final int satellite = 2131558456;
    public static final int save = 2131558695;
    public static final int score_bg = 2131558732;
    public static final int score_prefix = 2131558595;
    public static final int scroll_left_btn = 2131558767;
    public static final int scroll_right_btn = 2131558768;
    public static final int search_badge = 2131558529;
    public static final int search_bar = 2131558528;
    public static final int search_button = 2131558530;
    public static final int search_close_btn = 2131558535;
    public static final int search_edit_frame = 2131558531;
    public static final int search_go_btn = 2131558537;
    public static final int search_input = 2131558553;
    public static final int search_mag_icon = 2131558532;
    public static final int search_plate = 2131558533;
    public static final int search_src_text = 2131558534;
    public static final int search_voice_btn = 2131558538;
    public static final int select_gallery = 2131558634;
    public static final int selectionDetails = 2131558481;
    public static final int share_list = 2131558828;
    public static final int share_post_input = 2131558635;
    public static final int shortcut = 2131558525;
    public static final int showCustom = 2131558445;
    public static final int showHome = 2131558446;
    public static final int showTitle = 2131558447;
    public static final int skip_register_btn = 2131558649;
    public static final int slots = 2131558743;
    public static final int small = 2131558504;
    public static final int socket_status = 2131558615;
    public static final int sounds_input = 2131558566;
    /**
     * The four spb_interpolator_ names hold consecutive values, 2131558465 to 2131558468. Code
     * must still refer to each by name rather than by offset from the first, since the numbers
     * depend on the full set of resource names.
     */
    public static final int spb_interpolator_accelerate = 2131558465;
    public static final int spb_interpolator_acceleratedecelerate = 2131558466;
    public static final int spb_interpolator_decelerate = 2131558467;
    public static final int spb_interpolator_linear = 2131558468;
    public static final int split_action_bar = 2131558509;
    public static final int stadium_bg = 2131558594;
    public static final int stadium_holder = 2131558593;
    public static final int standard = 2131558495;
    public static final int start_private = 2131558794;
    public static final int strict_sandbox = 2131558479;
    public static final int subject_input = 2131558580;
    public static final int submit_area = 2131558536;
    public static final int suggest_holder = 2131558742;
    public static final int switchWidget = 2131558791;
    public static final int tabMode = 2131558442;
    public static final int tab_indicator = 2131558552;
    public static final int tab_notification = 2131558832;
    public static final int tab_notification_holder = 2131558830;
    public static final int tab_notification_wrapper = 2131558829;
    public static final int tab_title = 2131558831;
    public static final int take_photo = 2131558633;
    public static final int telekom_logo = 2131558839;
    public static final int terrain = 2131558457;
    public static final int text = 2131558651;
    public static final int textView1 = 2131558560;
    public static final int textView2 = 2131558577;
    public static final int thin = 2131558417;
    public static final int time = 2131558816;
    public static final int title = 2131558522;
    public static final int top = 2131558474;
    public static final int top_action_bar = 2131558511;
    public static final int triangle = 2131558471;
    public static final int tutorial_image = 2131558838;
    public static final int ultra_bold = 2131558418;
    public static final int underline = 2131558472;
    public static final int unknown = 2131558492;
    public static final int unregister_email_input = 2131558833;
    public static final int up = 2131558512;
    public static final int update_avatar = 2131558641;
    public static final int update_profile_btn = 2131558643;
    public static final int update_profile_title = 2131558640;
    public static final int update_username = 2131558642;
    public static final int useLogo = 2131558448;
    public static final int user_avatar = 2131558712;
    public static final int user_input = 2131558730;
    public static final int user_jokers = 2131558706;
    public static final int user_points = 2131558705;
    public static final int user_rank = 2131558704;
    public static final int username = 2131558714;
    public static final int username_input = 2131558561;
    public static final int users_list = 2131558726;
    public static final int validate_btn = 2131558837;
    public static final int validate_form = 2131558835;
    public static final int validate_input = 2131558836;
    public static final int vertical = 2131558450;
    public static final int vibrations_input = 2131558567;
    public static final int view_profile = 2131558759;
    public static final int website_input = 2131558563;
    public static final int webview = 2131558645;
    public static final int welcome_pager = 2131558646;
    public static final int welcome_pager_title = 2131558647;
    public static final int welcome_subtitle = 2131558841;
    public static final int welcome_text = 2131558842;
    public static final int welcome_title = 2131558840;
    public static final int winner_description = 2131558762;
    public static final int winner_footer = 2131558763;
    public static final int winner_holder = 2131558760;
    public static final int winner_share = 2131558764;
    public static final int winner_username = 2131558761;
    public static final int withText = 2131558462;
    public static final int wrap_content = 2131558483;

    /**
     * All members are static, so an instance carries no state. The class is final, and this is
     * only the default no-argument constructor.
     */
    public R$id()
    {
    }
}
