/*
 * Stand-in for the PDF viewer library (com.github.barteksc:android-pdf-viewer), which no registry
 * here serves. It does not render PDF pages: load() reads the asset, counts its pages (the
 * "/Type /Page" objects, not "/Type /Pages"), tells the listeners, and the view draws a white page
 * with "page n / count".
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
	/** A page object: "/Type /Page" (spaces optional) not followed by a letter, as "/Pages" is. */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private int pageCount;
	private int currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public Configurator fromAsset(String assetName) {
		return new Configurator(assetName);
	}

	static int countPages(byte[] pdf) {
		String s = new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1);
		Matcher m = PAGE.matcher(s);
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		if (pageCount > 0) {
			canvas.drawText((currentPage + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
		}
	}

	public class Configurator {
		private final String assetName;
		private int defaultPage;
		private OnPageChangeListener onPageChangeListener;
		private OnLoadCompleteListener onLoadCompleteListener;

		private Configurator(String assetName) {
			this.assetName = assetName;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChangeListener = listener;
			return this;
		}

		/** Annotations are not drawn by the stand-in. */
		public Configurator enableAnnotationRendering(boolean enable) {
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			onLoadCompleteListener = listener;
			return this;
		}

		public Configurator scrollHandle(DefaultScrollHandle handle) {
			return this;
		}

		/** Space between pages in dp; one page is shown at a time here. */
		public Configurator spacing(int dp) {
			return this;
		}

		/**
		 * Reads the asset and counts its pages; a missing asset leaves the view empty and tells no
		 * listener.
		 */
		public void load() {
			byte[] bytes;
			try {
				InputStream in = getContext().getAssets().open(assetName);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				bytes = out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			pageCount = countPages(bytes);
			currentPage = pageCount > 0 ? Math.min(defaultPage, pageCount - 1) : 0;
			invalidate();
			if (onLoadCompleteListener != null) {
				onLoadCompleteListener.loadComplete(pageCount);
			}
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageChanged(currentPage, pageCount);
			}
		}
	}
}
