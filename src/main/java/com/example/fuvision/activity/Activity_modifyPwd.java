/*
 * Changes the account password from the title bar's right button. It checks the trimmed old
 * password against the copy saved at login, then requires both new entries to be at least 8
 * characters after trimming and equal, then calls sysUpdatePasswd on the shared OnlineService. A
 * return of -1 shows a failure alert. Any other value updates both stored password keys and shows
 * a notice whose OK button closes the screen.
 */
package com.example.fuvision.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.solbetro.betcam.R;

import java.nio.ByteBuffer;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_modifyPwd extends BaseActivity implements IVideoDataCallBack{
    private TitleBarView titleView;
    private EditText old_pwd,new_pwd1,new_pwd2;
    private OnlineService ons;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd_layout);
        ons = OnlineService.getInstance();
        initView();
        initTitleBar();
    }
    @Override
    protected void onResume() {
        // Re-registers this activity as the SDK callback target on every resume; all of its
        // callbacks are empty.
        ons = OnlineService.getInstance();
        ons.setCallBackData(this);
        super.onResume();
    }
    private void initTitleBar() {
        titleView = (TitleBarView)findViewById(R.id.title_bar);
        titleView.setTitleText(R.string.modify_pwd);
        titleView.setBtnLeftImage(R.drawable.back_btn);
        titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
        titleView.setBtnRight(R.string.modify_pwd_save);
        titleView.setBtnRightOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldpwd = old_pwd.getText().toString().trim();
                String newpwd1 = new_pwd1.getText().toString().trim();
                String newpwd2 = new_pwd2.getText().toString().trim();
                // Written by the login screen on success and rewritten below after a successful
                // change.
                String userpwd = Utils.getValueFromPrefrence(Activity_modifyPwd.this,"userpwd");
                // Checks run in order (old password, then length, then equality), so only the
                // first problem is reported; e.g. a wrong old password with 5-character new
                // entries shows only the old-password alert.
                if(!oldpwd.equals(userpwd)){
                    Utils.alertMessage(Activity_modifyPwd.this, R.string.Toast_oldPwd_fail, null, null);
                }else if(newpwd1.length()>=8 && newpwd2.length()>=8){
                    if(!newpwd1.equals(newpwd2)){
                        Utils.alertMessage(Activity_modifyPwd.this, R.string.Toast_regist_pwdnotsame, null, null);
                    }else{
                        // Only -1 counts as failure; any other return is treated as success.
                        if(ons.sysUpdatePasswd(newpwd1)== -1){
                            Utils.alertFail(Activity_modifyPwd.this, null);
                        }else{
                            Utils.alertMessage(Activity_modifyPwd.this, R.string.modify_pwd, R
                                    .string.notice_modify_pwd_message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaves with the reverse of the forward slide transition.
                                    finish();
                                    overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                                }
                            });
                            // Stored right after the notice opens, without waiting for OK, so the
                            // next login pre-fill and the next old-password check use the new
                            // value.
                            Utils.setValueToPrefrence(Activity_modifyPwd.this,"userpwd",newpwd1);
                            Utils.setValueToPrefrence(Activity_modifyPwd.this,"lastLoginUserpwd",newpwd1);
                        }

                    }
                }else{
                    Utils.alertMessage(Activity_modifyPwd.this, R.string.notice_pwdlength, null, null);
                }

            }
        });

    }
    private void initView() {
        old_pwd = (EditText)findViewById(R.id.old_pwd);
        new_pwd1 = (EditText)findViewById(R.id.new_pwd1);
        new_pwd2 = (EditText)findViewById(R.id.new_pwd2);
    }
    /**
     * Left empty: the interface requires these methods, and the change relies on sysUpdatePasswd's
     * return value rather than a callback.
     */
    @Override
    public void OnCallbackFunForComData(int Type, int Result,
                                        int AttachValueBufSize, String AttachValueBuf) {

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
    public void OnCallbackFunForRegionMonServer(int result) {


    }

    @Override
    public void OnCallbackFunForUnDecodeDataServer(String CallId,
                                                   byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime,
                                                   int mFream) {

    }
}
