/*
 * Static helpers that send device commands through the OnlineService SDK, choosing between its LAN
 * and WAN form of each call. Most of them choose by hkid: a non-zero hkid takes the LAN call,
 * usually addressed by hkid, and zero takes the WAN call, addressed by devid. callVideo and
 * closeVideo choose by the is_Wan argument instead, where only 1 means WAN. Each helper returns
 * whatever the chosen SDK call returns and adds no state of its own.
 */
package com.example.fuvision.util;

import android.media.AudioManager;
import android.util.Log;

import com.example.fuvision.entity.DevInfo;

import x1.Studio.Core.OnlineService;

public class HK_SDK_Service {
	private static String TAG = "HKService";

	public static int login(OnlineService ons, String username, String pwd, String mainServer) {
		return ons.login(username, pwd, mainServer);
	}

	public static void regist(OnlineService ons, String userName, String pwd, String email) {
		// Registration always goes to Configure.HOST, whichever server was passed to login.
		ons.doRegistrationUser(userName, pwd, email, Configure.HOST);
	}

	public static void getDeviceList(OnlineService ons, DevInfo vo) {
	}

	public static String callVideo(OnlineService ons, DevInfo vo, int is_HD, int is_Wan) {
		String videoCallId = "";
		// Any value other than 1, such as 0 or 2, is treated as LAN.
		if (is_Wan != 1) {// 局域网状态
			Log.i("HK_SDK_Service", "呼叫局域网:"+vo.toString());			
			videoCallId = ons.callLanVideo(vo.getDevid(), vo.getHkid(), vo.getDevFlag(),
					vo.getChannel(), 0, vo.getAudio());
		} else {			
			Log.i("HK_SDK_Service", "呼叫互联网:"+vo.toString());
		    videoCallId = ons.callWanVideo(vo.getDevid(), vo.getDevFlag(),
					vo.getChannel(), 0, vo.getAudio());
		}
		return videoCallId;
	}

	/**
	 * Chooses by hkid, unlike closeVideo, which chooses by is_Wan. A call opened through callVideo
	 * is closed on the same side only when the two tests agree for that device.
	 */
	public static void closeSDVideo(OnlineService ons, DevInfo vo, String videoCallId) {
		if (vo.getHkid()!=0) {
			ons.closeLanVideo(videoCallId);
		} else {
			ons.closeWanVideo(vo.getDevid(),videoCallId);          	
		}
	}
	
	public static void closeVideo(OnlineService ons, DevInfo vo, String videoCallId, int is_Wan) {
		if (is_Wan != 1) {
			ons.closeLanVideo(videoCallId);
		} else {
			ons.closeWanVideo(vo.getDevid(),videoCallId);          	
		}
	}

	public static void closeAudio(OnlineService ons, DevInfo vo, String audioCallId) {
		if (vo.getHkid()!=0) {
			ons.closeLanAudio(audioCallId);
		} else {
			ons.closeWanAudio(vo.getDevid(),audioCallId);
		}
	}

	public static void closeAudioSay(OnlineService ons, DevInfo vo, String audioSayId) {
		if (vo.getHkid()!=0) {
			ons.closeLanAudioSay(audioSayId);
		} else {
			ons.closeWanAudioSay(vo.getDevid(),audioSayId);
		}
	}
	
	/**
	 * Both branches replace the initial value, so the result always comes from the SDK. The other
	 * int helpers below follow the same pattern.
	 */
	public static int getSysDevInfo(OnlineService ons, String devid, int hkid, int ntype){
		int result = 1001;
		if(hkid!=0){
			result = ons.getLanSysDevInfo(hkid, devid);
		}else{
			result = ons.getWanSysDevInfo(devid,ntype);
		}
		return result;
	}
	
	public static int formatSDcard(OnlineService ons, int hkid, String devid){
		int result = 1001;
		if(hkid!=0){
			result = ons.doLanFormatSD(hkid);
		}else{
			result = ons.doWanFormatSD(devid);
		}
		return result;
	}
	
	public static int setSysInfo(OnlineService ons, int hkid, String devid, int nCmdType, String buf){
		int result = 1001;
		if(hkid!=0){
			 result = ons.setLanSysInfo(hkid, nCmdType, buf, 0);
		}else{
			 result = ons.setWanSysInfo(devid, nCmdType, buf, 0);
		}
		return result;
	}
	
