/*
 * Holds one image entry read from data.json: image name, type, page URL and description.
 */
package com.elraro.core.model;

/**
 * 一个图片：图片名，类型，网址，描述
 */
public class Item {
	public String img;
	public String type;
	public String url;
	public String desc;
}
