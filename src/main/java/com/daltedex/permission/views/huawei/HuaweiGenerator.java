/*
 * Builds a map from drawable resource ids to layout resource ids, with 0 as the value for a
 * drawable that has no layout paired with it.
 */
package com.daltedex.permission.views.huawei;

import com.daltedex.permission.R;

import java.util.HashMap;
import java.util.Map;

public class HuaweiGenerator {

	/**
	 * Returns a fresh HashMap on every call, so a caller can change it without affecting later
	 * calls. Keys are unique, so a drawable put twice keeps only its last value.
	 */
	public static Map<Integer, Integer> getResIds() {
		Map<Integer, Integer> ids = new HashMap<>();

		// A value of 0 means no layout. Android never assigns 0 as a resource id, so it cannot
		// clash with a real layout.
		ids.put(R.drawable.huawei_permission_5_0_step_2, 0);
		ids.put(R.drawable.huawei_app_permission_arrow, 0);
		ids.put(R.drawable.huawei_app_permission_tab_v1, 0);
		ids.put(R.drawable.huawei_app_permission_tab_v2, 0);
		ids.put(R.drawable.huawei_auto_start_swipe_al10, 0);
		ids.put(R.drawable.huawei_guide_switch_v1, 0);
		ids.put(R.drawable.huawei_guide_switch_v2, 0);
		ids.put(R.drawable.huawei_permission_5_0_autoboot_step_3, 0);
		ids.put(R.drawable.huawei_permission_5_0_trust_application_step_3, 0);
		ids.put(R.drawable.huawei_permission_5_step_1, 0);
		ids.put(R.drawable.huawei_permission_5_step_3, 0);
		ids.put(R.drawable.huawei_permission_9_doze_step_1, 0);
		ids.put(R.drawable.huawei_permission_9_toast_step_2, 0);
		ids.put(R.drawable.huawei_permission_doze_step_1, 0);
		ids.put(R.drawable.huawei_permissoin_guide_arrow, 0);
		ids.put(R.drawable.huawei_toast_permission_icon, 0);
		ids.put(R.drawable.huawei_toast_permission_setting, 0);
		ids.put(R.drawable.huawei_toast_permission_tab, 0);

		// Each drawable from here on is paired with one layout, for example
		// huawei_permission_5_step_2 maps to view_huawei_v5_step2.
		ids.put(R.drawable.huawei_permission_5_0_step_1, R.layout.view_huawei_trustapp_v5_step1);
		ids.put(R.drawable.huawei_permission_9_doze_step_2, R.layout.view_huawei_v9_step2);
		ids.put(R.drawable.huawei_permission_5_step_2, R.layout.view_huawei_v5_step2);
		ids.put(R.drawable.huawei_auto_start_guide_v8, R.layout.view_huawei_v8_autoboot);
		ids.put(R.drawable.huawei_background_permission_item, R.layout.view_huawei_background_permission_item);
		ids.put(R.drawable.huawei_background_permission_item_v7, R.layout.view_huawei_background_permission_item_v7);
		ids.put(R.drawable.huawei_permission_9_doze_step_3, R.layout.view_huawei_permission_9_doze_3);
		ids.put(R.drawable.huawei_permission_doze_step_2, R.layout.view_huawei_permission_doze_step_2);
		ids.put(R.drawable.huawei_permission_doze_step_3, R.layout.view_huawei_permission_doze_step_3);

		return ids;
	}
}