	public static int setSensitivity(OnlineService ons, String devid, int hkid, int values){
		int result = 1001;
		if(hkid!=0){
			result = ons.setLanAlarmSensitivity(devid, hkid, values, 0);
		}else{
			result = ons.setWanAlarmSensitivity(devid, values, 0);
		}
		return result;
	}
	
	public static int getAlarmEmail(OnlineService ons,DevInfo di){
		int result = 1001;
		if(di.getHkid()!=0){
			result = ons.getLanAlarmEmail(di.getHkid());
		}else{
			result = ons.getWanAlarmEmail(di.getDevid());
		}
		return result;
	}
	
	public static int setAlarmEmail(OnlineService ons,DevInfo di,String buf){
		int result = 1001;
		if(di.getHkid()!=0){
			result = ons.setLanAlarmEmail(di.getHkid(), buf);
		}else{
			result = ons.setWanAlarmEmail(di.getDevid(), buf);
		}
		return result;
	}
	
	@Deprecated
	public static int lightOperation(OnlineService ons,DevInfo di, int level){
		int result = 1001;
		if(di.getHkid()!=0){
			result = ons.SetLanLevel(204, di.getDevid(), di.getHkid(), level);
		}else{
			result = ons.setWanLevel(204, di.getDevid(), level);
		}
		return result;
	}
	
	public static String audioSay(OnlineService ons,DevInfo di){
		String audioSayId = "";
		if(di.getHkid()!=0){
			audioSayId = ons.callLanAudioSay(di.getHkid(), di.getAudio());
		}else{
			audioSayId = ons.callWanAudioSay(di.getDevid(), di.getAudio());
		}
		return audioSayId;
	}
	
	public static String audioListen(OnlineService ons, DevInfo di,AudioManager am){
		String audioListenId = "";
		if(di.getHkid()!=0){
			audioListenId = ons.callLanAudioListen(di.getHkid(), di.getAudio());
		}else{
			audioListenId = ons.callWanAudioListen(di.getDevid(), di.getAudio());
		}
		return audioListenId;
	}
	
	/**
	 * Sends reversal mode 1 and then mode 2. Only the result of the second call is returned.
	 */
	public static int setVideoReversal(OnlineService ons, DevInfo di) {
		int result = 1001;
		if(di.getHkid()!=0){
			result = ons.doLanVideoReversal(di.getHkid(), (short)1);
			result = ons.doLanVideoReversal(di.getHkid(), (short)2);
		}else{
			result = ons.doWanVideoReversal(di.getDevid(), (short)1);
			result = ons.doWanVideoReversal(di.getDevid(), (short)2);
		}
		return result;
	}
	
	/**
	 * The LAN and WAN reads are given different third arguments, and both start at 1.
	 */
	public static int readSDData(OnlineService ons, DevInfo di){		
		int result = 1001;
		if(di.getHkid()!=0){
			Log.i("HK_SDK_Service", "doLanReadSdData Hkid:"+di.getHkid());
			result = ons.doLanReadSdData(di.getHkid(), 1, 20);
		}else{
			Log.i("HK_SDK_Service", "doWanSDReadData devId:"+di.getDevid());
			result = ons.doWanSDReadData(di.getDevid(), 1, 99999999);
		}
		return result;
	}
	
	public static String callSDData(OnlineService ons, DevInfo di, String sdfile){
		String callSDId = "";
		if(di.getHkid()!=0){
			Log.i("HK_SDK_Service", "callLanSdData:" + di.getHkid());
			// Both branches pass getHkid(), so the WAN call always receives 0 in that position.
			callSDId = ons.callLanSdData(di.getDevid(), di.getHkid(), sdfile, di.getChannel());
		}else{
			callSDId = ons.callWanSdData(di.getDevid(), di.getHkid(), sdfile, di.getChannel());
		}
		return callSDId;
	}
	
	/**
	 * Drives the PTZ calls, passing level as the command value.
	 */
	public static void setLightStatus(OnlineService ons, DevInfo dev, int level){
		if(dev.getHkid()!=0){
			ons.setLanPTZ(dev.getHkid(), level, 0);
		}else{
			ons.setWanPTZ(dev.getDevid(), level, 0);
		}
	}
		
	public static void setAutoPtz(OnlineService ons, DevInfo dev, int type){
		if(dev.getHkid()!=0){
			System.out.println("局域网巡航："+type);
			ons.setLanPTZAutoControl(dev.getHkid(), type, 0);
		}else{
			System.out.println("互联网巡航："+type);
			ons.setWanPTZAutoControl(dev.getDevid(), type, 0);
		}
	}
}
