package com.evtenor.model;

import com.evtenor.dao.model.ClassBatchModel;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders batches newest first; batchTime must parse as a long.
 */
public class ComparatorClassBatchTime implements Comparator<ClassBatchModel>,Serializable {

	@Override
	public int compare(ClassBatchModel lhs, ClassBatchModel rhs) {
		long arg0Time = Long.parseLong(lhs.getBatchTime());
		long arg1Time = Long.parseLong(rhs.getBatchTime());
		// Ties return -1, so equal times never compare as 0.
		if (arg0Time - arg1Time >= 0) {
			return -1;
		} else {
			return 1;
		}
	}

}
