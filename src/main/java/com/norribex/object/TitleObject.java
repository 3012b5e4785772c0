package com.norribex.object;

import java.io.Serializable;

/**
 * One group of the file list: its folder name (yyyy-MM), shown as the group's title.
 */
public class TitleObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String dateTime;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
