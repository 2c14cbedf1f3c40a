package com.evtenor.view.sortlistview;

import java.util.Comparator;

import com.evtenor.dao.model.AreaModel;

/**
 * 地区按首字母排序：A-Z 依次在前，“#”（非字母开头）排在最后。
 */
public class PinyinComparator implements Comparator<AreaModel> {

	@Override
	public int compare(AreaModel o1, AreaModel o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	/** “@”最前，“#”及未设置的最后，其余按字母顺序 */
	static int compareLetters(String l1, String l2) {
		int r1 = rank(l1);
		int r2 = rank(l2);
		if (r1 != r2) {
			return r1 - r2;
		}
		return r1 == 1 ? l1.compareTo(l2) : 0;
	}

	private static int rank(String letters) {
		if ("@".equals(letters)) {
			return 0;
		}
		if (letters == null || "#".equals(letters)) {
			return 2;
		}
		return 1;
	}
}
