/*
 * Serializable holder for one carousel page: an image URL or a built-in image id, a name, and the
 * web address to open on tap. MyPagerAdapter uses the image id when it is non-zero and the image
 * URL otherwise.
 */
package com.ixvitix.mclient.activity.bean;

import java.io.Serializable;

/**
 * 轮播图：图片地址或内置图片id、名称、点击打开的网页
 */
public class NewsBean implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String imgUrl;
	private String name;
	private String url;
	/**
	 * Defaults to 0, meaning there is no built-in image.
	 */
	private int imgid;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getImgid() {
		return imgid;
	}

	public void setImgid(int imgid) {
		this.imgid = imgid;
	}
}
