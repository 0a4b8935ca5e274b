/*
 * Stand-in for the PDF viewer library (com.github.barteksc:android-pdf-viewer), which no registry
 * here serves: the page scroll handle. The stand-in PDFView shows one page at a time, so the
 * handle only has to exist.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {

	public DefaultScrollHandle(Context context) {
	}
}
