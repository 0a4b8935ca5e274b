/*
 * Stand-in for the camera vendor's video renderer library (com.microembed.displaymodule), which no
 * registry serves: one display, a plain View that keeps the last frame it was given (YUV420
 * planar: Y, then U, then V at quarter size), draws it scaled to its size, and reports a touch
 * down and a swipe to its DisplayManagerView's listener.
 */
package com.microembed.displaymodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class DisplayView extends View {
	private final DisplayManagerView manager;
	private final int swipeMin;
	private Bitmap frame;
	private final Rect dst = new Rect();
	private float downX, downY;

	DisplayView(Context context, DisplayManagerView manager) {
		super(context);
		this.manager = manager;
		swipeMin = (int) (40 * context.getResources().getDisplayMetrics().density);
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Keeps this frame and redraws; may be called from any thread. type is not used here.
	 */
	public void displayVideo(byte[] yuv, int width, int height, int type) {
		int ySize = width * height;
		if (yuv == null || width <= 0 || height <= 0 || yuv.length < ySize * 3 / 2) {
			return;
		}
		int[] argb = new int[ySize];
		int uOff = ySize;
		int vOff = ySize + ySize / 4;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = yuv[j * width + i] & 0xff;
				int c = (j / 2) * (width / 2) + i / 2;
				int u = (yuv[uOff + c] & 0xff) - 128;
				int v = (yuv[vOff + c] & 0xff) - 128;
				int r = clamp(y + (int) (1.402f * v));
				int g = clamp(y - (int) (0.344f * u + 0.714f * v));
				int b = clamp(y + (int) (1.772f * u));
				argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		synchronized (this) {
			frame = bmp;
		}
		postInvalidate();
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bmp;
		synchronized (this) {
			bmp = frame;
		}
		if (bmp != null) {
			dst.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bmp, null, dst, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DisplayManagerView.OnDisplayManagerViewListener listener = manager.getListener();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			if (listener != null) {
				listener.onTouchStart();
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (listener != null && Math.max(Math.abs(dx), Math.abs(dy)) >= swipeMin) {
				int direction;
				if (Math.abs(dy) > Math.abs(dx)) {
					direction = dy < 0 ? 0 : 1;
				} else {
					direction = dx < 0 ? 2 : 3;
				}
				listener.onSwipeOnDisplay(this, direction);
			}
			return true;
		default:
			return true;
		}
	}
}
