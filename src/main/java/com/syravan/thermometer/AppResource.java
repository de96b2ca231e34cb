/*
 * Maps the short names the thermometer code uses onto generated Android resource ids, grouped by
 * resource kind, so screens write AppResource.X.name instead of naming R directly. View ids keep
 * their own names. Most layout, string, color, drawable and mipmap entries point at a resource
 * whose name adds a "therm_" prefix, and a few point at unprefixed shared resources. Some
 * resources can be reached through two fields in different nested classes. Renaming or removing a
 * resource in XML makes the matching field here fail to compile, so the two must change together.
 */
package com.syravan.thermometer;

/**
 * 体温计模块代码使用的资源 id, 值即 R 中的 id. 两种命名的嵌套类并存, 例如 StringIds 与 string.
 */
public final class AppResource {

	/**
	 * View ids for findViewById. Each field has exactly the same name as the R.id entry it copies,
	 * so the id found in a layout file is also the field name to use here.
	 */
	public static final class IdRes {
		public static final int a_pediatrician_rl = R.id.a_pediatrician_rl;
		public static final int alarm_frequency_rl = R.id.alarm_frequency_rl;
		public static final int alarm_frequency_tip = R.id.alarm_frequency_tip;
		public static final int alarm_setting_rl = R.id.alarm_setting_rl;
		public static final int alarm_sound_tip = R.id.alarm_sound_tip;
		public static final int alarm_temp_picker = R.id.alarm_temp_picker;
		public static final int alarm_time_rl = R.id.alarm_time_rl;
		public static final int alarm_time_tip = R.id.alarm_time_tip;
		public static final int alarm_tip = R.id.alarm_tip;
		public static final int alarm_tip_rl = R.id.alarm_tip_rl;
		public static final int alarm_type_rl = R.id.alarm_type_rl;
		public static final int alarm_type_tip = R.id.alarm_type_tip;
		public static final int alarm_voice_rl = R.id.alarm_voice_rl;
		public static final int antipyretics_rl = R.id.antipyretics_rl;
		public static final int backImageView = R.id.backImageView;
		public static final int baby_view_rl = R.id.baby_view_rl;
		public static final int bind_mobile_rl = R.id.bind_mobile_rl;
		public static final int ble_vi = R.id.ble_vi;
		public static final int brand_rl = R.id.brand_rl;
		public static final int btn_cancel = R.id.btn_cancel;
		public static final int btn_determine = R.id.btn_determine;
		public static final int c = R.id.c;
		public static final int cold_wet_apply_ck = R.id.cold_wet_apply_ck;
		public static final int cold_wet_apply_rl = R.id.cold_wet_apply_rl;
		public static final int cold_wet_through_txt = R.id.cold_wet_through_txt;
		public static final int contentLayout = R.id.contentLayout;
		public static final int device_name = R.id.device_name;
		public static final int email_text2 = R.id.email_text2;
		public static final int feedback_rl = R.id.feedback_rl;
		public static final int ice_packs_ck = R.id.ice_packs_ck;
		public static final int ice_packs_rl = R.id.ice_packs_rl;
		public static final int ice_packs_txt = R.id.ice_packs_txt;
		public static final int ico_civ = R.id.ico_civ;
		public static final int imageView10 = R.id.imageView10;
		public static final int image_01 = R.id.image_01;
		public static final int image_02 = R.id.image_02;
		public static final int image_03 = R.id.image_03;
		public static final int image_04 = R.id.image_04;
		public static final int image_05 = R.id.image_05;
		public static final int image_06 = R.id.image_06;
		public static final int image_07 = R.id.image_07;
		public static final int image_08 = R.id.image_08;
		public static final int info_txt = R.id.info_txt;
		public static final int is_scanning = R.id.is_scanning;
		public static final int ivImg = R.id.ivImg;
		public static final int iv_bg = R.id.iv_bg;
		public static final int layout_content = R.id.layout_content;
		public static final int lengfu_rl = R.id.lengfu_rl;
		public static final int ll_data = R.id.ll_data;
		public static final int mdeviceList = R.id.mdeviceList;
		public static final int medicine_edit = R.id.medicine_edit;
		public static final int medicine_rl = R.id.medicine_rl;
		public static final int message_rl = R.id.message_rl;
		public static final int more_tv = R.id.more_tv;
		public static final int myview = R.id.myview;
		public static final int nursing_detail_rl = R.id.nursing_detail_rl;
		public static final int option_list = R.id.option_list;
		public static final int other_ck = R.id.other_ck;
		public static final int other_edit = R.id.other_edit;
		public static final int other_rl = R.id.other_rl;
		public static final int physical_cooling_rl = R.id.physical_cooling_rl;
		public static final int points_time = R.id.points_time;
		public static final int record_list = R.id.record_list;
		public static final int rightImageView = R.id.rightImageView;
		public static final int save_record = R.id.save_record;
		public static final int set_medicine_rl = R.id.set_medicine_rl;
		public static final int taking_detail_rl = R.id.taking_detail_rl;
		public static final int temperature1_txt = R.id.temperature1_txt;
		public static final int temperature2_txt = R.id.temperature2_txt;
		public static final int temperature_curve_rl = R.id.temperature_curve_rl;
		public static final int temperature_txt = R.id.temperature_txt;
		public static final int time_txt = R.id.time_txt;
		public static final int title = R.id.title;
		public static final int tuiretie_ck = R.id.tuiretie_ck;
		public static final int tuiretie_rl = R.id.tuiretie_rl;
		public static final int tuiretie_txt = R.id.tuiretie_txt;
		public static final int tvTab = R.id.tvTab;
		public static final int tv_to_buy = R.id.tv_to_buy;
		public static final int tv_to_buy_bg = R.id.tv_to_buy_bg;
		public static final int unit_c_txt = R.id.unit_c_txt;
		public static final int unit_f_txt = R.id.unit_f_txt;
		public static final int use_instruction_rl = R.id.use_instruction_rl;
		public static final int voice_five_ck = R.id.voice_five_ck;
		public static final int voice_five_rl = R.id.voice_five_rl;
		public static final int voice_four_ck = R.id.voice_four_ck;
		public static final int voice_four_rl = R.id.voice_four_rl;
		public static final int voice_one_ck = R.id.voice_one_ck;
		public static final int voice_one_rl = R.id.voice_one_rl;
		public static final int voice_three_ck = R.id.voice_three_ck;
		public static final int voice_three_rl = R.id.voice_three_rl;
		public static final int voice_two_ck = R.id.voice_two_ck;
		public static final int voice_two_rl = R.id.voice_two_rl;
		public static final int warm_water_txt = R.id.warm_water_txt;
		public static final int webView = R.id.webView;
		public static final int wet_water_ck = R.id.wet_water_ck;
		public static final int wet_water_rl = R.id.wet_water_rl;
		public static final int when_time = R.id.when_time;
	}

