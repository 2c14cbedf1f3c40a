/*
 * Orders comments newest first by senderTime parsed as a long: 200 versus 100 returns -1, so 200
 * sorts first. A non-numeric time throws NumberFormatException.
 */
package com.evtenor.model;

import com.evtenor.dao.model.BatchCommentModel;

import java.util.Comparator;

public class ClassCommentListTime implements Comparator<BatchCommentModel> {

	@Override
	public int compare(BatchCommentModel arg0, BatchCommentModel arg1) {
		long arg0Time = Long.parseLong(arg0.getSenderTime());
		long arg1Time = Long.parseLong(arg1.getSenderTime());
		// Equal times give 0, so ties compare as equal.
		if (arg0Time > arg1Time) {
			return -1;
		} else if (arg0Time == arg1Time) {
			return 0;
		} else {
			return 1;
		}
	}

}
