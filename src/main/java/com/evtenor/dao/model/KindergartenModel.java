/*
 * Describes a kindergarten both as the twelve-column kindergarten_table schema and as an object
 * holding its values. The int constants index COLUMN_NAME and CREATE_SQL is built from that array,
 * so the three must change together. Most value fields have a boolean has flag beside them, which
 * is set and read separately from the value. areaCode and sortLetters have no flag, and none of
 * the flags has a column.
 */
package com.evtenor.dao.model;

import android.provider.BaseColumns;

import java.io.Serializable;

public class KindergartenModel implements BaseColumns,Serializable {
	
	public static final String TABLE_NAME="kindergarten_table";
	
	/**
	 * Each constant is a position in COLUMN_NAME, so COLUMN_NAME[BANNER_URI] is "banner_uri" and
	 * COLUMN_NAME[ADRESS] is "adress".
	 */
	public static final int ID=0;
	public static final int KINDERGARTEN_ID=1;
	public static final int NAME=2;
	public static final int PHONE=3;
	public static final int ADRESS=4;
	public static final int LOGOURI=5;
	public static final int DETAILS=6;
	public static final int OTHERS=7;
	public static final int KINDER_MARK=8;
	public static final int AREA_CODE=9;
	public static final int SORT_LETTER=10;
	public static final int BANNER_URI=11;
	
	/**
	 * Column names differ from field names in places: index 1 is "kindergarten" for
	 * kindergartenId, index 8 is "mark" for kinderMark and index 10 is "sortLetters". Queries must
	 * use these exact strings.
	 */
	public static final String[] COLUMN_NAME=new String[]{
		_ID,//0
		"kindergarten",//1
		"name",//2
		"phone",//3
		"adress",//4
		"logoUri",//5
		"details",//6
		"others",//7
		"mark",//8
		"areaCode",//9
		"sortLetters",//10
		"banner_uri"//11
		};
	
	/**
	 * _ID is INTEGER PRIMARY KEY without AUTOINCREMENT. The kindergarten, mark and banner_uri
	 * columns are integers, and the rest are text.
	 */
	public static final String CREATE_SQL="CREATE TABLE "+
		TABLE_NAME+"("+
		COLUMN_NAME[0]+" INTEGER PRIMARY KEY,"+
		COLUMN_NAME[1]+" INTEGER,"+
		COLUMN_NAME[2]+" TEXT,"+
		COLUMN_NAME[3]+" TEXT,"+
		COLUMN_NAME[4]+" TEXT,"+
		COLUMN_NAME[5]+" TEXT,"+
		COLUMN_NAME[6]+" TEXT,"+
		COLUMN_NAME[7]+" TEXT,"+
		COLUMN_NAME[8]+" INTEGER,"+
		COLUMN_NAME[9]+" TEXT,"+
		COLUMN_NAME[10]+" TEXT,"+
		COLUMN_NAME[11]+" INTEGER);";
	
	/**
	 * An int, matching the INTEGER banner_uri column at index BANNER_URI.
	 */
	private int bannerUri;//幼儿园封面路径
	
	/**
	 * All has flags default to false, so a new object reports nothing present until each setHas
	 * method is called.
	 */
	private boolean hasBannerUri;//是否有封面路径
	
	private boolean hasKindergartenId;//是否有幼儿园id
	
	private boolean hasName;//是否有幼儿园name
	
	private boolean hasPhone;//是否有幼儿园phone
	
	private boolean hasAddress;//是否有幼儿园adress
	
	private boolean hasLogoUrl;//是否有幼儿园logoUrl
	
	private boolean hasDetails;//是否有幼儿园details
	
	private boolean hasOthers;//是否有幼儿园others
	
	private boolean hasMark;//是否有幼儿园mark
	
	public boolean isHasBannerUri() {
		return hasBannerUri;
	}

	public void setHasBannerUri(boolean hasBannerUri) {
		this.hasBannerUri = hasBannerUri;
	}

	

	public int getBannerUri() {
		return bannerUri;
	}

	public void setBannerUri(int bannerUri) {
		this.bannerUri = bannerUri;
	}

	private int kindergartenId;//幼儿园id
	
	private String name;//幼儿园名字
	
	private String phone;//幼儿园电话
	
	private String adress;//幼儿园地址
	
	private String logoUri;//logo图片
	
	private String details;//幼儿园详细
	
	private String others;//其他依据
	
	/**
	 * Held as an int to match the integer mark column at index KINDER_MARK.
	 */
	private int kinderMark;//幼儿园标识
	
	/**
	 * Backs the areaCode column at index AREA_CODE.
	 */
	private String areaCode;////幼儿园地址代码
	
	/**
	 * Backs the sortLetters column at index SORT_LETTER.
	 */
	private String sortLetters;
	
	

	public boolean isHasKindergartenId() {
		return hasKindergartenId;
	}

	public boolean isHasName() {
		return hasName;
	}

	public boolean isHasPhone() {
		return hasPhone;
	}

	/**
	 * Reports hasAddress, the flag for the adress field.
	 */
	public boolean isHasAddress() {
		return hasAddress;
	}

	public boolean isHasLogoUrl() {
		return hasLogoUrl;
	}

	public boolean isHasDetails() {
		return hasDetails;
	}

	public boolean isHasOthers() {
		return hasOthers;
	}

	public boolean isHasMark() {
		return hasMark;
	}

	public void setHasKindergartenId(boolean hasKindergartenId) {
		this.hasKindergartenId = hasKindergartenId;
	}

	public void setHasName(boolean hasName) {
		this.hasName = hasName;
	}

	public void setHasPhone(boolean hasPhone) {
		this.hasPhone = hasPhone;
	}

	public void setHasAddress(boolean hasAddress) {
		this.hasAddress = hasAddress;
	}

	public void setHasLogoUrl(boolean hasLogoUrl) {
		this.hasLogoUrl = hasLogoUrl;
	}

	public void setHasDetails(boolean hasDetails) {
		this.hasDetails = hasDetails;
	}

	public void setHasOthers(boolean hasOthers) {
		this.hasOthers = hasOthers;
	}

	public void setHasMark(boolean hasMark) {
		this.hasMark = hasMark;
	}

	public int getKindergartenId() {
		return kindergartenId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAdress() {
		return adress;
	}

	public String getLogoUri() {
		return logoUri;
	}

	public String getDetails() {
		return details;
	}

	public String getOthers() {
		return others;
	}

	public int getKinderMark() {
		return kinderMark;
	}

	public void setKindergartenId(int kindergartenId) {
		this.kindergartenId = kindergartenId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public void setLogoUri(String logoUri) {
		this.logoUri = logoUri;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setOthers(String others) {
		this.others = others;
	}

	/**
	 * Stores kinderMark, which getKinderMark returns.
	 */
	public void setKindMark(int kinderMark) {
		this.kinderMark = kinderMark;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}


}
