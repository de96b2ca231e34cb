/*
 * Immutable push message, Serializable so PushRegistrar can put it in an Intent as the
 * "PUSH_MODEL" extra. The constructor sets all five fields once, and the getters return them
 * unchanged.
 */
package cn.galridor.common.push;

import java.io.Serializable;

/**
 * 一条推送。type："1" 文字，"2" 打开 url，"3" 网页对话框，"4" 文字后打开详情，"5" 不显示
 */
public class PushModel implements Serializable {
	private final String type;
	private final String text;
	private final String url;
	private final String url_dig;
	private final String url_det;

	public PushModel(String type, String text, String url, String url_dig, String url_det) {
		this.type = type;
		this.text = text;
		this.url = url;
		this.url_dig = url_dig;
		this.url_det = url_det;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getUrl_dig() {
		return url_dig;
	}

	public String getUrl_det() {
		return url_det;
	}
}
