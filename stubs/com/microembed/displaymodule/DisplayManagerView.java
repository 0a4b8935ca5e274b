/*
 * Stand-in for the camera vendor's video renderer library (com.microembed.displaymodule), which no
 * registry serves. It holds only what the players call: a frame holding the display views, the
 * current display, and a listener told of a touch and of a swipe on the picture.
 */
package com.microembed.displaymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DisplayManagerView extends FrameLayout {

	public interface OnDisplayManagerViewListener {
		void onSelectionChanged(DisplayView oldDisplay, DisplayView newDisplay);

		/** direction: 0 up, 1 down, 2 left, 3 right */
		void onSwipeOnDisplay(DisplayView v, int direction);

		void onTouchStart();
	}

	private DisplayView[] displays = new DisplayView[0];
	private int current = 0;
	private int layout = 1;
	private boolean exclusive;
	private OnDisplayManagerViewListener listener;

	public DisplayManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisplayNum(1);
	}

	/** Makes num display views; the first one is current. */
	public void setDisplayNum(int num) {
		removeAllViews();
		displays = new DisplayView[num];
		for (int i = 0; i < num; i++) {
			displays[i] = new DisplayView(getContext(), this);
			addView(displays[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		current = 0;
		showDisplays();
	}

	/** Number of displays shown at once; here only the current one is drawn when it is 1. */
	public void setLayout(int layout) {
		this.layout = layout;
		showDisplays();
	}

	/** When exclusive, only the current display is shown. */
	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
		showDisplays();
	}

	public void setOnDisplayManagerViewListener(OnDisplayManagerViewListener listener) {
		this.listener = listener;
	}

	public DisplayView currentDisplay() {
		return displays.length > 0 ? displays[current] : null;
	}

	OnDisplayManagerViewListener getListener() {
		return listener;
	}

	private void showDisplays() {
		for (int i = 0; i < displays.length; i++) {
			boolean shown = i == current || (!exclusive && layout > 1);
			displays[i].setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
}
