/*
 * Maps string resource names to the int IDs that Android lookups such as Context.getString and
 * Resources.getString take to fetch text for the current configuration. The class keeps no state
 * and has no methods. Each field is a static final int set from a literal, so it is a compile-time
 * constant that the compiler copies into every use site, and a changed value reaches a caller only
 * after that caller is recompiled. Fields are listed by name, not by value, and every value shares
 * the high half 0x7f11 while the low halves leave gaps.
 */
package com.dorderix.supads;

/**
 * Final with only static fields, so callers read the constants by class name and an instance or
 * subclass adds nothing; because the values are constants they may also serve as case labels in a
 * switch over an int resource ID.
 */
public final class R$string {
  /**
   * Android resource IDs pack a package byte, a type byte and a 16-bit entry index; 0x7f110000
   * splits into 0x7f, 0x11 and entry 0, and in decimal it is 127 × 16777216 + 17 × 65536 =
   * 2131820544, the form a log line printing the int would show.
   */
  public static final int abc_action_bar_home_description = 0x7f110000;

  public static final int abc_action_bar_up_description = 0x7f110001;

  public static final int abc_action_menu_overflow_description = 0x7f110002;

  public static final int abc_action_mode_done = 0x7f110003;

  public static final int abc_activity_chooser_view_see_all = 0x7f110004;

  public static final int abc_activitychooserview_choose_application = 0x7f110005;

  public static final int abc_capital_off = 0x7f110006;

  public static final int abc_capital_on = 0x7f110007;

  /**
   * The twelve abc_font_family_ fields take the consecutive values 0x7f1103cf through 0x7f1103da,
   * far above the other abc_ fields near 0x7f110000, so nearness in this listing says nothing
   * about nearness in value.
   */
  public static final int abc_font_family_body_1_material = 0x7f1103cf;

  public static final int abc_font_family_body_2_material = 0x7f1103d0;

  public static final int abc_font_family_button_material = 0x7f1103d1;

  public static final int abc_font_family_caption_material = 0x7f1103d2;

  public static final int abc_font_family_display_1_material = 0x7f1103d3;

  public static final int abc_font_family_display_2_material = 0x7f1103d4;

  public static final int abc_font_family_display_3_material = 0x7f1103d5;

  public static final int abc_font_family_display_4_material = 0x7f1103d6;

  public static final int abc_font_family_headline_material = 0x7f1103d7;

  public static final int abc_font_family_menu_material = 0x7f1103d8;

  public static final int abc_font_family_subhead_material = 0x7f1103d9;

  public static final int abc_font_family_title_material = 0x7f1103da;

  /**
   * Numbering resumes at 0x7f110008 right after abc_capital_on, so the abc_ fields other than the
   * font family ones fill 0x7f110000 through 0x7f11001a, 27 entries with no gap.
   */
  public static final int abc_menu_alt_shortcut_label = 0x7f110008;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;

  public static final int abc_menu_delete_shortcut_label = 0x7f11000a;

  public static final int abc_menu_enter_shortcut_label = 0x7f11000b;

  public static final int abc_menu_function_shortcut_label = 0x7f11000c;

  public static final int abc_menu_meta_shortcut_label = 0x7f11000d;

  public static final int abc_menu_shift_shortcut_label = 0x7f11000e;

  public static final int abc_menu_space_shortcut_label = 0x7f11000f;

  public static final int abc_menu_sym_shortcut_label = 0x7f110010;

  public static final int abc_prepend_shortcut_label = 0x7f110011;

  public static final int abc_search_hint = 0x7f110012;

  public static final int abc_searchview_description_clear = 0x7f110013;

  public static final int abc_searchview_description_query = 0x7f110014;

  public static final int abc_searchview_description_search = 0x7f110015;

  public static final int abc_searchview_description_submit = 0x7f110016;

  public static final int abc_searchview_description_voice = 0x7f110017;

  public static final int abc_shareactionprovider_share_with = 0x7f110018;

  public static final int abc_shareactionprovider_share_with_application = 0x7f110019;

  public static final int abc_toolbar_collapse_description = 0x7f11001a;

