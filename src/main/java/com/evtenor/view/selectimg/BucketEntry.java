/*
 * Holds one image folder: its media-store bucket id, its display name and one image path. equals
 * and hashCode use the id alone, so a list can skip folders it already has.
 */
package com.evtenor.view.selectimg;

public class BucketEntry {

	private String bucketName;
	private int bucketId;
	private String bucketUrl = null;

	public BucketEntry(int id, String name, String url) {
		super();
		this.bucketId = id;
		this.setBucketName(ensureNotNull(name));
		this.setBucketUrl(url);
	}
	
	/**
	 * Turns null into an empty string, so a name set through the constructor is never null.
	 */
	public static String ensureNotNull(String value) {
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

	@Override
	public boolean equals(Object o) {
		if(o instanceof BucketEntry){
			BucketEntry other = (BucketEntry) o;
			return (this.bucketId == other.bucketId ? true : false);
		}
		else{
			return false;
		}
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getBucketUrl() {
		return bucketUrl;
	}

	@Override
	public int hashCode() {
		return this.bucketId;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setBucketUrl(String bucketUrl) {
		this.bucketUrl = bucketUrl;
	}

}
