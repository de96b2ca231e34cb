/*
 * Groups the module's resource ids into twelve nested classes of static final int fields. Each
 * field holds the same value as the R field it names, so code can write AppResources.Strings.ok
 * where it would write R.string.ok. Strings, Layouts, Ids, Colors, Styles, Anims and Dimens each
 * alias the R kind of the same name. Flags and Drawables both alias R.drawable, Characters and
 * Raws both alias R.raw, and attr aliases a platform attribute. Nothing here reads the values;
 * callers pass them to the usual Resources and View calls.
 */
package com.syravan.feeder;

/**
 * The module's names for its resources: each nested class aliases one kind of R.
 */
public final class AppResources {

    /**
     * String resource ids. Each value is an int id, not text: pass it to getString, setText or
     * Toast.makeText to get the words for the current locale, because concatenating or comparing
     * the field itself works on the number. message, is_scanning and feeder_knowledge also appear
     * in Layouts or Ids; those are separate resources of other kinds with unrelated ids.
     */
    public static final class Strings {
        public static final int about = R.string.about;
        public static final int account_error = R.string.account_error;
        /**
         * Each alias copies its resource name letter for letter, here and in entries such as
         * vbration, watting and feed_bootle. Renaming the resource without the alias, or the alias
         * without the resource, stops the module compiling, so both sides change together.
         */
        public static final int adaptar_low_power = R.string.adaptar_low_power;
        public static final int adaptar_tip = R.string.adaptar_tip;
        public static final int add_milk = R.string.add_milk;
        public static final int advice_brewingTemp = R.string.advice_brewingTemp;
        public static final int baby_feed = R.string.baby_feed;
        /**
         * battery_lev1_tip to battery_lev3_tip are three independent ids. Nothing here ties the
         * digit in a name to the value, so code that picks a tip from a number, say 2, has to map
         * 2 to battery_lev2_tip itself, for example with a switch or its own array.
         */
        public static final int battery_lev1_tip = R.string.battery_lev1_tip;
        public static final int battery_lev2_tip = R.string.battery_lev2_tip;
        public static final int battery_lev3_tip = R.string.battery_lev3_tip;
        public static final int ble_not_support = R.string.ble_not_support;
        public static final int bottle_body_glass = R.string.bottle_body_glass;
        public static final int bottle_body_stainless = R.string.bottle_body_stainless;
        public static final int brand = R.string.brand;
        public static final int brand_name = R.string.brand_name;
        public static final int brew_mode = R.string.brew_mode;
        public static final int capture = R.string.capture;
        public static final int change_bottle_body_failed = R.string.change_bottle_body_failed;
        public static final int change_bottle_body_succeed = R.string.change_bottle_body_succeed;
        public static final int change_brew_mode = R.string.change_brew_mode;
        public static final int change_feed_mode = R.string.change_feed_mode;
        public static final int change_mode_fail = R.string.change_mode_fail;
        public static final int change_mode_ok = R.string.change_mode_ok;
        public static final int check_ble_status = R.string.check_ble_status;
        public static final int check_fail = R.string.check_fail;
        public static final int coding = R.string.coding;
        public static final int connect = R.string.connect;
        public static final int connect_fail = R.string.connect_fail;
        public static final int connect_success = R.string.connect_success;
        public static final int connected = R.string.connected;
        public static final int connecting_equipment_txt = R.string.connecting_equipment_txt;
        public static final int current_feed = R.string.current_feed;
        public static final int data = R.string.data;
        public static final int day_compare_txt1 = R.string.day_compare_txt1;
        public static final int day_compare_txt2 = R.string.day_compare_txt2;
        /**
         * eat_oil, eat_oil1 and eat_oil2 are three distinct ids. The name without a suffix is not
         * a base or default for the numbered ones, and the same holds for time beside time1 to
         * time3 further down.
         */
        public static final int eat_oil = R.string.eat_oil;
        public static final int eat_oil1 = R.string.eat_oil1;
        public static final int eat_oil2 = R.string.eat_oil2;
        public static final int error = R.string.error;
        public static final int exit_app = R.string.exit_app;
        public static final int expand = R.string.expand;
        public static final int faq = R.string.faq;
        public static final int feed_analyze = R.string.feed_analyze;
        public static final int feed_bootle = R.string.feed_bootle;
        public static final int feed_mode = R.string.feed_mode;
        public static final int feed_mode_tips2 = R.string.feed_mode_tips2;
        public static final int feed_stat = R.string.feed_stat;
        public static final int feeder_app_name = R.string.feeder_app_name;
        public static final int feeder_feeding_notices = R.string.feeder_feeding_notices;
        public static final int feeder_firmware_upgrade = R.string.feeder_firmware_upgrade;
        /**
         * The four feeder_dfu strings are ids only. Any placeholders in their text are filled by
         * passing arguments to getString(id, args), and the resource text, not this class, decides
         * how many arguments it expects.
         */
        public static final int feeder_dfu_progress = R.string.feeder_dfu_progress;
        public static final int feeder_dfu_done = R.string.feeder_dfu_done;
        public static final int feeder_dfu_failed = R.string.feeder_dfu_failed;
        public static final int feeder_knowledge = R.string.feeder_knowledge;
        public static final int feeder_scan_tip = R.string.feeder_scan_tip;
        public static final int fit_brew = R.string.fit_brew;
        public static final int fit_code_not_brew = R.string.fit_code_not_brew;
        public static final int fit_code_not_feed = R.string.fit_code_not_feed;
        public static final int fit_feed = R.string.fit_feed;
        public static final int fit_hot_not_brew = R.string.fit_hot_not_brew;
        public static final int fit_hot_not_feed = R.string.fit_hot_not_feed;
        public static final int found_no_device = R.string.found_no_device;
        public static final int half_hour = R.string.half_hour;
        public static final int heating_set = R.string.heating_set;
        public static final int home = R.string.home;
        public static final int hour = R.string.hour;
        public static final int if_select_bottle_body_glass = R.string.if_select_bottle_body_glass;
        public static final int if_select_bottle_body_stainless = R.string.if_select_bottle_body_stainless;
        public static final int is_scanning = R.string.is_scanning;
        public static final int login_fail = R.string.login_fail;
        public static final int message = R.string.message;
        public static final int month = R.string.month;
        public static final int mute = R.string.mute;
        public static final int no_milk_history = R.string.no_milk_history;
        public static final int not_connected = R.string.not_connected;
        public static final int notice_close = R.string.notice_close;
        public static final int notice_open = R.string.notice_open;
        public static final int notice_setting = R.string.notice_setting;
        public static final int ok = R.string.ok;
        public static final int other_stat = R.string.other_stat;
        public static final int per_camera = R.string.per_camera;
        public static final int pos_switch = R.string.pos_switch;
        public static final int question_feedback = R.string.question_feedback;
        public static final int reach_brew_status = R.string.reach_brew_status;
        public static final int reach_feed_status = R.string.reach_feed_status;
        public static final int reminder = R.string.reminder;
        public static final int rom_upgrade = R.string.rom_upgrade;
        public static final int rom_upgrade_low = R.string.rom_upgrade_low;
        public static final int save = R.string.save;
        public static final int segment = R.string.segment;
        public static final int select_device = R.string.select_device;
        public static final int set_brewingTemp = R.string.set_brewingTemp;
        public static final int set_fail = R.string.set_fail;
        public static final int set_ok = R.string.set_ok;
        public static final int setting = R.string.setting;
        public static final int sign_in = R.string.sign_in;
        public static final int some_hour = R.string.some_hour;
        public static final int sound = R.string.sound;
        public static final int sound_and_shock = R.string.sound_and_shock;
        public static final int start_use = R.string.start_use;
        public static final int system_def = R.string.system_def;
        public static final int temp_set = R.string.temp_set;
        /**
         * The thebell entries stand in alphabetical order (five, four, one, three, two), not
         * numeric order. Field order has no effect on the ids, so code that needs them from one to
         * five must list them in that order itself, as in {thebell_one, thebell_two,
         * thebell_three, thebell_four, thebell_five}.
         */
        public static final int thebell_five = R.string.thebell_five;
        public static final int thebell_four = R.string.thebell_four;
        public static final int thebell_one = R.string.thebell_one;
        public static final int thebell_three = R.string.thebell_three;
        public static final int thebell_two = R.string.thebell_two;
        public static final int therm_close = R.string.therm_close;
        public static final int therm_open = R.string.therm_open;
        public static final int time = R.string.time;
        public static final int time1 = R.string.time1;
        public static final int time2 = R.string.time2;
        public static final int time3 = R.string.time3;
        public static final int times = R.string.times;
        public static final int use_instruction = R.string.use_instruction;
        public static final int userinfo_tips = R.string.userinfo_tips;
        public static final int vbration = R.string.vbration;
        public static final int warm_set_brew_tip = R.string.warm_set_brew_tip;
        public static final int warm_set_feed_tip = R.string.warm_set_feed_tip;
        public static final int warm_set_feed_tips = R.string.warm_set_feed_tips;
        public static final int warming = R.string.warming;
        public static final int watting = R.string.watting;
        public static final int year = R.string.year;
    }