	/**
	 * Layout ids for setContentView. The field name is not always the file name, so when editing a
	 * screen, look up the right-hand R.layout name; for example, comm_connect_device inflates
	 * therm_connect_device.
	 */
	public static final class LayoutIds {
		public static final int activity_directionsforuse = R.layout.therm_directionsforuse;
		public static final int alarm_setting = R.layout.therm_alarm_setting;
		public static final int alarm_temp = R.layout.therm_alarm_temp;
		public static final int alarm_voice = R.layout.therm_alarm_voice;
		/**
		 * This entry and comm_fragment_base point at the comm_ layouts themselves rather than at
		 * therm_ files, unlike comm_connect_device.
		 */
		public static final int comm_activity_base = R.layout.comm_activity_base;
		public static final int comm_connect_device = R.layout.therm_connect_device;
		public static final int comm_fragment_base = R.layout.comm_fragment_base;
		public static final int equipment_item = R.layout.therm_equipment_item;
		public static final int info = R.layout.therm_info;
		public static final int message = R.layout.therm_message;
		public static final int option_list = R.layout.therm_option_list;
		public static final int record_cold = R.layout.therm_record_cold;
		public static final int record_list = R.layout.therm_record_list;
		public static final int record_medicine = R.layout.therm_record_medicine;
		public static final int set_reminder = R.layout.therm_set_reminder;
		/**
		 * From here through temp_setting the layouts keep their temp_ names with no therm_ prefix.
		 */
		public static final int temp_brand = R.layout.temp_brand;
		public static final int temp_data = R.layout.temp_data;
		public static final int temp_expand = R.layout.temp_expand;
		public static final int temp_feedback = R.layout.temp_feedback;
		public static final int temp_footer_tabs = R.layout.temp_footer_tabs;
		public static final int temp_home = R.layout.temp_home;
		public static final int temp_setting = R.layout.temp_setting;
		public static final int temperature_curve = R.layout.therm_temperature_curve;
		public static final int therm_activity_main = R.layout.therm_activity_main;
		/**
		 * Whatever this field is named, it inflates therm_time_picker, so changes to this layout
		 * belong in that file.
		 */
		public static final int toast_view_alertdialog = R.layout.therm_time_picker;
	}

