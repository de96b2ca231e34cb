/*
 * Mirrors R's color, drawable, id, layout, raw, string and style classes, each with a nested class
 * of the same name, so code can write AppResources.layout.xuxu_test where it would write
 * R.layout.xuxu_test. Every field holds the R value of the same name. Using a new resource here
 * means adding a field with exactly that name to the matching class, and renaming or deleting a
 * resource makes its line here fail to compile.
 */
package com.veltedor.diapersapp;

/**
 * 本模块代码使用的资源 id，值即 R 中的 id
 */
public final class AppResources {

	/**
	 * Color resource ids, not color values; an actual color int still has to be resolved from one
	 * of these through Resources or ContextCompat.
	 */
	public static final class color {
		public static final int black = R.color.black;
		public static final int gray = R.color.gray;
		public static final int mainColor = R.color.mainColor;
		public static final int white = R.color.white;
	}

	/**
	 * Drawable ids. An id is only resolved when passed to a call such as
	 * ImageView.setImageResource, so a wrong id shows up at run time, not here.
	 */
	public static final class drawable {
		public static final int ask = R.drawable.ask;
		public static final int baby = R.drawable.baby;
		public static final int data = R.drawable.data;
		public static final int data_f = R.drawable.data_f;
		public static final int fail = R.drawable.fail;
		public static final int helper = R.drawable.helper;
		public static final int helper_f = R.drawable.helper_f;
		public static final int home = R.drawable.home;
		public static final int home_f = R.drawable.home_f;
		public static final int please = R.drawable.please;
		public static final int popupwindow_background = R.drawable.popupwindow_background;
		public static final int setting = R.drawable.setting;
		public static final int setting_f = R.drawable.setting_f;
		public static final int success = R.drawable.success;
		public static final int xuxukou_login_bg = R.drawable.xuxukou_login_bg;
	}

	/**
	 * View ids from R.id. findViewById with one of them returns null when the current layout has
	 * no view with that id, so an id must belong to the layout in use.
	 */
	public static final class id {
		public static final int chartview = R.id.chartview;
		public static final int cloth_iv = R.id.cloth_iv;
		public static final int code_et = R.id.code_et;
		/**
		 * BaseFragment reads R.id.contentLayout directly; both refer to the same id.
		 */
		public static final int contentLayout = R.id.contentLayout;
		public static final int country_tv = R.id.country_tv;
		public static final int email_text2 = R.id.email_text2;
		public static final int humidity_num = R.id.humidity_num;
		public static final int imageview_01 = R.id.imageview_01;
		public static final int item_icon1 = R.id.item_icon1;
		public static final int item_icon2 = R.id.item_icon2;
		public static final int item_title1 = R.id.item_title1;
		public static final int item_title2 = R.id.item_title2;
		public static final int ivImg = R.id.ivImg;
		public static final int login_name_et = R.id.login_name_et;
		public static final int lost_desc = R.id.lost_desc;
		public static final int lost_mTogBtn = R.id.lost_mTogBtn;
		public static final int more_tv = R.id.more_tv;
		public static final int next_btn = R.id.next_btn;
		public static final int notice_listView = R.id.notice_listView;
		public static final int notice_mode_rl = R.id.notice_mode_rl;
		public static final int notice_song_rl = R.id.notice_song_rl;
		public static final int notice_time_rl = R.id.notice_time_rl;
		public static final int notice_type_rl = R.id.notice_type_rl;
		public static final int ok_btn = R.id.ok_btn;
		public static final int prev_btn = R.id.prev_btn;
		public static final int preview_view = R.id.preview_view;
		public static final int result_layout = R.id.result_layout;
		public static final int result_tv = R.id.result_tv;
		public static final int ringview = R.id.ringview;
		public static final int send_code_tv = R.id.send_code_tv;
		public static final int testing_layout = R.id.testing_layout;
		public static final int text_btn = R.id.text_btn;
		public static final int time_title = R.id.time_title;
		public static final int tvTab = R.id.tvTab;
		public static final int viewfinder_view = R.id.viewfinder_view;
	}

