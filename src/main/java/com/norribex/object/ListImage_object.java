/*
 * Serializable pair of image paths, a small one and a big one, each kept with its own int type.
 * The setters take the type and the path together so the two stay in step, while the getters
 * return them separately. The no-argument constructor leaves both paths null and both types 0.
 */
package com.norribex.object;

import java.io.Serializable;

/**
 * 图片对象
 */
public class ListImage_object implements Serializable {
	private static final long serialVersionUID = 1L;
	private String smallimagePath, bigimagePath;
	private int smalltype,bigtype;

	public ListImage_object(){}
	
	/**
	 * Each path is stored with its own type.
	 */
	public ListImage_object(int smalltype, String smallimagePath,
			int bigType, String bigimagePath) {
		super();
		this.smalltype=smalltype;
		this.smallimagePath = smallimagePath;
		this.bigtype = bigType;
		this.bigimagePath = bigimagePath;
	}
	/**
	 * 获取大图的路径  
	 * */
	public String getBigimagePath() {
		return bigimagePath;
	}
	/**
	 * 设置大图的路径 
	 * */
	public void setBigimagePath(int type,String bigimagePath) {
		// The path and its type are replaced together; no setter changes the type on its own.
		this.bigimagePath = bigimagePath;
		this.bigtype = type;
	}
	/**
	 * 获取对象列表里面小图的路径 
	 * */
	public String getSmallImagePath() {
		return smallimagePath;
	}
	/**
	 * 设置对象列表里面小图的路径
	 * */
	public void setSmallImagePath(int type,String smallimagePath) {
		// Same pairing as the big-image setter: the type and the path always change in one call.
		this.smalltype = type;
		this.smallimagePath = smallimagePath;
	}
	
	public int getSmallImageType() {
		return smalltype;
	}
	public int getBigImageType() {
		return bigtype;
	}


	@Override
	public String toString() {
		return "ListImage_object [smallimagePath=" + smallimagePath
				+ ", bigimagePath=" + bigimagePath + ", smalltype=" + smalltype
				+ ", bigtype=" + bigtype + "]";
	}

}
