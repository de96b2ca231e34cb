package com.veltedor.diapersapp;

/**
 * 构建配置
 */
public class AppConfig {
	/** 作为 Galridor 套件的一部分运行：权限和蓝牙检查由主应用做，返回键直接退出 */
	public static boolean configured = true;
	/** 调试版本：品牌页和关于页显示调试网址 */
	public static boolean debugMode = false;
}
