package com.lormerel.zhongxin.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** The car popup's direction text, read from the fx_* string resources by their kept ids. */
@RunWith(RobolectricTestRunner.class)
public class ConsUtilsTest {

	@Test
	public void computeFangXiangReadsTheDirectionStrings() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("东北向", ConsUtils.computeFangXiang(context, 40, 45));
		assertEquals("正北向", ConsUtils.computeFangXiang(context, 40, 358));
		assertEquals("正北向", ConsUtils.computeFangXiang(context, -1, 120));
	}
}
