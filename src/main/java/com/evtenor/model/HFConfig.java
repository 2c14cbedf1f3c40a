/*
 * Holds configuration values as plain strings: IP, port, svn, the error report and version check
 * URLs, skipGuide and appID. Nothing is parsed or checked, so the caller must convert a port or a
 * flag.
 */
package com.evtenor.model;

public class HFConfig {
	private String IP;
	private String svn;
	private String port;
	private String reportErrorUrl;
	private String skipGuide;
	private String checkVerUrl;
	private String appID;

	public String getAppID() {
		return appID;
	}

	public String getCheckVerUrl() {
		return checkVerUrl;
	}

	public String getIP() {
		return IP;
	}

	public String getPort() {
		return port;
	}

	public String getReportErrorUrl() {
		return reportErrorUrl;
	}

	public String getSkipGuide() {
		return skipGuide;
	}

	public String getSvn() {
		return svn;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setCheckVerUrl(String checkVerUrl) {
		this.checkVerUrl = checkVerUrl;
	}

	/**
	 * The parameter iP differs from the field IP only in case, so the bare assignment sets the
	 * field.
	 */
	public void setIP(String iP) {
		IP = iP;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setReportErrorUrl(String reportErrorUrl) {
		this.reportErrorUrl = reportErrorUrl;
	}

	public void setSkipGuide(String skipGuide) {
		this.skipGuide = skipGuide;
	}

	public void setSvn(String svn) {
		this.svn = svn;
	}

}
