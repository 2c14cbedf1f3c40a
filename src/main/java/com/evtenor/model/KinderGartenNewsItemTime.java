package com.evtenor.model;

import java.util.Comparator;

/**
 * Newest news first by time string; ties return -1.
 */
public class KinderGartenNewsItemTime implements Comparator<KindergartenNewsEntity> {
	@Override
	public int compare(KindergartenNewsEntity arg0, KindergartenNewsEntity arg1) {
		if (Long.parseLong(arg0.getTime()) - Long.parseLong(arg1.getTime()) >= 0) {
			return -1;
		}
		else {
			return 1;
		}
	}
}
