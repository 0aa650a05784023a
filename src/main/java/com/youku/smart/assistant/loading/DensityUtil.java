/*
 * Converts dp to whole pixels using the screen density read once at class load, rounding half up:
 * at density 0.75, 10dp gives 8.
 */
package com.youku.smart.assistant.loading;

import com.youku.tv.assistant.application.AppContext2;

public class DensityUtil {

	private static final float density = AppContext2.getInstance().getResources().getDisplayMetrics().density;
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(float dp) {
	    return (int) (dp * density + 0.5f);
	}

}
