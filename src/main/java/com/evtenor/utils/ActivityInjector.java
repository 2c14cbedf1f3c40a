/*
 * Fills an Activity's own fields marked with InjectView with the view found for the annotation's
 * id. inject must run after the layout is set, and it can be used only once, because it clears its
 * Activity reference when done.
 */
package com.evtenor.utils;

import android.app.Activity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * 对Activity的注解进行解析,定位到对应编号的View并进行实例化
 * 
 *
 */

public class ActivityInjector {
	private Activity mActivity;
	private ActivityInjector(Activity activity) {
		this.mActivity = activity;
	}
	public static ActivityInjector get(Activity activity) {
		return new ActivityInjector(activity);
	}
	/*
	 * 
	 * 遍历Activity自身声明的Field，
	 * 对带有InjectView注解的Field，通过findViewById找到对应的View并赋值
	 * 
	 */
	public void inject() {
		// getDeclaredFields returns private fields too, but no fields from superclasses, so
		// inherited annotated fields stay unset.
		Field[] fields = mActivity.getClass().getDeclaredFields();//当前类自身声明的Field
		for (Field field : fields) {
			Annotation[] annotations = field.getAnnotations();
			for (Annotation annotation : annotations) {
				if (annotation.annotationType().equals(InjectView.class)) {
				
					try {
						Class clazz = field.getType();
						InjectView inject = InjectView.class.cast(annotation);
						int id = inject.value();
						field.setAccessible(true);
						
						// The cast throws ClassCastException when the found view is not the
						// field's type.
						Object object = clazz.cast(mActivity.findViewById(id));
						if (object == null) {
							// A null result means the id is not in the current layout.
							throw new IllegalStateException("findViewById(" + id
									+ ") gave null for " + field
									+ ", can't inject");
						}
						field.set(mActivity, object);
						field.setAccessible(false);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		// We don't want this leaking
		mActivity = null;
	}
}