  /**
   * Worked split: 0x7f110027 gives type 0x11 and entry 0x27, which is 39, while
   * abc_toolbar_collapse_description ends at entry 0x1a, or 26; entries 27 to 38 are not declared
   * here, and passing an int that names no resource to Resources.getString throws
   * Resources.NotFoundException, so IDs cannot be built by arithmetic on these fields.
   */
  public static final int app_name = 0x7f110027;

  /**
   * Although listed far from them, this value 0x7f110415 and live_in_loading_failed at 0x7f110416
   * sit numerically between supads_string_email_bird at 0x7f110414 and tt_agg_page_close at
   * 0x7f110417.
   */
  public static final int live_in_loading = 0x7f110415;

  public static final int live_in_loading_failed = 0x7f110416;

  public static final int search_menu_title = 0x7f11029b;

  /**
   * 0x2bc is 700 and search_menu_title's 0x29b is 667; with app_name at 39 these three are the
   * only values declared between entry 27 and the supads_ fields starting at 0x327, or 807.
   */
  public static final int status_bar_notification_info_overflow = 0x7f1102bc;

  /**
   * The supads_ fields fall into two spans, 0x327 to 0x35c and 0x3db to 0x414, with names from
   * both spans mixed together in alphabetical order, so no single numeric range covers all supads_
   * IDs.
   */
  public static final int supads_confirm_exit = 0x7f110327;

  public static final int supads_string_5star = 0x7f110328;

  public static final int supads_string_5star_please = 0x7f110329;

  public static final int supads_string_about = 0x7f11032a;

  public static final int supads_string_ad_expire = 0x7f11032b;

  public static final int supads_string_ad_score = 0x7f11032c;

  /**
   * supads_string_ad_score and this field differ only by an underscore yet are separate fields,
   * 0x32c and 0x32d, so a call site must name the exact one it needs.
   */
  public static final int supads_string_adscore = 0x7f11032d;

  public static final int supads_string_adscore_action = 0x7f11032e;

  public static final int supads_string_adscore_consume_content = 0x7f11032f;

  public static final int supads_string_adscore_consume_title = 0x7f110330;

  public static final int supads_string_adscore_need = 0x7f110331;

  public static final int supads_string_adscore_need_more = 0x7f110332;

  public static final int supads_string_agree = 0x7f110333;

  /**
   * Shows the mixing: this field is 0x7f1103db, the lowest of the upper supads_ span, while its
   * alphabetical neighbour supads_string_agree is 0x7f110333 in the lower span.
   */
  public static final int supads_string_agree_pp_ua = 0x7f1103db;

  public static final int supads_string_are_you_sure_delete_account = 0x7f1103dc;

  public static final int supads_string_bird_copyright = 0x7f110412;

  public static final int supads_string_bird_slogan = 0x7f110413;

  public static final int supads_string_cancel = 0x7f110334;

  /**
   * Entry 0x335, between supads_string_cancel at 0x334 and this field at 0x336, is not declared,
   * so stepping through the lower span by adding one would reach an ID this class does not name.
   */
  public static final int supads_string_comment = 0x7f110336;

  public static final int supads_string_confirm = 0x7f110337;

  public static final int supads_string_confirm_payment = 0x7f1103dd;

  public static final int supads_string_del_account = 0x7f1103de;

  public static final int supads_string_detail_and_price_is = 0x7f1103df;

  public static final int supads_string_disagree = 0x7f110338;

  public static final int supads_string_disconnected = 0x7f110339;

  public static final int supads_string_dots_copyright = 0x7f11033a;

  public static final int supads_string_dots_slogan = 0x7f11033b;

  /**
   * Highest supads_ value at 0x414; the remaining supads_string_email_ fields run 0x33c to 0x342
   * without a gap.
   */
  public static final int supads_string_email_bird = 0x7f110414;

  public static final int supads_string_email_dots = 0x7f11033c;

  public static final int supads_string_email_f2b = 0x7f11033d;

  public static final int supads_string_email_niuniu = 0x7f11033e;

  public static final int supads_string_email_noya = 0x7f11033f;

