/*
 * Runs the login screen. It pre-fills the fields from the credentials saved after the last
 * success, checks them, and starts a login through HK_SDK_Service on the shared OnlineService. It
 * then follows a two-stage chain of SDK callbacks: a type-0 success calls doRegWanService, and the
 * outcome of that arrives in OnCallbackFunForRegionMonServer. Each stage reports to the UI by
 * posting a numbered message to UiHandler (1 fail, 2 success, 3 timeout, 4 and 5 for password
 * recovery). The isDoLogin flag, set in onClick and read in the callback, decides whether a type-0
 * success belongs to a login or to a forgot-password request.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fuvision.util.Configure;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_login extends BaseActivity implements View.OnClickListener,IVideoDataCallBack{
    private String TAG = "Activity_login";
    private OnlineService ons;
    private Button loginBtn;
    private TextView regist_text,forget_text;
    private EditText usernameEdit,passwordEdit;
    private String username,userpwd;
    private TitleBarView titleView;
    private LoadingDialog mLoginingDlg;
    private LoadingDialog mLodingDlg;
    /**
     * Recreated on each login attempt. Handler cases 1 and 2 cancel it so the 15-second timeout
     * message is not posted after a result has arrived.
     */
    private Timer timer;
    private UiHandler loginHandler;
    /**
     * Tags the registration request so onActivityResult can match its reply; RESULT_CODE is the
     * result value that reply must carry.
     */
    private int REQUEST_CODE = 1;
    public final static int RESULT_CODE = 100011;
    /**是否在进行登录*/
    private boolean isDoLogin = true;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);

        initView();
        initTitleBar();
        // Built on the main thread, so the no-argument constructor ties it to the main looper,
        // letting SDK callbacks and the timer thread hand UI work to it.
        loginHandler = new UiHandler();
    }

    @Override
    protected void onResume() {
        // ons is only assigned here, so onClick depends on onResume having run; re-registering on
        // each resume makes this screen the callback target again after returning from another
        // one.
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }
    private void initView(){
        mLoginingDlg = new LoadingDialog(this, R.layout.dialog_logining);
        mLodingDlg = new LoadingDialog(this, R.layout.dialog_loading);
        usernameEdit = (EditText) findViewById(R.id.userNameText);
        passwordEdit = (EditText) findViewById(R.id.passwdText);
        loginBtn = (Button)findViewById(R.id.bnLogin);
        regist_text = (TextView)findViewById(R.id.regist_text);
        forget_text = (TextView)findViewById(R.id.forget_text);
        loginBtn.setOnClickListener(this);
        regist_text.setOnClickListener(this);
        forget_text.setOnClickListener(this);
        // These keys are written by handler case 2 and by the password-change screen; a missing or
        // empty value leaves its field blank.
        String loginUsername = Utils.getValueFromPrefrence(this, "lastLoginUsername");
        String loginUserpwd = Utils.getValueFromPrefrence(this, "lastLoginUserpwd");

        if(loginUsername != null && !"".equals(loginUsername)){
            usernameEdit.setText(loginUsername);
        }
        if(loginUserpwd != null && !"".equals(loginUserpwd)){
            passwordEdit.setText(loginUserpwd);
        }
    }
    private void initTitleBar(){
        titleView = (TitleBarView)findViewById(R.id.title_bar);
        titleView.setTitleText(R.string.login);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch(viewId){
            case R.id.bnLogin:
                username = usernameEdit.getText().toString();
                userpwd = passwordEdit.getText().toString();
                // Both fields must be non-empty; input is not trimmed, so whitespace-only entries
                // pass this check.
                if("".equals(username) || "".equals(userpwd)){
                    ToastMessage(R.string.Toast_login_empty);

                }else{
                    mLoginingDlg.showDialog();
                    // Marks the next type-0 success as a login so the callback goes on to WAN
                    // registration rather than the recovery notice.
                    isDoLogin = true;
                    // Runs on a daemon thread; after 15000 ms it posts message 3, which shows the
                    // timeout toast and closes the logging-in dialog.
                    timer = new Timer(true);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            loginHandler.sendEmptyMessage(3);
                        }
                    };
                    timer.schedule(task, 15000);
                    // A stored "host" overrides Configure.HOST only when non-empty, e.g. "" falls
                    // back to the default.
                    String host = Utils.getValueFromPrefrence(this, "host");
                    HK_SDK_Service.login(ons, username, userpwd, host.equals("") ? Configure.HOST : host);
                }
                break;
            case R.id.regist_text:
                Intent intent2 = new Intent(this,Activity_regist.class);
                // Started for a result so a RESULT_CODE reply with username and userpwd extras can
                // fill the form.
                startActivityForResult(intent2, REQUEST_CODE);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.forget_text:
                // Cleared so the SDK's type-0 success for this request posts message 5 (recovery
                // notice) instead of starting WAN registration.
                isDoLogin = false;
                username = usernameEdit.getText().toString();
                if("".equals(username)){
                    ToastMessage(R.string.Toast_login_usernameEmpty);
                }else{
                    View dialogView = LayoutInflater.from(Activity_login.this).inflate(R.layout.notice_dialog, null);
                    TextView t1 = (TextView)dialogView.findViewById(R.id.dialog_title1);
                    t1.setText(getResources().getString(R.string.notice_forgetpwd));
                    new AlertDialog.Builder(Activity_login.this)
                            .setTitle(null)
                            .setView(dialogView)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // Runs off the UI thread; the worker itself posts
                                            // message 4 to show the loading dialog before calling
                                            // the SDK.
                                            new Thread(new doForgetPwdThread()).start();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.cancer),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    }).show();

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //由注册页面返回的结果
        if(requestCode==REQUEST_CODE && resultCode==RESULT_CODE){
            // Reached only for the registration request with RESULT_CODE; the returned values
            // replace whatever was typed.
            String username = data.getStringExtra("username");
            String userpwd = data.getStringExtra("userpwd");
            Log.d(TAG, "username:"+username);
            usernameEdit.setText(username);
            passwordEdit.setText(userpwd);
        }
    }
    @Override
    public void OnCallbackFunForComData(int Type, int Result,
                                        int AttachValueBufSize, String AttachValueBuf) {
        Log.v(TAG, "Type:"+Type+",Result:"+Result+",AttachValueBufSize:"+AttachValueBufSize+",AttachValueBuf:"+AttachValueBuf);
        // Only type 0 is handled. Result 0 is success; any other value posts message 1, whether
        // the request was a login or a recovery.
        if(Type == 0){
            if(Result == 0){
                if(isDoLogin){
                    Log.d(TAG, "登录成功......");
                    // Second login stage; its outcome comes back in
                    // OnCallbackFunForRegionMonServer, which posts 2 or 1.
                    ons.doRegWanService();
                }else{
                    loginHandler.sendEmptyMessage(5);
                }

            }else{
                Log.d(TAG, "登录失败......");
                loginHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
                                           int mFrameWidth, int mFrameHeight, int Size, int mTime) {


    }

    @Override
    public void OnCallbackFunForGetItem(byte[] buf, int size) {


    }

    @Override
    public void OnCallbackFunForLanDate(String Devid, String DevType,
                                        int hkid, int ChannelCount, int State, String AudioType) {


    }

    @Override
    public void OnCallbackFunForIPRateData(String IPRate) {


    }

    @Override
    public void OnCallbackFunForRegionMonServer(int iFlag) {
        // Only iFlag 1 completes the login (message 2); every other value is reported as a failure
        // (message 1).
        if(iFlag == 1){
            Log.d(TAG, "注册互联网服务成功......");
            loginHandler.sendEmptyMessage(2);
        }else{
            Log.d(TAG, "注册互联网服务失败......");
            loginHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId,
                                                   byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
                                                   int mFream) {


    }
    /**
     * All toasts, dialogs and navigation go through these numbered messages, so the background
     * callers never touch views themselves.
     */
    class UiHandler extends Handler{
        public UiHandler() {
        }

        /**
         * Lets a caller choose the looper; the activity itself uses the no-argument form.
         */
        public UiHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage......:"+msg.what);
            super.handleMessage(msg);
            switch(msg.what){
                //登录失败
                case 1:
                    // timer stays null until the first login attempt, hence the check; cancelling
                    // drops the pending timeout post.
                    if(timer!=null){
                        timer.cancel();
                    }
                    ToastMessage(R.string.Toast_login_fail);
                    mLoginingDlg.closeDialog();
                    // Both dialogs are closed because a failure can follow a login (logining
                    // dialog) or a recovery request (loading dialog).
                    mLodingDlg.closeDialog();
                    break;
                //登录成功
                case 2:
                    if(timer!=null){
                        timer.cancel();
                    }
                    ToastMessage(R.string.Toast_login_succ);
                    mLoginingDlg.closeDialog();
                    // Saves the credentials of this attempt under two pairs of keys: the lastLogin
                    // keys feed initView's pre-fill, and userpwd is what Activity_modifyPwd checks
                    // the old password against.
                    Utils.setValueToPrefrence(Activity_login.this, "username",username);
                    Utils.setValueToPrefrence(Activity_login.this, "userpwd",userpwd);
                    Utils.setValueToPrefrence(Activity_login.this, "lastLoginUsername",username);
                    Utils.setValueToPrefrence(Activity_login.this, "lastLoginUserpwd",userpwd);
                    Intent intent = new Intent(Activity_login.this,Activity_main.class);
                    Bundle mBundle = new Bundle();
                    // Passed as the String "true" under the key isLogin, not as a boolean.
                    mBundle.putSerializable("isLogin", "true");
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishing removes the login screen from the back stack, so Back from the
                    // main screen does not return here.
                    finish();
                    break;
                //登录超时
                case 3:
                    // Only the logging-in dialog is closed and nothing stops the SDK request, so a
                    // later result can still post 1 or 2.
                    ToastMessage(R.string.Toast_login_disconnect);
                    mLoginingDlg.closeDialog();
                    break;
                case 4:
                    mLodingDlg.showDialog();
                    break;
                case 5:
                    mLodingDlg.closeDialog();
                    final String message = getResources().getString(R.string.Toast_login_findPwd_message);
                    View dialogView = LayoutInflater.from(Activity_login.this).inflate(R.layout.notice_dialog, null);
                    TextView t1 = (TextView)dialogView.findViewById(R.id.dialog_title1);
                    t1.setText(getResources().getString(R.string.Toast_login_findPwd));
                    TextView t2 = (TextView)dialogView.findViewById(R.id.dialog_title2);
                    // The resource text holds a %@ placeholder that is replaced with the username
                    // currently in the field; e.g. with user1 typed, each %@ becomes user1.
                    String message2 = message.replace("%@", usernameEdit.getText().toString());
                    t2.setText(message2);
                    // The second line is made visible only for this notice; the forgot-password
                    // confirmation leaves it at its layout default.
                    t2.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(Activity_login.this)
                            .setTitle(null)
                            .setView(dialogView)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    }).show();

                    break;
            }

        }
    }
    /**
     * Although it extends Thread, onClick wraps it in another Thread, so only its run method is
     * used.
     */
    class doForgetPwdThread extends Thread{
        @Override
        public void run() {
            loginHandler.sendEmptyMessage(4);
            // Passes the typed username as both of the first two arguments and uses Configure.HOST
            // rather than the stored host preference; the result returns as a type-0 callback with
            // isDoLogin false.
            ons.doForgotPassword(username, username, Configure.HOST);
            super.run();
        }
    }
}