    /**
     * Layout resource ids for setContentView or LayoutInflater.inflate. Layouts.message and
     * Strings.message share a name but are different resources with different ids, as are the two
     * feeder_knowledge entries. The enclosing class, not the name, tells which kind an id is, so
     * passing one where the other kind is expected looks up the wrong resource.
     */
    public static final class Layouts {
        public static final int activity_capture = R.layout.activity_capture;
        public static final int comm_activity_base = R.layout.comm_activity_base;
        public static final int comm_connect_device = R.layout.comm_connect_device;
        public static final int comm_fragment_base = R.layout.comm_fragment_base;
        /**
         * data1, data_one, data_one1, data_two, data_two1 and data_three are six separate layouts.
         * The digits and number words in their names set no order or pairing that this class
         * enforces.
         */
        public static final int data1 = R.layout.data1;
        public static final int data_one = R.layout.data_one;
        public static final int data_one1 = R.layout.data_one1;
        public static final int data_three = R.layout.data_three;
        public static final int data_two = R.layout.data_two;
        public static final int data_two1 = R.layout.data_two1;
        public static final int feedback = R.layout.feedback;
        public static final int feeder_about = R.layout.feeder_about;
        public static final int feeder_activity_main = R.layout.feeder_activity_main;
        public static final int feeder_brand = R.layout.feeder_brand;
        public static final int feeder_change_bottle_type = R.layout.feeder_change_bottle_type;
        public static final int feeder_change_mode = R.layout.feeder_change_mode;
        public static final int feeder_data2 = R.layout.feeder_data2;
        public static final int feeder_dfu = R.layout.feeder_dfu;
        public static final int feeder_equipment_item = R.layout.feeder_equipment_item;
        public static final int feeder_expand2 = R.layout.feeder_expand2;
        public static final int feeder_feed_notice = R.layout.feeder_feed_notice;
        public static final int feeder_feed_notice_item = R.layout.feeder_feed_notice_item;
        public static final int feeder_guide = R.layout.feeder_guide;
        public static final int feeder_home2 = R.layout.feeder_home2;
        public static final int feeder_knowledge = R.layout.feeder_knowledge;
        public static final int feeder_notice_setting_list_item = R.layout.feeder_notice_setting_list_item;
        public static final int feeder_pose_set = R.layout.feeder_pose_set;
        public static final int feeder_settings = R.layout.feeder_settings;
        public static final int feeder_settings2 = R.layout.feeder_settings2;
        public static final int feeder_splash = R.layout.feeder_splash;
        public static final int list_item3 = R.layout.list_item3;
        public static final int list_item4 = R.layout.list_item4;
        public static final int message = R.layout.message;
        public static final int milk_add = R.layout.milk_add;
        public static final int milk_info1 = R.layout.milk_info1;
        public static final int milk_list_item = R.layout.milk_list_item;
        public static final int milk_search = R.layout.milk_search;
        public static final int milk_search_item = R.layout.milk_search_item;
        public static final int no_history = R.layout.no_history;
        public static final int notice_setting2 = R.layout.notice_setting2;
        public static final int pick_layout = R.layout.pick_layout;
        public static final int urine_point_distribution = R.layout.urine_point_distribution;
        public static final int use_help = R.layout.use_help;
        public static final int warm_set = R.layout.warm_set;
        public static final int warm_set2 = R.layout.warm_set2;
    }