  public static final int supads_string_email_rain = 0x7f110340;

  public static final int supads_string_email_show = 0x7f110341;

  public static final int supads_string_email_snowy = 0x7f110342;

  public static final int supads_string_enjoy = 0x7f1103e0;

  public static final int supads_string_f2b_copyright = 0x7f110343;

  public static final int supads_string_f2b_slogan = 0x7f110344;

  public static final int supads_string_feedback = 0x7f110345;

  public static final int supads_string_feedback_commit = 0x7f110346;

  public static final int supads_string_feedback_empty = 0x7f110347;

  public static final int supads_string_feedback_failed = 0x7f110348;

  public static final int supads_string_feedback_hint_contact = 0x7f110349;

  public static final int supads_string_feedback_hint_content = 0x7f11034a;

  public static final int supads_string_feedback_succeed = 0x7f11034b;

  public static final int supads_string_get_sms = 0x7f1103e1;

  public static final int supads_string_id_is = 0x7f1103e2;

  public static final int supads_string_input_mobile = 0x7f1103e3;

  public static final int supads_string_input_sms = 0x7f1103e4;

  public static final int supads_string_life_vip = 0x7f1103e5;

  public static final int supads_string_login = 0x7f1103e6;

  public static final int supads_string_login_space = 0x7f1103e7;

  public static final int supads_string_logout = 0x7f1103e8;

  public static final int supads_string_market_price_is = 0x7f1103e9;

  /**
   * The three market price level fields hold the consecutive values 0x3ea, 0x3eb and 0x3ec, but
   * nothing here ties a level number to an offset from lv0, so each level is reached through its
   * own field name.
   */
  public static final int supads_string_market_price_lv0 = 0x7f1103ea;

  public static final int supads_string_market_price_lv1 = 0x7f1103eb;

  public static final int supads_string_market_price_lv2 = 0x7f1103ec;

  public static final int supads_string_mobile_login = 0x7f1103ed;

  public static final int supads_string_month_vip = 0x7f1103ee;

  public static final int supads_string_my_account = 0x7f1103ef;

  public static final int supads_string_my_vip = 0x7f1103f0;

  public static final int supads_string_niuniu_copyright = 0x7f11034c;

  public static final int supads_string_niuniu_slogan = 0x7f11034d;

  public static final int supads_string_no_vip = 0x7f1103f1;

  public static final int supads_string_noya_copyright = 0x7f11034e;

  public static final int supads_string_noya_slogan = 0x7f11034f;

  public static final int supads_string_open_vip = 0x7f1103f2;

  public static final int supads_string_pay_amount = 0x7f1103f3;

  public static final int supads_string_pay_detail = 0x7f1103f4;

  public static final int supads_string_pay_mode = 0x7f1103f5;

  public static final int supads_string_pay_now = 0x7f1103f6;

  public static final int supads_string_pay_right_now = 0x7f1103f7;

  public static final int supads_string_payment = 0x7f1103f8;

  public static final int supads_string_payment_succeed = 0x7f1103f9;

  public static final int supads_string_permission = 0x7f110350;

  public static final int supads_string_permission_header = 0x7f110351;

  public static final int supads_string_permission_list = 0x7f110352;

  public static final int supads_string_personalize_ad = 0x7f1103fa;

  public static final int supads_string_personalize_setting = 0x7f1103fb;

  public static final int supads_string_personalize_summary = 0x7f1103fc;

  public static final int supads_string_pp = 0x7f110353;

  public static final int supads_string_price_is = 0x7f1103fd;

  /**
   * The price level fields run 0x3fe, 0x3ff and 0x400; lv2 crosses from 0x3ff to 0x400, so the low
   * byte of these IDs wraps from 0xff to 0x00 and cannot stand for the level.
   */
  public static final int supads_string_price_lv0 = 0x7f1103fe;

  public static final int supads_string_price_lv1 = 0x7f1103ff;

  public static final int supads_string_price_lv2 = 0x7f110400;

  public static final int supads_string_quick_login = 0x7f110401;

  public static final int supads_string_rain_copyright = 0x7f110354;

  public static final int supads_string_rain_slogan = 0x7f110355;