	/**
	 * String ids for getString and setTitle. The right-hand name is the key to edit in the string
	 * resources; for most entries it is the field name with a therm_ prefix.
	 */
	public static final class StringIds {
		public static final int alarm_content = R.string.therm_alarm_content;
		public static final int alarm_frequency = R.string.therm_alarm_frequency;
		public static final int alarm_setting = R.string.therm_alarm_setting;
		public static final int alarm_song = R.string.therm_alarm_song;
		public static final int alarm_temp = R.string.therm_alarm_temp;
		public static final int alarm_time = R.string.therm_alarm_time;
		public static final int alarm_type = R.string.therm_alarm_type;
		public static final int antipyretics = R.string.therm_antipyretics;
		public static final int antipyretics_info = R.string.therm_antipyretics_info;
		public static final int ble_not_support = R.string.therm_ble_not_support;
		public static final int brand = R.string.therm_brand;
		/**
		 * cancel, ok, setting and watting are plain R.string entries with no therm_ prefix, so
		 * their text is whatever those shared keys hold.
		 */
		public static final int cancel = R.string.cancel;
		public static final int check_ble_status = R.string.therm_check_ble_status;
		public static final int connect = R.string.therm_connect;
		public static final int connect_fail = R.string.therm_connect_fail;
		public static final int connect_guide = R.string.therm_connect_guide;
		public static final int connect_success = R.string.therm_connect_success;
		public static final int connected = R.string.therm_connected;
		public static final int connecting_equipment_txt = R.string.therm_connecting_equipment_txt;
		public static final int data = R.string.therm_data;
		public static final int exittip = R.string.therm_exittip;
		public static final int expand = R.string.therm_expand;
		public static final int faq = R.string.therm_faq;
		public static final int fifteen_seconds = R.string.therm_fifteen_seconds;
		public static final int five_seconds = R.string.therm_five_seconds;
		public static final int found_no_device = R.string.therm_found_no_device;
		public static final int home = R.string.therm_home;
		public static final int hundredandtwenty_time = R.string.therm_hundredandtwenty_time;
		public static final int input_medicine = R.string.therm_input_medicine;
		public static final int is_scanning = R.string.therm_is_scanning;
		public static final int liu_sece = R.string.therm_liu_sece;
		public static final int load_fail = R.string.therm_load_fail;
		public static final int upload_fail = R.string.therm_upload_fail;
		public static final int message = R.string.therm_message;
		public static final int music_five = R.string.therm_music_five;
		public static final int music_four = R.string.therm_music_four;
		public static final int music_one = R.string.therm_music_one;
		public static final int music_three = R.string.therm_music_three;
		public static final int music_two = R.string.therm_music_two;
		public static final int ninety_time = R.string.therm_ninety_time;
		public static final int nursing_detail = R.string.therm_nursing_detail;
		public static final int ok = R.string.ok;
		public static final int physical_cooling = R.string.therm_physical_cooling;
		public static final int physical_cooling_info = R.string.therm_physical_cooling_info;
		public static final int question_feedback = R.string.therm_question_feedback;
		public static final int rating_go = R.string.therm_rating_go;
		public static final int rating_tip = R.string.therm_rating_tip;
		public static final int record_cold = R.string.therm_record_cold;
		public static final int record_medicine = R.string.therm_record_medicine;
		public static final int reminder = R.string.therm_reminder;
		public static final int save_ok = R.string.therm_save_ok;
		public static final int select = R.string.therm_select;
		public static final int select_device = R.string.therm_select_device;
		public static final int set_reminder = R.string.therm_set_reminder;
		public static final int setting = R.string.setting;
		public static final int sixty_time = R.string.therm_sixty_time;
		public static final int statement = R.string.therm_statement;
		public static final int taking_detail = R.string.therm_taking_detail;
		public static final int temp_app_name = R.string.therm_temp_app_name;
		public static final int temperature_curve = R.string.therm_temperature_curve;
		public static final int the_seconds = R.string.therm_the_seconds;
		public static final int thirty_minutestime = R.string.therm_thirty_minutestime;
		public static final int use_instruction = R.string.therm_use_instruction;
		public static final int use_tip = R.string.therm_use_tip;
		public static final int vibration = R.string.therm_vibration;
		public static final int voice = R.string.therm_voice;
		public static final int voice_vibration = R.string.therm_voice_vibration;
		public static final int warm_water = R.string.therm_warm_water;
		public static final int watting = R.string.watting;
	}

	/**
	 * Color ids. white here and color.white further down resolve to the same therm_white resource.
	 */
	public static final class ColorRes {
		public static final int cyan = R.color.therm_cyan;
		public static final int orange = R.color.therm_orange;
		public static final int red = R.color.therm_red;
		public static final int white = R.color.therm_white;
	}

