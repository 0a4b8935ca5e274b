/*
 * Keeps shared static lists behind the app's selection choices: recording modes and motion
 * sensitivity per language, sound sensitivity, alarm image counts, and SMTP servers with their
 * ports and encryption, plus a few mutable flags. Every list is empty until initConstant runs.
 * initConstant clears and refills them, so it can be called again without duplicating entries. The
 * three SMTP lists line up by position.
 */
package com.example.fuvision.util;

import com.example.fuvision.entity.GraphicItem;

import java.util.ArrayList;

/**
 * 通用常量
 * 
 */
public class Constants {

	/************************************************************************************/
	public static String Receive_TAG = "Receive_TAG";
	public static String Send_TAG = "Send_TAG";

	// 上次推送时间
	public static long pushTime = 0;
	/** 图片刷新开关标识 **/
	public static boolean refreshPhotoFlag = false;
	
	public static boolean isInitLan = false;

	/************************************************************************************/
	/** 录像模式 ***/
	// 英文
	public static ArrayList<GraphicItem> Record_Model_EN = new ArrayList<GraphicItem>();

	// 中文
	public static ArrayList<GraphicItem> Record_Model_CN = new ArrayList<GraphicItem>();

	// 繁体
	public static ArrayList<GraphicItem> Record_Model_TW = new ArrayList<GraphicItem>();

	// 日文
	public static ArrayList<GraphicItem> Record_Model_JA = new ArrayList<GraphicItem>();

	/************************************************************************************/

	/** ============等级以及选择项 START=================== */

	// 移动侦测灵敏度
	public static ArrayList<GraphicItem> MoveSensitivity_EN = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> MoveSensitivity_CN = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> MoveSensitivity_TW = new ArrayList<GraphicItem>();

	// 图像张数
	public static ArrayList<GraphicItem> AlarmImages = new ArrayList<GraphicItem>();

	// 声音侦测灵敏度
	public static ArrayList<GraphicItem> SoundSensitivity_EN = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> SoundSensitivity_CN = new ArrayList<GraphicItem>();
	public static ArrayList<GraphicItem> SoundSensitivity_TW = new ArrayList<GraphicItem>();

	/** ===========Email Smtp Server======================================= */
	public static ArrayList<GraphicItem> smtp_services = new ArrayList<GraphicItem>();
	/**
	 * Plain port strings rather than items, one per smtp_services position.
	 */
	public static ArrayList<String> smtp_port = new ArrayList<String>();
	public static ArrayList<GraphicItem> email_encrypt = new ArrayList<GraphicItem>();

	/** ==========显示加密条目的下拉框================ */
	public static ArrayList<Integer> encryptyIndex = new ArrayList<Integer>();

	/** ===========END============================================================================= */