  public static final int supads_string_real_name = 0x7f110402;

  public static final int supads_string_recommend = 0x7f110403;

  public static final int supads_string_refuse = 0x7f110404;

  public static final int supads_string_renewal_confirm = 0x7f110405;

  public static final int supads_string_select_payment_method = 0x7f110406;

  public static final int supads_string_show_copyright = 0x7f110356;

  public static final int supads_string_show_slogan = 0x7f110357;

  public static final int supads_string_sms = 0x7f110407;

  public static final int supads_string_snowy_copyright = 0x7f110358;

  public static final int supads_string_snowy_slogan = 0x7f110359;

  public static final int supads_string_string_long = 0x7f110408;

  public static final int supads_string_thank_use = 0x7f11035a;

  public static final int supads_string_tips = 0x7f11035b;

  public static final int supads_string_ua = 0x7f11035c;

  /**
   * Entry 0x40a; entry 0x409, between supads_string_string_long at 0x408 and this field, is
   * another undeclared gap in the upper supads_ span.
   */
  public static final int supads_string_vip_account_is = 0x7f11040a;

  public static final int supads_string_vip_expired_is = 0x7f11040b;

  public static final int supads_string_vip_package = 0x7f11040c;

  public static final int supads_string_vip_right = 0x7f11040d;

  public static final int supads_string_wx_pay = 0x7f11040e;

  public static final int supads_string_year_vip = 0x7f11040f;

  public static final int supads_string_you_are_lifelong_vip = 0x7f110410;

  public static final int supads_string_you_are_vip = 0x7f110411;

  /**
   * Begins the lower tt_ span at 0x7f11035d, the entry right after supads_string_ua at 0x7f11035c;
   * tt_ fields also fill a second span, 0x417 to 0x450, whose names are mixed in alphabetically
   * with the lower ones.
   */
  public static final int tt_00_00 = 0x7f11035d;

  public static final int tt_ad = 0x7f11035e;

  public static final int tt_ad_logo_txt = 0x7f11035f;

  /**
   * Sits at 0x417, directly above the live_in_loading pair, and starts the upper tt_ span that
   * ends with tt_text_privacy_development at 0x450.
   */
  public static final int tt_agg_page_close = 0x7f110417;

  public static final int tt_app_name = 0x7f110360;

  public static final int tt_app_privacy_dialog_title = 0x7f110361;

  /**
   * The tt_appdownloader_ fields run without a gap from 0x362 to 0x392; 0x392 − 0x362 + 1 = 0x31,
   * so there are 49 of them.
   */
  public static final int tt_appdownloader_button_cancel_download = 0x7f110362;

  public static final int tt_appdownloader_button_queue_for_wifi = 0x7f110363;

  public static final int tt_appdownloader_button_start_now = 0x7f110364;

  public static final int tt_appdownloader_download_percent = 0x7f110365;

  public static final int tt_appdownloader_download_remaining = 0x7f110366;

  public static final int tt_appdownloader_download_unknown_title = 0x7f110367;

  public static final int tt_appdownloader_duration_hours = 0x7f110368;

  public static final int tt_appdownloader_duration_minutes = 0x7f110369;

  public static final int tt_appdownloader_duration_seconds = 0x7f11036a;

  public static final int tt_appdownloader_jump_unknown_source = 0x7f11036b;

  public static final int tt_appdownloader_label_cancel = 0x7f11036c;

  public static final int tt_appdownloader_label_cancel_directly = 0x7f11036d;

  public static final int tt_appdownloader_label_ok = 0x7f11036e;

  public static final int tt_appdownloader_label_reserve_wifi = 0x7f11036f;

  public static final int tt_appdownloader_notification_download = 0x7f110370;

  public static final int tt_appdownloader_notification_download_complete_open = 0x7f110371;

  public static final int tt_appdownloader_notification_download_complete_with_install = 0x7f110372;

  public static final int tt_appdownloader_notification_download_complete_without_install = 0x7f110373;

  public static final int tt_appdownloader_notification_download_continue = 0x7f110374;

  public static final int tt_appdownloader_notification_download_delete = 0x7f110375;

