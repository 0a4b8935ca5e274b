/*
 * Shows the bundled PDF manual from the app's assets, choosing manual_zh.pdf when the device
 * language is Chinese and manual.pdf otherwise. The title bar's back button goes through
 * TitleLBtnOnclickListener, and the page-change and load-complete callbacks are registered but do
 * nothing.
 */
package com.example.fuvision.activity;

import android.content.Context;
import android.os.Bundle;

import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.view.TitleBarView;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.solbetro.betcam.R;

import java.util.Locale;

public class Activity_manual extends BaseActivity implements OnPageChangeListener,OnLoadCompleteListener {
    private PDFView pdfView;
    private String pdfFileName = "manual.pdf";
    private String pdfFileNameZh = "manual_zh.pdf";
    private TitleBarView download_title_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        initTitleBar();
        initView();
    }

    private void initView(){
        pdfView = (PDFView)findViewById(R.id.pdfView);
        // Loading starts as soon as the view is found, so the title bar is already set up by the
        // time the document appears.
        this.displayFromAsset();

    }
    private void initTitleBar(){
        download_title_bar = (TitleBarView)findViewById(R.id.about_title_bar);
        download_title_bar.setBtnLeftImage(R.drawable.back_btn);
        download_title_bar.setTitleText(R.string.more_manual);
        download_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
    }
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    @Override
    public void loadComplete(int nbPages) {

    }
    /**
     * Both branches set the same options and differ only in the asset name: open on page 0, render
     * annotations, show a scroll handle and leave 10 dp between pages.
     */
    private void displayFromAsset() {
        if(isZh(this)){
            pdfView.fromAsset(pdfFileNameZh)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .load();
        }else{
            pdfView.fromAsset(pdfFileName)
                    .defaultPage(0)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10) // in dp
                    .load();
        }


    }
    public boolean isZh(Context context) {
        // Reads the configuration's primary locale.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // getLanguage gives the language code alone, e.g. zh_CN yields "zh" and returns true,
        // while en_US yields "en" and returns false.
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
}
