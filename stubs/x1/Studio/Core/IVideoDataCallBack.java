/*
 * Stand-in for the camera vendor's SDK (x1.Studio.Core, P2P server + cameras), which no registry
 * serves. The callback interface the activities implement; OnlineService calls the one registered
 * last, from its own threads.
 */
package x1.Studio.Core;

import java.nio.ByteBuffer;

public interface IVideoDataCallBack {

	/** Not sent by the stand-in. */
	void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream);

	/**
	 * LAN replies: a camera found (devid, video type, hkid, channel count, state, audio type), or a
	 * three-character code in Devid: "301" Wi-Fi list in DevType, "304" SD record in DevType (hkid is
	 * the page flag), "107" status report (ChannelCount code, hkid value, AudioType the camera id).
	 */
	void OnCallbackFunForLanDate(String Devid, String DevType, int hkid,
			int ChannelCount, int State, String AudioType);

	/** Not sent by the stand-in. */
	void OnCallbackFunForGetItem(byte[] buf, int size);

	/** One decoded I420 frame: call id, array-backed buffer, width, height, byte count, time (ms). */
	void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int Size, int mTime);

	/** Server replies: type, result, attachment length, attachment ("key=value;" text). */
	void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf);

	/** 1/0 for doRegWanService; 0/-1 for capture. */
	void OnCallbackFunForRegionMonServer(int result);

	/** Not sent by the stand-in. */
	void OnCallbackFunForIPRateData(String IPRate);
}