  public static final int tt_appdownloader_notification_download_failed = 0x7f110376;

  public static final int tt_appdownloader_notification_download_install = 0x7f110377;

  public static final int tt_appdownloader_notification_download_open = 0x7f110378;

  public static final int tt_appdownloader_notification_download_pause = 0x7f110379;

  public static final int tt_appdownloader_notification_download_restart = 0x7f11037a;

  public static final int tt_appdownloader_notification_download_resume = 0x7f11037b;

  public static final int tt_appdownloader_notification_download_space_failed = 0x7f11037c;

  public static final int tt_appdownloader_notification_download_waiting_net = 0x7f11037d;

  public static final int tt_appdownloader_notification_download_waiting_wifi = 0x7f11037e;

  public static final int tt_appdownloader_notification_downloading = 0x7f11037f;

  public static final int tt_appdownloader_notification_install_finished_open = 0x7f110380;

  public static final int tt_appdownloader_notification_insufficient_space_error = 0x7f110381;

  public static final int tt_appdownloader_notification_need_wifi_for_size = 0x7f110382;

  public static final int tt_appdownloader_notification_no_internet_error = 0x7f110383;

  public static final int tt_appdownloader_notification_no_wifi_and_in_net = 0x7f110384;

  public static final int tt_appdownloader_notification_paused_in_background = 0x7f110385;

  public static final int tt_appdownloader_notification_pausing = 0x7f110386;

  public static final int tt_appdownloader_notification_prepare = 0x7f110387;

  public static final int tt_appdownloader_notification_request_btn_no = 0x7f110388;

  public static final int tt_appdownloader_notification_request_btn_yes = 0x7f110389;

  public static final int tt_appdownloader_notification_request_message = 0x7f11038a;

  public static final int tt_appdownloader_notification_request_title = 0x7f11038b;

  public static final int tt_appdownloader_notification_waiting_download_complete_handler = 0x7f11038c;

  public static final int tt_appdownloader_resume_in_wifi = 0x7f11038d;

  public static final int tt_appdownloader_tip = 0x7f11038e;

  public static final int tt_appdownloader_wifi_recommended_body = 0x7f11038f;

  public static final int tt_appdownloader_wifi_recommended_title = 0x7f110390;

  public static final int tt_appdownloader_wifi_required_body = 0x7f110391;

  public static final int tt_appdownloader_wifi_required_title = 0x7f110392;

  public static final int tt_application_detail = 0x7f110418;

  public static final int tt_auto_play_cancel_text = 0x7f110393;

  /**
   * tt_cancel, tt_label_cancel, tt_appdownloader_label_cancel and tt_mediation_label_cancel are
   * four separate IDs (0x394, 0x3ac, 0x36c, 0x42f), so changing the text behind one leaves the
   * others as they are.
   */
  public static final int tt_cancel = 0x7f110394;

  public static final int tt_change_other = 0x7f110419;

  public static final int tt_click_replay = 0x7f110395;

  public static final int tt_comment_num = 0x7f110396;

  public static final int tt_comment_num_backup = 0x7f110397;

  public static final int tt_comment_score = 0x7f110398;

  public static final int tt_common_download_app_detail = 0x7f110399;

  public static final int tt_common_download_app_privacy = 0x7f11039a;

  public static final int tt_common_download_cancel = 0x7f11039b;

  public static final int tt_confirm_download = 0x7f11039c;

  public static final int tt_confirm_download_have_app_name = 0x7f11039d;

  public static final int tt_dislike_comment_hint = 0x7f11039e;

  public static final int tt_dislike_feedback_repeat = 0x7f11039f;

  public static final int tt_dislike_feedback_success = 0x7f1103a0;

  public static final int tt_dislike_header_tv_back = 0x7f1103a1;

  public static final int tt_dislike_header_tv_title = 0x7f1103a2;

  public static final int tt_dislike_other_suggest = 0x7f1103a3;

  public static final int tt_dislike_other_suggest_out = 0x7f1103a4;

  public static final int tt_dislike_submit = 0x7f1103a5;

