/*
 * A LitePal model: DataSupport supplies save() and the queries, and each of the four string fields
 * becomes a column.
 */
package com.norlafen.norlafen.model;

import org.litepal.crud.DataSupport;

/**
 * A pushed message, saved as a row.
 */
public class XiaoXi extends DataSupport {
	private String title;
	private String msg;
	/**
	 * Stored as text; XiaoxiReceiver writes it as "yyyy-MM-dd HH:mm:ss".
	 */
	private String date;
	/**
	 * Holds the push's extra payload as the raw string it was received as.
	 */
	private String extra;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
