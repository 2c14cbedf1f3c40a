/*
 * Orders ClassBatchModel items newest first by batchTime parsed as a long; a non-numeric time
 * throws NumberFormatException. Because it is Serializable, it can sit inside a serialized TreeSet
 * or TreeMap.
 */
package com.evtenor.model;

import com.evtenor.dao.model.ClassBatchModel;

import java.io.Serializable;
import java.util.Comparator;

public class ComparatorClassBatchTime implements Comparator<ClassBatchModel>,Serializable {

	@Override
	public int compare(ClassBatchModel lhs, ClassBatchModel rhs) {
		long arg0Time = Long.parseLong(lhs.getBatchTime());
		long arg1Time = Long.parseLong(rhs.getBatchTime());
		// Ties return 0, so equal times compare as equal.
		if (arg0Time > arg1Time) {
			return -1;
		} else if (arg0Time == arg1Time) {
			return 0;
		} else {
			return 1;
		}
	}

}
