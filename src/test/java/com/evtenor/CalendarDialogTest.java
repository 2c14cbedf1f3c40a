package com.evtenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.evtenor.jnxq.R;
import com.evtenor.jnxq.activity.CalendarDialog;
import com.squareup.timessquare.CalendarView;

/**
 * Job 34: the attendance calendar. Nothing in the app creates CalendarDialog, so the test puts it
 * on the view it expects (the calendar layout) in a dialog over the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarDialogTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void marksTheMonthsRecordsAndClearsThemOnADateTap() throws Exception {
		host = AppHost.login("13800000002", "123456");
		View view = LayoutInflater.from(host.current()).inflate(R.layout.calendar, null);
		Dialog dialog = new Dialog(host.current(), R.style.customDialog);
		dialog.setContentView(view);
		dialog.show();
		new CalendarDialog(host.current(), view);
		host.run(300);
		CalendarView calendar = (CalendarView) view.findViewById(R.id.calendar);
		Calendar c = Calendar.getInstance();
		Map<Integer, boolean[]> marks = marks(calendar);
		int first = c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + 1;
		assertEquals(2, marks.size());
		assertArrayEquals(new boolean[] { true, false, false }, marks.get(first));
		assertArrayEquals(new boolean[] { false, true, false }, marks.get(first + 1));

		// tapping the 15th tells its day of the week and clears the marks
		c.set(Calendar.DAY_OF_MONTH, 1);
		int index = c.get(Calendar.DAY_OF_WEEK) - 1 + 14;
		float density = calendar.getResources().getDisplayMetrics().density;
		float cell = Math.min(calendar.getWidth() / 7f, 44 * density);
		float x = calendar.getWidth() / 7f * (index % 7 + 0.5f);
		float y = 72 * density + cell * (index / 7 + 0.5f);
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		c.set(Calendar.DAY_OF_MONTH, 15);
		assertEquals(String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1), ShadowToast.getTextOfLatestToast());
		assertTrue(marks.isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, boolean[]> marks(CalendarView calendar) throws Exception {
		Field f = CalendarView.class.getDeclaredField("mMarks");
		f.setAccessible(true);
		return (Map<Integer, boolean[]>) f.get(calendar);
	}
}
