/*
 * Drives the image carousel of ImagesExampleActivity under Robolectric. Each test builds a fresh
 * activity, finds the ViewFlow and its indicator, and checks the flow's selected position and
 * scroll against the colours the indicator paints. swipe feeds the flow a synthetic gesture, then
 * runs the main looper for a second so the scroll settles before any assertion. circles renders
 * the indicator into a bitmap and reads one pixel per circle; native graphics mode is what makes
 * draw produce real pixels to read.
 */
package pt.tellania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pt.gan.fling.ViewFlow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesActivityTest {
	/**
	 * Opaque ARGB values, in the form Bitmap.getPixel returns, expected at the centre of the
	 * selected circle and of the others.
	 */
	static final int ACTIVE = 0xFFFFFFFF, INACTIVE = 0xFF666666;

	private ViewFlow flow;
	private View indicator;

	/**
	 * The colour at the middle of each circle that the indicator draws, left to right.
	 */
	static List<Integer> circles(View indicator) {
		Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		List<Integer> colours = new ArrayList<Integer>();
		// Scans the middle row, where each run of non-zero pixels counts as one circle sampled at
		// its midpoint: a run covering x 10 to 19 ends with x at 20 and reads x 15.
		int y = bitmap.getHeight() / 2;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			if (bitmap.getPixel(x, y) != 0) {
				int start = x;
				while (x < bitmap.getWidth() && bitmap.getPixel(x, y) != 0) x++;
				colours.add(bitmap.getPixel((start + x) / 2, y));
			}
		}
		return colours;
	}

	/**
	 * A horizontal swipe across the flow, from one x to the other in three moves.
	 */
	static void swipe(View flow, float fromX, float toX) {
		// All events share one down time, with moves 20 ms apart and the release 80 ms in; a
		// 300-wide flow swiped from 280 to 20 gets moves near 193, 107 and 20.
		long down = SystemClock.uptimeMillis();
		float y = flow.getHeight() / 2f;
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 3; i++) {
			flow.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 3, y, 0));
		}
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Before
	public void open() {
		ImagesExampleActivity activity = Robolectric.buildActivity(ImagesExampleActivity.class).setup().get();
		flow = activity.findViewById(R.id.viewflowImages);
		indicator = activity.findViewById(R.id.viewflowindic);
	}

	@Test
	public void opensOnTheFirstOfThreeItems() {
		assertEquals(3, flow.getAdapter().getCount());
		assertEquals(0, flow.getSelectedItemPosition());
		assertEquals(0, flow.getScrollX());
		assertEquals(Arrays.asList(ACTIVE, INACTIVE, INACTIVE), circles(indicator));
	}

	@Test
	public void swipeLeftShowsTheNextItemAndSwipeRightStopsAtTheFirst() {
		swipe(flow, 20, flow.getWidth() - 20);

		assertEquals(0, flow.getSelectedItemPosition());
		assertEquals(0, flow.getScrollX());

		swipe(flow, flow.getWidth() - 20, 20);

		assertEquals(1, flow.getSelectedItemPosition());
		assertEquals(flow.getWidth(), flow.getScrollX());
		assertEquals(Arrays.asList(INACTIVE, ACTIVE, INACTIVE), circles(indicator));
	}
}
