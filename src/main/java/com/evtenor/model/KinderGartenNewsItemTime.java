/*
 * Compares two KindergartenNewsEntity values through getTime alone.
 */
package com.evtenor.model;

import java.util.Comparator;

/**
 * Newest news first by time string; ties return 0.
 */
public class KinderGartenNewsItemTime implements Comparator<KindergartenNewsEntity> {
	@Override
	public int compare(KindergartenNewsEntity arg0, KindergartenNewsEntity arg1) {
		// Each getTime must be a decimal long string, or Long.parseLong throws
		// NumberFormatException and the sort stops.
		long time0 = Long.parseLong(arg0.getTime());
		long time1 = Long.parseLong(arg1.getTime());
		if (time0 > time1) {
			return -1;
		}
		else if (time0 == time1) {
			return 0;
		}
		else {
			return 1;
		}
	}
}