    /**
     * View ids for findViewById. An id finds a view only inside a hierarchy inflated from a layout
     * that declares it, and the lookup returns null anywhere else. Several layouts may reuse one
     * id, so the id alone does not say which layout a view came from.
     */
    public static final class Ids {
        public static final int about_rl = R.id.about_rl;
        public static final int acknowledge_rl = R.id.acknowledge_rl;
        public static final int alarm_angle_rl = R.id.alarm_angle_rl;
        public static final int backImageView = R.id.backImageView;
        public static final int backImageView1 = R.id.backImageView1;
        public static final int batteryView = R.id.batteryView;
        public static final int bg = R.id.bg;
        public static final int birthday = R.id.birthday;
        public static final int ble_vi = R.id.ble_vi;
        public static final int bottle_body_image = R.id.bottle_body_image;
        public static final int bottle_body_title = R.id.bottle_body_title;
        public static final int bottle_type_glass = R.id.bottle_type_glass;
        public static final int bottle_type_stainless = R.id.bottle_type_stainless;
        public static final int bottlelayout = R.id.bottlelayout;
        public static final int bottomBar = R.id.bottomBar;
        public static final int brand_rl = R.id.brand_rl;
        public static final int brand_tv = R.id.brand_tv;
        public static final int brew_tv = R.id.brew_tv;
        public static final int columChartView = R.id.columChartView;
        public static final int compTextView = R.id.compTextView;
        public static final int connect_tip_layout = R.id.connect_tip_layout;
        public static final int connecting_equipment_rl = R.id.connecting_equipment_rl;
        public static final int contentLayout = R.id.contentLayout;
        public static final int cup_name_txt = R.id.cup_name_txt;
        public static final int data1ListView = R.id.data1ListView;
        public static final int data2ListView = R.id.data2ListView;
        public static final int device_name = R.id.device_name;
        public static final int dfu_device_tv = R.id.dfu_device_tv;
        public static final int dfu_file_tv = R.id.dfu_file_tv;
        public static final int dfu_progress_tv = R.id.dfu_progress_tv;
        public static final int edit_text = R.id.edit_text;
        public static final int email_text2 = R.id.email_text2;
        public static final int emptyTextView = R.id.emptyTextView;
        public static final int exit_iv = R.id.exit_iv;
        public static final int feed_tipTextView = R.id.feed_tipTextView;
        public static final int feedingbottle1_rl = R.id.feedingbottle1_rl;
        public static final int hightemp_rl = R.id.hightemp_rl;
        public static final int ico_civ = R.id.ico_civ;
        public static final int imageView = R.id.imageView;
        public static final int imageView10 = R.id.imageView10;
        public static final int increaseImageView = R.id.increaseImageView;
        /**
         * Ids.is_scanning is a view id and Strings.is_scanning is a string id with a different
         * value, so setText(Ids.is_scanning) would not find the intended text.
         */
        public static final int is_scanning = R.id.is_scanning;
        public static final int item_icon1 = R.id.item_icon1;
        public static final int item_icon2 = R.id.item_icon2;
        public static final int item_title1 = R.id.item_title1;
        public static final int item_title2 = R.id.item_title2;
        public static final int item_title3 = R.id.item_title3;
        public static final int item_title4 = R.id.item_title4;
        public static final int item_title5 = R.id.item_title5;
        public static final int ivImg = R.id.ivImg;
        public static final int iv_warm = R.id.iv_warm;
        public static final int last_bt = R.id.last_bt;
        public static final int last_layout = R.id.last_layout;
        public static final int layout = R.id.layout;
        public static final int layout_brew = R.id.layout_brew;
        public static final int layout_content = R.id.layout_content;
        public static final int layout_feed = R.id.layout_feed;
        public static final int leftImageView = R.id.leftImageView;
        public static final int line_view = R.id.line_view;
        public static final int listView = R.id.listView;
        public static final int mainLayout = R.id.mainLayout;
        public static final int mdeviceList = R.id.mdeviceList;
        public static final int message_rl = R.id.message_rl;
        public static final int milk_segemnt_tv = R.id.milk_segemnt_tv;
        public static final int ml3TextView = R.id.ml3TextView;
        public static final int ml4TextView = R.id.ml4TextView;
        public static final int modeTextView = R.id.modeTextView;
        public static final int month_tv = R.id.month_tv;
        public static final int more_tv = R.id.more_tv;
        public static final int name1TextView = R.id.name1TextView;
        public static final int next_bt = R.id.next_bt;
        public static final int next_layout = R.id.next_layout;
        public static final int noticeTv = R.id.noticeTv;
        public static final int notice_listView = R.id.notice_listView;
        public static final int notice_text_t = R.id.notice_text_t;
        public static final int ok_tv = R.id.ok_tv;
        public static final int other_tv = R.id.other_tv;
        public static final int pathView = R.id.pathView;
        public static final int picker = R.id.picker;
        public static final int point_prediction = R.id.point_prediction;
        public static final int preview_view = R.id.preview_view;
        public static final int pv = R.id.pv;
        public static final int question_feedback_rl = R.id.question_feedback_rl;
        public static final int reduceImageView = R.id.reduceImageView;
        public static final int remind_rl = R.id.remind_rl;
        public static final int rightImageView = R.id.rightImageView;
        public static final int rightTextView = R.id.rightTextView;
        public static final int rom_ver_tv = R.id.rom_ver_tv;
        public static final int scrollView1 = R.id.scrollView1;
        public static final int set_tv = R.id.set_tv;
        public static final int sn_tv = R.id.sn_tv;
        public static final int soft_ver_tv = R.id.soft_ver_tv;
        public static final int status_tip_layout = R.id.status_tip_layout;
        /**
         * swichView is spelled as the layouts declare it. findViewById with it returns whatever
         * view type the inflated layout puts there, so a cast at the call site must match that
         * layout.
         */
        public static final int swichView = R.id.swichView;
        public static final int t1TextView = R.id.t1TextView;
        public static final int t2TextView = R.id.t2TextView;
        public static final int temp1Tv = R.id.temp1Tv;
        public static final int temp2Tv = R.id.temp2Tv;
        public static final int temp_tv = R.id.temp_tv;
        public static final int tempf_layout = R.id.tempf_layout;
        public static final int tempf_text = R.id.tempf_text;
        public static final int tempf_text_t = R.id.tempf_text_t;
        public static final int textView2 = R.id.textView2;
        public static final int textView4 = R.id.textView4;
        public static final int textView6 = R.id.textView6;
        public static final int textViewOne = R.id.textViewOne;
        public static final int textViewThree = R.id.textViewThree;
        public static final int textViewTwo = R.id.textViewTwo;
        public static final int time1TextView = R.id.time1TextView;
        public static final int time1_tv = R.id.time1_tv;
        public static final int time2TextView = R.id.time2TextView;
        public static final int time2_tv = R.id.time2_tv;
        public static final int time3_tv = R.id.time3_tv;
        public static final int time4_tv = R.id.time4_tv;
        public static final int time5_tv = R.id.time5_tv;
        public static final int timeTextView = R.id.timeTextView;
        public static final int timeTextView_t = R.id.timeTextView_t;
        public static final int tipTextView = R.id.tipTextView;
        public static final int tipTextView2 = R.id.tipTextView2;
        public static final int title = R.id.title;
        public static final int tog_bottle_body = R.id.tog_bottle_body;
        public static final int tog_bottle_body_border = R.id.tog_bottle_body_border;
        public static final int topLayout = R.id.topLayout;
        public static final int top_rl = R.id.top_rl;
        public static final int totalTextView = R.id.totalTextView;
        public static final int tv_drink_tip = R.id.tv_drink_tip;
        public static final int tv_tip = R.id.tv_tip;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_warm = R.id.tv_warm;
        public static final int tv_web = R.id.tv_web;
        public static final int urine_point_distribution_rl = R.id.urine_point_distribution_rl;
        public static final int urine_statistics_rl = R.id.urine_statistics_rl;
        public static final int use_instructions_rl = R.id.use_instructions_rl;
        public static final int user_rl = R.id.user_rl;
        public static final int viewfinder_view = R.id.viewfinder_view;
        public static final int viewpager = R.id.viewpager;
        public static final int warm_layout = R.id.warm_layout;
        public static final int warm_tipTextView = R.id.warm_tipTextView;
        public static final int webView = R.id.webView;
    }

