/*
 * Pages through an adapter's views by scrolling itself horizontally. setAdapter builds every child
 * at once, onLayout places child i at i times the width, and the scroll offset decides what shows.
 * onInterceptTouchEvent and onTouchEvent drag the scroll and, on release, call snapToScreen. That
 * starts a Scroller animation which scrollStep drives frame by frame. currentPosition is the state
 * these share, and onScrollChanged passes every frame's offset to the indicator.
 */
package pt.gan.fling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A horizontal pager: it shows one adapter view at a time at full width. A horizontal swipe or
 * fling moves to the next or previous item and snaps to it; a FlowIndicator set on it hears of
 * every scroll change and every switch.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * A fling faster than this (pixels per second) moves one item whatever the distance dragged.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter adapter;
	private int currentPosition = 0;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private int touchSlop;
	private FlowIndicator indicator;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Lays every adapter view side by side and shows the one at initialPosition.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		this.adapter = adapter;
		// Children are built once here, with no recycling. addViewInLayout is told not to request
		// a layout for each one, so the single requestLayout below lays them all out.
		// currentPosition changes here without telling the indicator.
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), i, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		currentPosition = initialPosition;
		requestLayout();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return getChildAt(currentPosition);
	}

	@Override
	public int getSelectedItemPosition() {
		return currentPosition;
	}

	@Override
	public void setSelection(int position) {
		snapToScreen(position);
	}

	/**
	 * Hands this flow to the indicator, which then follows its scrolling and switches.
	 */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		// The indicator gets this flow back so it can read the adapter count and the width when it
		// draws.
		indicator.setViewFlow(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is measured to exactly this view's size, so each page fills it.
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			// With width 480, child 2 spans 960 to 1440, and position 2 shows at scrollX 960.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
		}
		// This is skipped while a snap runs, so a layout pass doesn't jump ahead of the animation.
		// Otherwise it also re-fits the scroll to a new width, as after a rotation.
		if (scroller.isFinished()) {
			scrollTo(currentPosition * width, 0);
		}
	}

	/**
	 * Takes the events over from a child once they move sideways further than a tap.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastMotionX = ev.getX();
		}
		// Taps and short moves stay with the child. Once the events are taken, the next ones reach
		// onTouchEvent with lastMotionX still at the down position.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - lastMotionX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap where it is, so the finger takes over from the current offset
			// and scrollStep stops posting.
			scroller.abortAnimation();
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags follow the finger, but not past the first or the last item.
			int maxScroll = (getChildCount() - 1) * getWidth();
			// Moving the finger left lowers x and raises the scroll. With three children of width
			// 480, the scroll stays within 0 to 960.
			scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) (lastMotionX - x))), 0);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second. A positive velocity is a finger moving right,
			// which goes back one item.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A fling at the first or last item falls through to the rounding below. With width
			// 480, a slow release at scroll 700 picks (700 + 240) / 480 = 1.
			if (velocityX > SNAP_VELOCITY && currentPosition > 0) {
				snapToScreen(currentPosition - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentPosition < getChildCount() - 1) {
				snapToScreen(currentPosition + 1);
			} else {
				// A slow release snaps to the item that fills most of the screen.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		// Returning true for ACTION_DOWN as well keeps the rest of the gesture coming here.
		return true;
	}

	/**
	 * Scrolls to the item at position; a new position is reported to the indicator at once.
	 */
	private void snapToScreen(int position) {
		int delta = position * getWidth() - getScrollX();
		// The duration is one millisecond per pixel, so a full page of 480 takes 480 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		postOnAnimation(scrollStep);
		// The indicator hears of the switch as the animation starts. The per-frame positions
		// follow through onScrollChanged.
		if (position != currentPosition) {
			currentPosition = position;
			if (indicator != null) {
				indicator.onSwitched(getChildAt(position), position);
			}
		}
	}

	/**
	 * Moves the snap's scroll on by one animation frame at a time, until it ends.
	 */
	private final Runnable scrollStep = new Runnable() {
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	/**
	 * Hears when the flow switches to another item.
	 */
	public interface ViewSwitchListener {
		public void onSwitched(View view, int position);
	}
}
