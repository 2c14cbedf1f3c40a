/*
 * Serializable value holder for one entry in the kindergarten news list; fields are filled through
 * the setters and read through the getters, and newsId can only be set.
 */
package com.evtenor.model;

import java.io.Serializable;

/**
 * 幼儿园新闻列表中的一条新闻
 */
public class KindergartenNewsEntity implements Serializable {
	/**
	 * 服务器上的新闻id
	 */
	private int newsId;
	/**
	 * 更新时间，毫秒数的字符串形式，KinderGartenNewsItemTime按它排序
	 */
	private String time;
	/**
	 * 新闻详情的地址；目前存放新闻id的字符串，由DescriptionActivity按"uri"取用
	 */
	private String url;
	/**
	 * Headline text shown in the list.
	 */
	private String title;

	public KindergartenNewsEntity() {
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