    /**
     * Despite its name, Flags aliases R.drawable entries, the same kind as Drawables below, so a
     * drawable may be in either class and a search should look in both. The values go to
     * setImageResource, setBackgroundResource or getDrawable.
     */
    public static final class Flags {
        public static final int ask = R.drawable.ask;
        public static final int baby = R.drawable.baby;
        public static final int bg_msg_bubble = R.drawable.bg_msg_bubble;
        /**
         * bluetooth01 to bluetooth04 are four separate drawable ids. Code that steps through them
         * needs its own array in this order, since this class gives no way to index them.
         */
        public static final int bluetooth01 = R.drawable.bluetooth01;
        public static final int bluetooth02 = R.drawable.bluetooth02;
        public static final int bluetooth03 = R.drawable.bluetooth03;
        public static final int bluetooth04 = R.drawable.bluetooth04;
        public static final int fail = R.drawable.fail;
        public static final int feeder_brew_btn = R.drawable.feeder_brew_btn;
        public static final int feeder_drink = R.drawable.feeder_drink;
        public static final int feeder_feed_btn = R.drawable.feeder_feed_btn;
        /**
         * feeder_guide_1 to feeder_guide_6 are six separate drawables. A pager or list that shows
         * them in sequence must build the array {feeder_guide_1, …, feeder_guide_6} itself, and a
         * seventh image means a new drawable plus a new field here.
         */
        public static final int feeder_guide_1 = R.drawable.feeder_guide_1;
        public static final int feeder_guide_2 = R.drawable.feeder_guide_2;
        public static final int feeder_guide_3 = R.drawable.feeder_guide_3;
        public static final int feeder_guide_4 = R.drawable.feeder_guide_4;
        public static final int feeder_guide_5 = R.drawable.feeder_guide_5;
        public static final int feeder_guide_6 = R.drawable.feeder_guide_6;
        /**
         * Several drawables come in pairs: a plain name and an _f name (feeder_home_bluetooth,
         * show), or _1 and _2 (home, data, outreach, set). In TabResources the _f icons fill
         * TAB_ICONS_SELECTED and the plain ones fill TAB_ICONS. For the pairs here, which one of a
         * pair is shown is decided by the calling code, not by this class.
         */
        public static final int feeder_home_bluetooth = R.drawable.feeder_home_bluetooth;
        public static final int feeder_home_bluetooth_f = R.drawable.feeder_home_bluetooth_f;
        public static final int feeder_home_data_1 = R.drawable.feeder_home_data_1;
        public static final int feeder_home_data_2 = R.drawable.feeder_home_data_2;
        public static final int feeder_home_home_1 = R.drawable.feeder_home_home_1;
        public static final int feeder_home_home_2 = R.drawable.feeder_home_home_2;
        public static final int feeder_home_outreach_1 = R.drawable.feeder_home_outreach_1;
        public static final int feeder_home_outreach_2 = R.drawable.feeder_home_outreach_2;
        public static final int feeder_home_scan = R.drawable.feeder_home_scan;
        public static final int feeder_home_set_1 = R.drawable.feeder_home_set_1;
        public static final int feeder_home_set_2 = R.drawable.feeder_home_set_2;
        public static final int feeder_login_bg = R.drawable.feeder_login_bg;
        public static final int feeder_milk = R.drawable.feeder_milk;
        public static final int feeder_notwarm = R.drawable.feeder_notwarm;
        public static final int feeder_pic = R.drawable.feeder_pic;
        public static final int feeder_set_battery_1 = R.drawable.feeder_set_battery_1;
        public static final int feeder_set_battery_2 = R.drawable.feeder_set_battery_2;
        public static final int feeder_warm = R.drawable.feeder_warm;
        public static final int glass_bottles_icon = R.drawable.glass_bottles_icon;
        public static final int please = R.drawable.please;
        public static final int show = R.drawable.show;
        public static final int show_f = R.drawable.show_f;
        public static final int stainless_steel_bottles_icon = R.drawable.stainless_steel_bottles_icon;
        public static final int success = R.drawable.success;
        public static final int switch_mode_fingerprint = R.drawable.switch_mode_fingerprint;
    }

