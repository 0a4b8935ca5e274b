/*
 * Adds a camera to the local device table, either from an ID and password typed in or read from a
 * QR code URL, or by first joining the camera's own Wi-Fi access point and handing it the home
 * network. The title resource passed in the intent picks the mode, and isAddAPDevice steers the
 * shared steps getAccpwd, the Type 119 callback and checkPwd. The activity registers itself as the
 * OnlineService callback, so device answers arrive in the OnCallbackFun methods, which post codes
 * to AddDeviceHandler; that handler also runs the timeouts and the LAN poll. In AP mode the chain
 * is: SSID dialog, Wi-Fi scan, password query, join the device AP, poll the LAN until the device
 * appears, read its network settings and Wi-Fi list, push the home Wi-Fi settings, then check the
 * access password. A passed check ends in AddThread, which writes the row off the main thread and
 * hands the new DevInfo back to the caller.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.NetworkChangedReceiver;
import com.example.fuvision.util.NetworkScanReceiver;
import com.example.fuvision.util.NetworkWifiManager;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.LoadingTimeDialog;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 添加设备到数据库表
 * Table_DeviceInfo
 */
public class Activity_addDevice extends BaseActivity implements IVideoDataCallBack,NetworkScanReceiver.OnWifiScanStateReceive,NetworkChangedReceiver.OnWifiStateReceive{

    /**
     * Result code the QR capture screen returns to close this screen; onActivityResult finishes on
     * it.
     */
    public static final int RESULT_CANCEL_CODE = 1;

    /**
     * Result code from the QR capture screen that keeps this screen open for manual entry and
     * resets the title.
     */
    public static final int RESULT_EDIT_CODE = 2;

    /**
     * Network settings of the device read by getMac from its LAN system info (keys ip, mac, wet,
     * mask, dns); setAPWifi writes them back together with the new Wi-Fi settings.
     */
    private String sub_ip;

    private String sub_macAddress;

    private String sub_wet;

    private String sub_mask;

    private String sub_dns;

    /**
     * Request code matched in onActivityResult for the QR capture result.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;



    /**
     * mLodingDlg covers the ID lookup and the save; mTimerLodingDlg covers the longer AP sequence
     * and is given the handler when built.
     */
    private LoadingDialog mLodingDlg;

    private LoadingTimeDialog mTimerLodingDlg;

    /**
     * Joins networks by SSID and key: the device AP in connectAP and the home network in
     * setAPWifi.
     */
    private NetworkWifiManager wifiUtils;

    private NetworkScanReceiver networkScanReceiver;

    /**
     * networkScanReceiver is created for each scan in alertEditSSID; networkChangedReceiver is
     * registered in connectAP and unregistered in onNetWorkConnected, code 12 or onPause.
     */
    private NetworkChangedReceiver networkChangedReceiver;

    /**
     * Created on the main thread in onCreate, so AddThread and the SDK callbacks can post UI work
     * through it.
     */
    private AddDeviceHandler handler;

    /**
     * Shared OnlineService instance; onCreate makes this activity its callback target, so answers
     * come back through OnCallbackFunForComData and OnCallbackFunForLanDate.
     */
    private OnlineService ons;

    private TitleBarView adddevice_title_bar;

    private EditText device_alias_text;

    private EditText device_id_text;

    private EditText device_pwd_text;

    /**
     * SSIDs starting with "ET" taken from each scan result; entries are appended, and the spinner
     * in alertEditAp shows them.
     */
    private ArrayList<String> wifiAps = new ArrayList<String>();

    /**
     * Home network name and key from the SSID dialog; setAPWifi sends them to the device and then
     * rejoins that network.
     */
    private String currSsid = null,currSsidPwd = "";

    /**
     * currDevice is the device SSID in AP mode, also used as its ID and matched against devid in
     * OnCallbackFunForLanDate; currDevicePwd is the access password the device reports in the Type
     * 119 callback, compared by checkPwd.
     */
    private String currDevice = null, currDevicePwd = "";

    private TableDeviceInfoUtil deviceDBUtil;

