/*
 * Process-wide static settings; after a restart they start again from "000" and an empty URL.
 */
package com.veltedor.diapersapp.act.setting;

/**
 * 服务器随客户定制下发的设置（CloudService.updateSkin）：地区代码和品牌介绍网址
 */
public class ServerConfig {
	private static String regionCode = "000";
	private static String brandUrl = "";

	public static void setConfig(String regionCode, String brandUrl) {
		// An empty code keeps the previous one, while brandUrl is always replaced, even by an
		// empty string.
		if (!regionCode.equals("")) {
			ServerConfig.regionCode = regionCode;
		}
		ServerConfig.brandUrl = brandUrl;
	}

	public static String getRegionCode() {
		return regionCode;
	}

	public static String getBrandUrl() {
		return brandUrl;
	}
}
