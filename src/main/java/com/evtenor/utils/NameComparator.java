/*
 * Compares any objects by reading the named fields reflectively, turning the values into strings
 * and ordering them with a Chinese-locale Collator; the first field that differs decides.
 */
package com.evtenor.utils;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按对象的指定字符串字段排序（中文按拼音顺序），依次比较所给的字段
 */
public class NameComparator implements Comparator<Object> {

	private String[] fieldNames;
	/** 1：升序，其它：降序 */
	private int order;
	private Collator collator = Collator.getInstance(Locale.CHINA);

	public NameComparator(String[] fieldNames, int order) {
		this.fieldNames = fieldNames;
		this.order = order;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		for (String name : fieldNames) {
			int result = compareValue(getValue(lhs, name), getValue(rhs, name));
			if (result != 0) {
				// The sign is flipped after the null rule, so in descending order entries without
				// a value come first, not last.
				return order == 1 ? result : -result;
			}
		}
		return 0;
	}

	private int compareValue(String a, String b) {
		if (a == null || b == null) {
			// 没有名称的排在最后
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		// Values are compared as text, so a numeric field puts "10" before "9".
		return collator.compare(a, b);
	}

	/**
	 * 反射读取字段值（包括父类中声明的字段）
	 */
	private String getValue(Object obj, String name) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				Object value = field.get(obj);
				// Non-string fields are compared through toString; a field missing from the whole
				// class hierarchy reads as null.
				return value == null ? null : value.toString();
			} catch (NoSuchFieldException e) {
				// 到父类中查找
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
