/*
 * Stores and serves the customer-specific look. The customer code is serial characters 4–6.
 * saveSkin stores title, mode and color in the "xuxukou_skin" preferences. The image getters load
 * files from Xuxukou/<code>/ and fall back to app resources or null. There is one shared instance;
 * CustomData reads the preferences on every call, so it sees a newly saved skin without being
 * rebuilt.
 */
package com.veltedor.diapersapp.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import cn.galridor.common.util.ImageUtils;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;

import org.json.JSONObject;

/**
 * 客户定制的外观：按序列号第 4 到 6 位（客户代码）从服务器取来的标题、模式、颜色，以及下载到
 * Xuxukou/客户代码/ 下的图片和铃声（avatar、sound、xuxu、link、tab0..tab3、tab0_f..tab3_f）。没有定制的用默认资源。
 */
public class SkinManager {

	private static SkinManager instance;
	private final Context context;
	private final CustomData customData = new CustomData();

	private SkinManager(Context context) {
		this.context = context;
	}

	/**
	 * Built lazily under a lock with the application context, so the single instance keeps no
	 * activity alive.
	 */
	public static synchronized SkinManager getInstance(Context context) {
		if (instance == null) {
			instance = new SkinManager(context.getApplicationContext());
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("xuxukou_skin", Context.MODE_PRIVATE);
	}

	/** 序列号第 4 到 6 位；序列号不足 6 位时为 "" */
	public String getCustomerCode() {
		String sn = AppUtils.getStringValue(context, "SN");
		// substring(3, 6) takes indexes 3 to 5, so "XYZ4567…" gives "456".
		return sn.length() < 6 ? "" : sn.substring(3, 6);
	}

	/** 保存服务器给的定制 resource：{"title","mode","color"} */
	public void saveSkin(String resource) throws Exception {
		JSONObject json = new JSONObject(resource);
		// optString returns "" for a missing key, and every getter treats "" as not customized.
		prefs().edit().putString("title", json.optString("title")).putString("mode", json.optString("mode"))
				.putString("color", json.optString("color")).apply();
	}

	private Drawable loadFile(String name) {
		String code = getCustomerCode();
		// Without a customer code there is no folder to look in, so null makes callers use their
		// defaults.
		return code.equals("") ? null : ImageUtils.loadDrawable(context, "Xuxukou", code, name);
	}

	/** 定制颜色，没有时为 mainColor */
	public int getSkinColor() {
		String color = prefs().getString("color", "");
		// parseColor accepts forms such as "#RRGGBB".
		return color.equals("") ? context.getResources().getColor(R.color.mainColor) : Color.parseColor(color);
	}

	/** 定制头像，没有时为 null */
	public Drawable getSkinAvatar() {
		return loadFile("avatar");
	}

	/** 用定制的标签图标替换 selected（选中）和 normal 中对应的图标 */
	public void applySkinIcons(Drawable[] selected, Drawable[] normal) {
		// Loops over selected.length, so normal must be at least as long. For i = 2 it looks for
		// "tab2_f" for selected and "tab2" for normal; a missing file keeps the caller's icon.
		for (int i = 0; i < selected.length; i++) {
			Drawable icon = loadFile("tab" + i + "_f");
			if (icon != null) {
				selected[i] = icon;
			}
			icon = loadFile("tab" + i);
			if (icon != null) {
				normal[i] = icon;
			}
		}
	}

	/**
	 * The same CustomData object is returned on every call.
	 */
	public CustomData getCustomData() {
		return customData;
	}

	/** 首页显示的定制内容 */
	public class CustomData {
		private String loveCount = "";

		public String getTitle() {
			String title = prefs().getString("title", "");
			// An empty stored title falls back to home_title.
			return title.equals("") ? context.getString(R.string.home_title) : title;
		}

		/** "1"：换尿布要用可用次数，次数靠扫码增加 */
		public String getMode() {
			return prefs().getString("mode", "");
		}

		public Drawable getXuxuIcon() {
			Drawable icon = loadFile("xuxu");
			return icon != null ? icon : context.getResources().getDrawable(R.drawable.xuxu_stat_btn);
		}

		public Drawable getLinkIcon() {
			Drawable icon = loadFile("link");
			return icon != null ? icon : context.getResources().getDrawable(R.drawable.link_btn);
		}

		public void setLoveCount(String loveCount) {
			this.loveCount = loveCount;
		}
	}
}
