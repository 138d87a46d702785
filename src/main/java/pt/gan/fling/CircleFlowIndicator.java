/*
 * Draws the dots for a ViewFlow. The flow pushes each scroll offset into onScrolled and each
 * switch into onSwitched, and both only store state and invalidate so that onDraw repaints.
 * setViewFlow must come first, since onDraw draws nothing while the flow or its adapter is null.
 */
package pt.gan.fling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per item of its ViewFlow's adapter, the one on screen in the active colour and
 * the others in the inactive one. The active circle follows the flow as it scrolls.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private static final int ACTIVE_COLOR = 0xFFFFFFFF;
	private static final int INACTIVE_COLOR = 0xFF666666;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow viewFlow;
	private int currentScroll = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is four density-independent pixels, so at density 2 it is 8 px.
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setColor(ACTIVE_COLOR);
		inactivePaint.setColor(INACTIVE_COLOR);
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		invalidate();
	}

	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		invalidate();
	}

	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for four radii, which is two circle heights, plus vertical padding. The
		// parent's spec can still override it through resolveSize.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (4 * radius) + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	/**
	 * The circles are centred, one diameter apart; the active one stands at the flow's scroll
	 * position in item widths.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewFlow == null || viewFlow.getAdapter() == null) {
			return;
		}
		int count = viewFlow.getAdapter().getCount();
		float spacing = 3 * radius;
		// Centres are three radii apart: with radius 8, three items and width 200, firstX is (200
		// - 48) / 2 = 76, and the centres sit at 76, 100 and 124.
		float firstX = (getWidth() - (count - 1) * spacing) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(firstX + i * spacing, y, radius, inactivePaint);
		}
		// The scroll is converted into item widths using the flow's width, not this view's. A flow
		// of width 480 scrolled to 240 puts the active circle at 0.5, halfway between two circles.
		// The zero check avoids a division before layout.
		float position = viewFlow.getWidth() > 0 ? currentScroll / (float) viewFlow.getWidth() : 0;
		canvas.drawCircle(firstX + position * spacing, y, radius, activePaint);
	}
}
