/*
 * Mirrors a set of resource ids from R under the same nested class and field names, so
 * R2.id.tv_msg holds exactly R.id.tv_msg. Each field is copied from R when the class initializes.
 * A resource renamed or removed in R therefore breaks compilation here. One added to R needs its
 * own line before it can be used through R2.
 */
package cn.galridor.common;

/**
 * 公共库代码使用的资源 id，值即 R 中的 id
 */
public final class R2 {

	/**
	 * Each nested class matches a resource type of R; a new id goes into the class of the same
	 * type.
	 */
	public static final class anim {
		public static final int dialog_progress = R.anim.dialog_progress;
	}

	public static final class color {
		public static final int possible_result_points = R.color.possible_result_points;
		public static final int result_view = R.color.result_view;
		public static final int viewfinder_mask = R.color.viewfinder_mask;
	}

	public static final class drawable {
		public static final int qrcode_scan_line = R.drawable.qrcode_scan_line;
	}

	public static final class id {
		public static final int btn_1 = R.id.btn_1;
		public static final int btn_2 = R.id.btn_2;
		public static final int iv_del = R.id.iv_del;
		public static final int iv_icon = R.id.iv_icon;
		public static final int iv_img = R.id.iv_img;
		public static final int iv_top = R.id.iv_top;
		public static final int progressBar = R.id.progressBar;
		public static final int tv_cancle = R.id.tv_cancle;
		public static final int tv_msg = R.id.tv_msg;
		public static final int tv_ok = R.id.tv_ok;
		public static final int tv_progress = R.id.tv_progress;
		public static final int tv_title = R.id.tv_title;
		public static final int webview = R.id.webview;
	}

	/**
	 * Each name must match a layout file, since R.layout fields exist only for layout files
	 * present in the resources.
	 */
	public static final class layout {
		public static final int comm_dialog_ensure2 = R.layout.comm_dialog_ensure2;
		public static final int comm_dialog_ensure3 = R.layout.comm_dialog_ensure3;
		public static final int comm_dialog_hint3 = R.layout.comm_dialog_hint3;
		public static final int comm_dialog_img_text = R.layout.comm_dialog_img_text;
		public static final int comm_dialog_progress2 = R.layout.comm_dialog_progress2;
		public static final int comm_dialog_progress4 = R.layout.comm_dialog_progress4;
		public static final int comm_dialog_web = R.layout.comm_dialog_web;
	}

	/**
	 * Being plain resource ids, these can go straight to calls such as getString or setText.
	 */
	public static final class string {
		public static final int scan_text = R.string.scan_text;
		public static final int watting = R.string.watting;
	}

	public static final class style {
		public static final int no_title = R.style.no_title;
	}
}
