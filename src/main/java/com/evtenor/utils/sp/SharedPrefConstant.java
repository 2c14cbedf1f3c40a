package com.evtenor.utils.sp;

/**
 * SharedPreferences相关常量（各处的键值直接写在调用处）
 */
public interface SharedPrefConstant {
}
