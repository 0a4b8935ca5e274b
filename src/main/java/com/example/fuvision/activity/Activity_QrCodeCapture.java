/*
 * Scans a QR code from the live camera preview and returns its text to the caller. The camera is
 * opened once the preview surface exists: surfaceCreated handles the first show and onResume
 * handles a return from the background. It is released in onPause and surfaceDestroyed. Each frame
 * is requested with a one-shot callback and handed to a background DecodeThread. The outcome comes
 * back to CaptureHandler on the main thread: a hit closes the camera and finishes with RESULT_OK,
 * while a miss clears the decoding flag and asks for the next frame, so at most one frame is
 * decoded at a time.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.fuvision.view.TitleBarView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solbetro.betcam.R;

/**
 * 二维码扫描: 相机预览的每一帧(NV21)交给 zxing 解码, 解出的文字以 result 返回。
 * 取消返回 RESULT_CANCEL_CODE, 手动输入返回 RESULT_EDIT_CODE。
 */
public class Activity_QrCodeCapture extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	private static final String TAG = "QrCodeCapture";
	private TitleBarView titleView;
	private SurfaceView qrcode_preview;
	private Camera camera;
	private CaptureHandler handler;
	/**
	 * True while a DecodeThread is running. It is set in onPreviewFrame and cleared only by a miss
	 * message, and both run on the main thread, so no lock is needed.
	 */
	private boolean decoding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_layout);
		// Created on the main thread, so the no-argument constructor binds it to the main looper
		// and every decode result is handled there.
		handler = new CaptureHandler();
		// 返回键或左按钮关闭时都算取消
		setResult(Activity_addDevice.RESULT_CANCEL_CODE);
		initTitleBar();
		qrcode_preview = (SurfaceView) findViewById(R.id.qrcode_preview);
		qrcode_preview.getHolder().addCallback(this);
	}

	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.qrcode_title_bar);
		titleView.setTitleText(R.string.addDevice_qrcode);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.cancer);
		titleView.setBtnRight(R.string.addDevice_Manual);
		titleView.setBtnLeftOnclickListener(this);
		titleView.setBtnRightOnclickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_btn_right) {
			setResult(Activity_addDevice.RESULT_EDIT_CODE);
		} else {
			setResult(Activity_addDevice.RESULT_CANCEL_CODE);
		}
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// surfaceCreated 在界面第一次显示时打开相机; 从后台回来时在这里重新打开
		if (camera == null && qrcode_preview.getHolder().getSurface() != null
				&& qrcode_preview.getHolder().getSurface().isValid()) {
			openCamera(qrcode_preview.getHolder());
		}
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first back-facing camera. On any failure the catch releases
			// whatever was opened, so camera is null again and onResume can retry.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Rotates only the on-screen preview for portrait; the frame bytes passed to
			// onPreviewFrame stay in sensor orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			// Starts the request-decode loop; without this first request onPreviewFrame is never
			// called.
			requestFrame();
		} catch (Exception e) {
			Log.e(TAG, "open camera fail:" + e);
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears any pending frame callback before release, and nulling the field tells
			// onResume and surfaceCreated to reopen.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 请求下一帧预览数据
	 */
	private void requestFrame() {
		if (camera != null) {
			// A one-shot callback delivers a single frame and then unregisters itself, so the next
			// frame is requested only after the previous one has decoded without a result.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame that arrives while another is still decoding is dropped.
		if (data == null || decoding) {
			return;
		}
		decoding = true;
		// Reads the size from the camera that delivered the frame, because the parameter shadows
		// the field. The default NV21 layout starts with width*height luminance bytes, which is
		// all the decoder reads.
		Camera.Size size = camera.getParameters().getPreviewSize();
		new DecodeThread(data, size.width, size.height).start();
	}

	/**
	 * 在后台线程解码一帧, 结果通过 handler 返回: 1 解出文字, 2 没有二维码
	 */
	class DecodeThread extends Thread {
		private byte[] data;
		private int width;
		private int height;

		DecodeThread(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			String text = null;
			try {
				// Uses the whole frame as the crop (left 0, top 0, full width and height) without
				// mirroring. For a 640x480 preview, the first 307200 bytes, the Y plane, are
				// decoded.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
						width, height, 0, 0, width, height, false);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				// A new reader is made per frame; any failure leaves text null and is reported as
				// a miss.
				Result result = new QRCodeReader().decode(bitmap);
				text = result.getText();
			} catch (Exception e) {
				// NotFoundException, ChecksumException, FormatException: 继续下一帧
			}
			Message msg = new Message();
			if (text != null) {
				msg.what = 1;
				msg.obj = text;
			} else {
				msg.what = 2;
			}
			// The thread never touches views; the handler applies the result on the main thread.
			handler.sendMessage(msg);
		}
	}

	class CaptureHandler extends Handler {
		public CaptureHandler() {
		}

		public CaptureHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String text = (String) msg.obj;
				Log.i(TAG, "result:" + text);
				// The camera is released before finishing, so no further frames arrive while the
				// activity closes.
				closeCamera();
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				// The caller reads the decoded text under the key "result".
				bundle.putString("result", text);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case 2:
				decoding = false;
				// Does nothing if the camera was closed meanwhile, which ends the loop until
				// openCamera restarts it.
				requestFrame();
				break;
			}
		}
	}
}
