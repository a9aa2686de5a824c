/*
 * Shows a local PDF given by the "path" extra, titled by the "name" extra, in a PDFView with a
 * scroll handle, page spacing and annotation rendering. Screenshots are blocked with FLAG_SECURE
 * when loginCount is 0, and offline mode adds a share action for the same path. Page-change
 * callbacks record the current page and hide the toolbar once the reader leaves the first page.
 * After loading starts, a watermark view built from the time, the nickname and custom text is laid
 * over the content when the AppSession settings allow it.
 */
package com.jalbero.mobileplatform;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.WatermarkDrawable;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.command.AppSession;

import app.util.AppUtils;

/**
 * 在线预览pdf
 */
public class PDFViewActivity extends BaseActivity
        implements OnPageChangeListener,OnLoadCompleteListener,OnPageErrorListener {

	private String fileName;
	private String filePath;
	private PDFView pdfView;
	/**
	 * Used as the default page when the document loads and updated on each page change.
	 */
	private Integer currentPage = 0;//当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pdfview);
		if (PlatformApp.loginCount == 0) {
			// FLAG_SECURE keeps the window out of screenshots and non-secure displays while
			// loginCount is 0.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		Intent intent=getIntent();
		filePath = intent.getStringExtra("path");
		fileName = intent.getStringExtra("name");
		setTitleAction(0, -11, fileName, null);
		setTitleAction(-1, -11, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(PlatformApp.offlineMode){
			setTitleAction(1, -11, getString(R.string.share),new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtils.shareFile(PDFViewActivity.this,filePath);
				}
			});
		}
		pdfView=(PDFView)findViewById(R.id.pdfView);
        //加载 pdf
        loadDocument();
		showWatermark();
	}

	private void loadDocument(){
		File path = new File(filePath);
		pdfView.fromFile(path)//设置pdf文件地址
				.defaultPage(currentPage)//设置默认显示的页
				.onPageChange(this)//设置翻页监听
				.enableAnnotationRendering(true)
				.onLoad(this)//设置加载监听
				.scrollHandle(new DefaultScrollHandle(this))
				.spacing(10)//设置显示页面之间的间距
				.onPageError(this)//设置加载失败监听
				.load();//加载 pdf
	}
	//加载成功回调
	@Override
	public void loadComplete(int nbPages) {

	}
	//加载失败回调
	@Override
	public void onPageError(int page, Throwable t) {
		Log.e("---PDFViewActivity","Cannot load page " + page);
	}
	//翻页监听回调
	@Override
	public void onPageChanged(int curPage, int pageCnt) {
		// Page indexes start at 0, so the toolbar shows on the first page and is hidden from index
		// 1 onward.
		currentPage = curPage;
		if(curPage>=1){
			setToolbarHidden(true);
		}else {
			setToolbarHidden(false);
		}
	}

	private void showWatermark() {
		// The watermark needs screenWaterMarkEnabled, plus either jsonPolicy off or an entry for
		// 60 in moduleCodeMap.
		if ((!PlatformApp.jsonPolicy && AppSession.screenWaterMarkEnabled) ||
				(AppSession.screenWaterMarkEnabled && AppSession.moduleCodeMap.get(60) != null)) {
			// Lines are added in this order: time, then nickname, then custom text.
			List<String> textList = new ArrayList<String>();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			if (AppSession.screenWaterMarkUsedTime) {
				textList.add(sf.format(new Date()));
			}
			// 用户名
			if (!TextUtils.isEmpty(AppSession.userNickName)
					&& AppSession.screenWaterMarkUsedName) {
				String temp = AppSession.userNickName;
				// Longer text keeps 12 characters plus "...", so a 15-character name also ends up
				// 15 characters long.
				if (temp.length() > 12) {
					temp = AppSession.userNickName.substring(0, 12) + "...";
				}
				textList.add(temp);
			}
			// 自定义文本
			if (!TextUtils.isEmpty(AppSession.screenWaterMarkText)) {
				String temp = AppSession.screenWaterMarkText;
				if (temp.length() > 12) {
					temp = AppSession.screenWaterMarkText.substring(0, 12) + "...";
				}
				textList.add(temp);
			}
			// With all three sources empty or disabled, no overlay view is added.
			if (textList.size() == 0) {
				return;
			}
			TextView v = new TextView(PDFViewActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			WatermarkDrawable bitmapDrawable = new WatermarkDrawable(
					this, textList,
					-AppSession.screenWaterMarkEs,
					AppSession.screenWaterFontSize,
					AppSession.screenWaterMarkAlpha,
					AppSession.screenWaterMarkColor);
			v.setBackgroundDrawable(bitmapDrawable);
			FrameLayout content = (FrameLayout) getWindow()
					.getDecorView()
					.findViewById(android.R.id.content);
			// The first child of android.R.id.content is the activity's root view; the overlay is
			// added last with fill-parent size, so it is drawn above the PDF.
			ViewGroup cv = (ViewGroup) content.getChildAt(0);
			cv.addView(v, lp);
		}
	}

}