    /**
     * Only two entries. back aliases comm_back, one of the few places where an alias and its
     * resource name differ, so a search for comm_back does not find code that goes through
     * Drawables.back, and a search for back does not find the resource.
     */
    public static final class Drawables {
        public static final int back = R.drawable.comm_back;
        public static final int feeder_ic_launcher = R.drawable.feeder_ic_launcher;
    }

    /**
     * Color resource ids, not colour values. Turn one into an ARGB int with
     * getResources().getColor or ContextCompat.getColor before passing it to setTextColor or
     * Paint.setColor; passing the id itself is taken as a colour value and draws an unrelated
     * colour.
     */
    public static final class Colors {
        public static final int black = R.color.black;
        public static final int gray = R.color.gray;
        public static final int gray_80 = R.color.gray_80;
        public static final int gray_999 = R.color.gray_999;
        public static final int green_e0 = R.color.green_e0;
        public static final int mainColor = R.color.mainColor;
        public static final int orange = R.color.orange;
        public static final int white = R.color.white;
    }

    /**
     * Characters, like Raws, aliases R.raw files. These six are opened with openRawResource or by
     * any player that takes a raw id, and their alphabetical order here defines no index.
     */
    public static final class Characters {
        public static final int alarm = R.raw.alarm;
        public static final int baoabo = R.raw.baoabo;
        public static final int erge = R.raw.erge;
        public static final int kule = R.raw.kule;
        public static final int xiaobaitu = R.raw.xiaobaitu;
        public static final int xiaole = R.raw.xiaole;
    }

