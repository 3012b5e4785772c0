package com.norribex.file;

/**
 * Created by the file screen and its adapter; no member of it is used.
 */
public class MainAlgorith {

	public MainAlgorith() {
	}
}
