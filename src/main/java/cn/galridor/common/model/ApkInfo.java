package cn.galridor.common.model;

/**
 * 新版安装包信息
 */
public class ApkInfo {

	private final String apkMd5;
	private final String apkPath;
	private final String appLog;
	private final String appVerName;

	/**
	 * @param apkMd5 安装包 MD5（十六进制）
	 * @param apkPath 下载地址
	 * @param appLog 更新说明，各条以 ";" 分隔
	 * @param appVerName 版本名
	 */
	public ApkInfo(String apkMd5, String apkPath, String appLog, String appVerName) {
		this.apkMd5 = apkMd5;
		this.apkPath = apkPath;
		this.appLog = appLog;
		this.appVerName = appVerName;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public String getApkPath() {
		return apkPath;
	}

	public String getAppLog() {
		return appLog;
	}

	public String getAppVerName() {
		return appVerName;
	}
}