	/**
	 * Layout ids for inflate or setContentView; each resource name matches the name of its layout
	 * file.
	 */
	public static final class layout {
		public static final int ble_not_dialog = R.layout.ble_not_dialog;
		public static final int comm_bind_mobile = R.layout.comm_bind_mobile;
		public static final int xuxu_activity_main = R.layout.xuxu_activity_main;
		public static final int xuxu_feedback = R.layout.xuxu_feedback;
		public static final int xuxu_footer_tabs = R.layout.xuxu_footer_tabs;
		public static final int xuxu_list_item1 = R.layout.xuxu_list_item1;
		public static final int xuxu_lost = R.layout.xuxu_lost;
		public static final int xuxu_message = R.layout.xuxu_message;
		public static final int xuxu_notice_item_setting = R.layout.xuxu_notice_item_setting;
		public static final int xuxu_notice_setting = R.layout.xuxu_notice_setting;
		public static final int xuxu_scan = R.layout.xuxu_scan;
		public static final int xuxu_statistics1 = R.layout.xuxu_statistics1;
		public static final int xuxu_test = R.layout.xuxu_test;
	}

	/**
	 * Raw resource ids, opened as streams rather than parsed by the resource system; beep is the
	 * only entry.
	 */
	public static final class raw {
		public static final int beep = R.raw.beep;
	}

	/**
	 * String ids. getString with one of them returns text for the current locale, and format
	 * strings take their arguments through getString(id, args).
	 */
	public static final class string {
		public static final int account_error = R.string.account_error;
		public static final int alarm_mode = R.string.alarm_mode;
		public static final int alarm_setting = R.string.alarm_setting;
		public static final int alarm_sound = R.string.alarm_sound;
		public static final int alarm_time = R.string.alarm_time;
		public static final int alarm_type = R.string.alarm_type;
		public static final int antilost = R.string.antilost;
		public static final int baby_safe = R.string.baby_safe;
		public static final int bind_phone = R.string.bind_phone;
		public static final int can_use = R.string.can_use;
		public static final int cancel = R.string.cancel;
		public static final int capture = R.string.capture;
		public static final int change_diaper_tip = R.string.change_diaper_tip;
		public static final int check_ble_status = R.string.check_ble_status;
		public static final int check_ok = R.string.check_ok;
		public static final int data = R.string.data;
		public static final int exittip = R.string.exittip;
		public static final int expand = R.string.expand;
		public static final int faq = R.string.faq;
		public static final int home = R.string.home;
		public static final int hum_test = R.string.hum_test;
		public static final int input_phone = R.string.input_phone;
		public static final int input_phone_code = R.string.input_phone_code;
		public static final int login_fail = R.string.login_fail;
		public static final int low_bat_tip = R.string.low_bat_tip;
		public static final int message = R.string.message;
		public static final int no_net_str = R.string.no_net_str;
		public static final int ok = R.string.ok;
		public static final int per_camera = R.string.per_camera;
		public static final int question_feedback = R.string.question_feedback;
		public static final int rom_upgrade = R.string.rom_upgrade;
		public static final int rom_upgrade_low = R.string.rom_upgrade_low;
		public static final int setting = R.string.setting;
		public static final int testresu = R.string.testresu;
		public static final int testresults = R.string.testresults;
		public static final int thebell_six = R.string.thebell_six;
		public static final int urine_statistics = R.string.urine_statistics;
		public static final int warning_desc = R.string.warning_desc;
		public static final int xuxu_app_name = R.string.xuxu_app_name;
	}

	/**
	 * Style ids, with a single entry; like every field here it is only an int id, resolved by
	 * whatever call receives it.
	 */
	public static final class style {
		public static final int MyPopupWindow_anim_style = R.style.MyPopupWindow_anim_style;
	}
}
