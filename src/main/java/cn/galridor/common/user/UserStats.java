/*
 * Holds the app identity that UserManager adds to every request; init must run before the first
 * request.
 */
package cn.galridor.common.user;

/**
 * 账号服务使用的应用身份
 */
public class UserStats {

	public static String appId;
	public static String appName;
	public static String appKey;
	public static String apiVersion;

	public static void init(String id, String name, String key, String version) {
		appId = id;
		appName = name;
		appKey = key;
		apiVersion = version;
	}
}