  public static final int tt_download = 0x7f1103a6;

  public static final int tt_download_finish = 0x7f1103a7;

  public static final int tt_ecomm_page_reward_acquire = 0x7f11041a;

  public static final int tt_ecomm_page_reward_slide_tip = 0x7f11041b;

  public static final int tt_ecomm_page_reward_tip = 0x7f11041c;

  public static final int tt_ensure_exit = 0x7f11041d;

  public static final int tt_feedback = 0x7f1103a8;

  public static final int tt_full_screen_skip_tx = 0x7f1103a9;

  public static final int tt_image_download_apk = 0x7f1103aa;

  public static final int tt_install = 0x7f1103ab;

  public static final int tt_label_cancel = 0x7f1103ac;

  public static final int tt_label_ok = 0x7f1103ad;

  /**
   * The nine tt_live_ fields fill 0x41e through 0x426 in the upper tt_ span; this field and
   * live_in_loading differ in prefix and are separate resources with separate IDs.
   */
  public static final int tt_live_back_btn = 0x7f11041e;

  public static final int tt_live_fans_text = 0x7f11041f;

  public static final int tt_live_feed_btn = 0x7f110420;

  public static final int tt_live_feed_logo = 0x7f110421;

  public static final int tt_live_finish = 0x7f110422;

  public static final int tt_live_full_reward_btn = 0x7f110423;

  public static final int tt_live_loading_btn = 0x7f110424;

  public static final int tt_live_loading_text = 0x7f110425;

  public static final int tt_live_watch_text = 0x7f110426;

  public static final int tt_logo_cn = 0x7f110427;

  public static final int tt_logo_en = 0x7f110428;

  /**
   * The twelve tt_mediation_ fields take consecutive values 0x429 through 0x434, running from this
   * field to tt_mediation_request_permission_descript_read_phone_state.
   */
  public static final int tt_mediation_format_adapter_name = 0x7f110429;

  public static final int tt_mediation_format_error_msg = 0x7f11042a;

  public static final int tt_mediation_format_no_ad_error_msg = 0x7f11042b;

  public static final int tt_mediation_format_setting_error_msg = 0x7f11042c;

  public static final int tt_mediation_format_show_success_msg = 0x7f11042d;

  public static final int tt_mediation_format_success_msg = 0x7f11042e;

  public static final int tt_mediation_label_cancel = 0x7f11042f;

  public static final int tt_mediation_label_ok = 0x7f110430;

  public static final int tt_mediation_permission_denied = 0x7f110431;

  public static final int tt_mediation_request_permission_descript_external_storage = 0x7f110432;

  public static final int tt_mediation_request_permission_descript_location = 0x7f110433;

  public static final int tt_mediation_request_permission_descript_read_phone_state = 0x7f110434;

  public static final int tt_no_network = 0x7f1103ae;

  public static final int tt_open_app_detail_developer = 0x7f1103af;

  public static final int tt_open_app_detail_privacy = 0x7f1103b0;

  public static final int tt_open_app_detail_privacy_list = 0x7f1103b1;

  public static final int tt_open_app_name = 0x7f1103b2;

  public static final int tt_open_app_version = 0x7f1103b3;

  public static final int tt_open_landing_page_app_name = 0x7f1103b4;

  public static final int tt_permission_denied = 0x7f1103b5;

  /**
   * Distinct from supads_string_permission_list at 0x352; the two names share a suffix but resolve
   * to different entries.
   */
  public static final int tt_permission_list = 0x7f110435;

  public static final int tt_privacy_back = 0x7f110436;

  public static final int tt_privacy_policy = 0x7f110437;

  public static final int tt_privacy_start_download = 0x7f110438;

  /**
   * Entry 0x3b6 is undeclared: tt_permission_denied holds 0x3b5, and the next lower-span tt_ value
   * is this field at 0x3b7.
   */
  public static final int tt_quit = 0x7f1103b7;

  public static final int tt_request_permission_descript_external_storage = 0x7f1103b8;

  public static final int tt_request_permission_descript_location = 0x7f1103b9;

  public static final int tt_request_permission_descript_read_phone_state = 0x7f1103ba;

