/*
 * Holds one content record entirely as strings: circle_content_id, user_id, reprintnum, date,
 * content, comments, remarks_name, avatar, nick and an img array. Setters store values unparsed,
 * so numbers and dates stay in the string form given.
 */
package com.evtenor.model;

import java.io.Serializable;
import java.util.Arrays;

public class ClasssHeadContentEntity implements Serializable {
	private String circle_content_id;
	private String user_id;
	private String reprintnum;
	private String date;
	private String[] img;
	private String content;
	private String comments;
	private String remarks_name;
	private String avatar;
	
	private String nick;//昵称

	public String getAvatar() {
		return avatar;
	}

	public String getCircle_content_id() {
		return circle_content_id;
	}

	public String getComments() {
		return comments;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Returns the stored array itself, and setImg keeps the caller's array, so element changes on
	 * either side are shared.
	 */
	public String[] getImg() {
		return img;
	}

	public String getNick() {
		return nick;
	}

	public String getRemarks_name() {
		return remarks_name;
	}

	public String getReprintnum() {
		return reprintnum;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCircle_content_id(String circle_content_id) {
		this.circle_content_id = circle_content_id;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setImg(String[] img) {
		this.img = img;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setRemarks_name(String remarks_name) {
		this.remarks_name = remarks_name;
	}

	public void setReprintnum(String reprintnum) {
		this.reprintnum = reprintnum;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	/**
	 * Uses Arrays.toString so img prints its elements instead of an array identity. The output
	 * starts with the label CirCleContentEntity and leaves out nick.
	 */
	@Override
	public String toString() {
		return "CirCleContentEntity [circle_content_id=" + circle_content_id
				+ ", user_id=" + user_id + ", reprintnum=" + reprintnum
				+ ", date=" + date + ", img=" + Arrays.toString(img)
				+ ", content=" + content + ", comments=" + comments
				+ ", remarks_name=" + remarks_name + ", avatar=" + avatar + "]";
	}
	

}