    public static final class Raws {
        /**
         * The only entry in Raws. It is the same resource kind as the Characters entries and
         * differs only in which nested class holds it.
         */
        public static final int beep = R.raw.beep;
    }

    /**
     * Style resource ids, used wherever an API expects a style, such as setTheme, the
     * Dialog(Context, int) constructor or PopupWindow.setAnimationStyle. Each call reads the
     * style's attributes when it applies them, so editing a style's XML changes every place that
     * passes its id.
     */
    public static final class Styles {
        public static final int no_title = R.style.no_title;
        public static final int popup_window_animstyle = R.style.popup_window_animstyle;
        public static final int transparentFrameWindowStyle = R.style.transparentFrameWindowStyle;
    }

    /**
     * Animation resource ids for overridePendingTransition or AnimationUtils.loadAnimation.
     * overridePendingTransition takes an enter id and an exit id, and 0 in place of either means
     * no animation on that side.
     */
    public static final class Anims {
        public static final int anim_push_left_in = R.anim.anim_push_left_in;
        public static final int anim_push_right_in = R.anim.anim_push_right_in;
        public static final int anim_push_right_out = R.anim.anim_push_right_out;
    }

    public static final class Dimens {
        /**
         * A dimension resource id, not a size. getDimensionPixelSize or getDimension converts it
         * to pixels for the current screen density before it can be used as a size.
         */
        public static final int list_item_height = R.dimen.list_item_height;
    }

    /**
     * The only lowercase nested class, and the only one aliasing the platform's android.R rather
     * than the module's R. An attribute id is not a drawable: resolve it against the current
     * theme, e.g. getTheme().resolveAttribute(selectableItemBackgroundBorderless, typedValue,
     * true), and then use typedValue.resourceId. The attribute exists from API level 21.
     */
    public static final class attr {
        public static final int selectableItemBackgroundBorderless = android.R.attr.selectableItemBackgroundBorderless;
    }
}