  public static final int tt_retain_tips_message = 0x7f110439;

  public static final int tt_reward_auto_jump_live = 0x7f11043a;

  public static final int tt_reward_empty = 0x7f11043b;

  /**
   * Among tt_reward_ fields, this one (0x3bb) and tt_reward_screen_skip_tx (0x3bc) are in the
   * lower tt_ span and the rest in the upper one, so a shared prefix does not imply a shared span.
   */
  public static final int tt_reward_feedback = 0x7f1103bb;

  public static final int tt_reward_full_skip_count_down = 0x7f11043c;

  public static final int tt_reward_live_dialog_btn_text = 0x7f11043d;

  public static final int tt_reward_live_dialog_cancel_count_down_text = 0x7f11043e;

  public static final int tt_reward_live_dialog_cancel_text = 0x7f11043f;

  public static final int tt_reward_live_grant = 0x7f110440;

  public static final int tt_reward_screen_skip_tx = 0x7f1103bc;

  public static final int tt_reward_slip_up_lp_tip = 0x7f110441;

  public static final int tt_reward_slip_up_tip = 0x7f110442;

  public static final int tt_reward_slip_up_tip2 = 0x7f110443;

  public static final int tt_slide_up_3d = 0x7f110444;

  public static final int tt_splash_backup_ad_btn = 0x7f1103bd;

  public static final int tt_splash_backup_ad_title = 0x7f1103be;

  public static final int tt_splash_brush_mask_hint = 0x7f110445;

  public static final int tt_splash_brush_mask_title = 0x7f110446;

  public static final int tt_splash_click_bar_text = 0x7f1103bf;

  public static final int tt_splash_default_click_shake = 0x7f110447;

  /**
   * tt_splash_rock_desc, _text, _top and _top_text take 0x448 to 0x44b, after
   * tt_splash_default_click_shake at 0x447, while tt_splash_click_bar_text and
   * tt_splash_skip_tv_text sit in the lower span at 0x3bf and 0x3c0.
   */
  public static final int tt_splash_rock_desc = 0x7f110448;

  public static final int tt_splash_rock_text = 0x7f110449;

  public static final int tt_splash_rock_top = 0x7f11044a;

  public static final int tt_splash_rock_top_text = 0x7f11044b;

  public static final int tt_splash_skip_tv_text = 0x7f1103c0;

  public static final int tt_splash_wriggle_text = 0x7f11044c;

  public static final int tt_splash_wriggle_top_text = 0x7f11044d;

  public static final int tt_splash_wriggle_top_text_style_17 = 0x7f11044e;

  public static final int tt_text_privacy_app_version = 0x7f11044f;

  public static final int tt_text_privacy_development = 0x7f110450;

  public static final int tt_tip = 0x7f1103c1;

  public static final int tt_unlike = 0x7f1103c2;

  public static final int tt_video_bytesize = 0x7f1103c3;

  /**
   * Java names are case sensitive, so tt_video_bytesize, tt_video_bytesize_M and
   * tt_video_bytesize_MB are three fields with the distinct values 0x3c3, 0x3c4 and 0x3c5.
   */
  public static final int tt_video_bytesize_M = 0x7f1103c4;

  public static final int tt_video_bytesize_MB = 0x7f1103c5;

  public static final int tt_video_continue_play = 0x7f1103c6;

  public static final int tt_video_dial_phone = 0x7f1103c7;

  public static final int tt_video_dial_replay = 0x7f1103c8;

  public static final int tt_video_download_apk = 0x7f1103c9;

  public static final int tt_video_mobile_go_detail = 0x7f1103ca;

  public static final int tt_video_retry_des_txt = 0x7f1103cb;

  public static final int tt_video_without_wifi_tips = 0x7f1103cc;

  public static final int tt_web_title_default = 0x7f1103cd;

  /**
   * 0x7f1103ce tops the lower tt_ span; the abc_font_family_ fields follow at 0x3cf to 0x3da and
   * the upper supads_ span begins at 0x3db, so these three groups meet without a gap.
   */
  public static final int tt_will_play = 0x7f1103ce;
}