	/**
	 * Drawable ids. fail and success are the icons passed to TipDialogs.showTip on the save and
	 * load screens. Each tab_ pair gives TabConfig its normal and selected icon, and baby_def is
	 * the fallback avatar set in BabyInfoActivity.
	 */
	public static final class DrawableRes {
		public static final int baby_def = R.drawable.therm_baby_def;
		public static final int bluetooth01 = R.drawable.therm_bluetooth01;
		public static final int bluetooth02 = R.drawable.therm_bluetooth02;
		public static final int bluetooth03 = R.drawable.therm_bluetooth03;
		public static final int bluetooth04 = R.drawable.therm_bluetooth04;
		public static final int fail = R.drawable.therm_fail;
		public static final int link_connected = R.drawable.therm_link_connected;
		public static final int link_notconnected = R.drawable.therm_link_notconnected;
		public static final int please = R.drawable.therm_please;
		public static final int success = R.drawable.therm_success;
		public static final int tab_data = R.drawable.therm_tab_data;
		public static final int tab_data_selected = R.drawable.therm_tab_data_selected;
		public static final int tab_expand = R.drawable.therm_tab_expand;
		public static final int tab_expand_selected = R.drawable.therm_tab_expand_selected;
		public static final int tab_home = R.drawable.therm_tab_home;
		public static final int tab_home_selected = R.drawable.therm_tab_home_selected;
		public static final int tab_setting = R.drawable.therm_tab_setting;
		public static final int tab_setting_selected = R.drawable.therm_tab_setting_selected;
		public static final int use_the_help_01 = R.drawable.therm_use_the_help_01;
		public static final int use_the_help_02 = R.drawable.therm_use_the_help_02;
		public static final int use_the_help_03 = R.drawable.therm_use_the_help_03;
		public static final int use_the_help_04 = R.drawable.therm_use_the_help_04;
		public static final int use_the_help_05 = R.drawable.therm_use_the_help_05;
		public static final int use_the_help_06 = R.drawable.therm_use_the_help_06;
		public static final int use_the_help_07 = R.drawable.therm_use_the_help_07;
		public static final int use_the_help_08 = R.drawable.therm_use_the_help_08;
		public static final int userguid_english01 = R.drawable.therm_userguid_english01;
		public static final int userguid_english02 = R.drawable.therm_userguid_english02;
		public static final int userguid_english03 = R.drawable.therm_userguid_english03;
		public static final int userguid_english04 = R.drawable.therm_userguid_english04;
		public static final int userguid_english05 = R.drawable.therm_userguid_english05;
		public static final int userguid_english06 = R.drawable.therm_userguid_english06;
		public static final int userguid_english07 = R.drawable.therm_userguid_english07;
		public static final int userguid_english08 = R.drawable.therm_userguid_english08;
	}

	public static final class MipmapRes {
		public static final int temp_ic_launcher = R.mipmap.therm_ic_launcher;
	}

	/**
	 * Lower-case group whose class names (string, id, layout, color, drawable) mirror R's own
	 * nested class names. Code written as R.string.x can therefore switch to AppResource.string.x
	 * by changing only the outer class name.
	 */
	public static final class string {
		public static final int account_error = R.string.therm_account_error;
		public static final int bind_phone = R.string.therm_bind_phone;
		public static final int get_code = R.string.therm_get_code;
		public static final int input_phone = R.string.therm_input_phone;
		public static final int input_phone_code = R.string.therm_input_phone_code;
		public static final int login_fail = R.string.therm_login_fail;
		public static final int no_net_str = R.string.therm_no_net_str;
		public static final int s = R.string.therm_s;
	}

	/**
	 * More view ids, again named exactly like their R.id entries, kept apart from IdRes.
	 */
	public static final class id {
		public static final int code_et = R.id.code_et;
		public static final int country_tv = R.id.country_tv;
		public static final int login_name_et = R.id.login_name_et;
		public static final int ok_btn = R.id.ok_btn;
		public static final int send_code_tv = R.id.send_code_tv;
	}

	/**
	 * comm_bind_mobile resolves to therm_bind_mobile, following the same renaming as
	 * comm_connect_device in LayoutIds.
	 */
	public static final class layout {
		public static final int comm_bind_mobile = R.layout.therm_bind_mobile;
	}

	/**
	 * The same resource as ColorRes.white.
	 */
	public static final class color {
		public static final int white = R.color.therm_white;
	}

	/**
	 * fail is the same resource as DrawableRes.fail, and temp_login_bg maps to therm_login_bg.
	 */
	public static final class drawable {
		public static final int fail = R.drawable.therm_fail;
		public static final int temp_login_bg = R.drawable.therm_login_bg;
	}
}
