/*
 * Measures as a normal ImageView, then sets its height to the measured width.
 */
package clear.todo.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView as tall as it is wide.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
