package com.evtenor.view.sortlistview;

import java.util.Comparator;

import com.evtenor.dao.model.KindergartenModel;

/**
 * 幼儿园按首字母排序：A-Z 依次在前，“#”（非字母开头）排在最后。
 */
public class SchoolPinyinComparator implements Comparator<KindergartenModel> {

	@Override
	public int compare(KindergartenModel o1, KindergartenModel o2) {
		return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
