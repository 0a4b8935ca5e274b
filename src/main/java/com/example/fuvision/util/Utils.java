/*
 * Static helpers shared across the app: timestamp strings and capture file names, time display
 * formatting, layout tweaks on views, a string store in the private "fuvision" preferences,
 * language switching driven by that store, a camera click sound, notice dialogs built from one
 * layout, and a double-click guard. Of this class's own fields, only the click time is changed by
 * its methods. chooseLanguage reads the value that setValueToPrefrence writes under "currLan", and
 * the default locale it sets also shapes later getCurrentTime output.
 */
package com.example.fuvision.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbetro.betcam.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class Utils {
	public static SimpleDateFormat mdSdf = new SimpleDateFormat("MM-dd HH:mm");
	public static HashMap<String, Drawable> devicePreMap = new HashMap<String, Drawable>();
	/**
	 * 获取当前时间
	 * 
	 * @param formatStr
	 * @return
	 */
	public static String getCurrentTime(String formatStr) {
		Date date = new Date();
		// Uses the default locale, so the output follows whatever chooseLanguage last set.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
		String currentTime = sdf.format(date);
		return currentTime;
	}

	public static String getCurrentTime() {
		// Yields a 14-character string, year through seconds, which getPhotoName and getVideoName
		// slice by fixed positions.
		return getCurrentTime("yyyyMMddHHmmss");
	}
	
	/**
	 * 将时间格式化成ui显示的时间
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTimeToUI(String time) {
		String resultTime = "00:00";
		try {
			// Turns a dash-separated value into colon form, e.g. "12-30" becomes "12:30"; a null
			// time throws inside the try and the "00:00" default is returned.
			resultTime = time.replace("-",":");
			// "0-0" arrives here as "0:0" and is padded; other single-digit parts are left
			// unpadded.
			if(resultTime.equals("0:0")){
				resultTime="00:00";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultTime;
	}
	
	public static String convertTime(int time){ 
		long min ;  
		long rest ;  
		long second = 0 ;  
		long hour = 0 ;  
		String resultTime;  
		String sec="";  
		String minute="";  
		String hourStr="";   
		// Splits seconds into hours, minutes and seconds; e.g. 3725 gives min 62 and rest 5, then
		// hour 1 and min 2, producing "01:02:05".
		min = time/60;  
		rest = time%60;  
		hour = min/60;  
		min = min%60;  
		second=rest;  
		// Each part gets a leading zero only when below 10, so two digits are kept.
		if(second<10){  
		sec="0";  
		}  
		if(min<10){  
		minute ="0";  
		}  
		if(hour<10){  
		hourStr="0";  
		}  
		// Under one hour the hour field is a fixed "00", e.g. 125 gives "00:02:05"; at 100 hours
		// or more the hour part grows past two digits.
		resultTime = hour>=1?hourStr+hour+":"+minute+min+":"+sec+second:"00:"+minute+min+":"+sec+second;  
		return resultTime; 
	}
	
	/**
	 * @param view
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public static void setMargins(View view, int left, int top, int right, int bottom) {
		// Views whose layout params lack margin support are left unchanged.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();			
			p.setMargins(left, top, right, bottom);
			// Margins changed in place take effect only after a new layout pass.
			view.requestLayout();
		}
	}
	
	/**	
	 * 定义中间位置
	 *	@param v
	 *	@param flag
	 */
	public static void setAlignParentBottom(View v, boolean flag) {
		// Replaces the view's params outright, so earlier rules, margins and sizes are lost and
		// WRAP_CONTENT is used; this only suits a view inside a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // flag true leaves the view horizontally centred at the top; false also pins it to the
        // parent's bottom.
        if (!flag)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v.setLayoutParams(params);
    }
	
	/**
	 * 获取照片名称
	 * 
	 * @return
	 */
	public static String getPhotoName() {
		String date = getCurrentTime();

		Random random = new Random();
		// Gives 1000 to 9998, so always four digits.
		int randInt = random.nextInt(8999) + 1000;

		// Builds yyyy_MM_ddHHmmss_NNNN.jpg from the 14-character timestamp.
		String name = date.substring(0, 4) + "_" + date.substring(4, 6) + "_" + date.substring(6, 8) + date.substring(8) + "_"
				+ String.valueOf(randInt) + ".jpg";

		return name;
	}
	public static String getVideoName() {
		String date = getCurrentTime();

		Random random = new Random();
		int randInt = random.nextInt(8999) + 1000;

		// Same layout as the photo name, with an .avi extension.
		String name = date.substring(0, 4) + "_" + date.substring(4, 6) + "_" + date.substring(6, 8) + date.substring(8) + "_"
				+ String.valueOf(randInt) + ".avi";

		return name;
	}
	/**
	 * 将值保存到prefrence
	 * 
	 * @param key
	 * @param data
	 */
	public static void setValueToPrefrence(Context mContext, String key, String data) {
		SharedPreferences sp = mContext.getSharedPreferences("fuvision", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, data);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * 从perfrence中获取值
	 * 
	 * @param key
	 */
	public static String getValueFromPrefrence(Context mContext, String key) {
		SharedPreferences sp = mContext.getSharedPreferences("fuvision", Context.MODE_PRIVATE);
		// A missing key yields an empty string, which chooseLanguage treats as Chinese.
		String value = sp.getString(key, "");
		return value;
	}
	
	/**
	 * 选择中英文
	 */
	public static void chooseLanguage(Context mBase, Context mContext){
		String currlan = Utils.getValueFromPrefrence(mContext, "currLan");	
		// Empty or "0" picks Chinese; any other stored value picks English.
		if("".equals(currlan) || "0".equals(currlan)){
			Locale.setDefault(Locale.CHINESE);
	    	Configuration config = mBase.getResources().getConfiguration();
	    	config.locale = Locale.CHINESE;
	    	// Only strings loaded from mBase's resources after this call use the new locale.
	    	mBase.getResources().updateConfiguration(config, mBase.getResources().getDisplayMetrics());
		}else{
			Locale.setDefault(Locale.ENGLISH);
	    	Configuration config = mBase.getResources().getConfiguration();
	    	config.locale = Locale.ENGLISH;
	    	mBase.getResources().updateConfiguration(config, mBase.getResources().getDisplayMetrics());
		}
	}
	
	/**
	 * 播放拍照声音
	 */
	public static void shootSound(Context mContext) {
		AudioManager meng = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		int mShootSound=0;
		MediaPlayer mp = null;
		// A silent notification volume skips the sound.
		if (volume != 0) {
			if (mShootSound == 0)
				mp = MediaPlayer.create(mContext, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			// MediaPlayer.create returns null when the file cannot be opened, and then nothing
			// plays.
			if (mp != null) {
				// The player is released once the click has played.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}
		}
	}
	
	/**
	 * 提示 操作成功
	 * 
	 * @param message2
	 */
	public static void alertSucc(final Activity activity, Integer message2) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.notice_dialog, null);
		TextView title1 = (TextView) view.findViewById(R.id.dialog_title1);
		title1.setText(activity.getResources().getString(R.string.notice_opration_succ));
		// The second line is only filled and shown for a non-null, non-zero string id.
		if (message2!=null&&message2!= 0) {
			TextView title2 = (TextView) view.findViewById(R.id.dialog_title2);
			title2.setText(activity.getResources().getString(message2));
			title2.setVisibility(View.VISIBLE);
		}
		new AlertDialog.Builder(activity).setTitle(null).setView(view)
				.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming success closes the calling activity with a slide transition.
						activity.finish();
						activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				}).show();
	}
	
	/**
	 * 提示 操作失败
	 * 
	 * @param message2
	 */
	public static void alertFail(final Activity activity, Integer message2) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.notice_dialog, null);
		TextView title1 = (TextView) view.findViewById(R.id.dialog_title1);
		title1.setText(activity.getResources().getString(R.string.notice_opration_fail));
		if (message2!=null&&message2!= 0) {
			TextView title2 = (TextView) view.findViewById(R.id.dialog_title2);
			title2.setText(activity.getResources().getString(message2));
			title2.setVisibility(View.VISIBLE);
		}
		new AlertDialog.Builder(activity).setTitle(null).setView(view)
				.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					// Confirming failure only dismisses the dialog; the activity stays.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	public static void alertMessage(final Activity activity, Integer message1, Integer message2,
			DialogInterface.OnClickListener positiveButton) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.notice_dialog, null);
		TextView title1 = (TextView) view.findViewById(R.id.dialog_title1);
		// message1 is required; a null id fails when unboxed.
		title1.setText(activity.getResources().getString(message1));
		if (message2!=null&&message2!= 0) {
			TextView title2 = (TextView) view.findViewById(R.id.dialog_title2);
			title2.setText(activity.getResources().getString(message2));
			title2.setVisibility(View.VISIBLE);
		}
		// A null listener still lets OK dismiss the dialog.
		new AlertDialog.Builder(activity).setTitle(null).setView(view)
				.setPositiveButton(activity.getResources().getString(R.string.ok), positiveButton)
				.show();
	}
	
	public static void alertMessageWasCancel(final Activity activity, Integer message1, Integer message2,
			DialogInterface.OnClickListener positiveButton) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.notice_dialog, null);
		TextView title1 = (TextView) view.findViewById(R.id.dialog_title1);
		title1.setText(activity.getResources().getString(message1));
		if (message2!=null&&message2!= 0) {
			TextView title2 = (TextView) view.findViewById(R.id.dialog_title2);
			title2.setText(activity.getResources().getString(message2));
			title2.setVisibility(View.VISIBLE);
		}
		// Both buttons report to the same listener, which can tell them apart by its which
		// argument.
		new AlertDialog.Builder(activity).setTitle(null).setView(view)
				.setPositiveButton(activity.getResources().getString(R.string.ok), positiveButton)
				.setNegativeButton(activity.getResources().getString(R.string.cancer), positiveButton)
				.show();
	}
	
	/**
	 * Zero at start, so the first call returns false and records its time; shared by every caller.
	 */
	static long lastClickTime = 0;

	// 判断是否快速双击
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Only clicks within 0 to 500 ms of the last accepted click count as fast. A negative gap,
		// from a clock moved back, is accepted.
		if (0 <= timeD && timeD <= 500) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}
}