	public static void initConstant() {

		// Clearing first makes a repeated call rebuild each list instead of appending a second
		// copy of every item.
		clearConstant();

		/** ======================录像模式START================================= */

		// 1:自动录像 2：侦测录像 3：关闭录像 4:定时录像
		Record_Model_CN.add(new GraphicItem("1", "自动录像", false));
		Record_Model_CN.add(new GraphicItem("2", "移动侦测", false));
		// Schedule is listed before stop, so position and id differ: position 2 holds id "4" and
		// position 3 holds id "3"; finding a mode by its code means matching the id, not indexing
		// by code minus one.
		Record_Model_CN.add(new GraphicItem("4", "定时录像", false));
		Record_Model_CN.add(new GraphicItem("3", "停止录像", false));

		// The TW list uses the same English labels as the EN list.
		Record_Model_TW.add(new GraphicItem("1", "Automatic", false));
		Record_Model_TW.add(new GraphicItem("2", "Motion detection", false));
		Record_Model_TW.add(new GraphicItem("4", "Schedule", false));
		Record_Model_TW.add(new GraphicItem("3", "Stop", false));

		Record_Model_EN.add(new GraphicItem("1", "Automatic", false));
		Record_Model_EN.add(new GraphicItem("2", "Motion detection", false));
		Record_Model_EN.add(new GraphicItem("4", "Schedule", false));
		Record_Model_EN.add(new GraphicItem("3", "Stop", false));

		Record_Model_JA.add(new GraphicItem("1", "ビデオ続ける", false));
		Record_Model_JA.add(new GraphicItem("2", "移動検出ビデオ", false));
		Record_Model_JA.add(new GraphicItem("4", "Schedule", false));
		// The Japanese list keeps the English "Schedule" label for id 4.
		Record_Model_JA.add(new GraphicItem("3", "ビデオ停止", false));

		/** ============================录像模式END============================= */

		/** ===================等级以及联动选择项 S T A R T==================== */

		/** 1:高 2:中 3:低 */
		MoveSensitivity_EN.add(new GraphicItem("1", "High", false));
		// Motion sensitivity ids are 1 High, 2 Medium, 3 Low in every language.
		MoveSensitivity_EN.add(new GraphicItem("2", "Medium", false));
		MoveSensitivity_EN.add(new GraphicItem("3", "Low", false));

		MoveSensitivity_CN.add(new GraphicItem("1", "高", false));
		MoveSensitivity_CN.add(new GraphicItem("2", "中", false));
		MoveSensitivity_CN.add(new GraphicItem("3", "低", false));

		MoveSensitivity_TW.add(new GraphicItem("1", "High", false));
		MoveSensitivity_TW.add(new GraphicItem("2", "Medium", false));
		MoveSensitivity_TW.add(new GraphicItem("3", "Low", false));

		/** 1:0 2:1 3:2 4:3 */
		AlarmImages.add(new GraphicItem("1", "0", false));
		// Each id is one more than the count it shows: id "1" means 0 images, id "4" means 3.
		AlarmImages.add(new GraphicItem("2", "1", false));
		AlarmImages.add(new GraphicItem("3", "2", false));
		AlarmImages.add(new GraphicItem("4", "3", false));

		// Sound sensitivity runs opposite to motion sensitivity: id 1 is Low (above 80 dB) and id
		// 3 is High (60 to 70 dB), whereas for motion id 1 is High.
		SoundSensitivity_EN.add(new GraphicItem("1", "Low(>80dB)", false));
		SoundSensitivity_EN.add(new GraphicItem("2", "Medium(70dB~80dB)", false));
		SoundSensitivity_EN.add(new GraphicItem("3", "High(60dB~70dB)", false));

		SoundSensitivity_CN.add(new GraphicItem("1", "低(>80dB)", false));
		SoundSensitivity_CN.add(new GraphicItem("2", "中(70dB~80dB)", false));
		SoundSensitivity_CN.add(new GraphicItem("3", "高(60dB~70dB)", false));

		SoundSensitivity_TW.add(new GraphicItem("1", "Low(>80dB)", false));
		SoundSensitivity_TW.add(new GraphicItem("2", "Medium(70dB~80dB)", false));
		SoundSensitivity_TW.add(new GraphicItem("3", "High(60dB~70dB)", false));

		/*** 0-13 **/
		smtp_services.add(new GraphicItem("0", "smtp.sina.com", false));
		// Fourteen servers at positions 0 to 13, each id equal to its position; smtp_port and
		// encryptyIndex hold 14 entries in the same order, so an edit here needs a matching edit
		// there.
		smtp_services.add(new GraphicItem("1", "smtp.sohu.com", false));
		smtp_services.add(new GraphicItem("2", "smtp.126.com", false));
		smtp_services.add(new GraphicItem("3", "smtp.139.com", false));
		smtp_services.add(new GraphicItem("4", "smtp.163.com", false));
		smtp_services.add(new GraphicItem("5", "smtp.qq.com", false));
		smtp_services.add(new GraphicItem("6", "smtp.mail.yahoo.com", false));
		smtp_services.add(new GraphicItem("7", "smtp.mail.yahoo.com.cn", false));
		smtp_services.add(new GraphicItem("8", "smtp.live.com", false));
		smtp_services.add(new GraphicItem("9", "smtp.gmail.com", false));
		smtp_services.add(new GraphicItem("10", "smtp.foxmail.com", false));
		smtp_services.add(new GraphicItem("11", "smtp.21cn.com", false));
		smtp_services.add(new GraphicItem("12", "smtp.china.com", false));
		smtp_services.add(new GraphicItem("13", "smtp.tom.com", false));

		/** Server Port===================================== */
		smtp_port.add("25");
		// Port by server position: 587 for positions 7 to 9 (smtp.mail.yahoo.com.cn,
		// smtp.live.com, smtp.gmail.com) and 25 for the rest.
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("587");
		smtp_port.add("587");
		smtp_port.add("587");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");
		smtp_port.add("25");

		/*** Encryption 0-2 ****/
		email_encrypt.add(new GraphicItem("1", "NO_SECURITY",  false));
		// Ids here run 1 to 3, while encryptyIndex values run 0 to 2 and line up with positions:
		// value 0 is NO_SECURITY, whose id is "1".
		email_encrypt.add(new GraphicItem("2", "USE_SSL",  false));
		email_encrypt.add(new GraphicItem("3", "USE_TLS",  false));

		/** ===================encryption type for server 0-13========= **/
		encryptyIndex.add(0);
		// One entry per server position: positions 6 and 7 (the two yahoo hosts) hold 1, position
		// 9 (gmail) holds 2, the rest 0; for gmail that is USE_TLS at position 2 of email_encrypt,
		// next to port 587.
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(1);
		encryptyIndex.add(1);
		encryptyIndex.add(0);
		encryptyIndex.add(2);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);
		encryptyIndex.add(0);

	}

	/**
	 * Empties every list that initConstant fills; the flags and tags keep their values.
	 */
	public static void clearConstant() {

		/** ===================录像模式START================================= */
		Record_Model_EN.clear();
		Record_Model_CN.clear();
		Record_Model_TW.clear();
		Record_Model_JA.clear();

		/** ===================等级以及联动选择项 S T A R T==================== */
		MoveSensitivity_EN.clear();
		MoveSensitivity_CN.clear();
		MoveSensitivity_TW.clear();
		AlarmImages.clear();
		SoundSensitivity_EN.clear();
		SoundSensitivity_CN.clear();
		SoundSensitivity_TW.clear();

		/** ===========Email Smtp Server====================== */
		smtp_services.clear();
		smtp_port.clear();
		email_encrypt.clear();

		encryptyIndex.clear();

	}

}
