/*
 * Sets a touch listener on the view that records where a touch goes down and, on release, decides
 * the direction from the larger axis of movement. Subclasses receive the direction code in
 * getFlick. The listener returns true for every event, so the view's own touch handling does not
 * run.
 */
package clear.todo.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Watches the touches on a view and reports a flick: 0 left, 1 right (past xDistance), 2 up, 3
 * down (past yDistance).
 */
public abstract class FlickCheck {
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int UP = 2;
	private static final int DOWN = 3;

	/**
	 * The position of the last ACTION_DOWN, read on ACTION_UP.
	 */
	private float x_, y_;

	public FlickCheck(View view, final int xDistance, final int yDistance) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x_ = event.getX();
					y_ = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float dx = event.getX() - x_;
					float dy = event.getY() - y_;
					// 横が縦より大きければ横のフリック
					if (Math.abs(dx) >= Math.abs(dy)) {
						// Example: dx = -120, dy = 30, xDistance 100 gives LEFT. A move of exactly
						// the distance does not count.
						if (Math.abs(dx) > xDistance) {
							getFlick(dx < 0 ? LEFT : RIGHT);
						}
					} else if (Math.abs(dy) > yDistance) {
						getFlick(dy < 0 ? UP : DOWN);
					}
					break;
				}
				return true;
			}
		});
	}

	public abstract void getFlick(int flickData);
}
