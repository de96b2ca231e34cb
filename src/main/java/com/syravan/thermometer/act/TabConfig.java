/*
 * Supplies the four main tabs as parallel arrays, built fresh on each call. In every array, index
 * 0 is home, 1 is data, 2 is expand and 3 is setting. Adding or moving a tab means changing all
 * four methods at the same index; otherwise titles, icons and fragments fall out of step.
 */
package com.syravan.thermometer.act;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.fragment.DataFragment;
import com.syravan.thermometer.fragment.ExpandFragment;
import com.syravan.thermometer.fragment.HomeFragment;
import com.syravan.thermometer.fragment.SettingFragment;

/**
 * 主页面的 tab: 首页, 数据, 扩展, 设置. 各数组按 tab 顺序一一对应.
 */
public class TabConfig {

	public static int[] getTitles() {
		return new int[]{AppResource.StringIds.home, AppResource.StringIds.data, AppResource.StringIds.expand,
				AppResource.StringIds.setting};
	}

	public static int[] getIcons() {
		return new int[]{AppResource.DrawableRes.tab_home, AppResource.DrawableRes.tab_data, AppResource.DrawableRes.tab_expand,
				AppResource.DrawableRes.tab_setting};
	}

	public static int[] getSelectedIcons() {
		return new int[]{AppResource.DrawableRes.tab_home_selected, AppResource.DrawableRes.tab_data_selected,
				AppResource.DrawableRes.tab_expand_selected, AppResource.DrawableRes.tab_setting_selected};
	}

	public static Class[] getFragments() {
		return new Class[]{HomeFragment.class, DataFragment.class, ExpandFragment.class, SettingFragment.class};
	}
}