    /**
     * True only in AP mode; selects the AP branch in getAccpwd, OnCallbackFunForComData and
     * checkPwd.
     */
    private boolean isAddAPDevice = false;

    /**
     * String resource passed as the "title" extra; it both labels the bar and selects the mode in
     * initView.
     */
    private int titleRes;

    /**
     * Home network candidates reported by the device: the network name as item name and its two
     * setting strings joined by "&-&" as the id, read back in setAPWifi.
     */
    private ArrayList<GraphicItem> wifiSSIDs = new ArrayList<GraphicItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddevice_layout);
        // The callback is set before any request is sent, so answers to this screen's requests
        // reach its callback methods.
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        handler = new AddDeviceHandler();
        deviceDBUtil = new TableDeviceInfoUtil(this);
        wifiUtils = new NetworkWifiManager(this);
        // Defaults to the manual-entry title when the extra is missing, which also makes initView
        // take the plain branch.
        titleRes = getIntent().getIntExtra("title", R.string.addDevice_title);
        // 初始化view
        initTitleBar();
        initView();
    }


    /**
     * 初始化title
     */
    private void initTitleBar() {
        adddevice_title_bar = (TitleBarView) findViewById(R.id.adddevice_title_bar);
        adddevice_title_bar.setBtnLeftImage(R.drawable.back_btn);
        adddevice_title_bar.setBtnRight(R.string.modify_pwd_save);
        adddevice_title_bar.setTitleText(titleRes);
        adddevice_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        // The save button runs the form check in addBtnOnclick, both for typed values and for
        // values filled in from a QR scan.
        adddevice_title_bar.setBtnRightOnclickListener(new addBtnOnclick());

    }

    /**
     * Finds the input fields, then branches on titleRes: the QR mode opens the capture screen at
     * once, the AP mode opens the SSID dialog, and anything else stays on the manual form.
     */
    private void initView() {
        mLodingDlg = new LoadingDialog(this, R.layout.dialog_loading);
        mTimerLodingDlg = new LoadingTimeDialog(this, R.layout.dialog_time_loading, handler);
        device_alias_text = (EditText) findViewById(R.id.device_alias_text);
        device_id_text = (EditText) findViewById(R.id.device_id_text);
        device_pwd_text = (EditText) findViewById(R.id.device_pwd_text);
        if (titleRes == R.string.addDevice_qrcode) {
            // 二维码扫描
            Intent intent = new Intent();
            intent.setClass(this, Activity_QrCodeCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The scanned ID and password come back in onActivityResult under
            // SCANNIN_GREQUEST_CODE.
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (titleRes == R.string.addDevice_AP) {
            // Set before the dialog so every later step takes the AP branch.
            isAddAPDevice = true;
            alertEditSSID();
        } else {
            adddevice_title_bar.setTitleText(R.string.addDevice_title);
        }
    }
    /**
     * Returns true if the string holds at least one ASCII letter, digit, underscore or hyphen; the
     * SSID and key filters pass one character at a time, so it acts as a membership test, e.g. "a"
     * gives true and "!" false. The pattern is compiled on each call.
     */
    private boolean parse(String string) {
        Pattern p = Pattern.compile("[A-Za-z0-9_-]");
        Matcher m = p.matcher(string);
        return m.find();


    }

    /**
     * Starts the password query for the given ID and arms a mode-specific timeout: in AP mode it
     * shows the timed dialog and posts code 12 after 120 s, which offers a retry; otherwise it
     * shows the loading dialog and posts code 13 after 15 s, which saves the device with the
     * entered values. The answer arrives as Type 119 in OnCallbackFunForComData.
     */
    private void getAccpwd(String id){
        if(isAddAPDevice){
            // In AP mode the AP SSID becomes the device ID that saveToTable later stores.
            device_id_text.setText(currDevice);
            handler.sendEmptyMessage(6);
            handler.sendEmptyMessageDelayed(12,120 * 1000);
        }else{
            handler.sendEmptyMessage(4);
            handler.sendEmptyMessageDelayed(13,15 * 1000);
        }
        ons.getState(id);
    }


    /**
     * Handles the QR capture result: RESULT_OK fills the ID and password from the scanned URL,
     * RESULT_CANCEL_CODE closes this screen, and RESULT_EDIT_CODE leaves the form for typing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String addInfo = bundle.getString("result");
                    // 二维码内容为URL，参数u为设备ID，a为访问密码
                    Uri inputUri = Uri.parse(addInfo);
                    // A code that is no such URL, e.g. tel: or mailto:, fills in nothing.
                    String ID = inputUri.isHierarchical() ? inputUri.getQueryParameter("u") : null;
                    String Password = inputUri.isHierarchical() ? inputUri.getQueryParameter("a") : null;
                    // A missing u or a parameter gives null, which leaves that field empty, so the
                    // save button then reports it as empty.
                    device_id_text.setText(ID);
                    device_pwd_text.setText(Password);
                    adddevice_title_bar.setTitleText(R.string.addDevice_title);
                } else if (resultCode == RESULT_CANCEL_CODE) {
                    finish();
                } else if (resultCode == RESULT_EDIT_CODE) {
                    adddevice_title_bar.setTitleText(R.string.addDevice_title);
                }
                break;
        }
    }


    /**
     * Registers the network-change receiver before asking to join the device AP, so
     * onNetWorkConnected sees the join.
     */
    private void connectAP() {
        networkChangedReceiver = new NetworkChangedReceiver(this);
        networkChangedReceiver.registerReceiver();
        if(currDevice != null){
            wifiUtils.connectNetwork(currDevice,"88888888");
        }
    }

    /**
     * Returns the SSID of the current connection with double quotes removed, since WifiInfo
     * reports it quoted; it also stores the value in currSsid and starts a Wi-Fi scan.
     */
    private String getCurrSsid(){
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        wm.startScan();
        currSsid = info.getSSID();
        currSsid = currSsid.replace("\"","");
        return currSsid;
    }

    /**
     * 连接AP失败对话框
     */
    private void alertRetry(){
        LayoutInflater in = LayoutInflater.from(this);
        View view = in.inflate(R.layout.notice_dialog, null);
        TextView t1 = (TextView) view.findViewById(R.id.dialog_title1);
        t1.setText(this.getResources().getString(R.string.tip));
        new AlertDialog.Builder(Activity_addDevice.this).setTitle(null).setView(view)
                .setPositiveButton(this.getResources().getString(R.string.addDevice_AP_try), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 重新连接
                        handler.sendEmptyMessage(6);
                        handler.sendEmptyMessageDelayed(12,120 * 1000);
                        connectAP();
                    }
                }).setNegativeButton(this.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();

    }

    /**
     * 输入AP设备访问密码
     */
    private void alertEntryApPwd() {
        LayoutInflater in = LayoutInflater.from(this);
        View view = in.inflate(R.layout.texteditor_dialog, null);
        final EditText nameText = (EditText) view.findViewById(R.id.editText);
        TextView dialog_title1 = (TextView) view.findViewById(R.id.dialog_title1);
        TextView dialog_title2 = (TextView) view.findViewById(R.id.dialog_title2);
        dialog_title1.setText(this.getString(R.string.tip));
        dialog_title2.setText(this.getString(R.string.addDevice_AP_tip));
        // Prefilled with the same password AddThread stores when the password field is empty.
        nameText.setText("9999");
        nameText.setFocusable(true);
        nameText.setFocusableInTouchMode(true);
        nameText.requestFocus();
        CharSequence text = nameText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        // Shows the soft keyboard 180 ms later from a timer thread, giving the dialog time to
        // appear; the timer cancels itself after its single run.
        Timer timerFocus = new Timer();
        timerFocus.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) nameText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nameText, 0);
                timerFocus.cancel();
            }
        }, 180);

        new AlertDialog.Builder(this)
                .setTitle(null)
                .setView(view).setNegativeButton(this.getString(R.string.cancer), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        })
                .setPositiveButton(this.getString(R.string.next), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed password replaces the form field and checkPwd compares it with
                        // currDevicePwd; on a mismatch in AP mode checkPwd reopens this dialog.
                        device_pwd_text.setText(nameText.getText().toString());
                        // 保存数据到数据
                        checkPwd();
                    }
                }).create().show();

    }

    // 弹出连接AP列表窗口
    private void alertEditAp() {
        // Lets the user pick one of several device APs; the spinner listener stores the pick in
        // currDevice.
        LayoutInflater in = LayoutInflater.from(this);
        View view = in.inflate(R.layout.ap_dialog, null);
        Spinner ssiSp = (Spinner) view.findViewById(R.id.apssid_sp);
        EditText text = (EditText) view.findViewById(R.id.appwd_text);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wifiAps);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ssiSp.setAdapter(adapter);
        ssiSp.setOnItemSelectedListener(new moreApSPOnClick());
        new AlertDialog.Builder(this).setTitle(null).setView(view)
                .setPositiveButton(this.getResources().getString(R.string.next), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Falls back to the first AP if the spinner never reported a selection.
                        if (currDevice == null) {
                            currDevice = wifiAps.get(0);
                        }
                        getAccpwd(currDevice);
                        System.out.println("连接AP：" + currDevice);
                    }
                }).setNegativeButton(this.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }


    /**
     * 弹出编辑SSID
     */
    private void alertEditSSID(){
        // Asks for the home network the device should join, prefilled with the phone's current
        // SSID; Next starts the scan only when both fields are non-empty, and the scan result
        // arrives in onWifiScanRestlt.
        LayoutInflater in = LayoutInflater.from(this);
        View view = in.inflate(R.layout.wifi_dialog, null);
        final EditText ssidText = (EditText) view.findViewById(R.id.wifissid_text);
        // Strips every character parse rejects. beforeTextChanged saves the old text in tmp;
        // afterTextChanged builds a filtered copy when the text changed and sets it, which
        // re-enters the watcher until a pass finds the text unchanged. E.g. typing "!" after "ab"
        // gives "ab!", which is reset to "ab".
        ssidText.addTextChangedListener(new TextWatcher() {
            String tmp = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                 // Keeps the cursor at the end, since each setText from the filter moves it back
                 // to the start.
                 ssidText.setSelection(s.length());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();
                if(!str.equals(tmp)){
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length(); i++) {
                        if(parse(String.valueOf(str.charAt(i)))){
                            sb.append(str.charAt(i));
                        }
                    }
                    tmp = sb.toString();
                    ssidText.setText(tmp);
                }
            }
        });
        final EditText pwdText = (EditText) view.findViewById(R.id.wifipwd_text);
        // Same filter as the SSID field, so the key also keeps only letters, digits, underscore
        // and hyphen.
        pwdText.addTextChangedListener(new TextWatcher() {
            String tmp = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                pwdText.setSelection(s.length());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();
                if(!str.equals(tmp)){
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length(); i++) {
                        if(parse(String.valueOf(str.charAt(i)))){
                            sb.append(str.charAt(i));
                        }
                    }
                    tmp = sb.toString();
                    pwdText.setText(tmp);
                }
            }
        });

        // Setting the text runs the filter, so characters outside that set are dropped from the
        // prefilled SSID too.
        ssidText.setText(getCurrSsid());
        ssidText.setFocusable(true);
        ssidText.setFocusableInTouchMode(true);
        ssidText.requestFocus();
        CharSequence text = ssidText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        Timer timerFocus = new Timer();
        timerFocus.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) ssidText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(ssidText, 0);
                timerFocus.cancel();
            }
        }, 180);

        new AlertDialog.Builder(this).setTitle(null).setView(view)
                .setPositiveButton(this.getResources().getString(R.string.next), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field only shows a toast; the dialog still closes and no scan
                        // starts.
                        if("".equals(ssidText.getText().toString())||"".equals(pwdText.getText().toString())){
                            ToastMessage(R.string.Toast_info_empty);
                        }else{
                            // Stores the home network for setAPWifi; the receiver reports the scan
                            // back through onWifiScanRestlt.
                            networkScanReceiver = new NetworkScanReceiver(Activity_addDevice.this);
                            networkScanReceiver.scanWifi();
                            currSsid = ssidText.getText().toString();
                            currSsidPwd = pwdText.getText().toString();
                        }

                    }
                }).setNegativeButton(this.getResources().getString(R.string.cancer), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();

    }


    /**
     * 验证设备密码
     */
    private void checkPwd() {
        if (currDevicePwd == null || device_pwd_text.getText().toString() == null) {
            handler.sendEmptyMessage(3);
        } else {
            // Only a return of 1 from doCheckAccessPwd counts as a match and leads to saveToTable;
            // any other value shows the access error (code 8), and in AP mode also reopens the
            // password dialog.
            int oo = ons.doCheckAccessPwd(device_pwd_text.getText().toString(), currDevicePwd);
            if (oo == 1) {
                // 保存数据到数据
                saveToTable();
            } else {
                if(isAddAPDevice){
                    alertEntryApPwd();
                }
                handler.sendEmptyMessage(8);
            }
        }
    }




    /**
     * Requests the device's list of networks, keyed by hkid and the MAC read in getMac, so
     * sub_macAddress must be set first.
     */
    private void getDeviceSsidInfo(int hkid){
        ons.getLanGetWifiSid(hkid, sub_macAddress, 0);
    }



    /**
     * 获取设备mac信息
     *
     * @param devid
     */
    private void getMac(String devid, int hkid) {
        try {
            if (devid == null) {
                Log.e("getMac", "devid is null");
            } else {
                // Reads the device's LAN system info as a key-value string parsed by
                // DataUtil.formatData; a result of one character or less posts code 15, which
                // clears all pending codes and shows an error.
                String result = ons.getLanSysInfo(204, devid);

                if (result.length() > 1) {
                    Log.i(Constants.Receive_TAG, "result:" + result);
                    HashMap<String, String> map = DataUtil.formatData(result);
                    sub_ip = map.get("ip");
                    sub_macAddress = map.get("mac");
                    sub_wet = map.get("wet");
                    sub_mask = map.get("mask");
                    sub_dns = map.get("dns");
                    // The Wi-Fi list is requested only after the network settings are stored,
                    // since setAPWifi later sends both.
                    getDeviceSsidInfo(hkid);
                } else {
                    handler.sendEmptyMessage(15);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * 设置AP设备连接的wifi
     */
    private void setAPWifi(){
        // Builds the semicolon-separated settings string for the device: its own network values,
        // then the home SSID and key, then the two setting strings. E.g. SSID "Home" and key "k"
        // with no matching reported network end in ";sid=Home;pswd=k;entype=auto;satyp=auto;".
        String subStr = "ip=" + sub_ip + ";netwet=" + sub_wet + ";netmask=" + sub_mask + ";dns=" + sub_dns + ";mac=" + sub_macAddress + ";";
        String sid =   currSsid;
        String pswd =  currSsidPwd;
        subStr += "sid=" + sid + ";pswd=" + pswd + ";";
        String entype ="auto";
        String satyp ="auto";
        // Takes the two setting strings from the reported entry whose name equals the SSID, using
        // "auto" for a part containing "null"; with several matches the last one wins. E.g. id
        // "E&-&T" gives entype=E and satyp=T.
        for(int i = 0; i < wifiSSIDs.size(); i++){
            GraphicItem item = wifiSSIDs.get(i);
            if(item.getName().equals(sid)){
                if(item.getId().split("&-&")[0].contains("null")){
                    entype ="auto";
                }else{
                    entype = item.getId().split("&-&")[0];
                }
                if(item.getId().split("&-&")[1].contains("null")){
                    satyp ="auto";
                }else{
                    satyp = item.getId().split("&-&")[1];
                }
            }
        }
        subStr += "entype=" + entype  + ";satyp=" + satyp + ";";
        // The key is masked in the log line by replacing its pswd field.
        Log.e(Constants.Send_TAG, "subStr:" + subStr.replace("pswd=" + pswd + ";", "pswd=***;"));
        setAPWifi(subStr);
    }

    private void setAPWifi(String info){
        // Any return other than -1 counts as accepted: code 14 closes the timed dialog and asks
        // for the access password while the phone rejoins the home network; -1 posts the generic
        // failure code 3.
        int oo = ons.setLanWifi(1, 1, info);
        if(oo != -1){
            handler.sendEmptyMessage(14);
            wifiUtils.connectNetwork(currSsid,currSsidPwd);
            Log.e("重新连接WIFI",currSsid);
        }else{
            handler.sendEmptyMessage(3);
        }
    }

    // 添加设备任务
    private void saveToTable() {
        // Runs the insert on a background thread; the ID is upper-cased, so one typed as
        // "et8908..." is stored as "ET8908...".
        AddThread add = new AddThread(device_id_text.getText().toString().toUpperCase(), device_alias_text.getText()
                .toString(), device_pwd_text.getText().toString());
        new Thread(add).start();
    }

    /**
     * Handles only Type 119, the answer to getState: the attached text is parsed by
     * DataUtil.formatData. In manual mode the 15 s timeout is cancelled first. A missing or empty
     * pwd posts code 2; otherwise it is kept in currDevicePwd and manual mode checks the password
     * at once, while AP mode first joins the device AP.
     */
    @Override
    public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize,
                                        String AttachValueBuf) {
        if (Type == 119) {
            HashMap<String, String> map = DataUtil.formatData(AttachValueBuf);
            String pwd = map.get("pwd");
            if(!isAddAPDevice)
                  handler.removeMessages(13);
            if (pwd == null || pwd.equals("")) {
                handler.sendEmptyMessage(2);
            } else {
                currDevicePwd = pwd;
                if(!isAddAPDevice)
                    checkPwd();
                else
                    connectAP();
            }
        }
    }


    /**
     * Not used by this screen; the callback interface requires it.
     */
    @Override
    public void OnCallbackFunForIPRateData(String IPRate) {

    }

    @Override
    public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight,
                                           int Size, int mTime) {
    }

    /**
     * The devid value selects the case: "302" carries an event to store; a devid equal to
     * currDevice ends the wait, cancelling the poll (code 10) and the 120 s timeout and posting
     * code 7 with devid and hkid 2 s later; "301" carries the device's network list.
     */
    @Override
    public void OnCallbackFunForLanDate(String devid, String videoType, int hkid, int channal, int status,
                                        String audioType) {
        Log.e("EEEEE", "String devid:" + devid + " String videoType："
                + videoType + " int hkid:" + hkid + " int channal:"
                + channal + " int status:" + status + " String audioType:"
                + audioType);
        if(devid.equals("302")){
            if (!"".equals(videoType)) {
                DataUtil.insertEvent(this,videoType);
            }
        }else if (devid.equals(currDevice)) {
            // 获取设备mac和wifi属性
            HK_SDK_Service.getSysDevInfo(ons,devid,hkid,0);
            handler.removeMessages(12);
            handler.removeMessages(10);
            Message msg = new Message();
            msg.what = 7;
            msg.obj = devid;
            msg.arg1 = hkid;
            handler.sendMessageDelayed(msg,2000);
        }else if("301".equals(devid)){
            wifiSSIDs.clear();
            // videoType holds entries split by ":", each as name;setting;setting. E.g.
            // "A;x;y:B;p;q" gives item A with id "x&-&y" and item B with id "p&-&q"; code 11 then
            // runs setAPWifi.
            String  wifiStr = videoType, strs[] = wifiStr.split(":");
            for(String str : strs){
                if(!"".equals(str)){
                    wifiSSIDs.add(new GraphicItem(str.split(";")[1] + "&-&" + str.split(";")[2],
                            str.split(";")[0], false));
                }
            }
            handler.sendEmptyMessage(11);
        }

    }

    @Override
    public void OnCallbackFunForGetItem(byte[] buf, int size) {
    }

    @Override
    public void OnCallbackFunForRegionMonServer(int result) {

    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth,
                                                   int mFrameHeight, int mEncode, int mTime, int mFream) {

    }

    /**
     * Both fields must be non-empty and the ID must start with ET8908 in all upper or all lower
     * case and be 11 characters long, e.g. "ET890812345"; "Et890812345" or a 10-character ID shows
     * addDevice_fail. A valid ID starts getAccpwd.
     */
    class addBtnOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String id = device_id_text.getText().toString();
            String pwd = device_pwd_text.getText().toString();
            if ("".equals(id) && "".equals(pwd)) {
                ToastMessage(R.string.Toast_ALL_empty);
            } else if ("".equals(id)) {
                ToastMessage(R.string.Toast_ID_empty);
            } else if ("".equals(pwd)) {
                ToastMessage(R.string.Toast_PWD_empty);
            } else if (id.startsWith("ET8908") || id.startsWith("et8908")) {
                if (id.length() != 11) {
                    ToastMessage(R.string.addDevice_fail);
                } else {
                    getAccpwd(id);
                }
            } else {
                ToastMessage(R.string.addDevice_fail);
            }
        }
    }


    /**
     * Keeps currDevice on the AP the user picked in alertEditAp.
     */
    class moreApSPOnClick implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            currDevice = wifiAps.get(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Keeps scanned SSIDs starting with "ET": none posts code 9, which ends the screen; exactly
     * one is used at once; several open the picker.
     */
    @Override
    public void onWifiScanRestlt(List<String> scanResult) {
        for(String s : scanResult){
            if(s.startsWith("ET"))
                wifiAps.add(s);
        }
        if(wifiAps.size()>0){
            if(wifiAps.size() == 1){
                currDevice = wifiAps.get(0);
                getAccpwd(currDevice);
                System.out.println("连接AP：" + wifiAps.get(0));
            }else if(wifiAps.size() >1){
                alertEditAp();
            }
        }else{
           handler.sendEmptyMessage(9);
        }

    }

    /**
     * Unregistering can throw IllegalArgumentException, which is caught. Clearing the handler with
     * a null token drops every pending code, so the timeouts and the LAN poll stop when the screen
     * pauses.
     */
    @Override
    public void onPause() {
        if(networkChangedReceiver != null){
            try{
                networkChangedReceiver.unregisterWifiReceiver();
            }catch(IllegalArgumentException e){
                e.printStackTrace();
            }

        }
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Holds the values to save; run executes on the Thread started in saveToTable and reports back
     * only through the handler.
     */
    class AddThread extends Thread {
        String id;
        String alias;
        String pwd;

        public AddThread(String id, String alias, String pwd) {
            this.id = id;
            this.alias = alias;
            this.pwd = pwd;
        }

        @Override
        public void run() {
            String username = Utils.getValueFromPrefrence(Activity_addDevice.this, "username");
            // An ID already in the table posts code 5 and writes nothing.
            if(deviceDBUtil.isExist(id)){
                handler.sendEmptyMessage(5);
            }else{
                handler.sendEmptyMessage(4);
                // 添加到本地数据库
                DevInfo devInfo = new DevInfo();
                // An empty alias falls back to the ID and an empty password to "9999".
                devInfo.setDevid(id.toUpperCase());
                devInfo.setAlias(alias.equals("") ? id : alias);
                devInfo.setPasswordstr(pwd.equals("") ? "9999" : pwd);
                devInfo.setUserName(username);
                deviceDBUtil.insert(devInfo,username);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putSerializable("newDeive", devInfo);
                msg.setData(bundle);
                // Code 1 is sent 3 s later with the DevInfo under the key "newDeive", which case 1
                // reads back.
                handler.sendMessageDelayed(msg,3 * 1000);
            }

        }

    }

    /**
     * Acts only once the phone is on an "ET" network: the receiver is dropped so later changes,
     * such as rejoining the home network, are ignored, and the LAN poll starts 2 s later.
     */
    @Override
    public void onNetWorkConnected(String ssid) {
        if(ssid.replace("\"","").startsWith("ET")){
            if(networkChangedReceiver != null){
                networkChangedReceiver.unregisterWifiReceiver();
                networkChangedReceiver = null;
            }
            handler.sendEmptyMessageDelayed(10,2 *1000);
        }
    }

    @Override
    public void onNetWorkConnecting(String ssid) {

    }

    @Override
    public void onNetWorkDisconnected(String ssid) {

    }

    @Override
    public void onNetWorkDisconnecting(String ssid) {

    }

    /**
     * Built with the no-argument constructor in onCreate, so it runs on the main looper. Codes 10,
     * 12 and 13 act as timers: 10 reposts itself every 2 s to refresh the LAN, 12 is the 120 s AP
     * timeout and 13 the 15 s lookup timeout.
     */
    class AddDeviceHandler extends Handler {

        public AddDeviceHandler(Looper myLooper) {
            super(myLooper);
        }

        public AddDeviceHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // Save finished: returns the new DevInfo to the caller under "returnNewDevice" and
                // closes.
                case 1:
                    mLodingDlg.closeDialog();
                    DevInfo devinfo = (DevInfo) msg.getData().getSerializable("newDeive");
                    Log.i("TEXT", "=-====" + devinfo.toString());
                    Intent returnIn = new Intent();
                    returnIn.putExtra("returnNewDevice", devinfo);
                    setResult(Activity_main.RESULT_CODE, returnIn);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                case 2: // 获取设备密码失败
                    mLodingDlg.closeDialog();
                    Utils.alertMessage(Activity_addDevice.this, R.string.addDevice_fail, R.string.addDevice_nodevice,
                            null);
                    break;
                case 3: // 添加失败
                    mLodingDlg.closeDialog();
                    Utils.alertMessage(Activity_addDevice.this, R.string.addDevice_fail, null, null);
                    break;
                case 4: // 添加中
                    mLodingDlg.showDialog();
                    break;
                case 5:
                    // The device exists already: the poll and the lookup timeout are cancelled
                    // before the notice.
                    handler.removeMessages(10);
                    handler.removeMessages(13);
                    mLodingDlg.closeDialog();
                    Utils.alertMessage(Activity_addDevice.this, R.string.tip, R.string.addDevice_Exist,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }

                            });
                    break;
                case 6:
                    mTimerLodingDlg.showDialog();
                // Reads the device settings with devid in obj and hkid in arg1, as posted by
                // OnCallbackFunForLanDate.
                case 7:
                    getMac((String) msg.obj, msg.arg1);
                    break;
                case 8:
                    mLodingDlg.closeDialog();
                    Utils.alertMessage(Activity_addDevice.this,R.string.access_dev_error,null,null);
                    break;
                case 9:
                    Utils.alertMessage(Activity_addDevice.this,R.string.addDevice_AP_nofind,null,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    break;
                case 10:
                    // Reposts itself first, so the poll keeps running until code 5, 12, 13 or 15,
                    // the LAN callback or onPause removes it.
                    handler.sendEmptyMessageDelayed(10,2 *1000);
                    ons.refreshLan();
                    break;
                case 11:
                    setAPWifi();
                    break;
                case 12:
                    // The device did not appear on the LAN within 120 s: stop polling, drop the
                    // receiver and offer a retry.
                    mTimerLodingDlg.closeDialog();
                    handler.removeMessages(10);
                    if(networkChangedReceiver != null){
                        networkChangedReceiver.unregisterWifiReceiver();
                        networkChangedReceiver = null;
                    }
                    alertRetry();
                    break;
                case 13:
                    handler.removeMessages(10);
                    mLodingDlg.closeDialog();
                    mTimerLodingDlg.closeDialog();
                    // No Type 119 answer within 15 s: the device is saved with the entered values,
                    // without the password check.
                    saveToTable();
                    break;
                case 14:
                   mTimerLodingDlg.closeDialog();
                   // The device took the Wi-Fi settings; the user now enters its access password.
                   alertEntryApPwd();
                    break;
                case 15:
                    mLodingDlg.closeDialog();
                    mTimerLodingDlg.closeDialog();
                    // Removes every pending code, including the 120 s timeout and the poll.
                    handler.removeCallbacksAndMessages(null);
                    Utils.alertMessage(Activity_addDevice.this, R.string.Toast_getwifiinfo_error,
                            null, null);
                    break;
            }
        }
    }

}
