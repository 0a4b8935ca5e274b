/*
 * Serializable record of one device, passed between activities as the "devInfo" extra and handed
 * to the SDK helpers; the FTP screen, for example, passes its hkid and devid to setSysInfo. It
 * holds only state and accessors. toString lists the identifying and status fields but leaves out
 * encryptionpwd and passwordstr.
 */
package com.example.fuvision.entity;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DevInfo implements Serializable {
	/**
	 * A fixed serialVersionUID stops deserialization from rejecting a copy because of a recomputed
	 * class hash; field changes still follow Java's compatibility rules.
	 */
	private static final long serialVersionUID = 1L;

	private String devid;
	private String alias;
	private String devFlag;
	/**
	 * Passed together with devid to HK_SDK_Service.setSysInfo by the FTP screen.
	 */
	private int hkid;
	private int channel;
	private String status;
	private String audio;
	private int wType;
	private int wanInLan;
	private String encryptionpwd;
	private String passwordstr;
	/**
	 * Has a setter but no getter here; it is read back only in toString.
	 */
	private String userName;

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDevFlag() {
		return devFlag;
	}

	public void setDevFlag(String devFlag) {
		this.devFlag = devFlag;
	}

	public int getHkid() {
		return hkid;
	}

	public void setHkid(int hkid) {
		this.hkid = hkid;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getwType() {
		return wType;
	}

	public void setwType(int wType) {
		this.wType = wType;
	}

	public int getWanInLan() {
		return wanInLan;
	}

	public void setWanInLan(int wanInLan) {
		this.wanInLan = wanInLan;
	}

	public String getEncryptionpwd() {
		return encryptionpwd;
	}

	public void setEncryptionpwd(String encryptionpwd) {
		this.encryptionpwd = encryptionpwd;
	}

	public String getPasswordstr() {
		return passwordstr;
	}

	public void setPasswordstr(String passwordstr) {
		this.passwordstr = passwordstr;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "DevInfo [devid=" + devid + ", alias=" + alias + ", devFlag=" + devFlag
				+ ", hkid=" + hkid + ", channel=" + channel + ", status=" + status
				+ ", audio=" + audio + ", wType=" + wType + ", wanInLan=" + wanInLan
				+ ", userName=" + userName + "]";
	}
}
