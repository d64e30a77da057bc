/*
 * Checks the web font-size screen: the preview size in sp, the stored choice, and a drag on
 * FontSliderBar that only takes effect on release. preview converts the preview's pixel size back
 * to sp by dividing it by the pixel size of 1sp. touch sends a synthetic event at the vertical
 * middle of the bar.
 */
package com.minonix.iportal.my;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.FontSliderBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextSizeTest {

	private TextSizeSettingActivity open() {
		return Robolectric.buildActivity(TextSizeSettingActivity.class).setup().get();
	}

	private static float preview(TextSizeSettingActivity a) {
		float px = ((TextView) a.findViewById(R.id.textsize_change)).getTextSize();
		// For example, at density 2 and font scale 1, 1sp is 2 px, so a 28 px preview reads as 14.
		return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, a.getResources().getDisplayMetrics());
	}

	private static String stored() {
		return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).queryPersistSysString(SeuMobileUtil.TEXT_SIZE_CHOOSE);
	}

	private static void touch(FontSliderBar bar, int action, float x) {
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
	}

	@Test
	public void firstVisitThenDragToLastTickAndSave() {
		TextSizeSettingActivity a = open();
		assertEquals("修改网页字体大小", ((TextView) a.findViewById(R.id.title_actionbar_base)).getText().toString());
		// On the first visit the choice defaults to "2", which shows as 14 sp.
		assertEquals(14f, preview(a), 0.01);
		assertEquals("2", stored());

		FontSliderBar bar = (FontSliderBar) a.findViewById(R.id.size_seekbar);
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f);
		// Moving alone leaves the preview unchanged; releasing near the right end selects the last
		// tick, which shows as 24 sp and is saved as "4".
		assertEquals(14f, preview(a), 0.01);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.95f);
		assertEquals(24f, preview(a), 0.01);
		a.findViewById(R.id.right_actionbar_text_base).performClick();
		assertEquals("4", stored());
		assertEquals("保存设置成功", ShadowToast.getTextOfLatestToast());

		TextSizeSettingActivity again = open();
		assertEquals(24f, preview(again), 0.01);
		// Saving again without a change keeps "4", and the left bar button closes the screen.
		again.findViewById(R.id.right_actionbar_text_base).performClick();
		assertEquals("4", stored());
		again.findViewById(R.id.left_actionbar_base).performClick();
		assertTrue(again.isFinishing());
	}
}
