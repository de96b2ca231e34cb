package com.syravan.thermometer;

/**
 * 体温计模块的配置开关
 */
public class AppConfig {

	/** true 时返回键直接退出, 且启动时不做蓝牙、评分和声明的检查 */
	public static boolean directExit = false;

	/** true 时品牌页打开测试地址 */
	public static boolean debugMode = false;

	/** 演示模式: 首页不显示连接图标的状态, 也不能从它打开连接页面 */
	public static boolean demoMode = false;
}
