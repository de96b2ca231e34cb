/*
 * Mutable bean for a firmware update, with all fields as text. It is Serializable so it can travel
 * as an Intent or Bundle extra. The fixed serialVersionUID keeps the stream id constant instead of
 * computing it from the class shape.
 */
package cn.galridor.common.model;

import java.io.Serializable;

/**
 * 新版固件信息，经 Intent/Bundle 传递
 */
public class RomInfo implements Serializable {

	/**
	 * Changing this value makes RomInfo objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String firmwareVer;
	private String hardwareVer;
	private String romVerName;
	private String romVerCode;
	private String romMd5;
	private String romPath;
	private String romSize;
	private String romLog;

	public void setFirmwareVer(String firmwareVer) {
		this.firmwareVer = firmwareVer;
	}

	/** 数字文本 */
	public String getHardwareVer() {
		return hardwareVer;
	}

	public void setHardwareVer(String hardwareVer) {
		this.hardwareVer = hardwareVer;
	}

	public void setRomVerName(String romVerName) {
		this.romVerName = romVerName;
	}

	public void setRomVerCode(String romVerCode) {
		this.romVerCode = romVerCode;
	}

	public String getRomMd5() {
		return romMd5;
	}

	public void setRomMd5(String romMd5) {
		this.romMd5 = romMd5;
	}

	/** 下载地址 */
	public String getRomPath() {
		return romPath;
	}

	public void setRomPath(String romPath) {
		this.romPath = romPath;
	}

	public void setRomSize(String romSize) {
		this.romSize = romSize;
	}

	/** 更新说明，各条以 ";" 分隔 */
	public String getRomLog() {
		return romLog;
	}

	public void setRomLog(String romLog) {
		this.romLog = romLog;
	}
}
