/*
 * Shows a document inside a TBSReadView, taking its path from the launching Intent's "path" extra.
 * onCreate sets the layout, stores the path in filePath through initView, builds the title bar and
 * optional watermark, and then checks by extension whether the file needs a password. When the
 * reader view asks for its file, loadFile opens the local path directly, or first downloads any
 * path containing "http" into the temp directory. A successful password entry finishes this screen
 * and starts a fresh instance on the path returned by the decrypt helper. Vertical drags show or
 * hide the toolbar.
 */
package com.jalbero.mobileplatform.aloneApproval.tbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import http.HttpClient;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.BaseActivity;
import com.jalbero.mobileplatform.viewer.ToastUtils;
import com.jalbero.mobileplatform.viewer.ViewerDialog;
import com.jalbero.mobileplatform.viewer.WatermarkDrawable;

import app.download.FileDownloadCallback;
import app.files.ArchiveDecryptUtil;
import app.files.DocumentDecryptUtil;
import app.files.PasswordFileUtil;
import app.files.SecureFileDecryptor;
import app.command.AppSession;
import app.command.CommonUtils;
import app.util.AppUtils;
import app.util.DebugLog;

import http.HttpError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileDisplayActivity extends BaseActivity {

    /**
     * Reader view looked up in initView; it is stopped on destroy and again before a decrypted
     * copy is opened in a new instance.
     */
    private TBSReadView superFileView;
    private float touchStartY; // 触摸起始Y坐标
    /**
     * Latest Y of a move event; compared with touchStartY to decide whether to show or hide the
     * toolbar.
     */
    private float lastTouchY;
    /**
     * Decimal action codes of the current gesture appended one after another; cleared on ACTION_UP
     * and checked in dispatchTouchEvent to skip the toolbar logic.
     */
    private String touchSequence = "";

    /**
     * 下载网络文件并显示。
     */
    private void downloadAndShow(String url, final TBSReadView readView) {
        // The file is saved to AppSession.externalTmpDirPath under a name derived from the URL; on
        // failure only a toast is shown and the reader is given no file.
        HttpClient.get().url(url).build().execute(new FileDownloadCallback(
                AppSession.externalTmpDirPath,
                buildDownloadName(url)
        ) {
            @Override
            public void onError(HttpError error, Exception e, int errorCode) {
                ToastUtils.showToastText(FileDisplayActivity.this, -1, "下载文件失败");
            }

            @Override
            public void onSuccess(File file, int flag) {
                // Runs once the download callback reports success, so the reader receives the
                // saved local File rather than the URL.
                readView.displayFile(file);
            }
        });
    }

    /**
     * 加载显示文件
     */
    private void loadFile(TBSReadView readView) {
        // Any path containing "http" anywhere is treated as remote; every other path is opened
        // directly as a local file.
        if (getFilePath().contains("http")) {
            //下载文件，然后调用文件阅读器打开本地文件
            downloadAndShow(getFilePath(), readView);
        } else {
            //加载本地文件
            readView.displayFile(new File(getFilePath()));
        }
    }

    private String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Uses the last dot, so "report.v2.docx" gives "docx"; a name with no dot gives an empty
        // string.
        int index = name.lastIndexOf('.');
        return index > -1 ? name.substring(index + 1) : "";
    }

    /**
     * 初始化标题栏
     */
    private void initActionBar() {
        // The share action is added only in offline mode; the title and back button below are set
        // in every case.
        if (PlatformApp.offlineMode) {
            setTitleAction(1, -11, getString(R.string.share), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.shareFile(FileDisplayActivity.this, filePath);
                }
            });
        }

        // The title is the part after the last slash, so filePath must already be set; that is why
        // initActionBar runs after initView.
        setTitleAction(0, -11, getFileName(getFilePath()), null);
        setTitleAction(-1, -11, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 添加水印
     */
    private void addWatermark() {
        // The watermark is drawn only when it is enabled and either jsonPolicy is off or
        // moduleCodeMap has an entry for key 60.
        if (((!PlatformApp.jsonPolicy && AppSession.screenWaterMarkEnabled) || (AppSession.screenWaterMarkEnabled && AppSession.moduleCodeMap.get(60) != null))) {
            List<String> textList = new ArrayList<>();
            // The timestamp is formatted once here, so the watermark shows the time the screen
            // opened and does not change afterwards.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            if (AppSession.screenWaterMarkUsedTime) {
                textList.add(sdf.format(new Date()));
            }
            if (!TextUtils.isEmpty(AppSession.userNickName) && AppSession.screenWaterMarkUsedName) {
                // Names longer than 12 characters are cut to their first 12 plus "...", so a
                // 15-character name becomes 12 letters followed by the ellipsis.
                String tempText = AppSession.userNickName.length() > 12 ? AppSession.userNickName.substring(0, 12) + "..." : AppSession.userNickName;
                textList.add(tempText);
            }
            if (!TextUtils.isEmpty(AppSession.screenWaterMarkText)) {
                String tempText = AppSession.screenWaterMarkText.length() > 12 ? AppSession.screenWaterMarkText.substring(0, 12) + "..." : AppSession.screenWaterMarkText;
                textList.add(tempText);
            }
            // If none of time, name or custom text applies, no overlay view is added at all.
            if (textList.size() != 0) {
                TextView tv = new TextView(this);
                // -1 by -1 is MATCH_PARENT for width and height, so the watermark view is sized to
                // fill its parent.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
                tv.setBackgroundDrawable(
                        new WatermarkDrawable(
                                this,
                                textList,
                                -AppSession.screenWaterMarkEs,
                                AppSession.screenWaterFontSize,
                                AppSession.screenWaterMarkAlpha,
                                AppSession.screenWaterMarkColor)
                );
                // The overlay goes into the first child of the window's content frame, the view
                // that holds this screen's layout.
                FrameLayout frameLayout = (FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content);
                ((ViewGroup) frameLayout.getChildAt(0)).addView(tv, layoutParams);
            }
        }
    }

    /**
     * Builds the Intent for this screen, storing the path as a Serializable under "path", which
     * initView reads back with getSerializableExtra. openByExtension also uses it to reopen the
     * screen on a decrypted file.
     */
    public static Intent createIntent(Context context, String filePath) {
        Intent i = new Intent(context, FileDisplayActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("path", filePath);
        i.putExtras(args);
        return i;
    }

    /**
     * 通过后缀在线打开
     */
    private void openByExtension() {
        // Everything after the last dot becomes ext, so "/x/a.docx" gives "docx". With no dot the
        // whole path is used, no branch matches and no password check happens.
        String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
        // The three newer Office formats share one decrypt helper. In this branch only a result of
        // "1" is handled specially, and any other result is opened as a new file path.
        if (ext.equals("pptx") || ext.equals("xlsx") || ext.equals("docx")) {
            if (SecureFileDecryptor.isReadable(filePath)) {
                final ViewerDialog dialog = new ViewerDialog(FileDisplayActivity.this);
                dialog.showDialog();
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A result of "1" keeps the dialog open and shows the password error; any
                        // other value is used as the path of the file to open next.
                        String mPassWordEt = SecureFileDecryptor.decryptFile(filePath, dialog.getPassword());
                        if (mPassWordEt.equals("1")) {
                            dialog.showPasswordError();
                        } else {
                            if (superFileView != null) {
                                superFileView.stopDisplay();
                            }
                            // This screen finishes and a new instance starts on the returned path,
                            // so the reader, title and watermark are rebuilt for that file.
                            finish();
                            startActivity(createIntent(FileDisplayActivity.this, mPassWordEt));
                            dialog.dismissDialog();
                        }
                    }
                });
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissDialog();
                    }
                });
            }
        } else if (ext.equals("xls")) {
            // .xls uses its own helper. Unlike the branch above, a result of "2" only closes the
            // dialog and leaves the current file displayed.
            if (DocumentDecryptUtil.isPasswordProtected(filePath)) {
                final ViewerDialog dialog = new ViewerDialog(FileDisplayActivity.this);
                dialog.showDialog();
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mPassWordEt = DocumentDecryptUtil.decryptFile(filePath, dialog.getPassword());
                        if (mPassWordEt.equals("1")) {
                            dialog.showPasswordError();
                        } else if (mPassWordEt.equals("2")) {
                            dialog.dismissDialog();
                        } else {
                            if (superFileView != null) {
                                superFileView.stopDisplay();
                            }
                            finish();
                            startActivity(createIntent(FileDisplayActivity.this, mPassWordEt));
                            dialog.dismissDialog();
                        }
                    }
                });
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissDialog();
                    }
                });
            }
        } else if (ext.equals("doc")) {
            // .doc follows the same handling as .xls: "1" shows the password error, "2" closes the
            // dialog, and anything else is opened as a path.
            if (PasswordFileUtil.isPasswordProtected(filePath)) {
                final ViewerDialog dialog = new ViewerDialog(FileDisplayActivity.this);
                dialog.showDialog();
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mPassWordEt = PasswordFileUtil.decryptFile(filePath, dialog.getPassword());
                        if (mPassWordEt.equals("1")) {
                            dialog.showPasswordError();
                        } else if (mPassWordEt.equals("2")) {
                            dialog.dismissDialog();
                        } else {
                            if (superFileView != null) {
                                superFileView.stopDisplay();
                            }
                            finish();
                            startActivity(createIntent(FileDisplayActivity.this, mPassWordEt));
                            dialog.dismissDialog();
                        }
                    }
                });
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only in the .doc branch does cancelling also close this screen; the
                        // other branches just dismiss the dialog.
                        finish();
                        dialog.dismissDialog();
                    }
                });
            }
        } else if (ext.equals("ppt")) {
            // .ppt is checked with ArchiveDecryptUtil and handles "1", "2" and path results the
            // same way as .xls and .doc.
            boolean b = ArchiveDecryptUtil.isPasswordProtected(filePath);
            if (b) {
                final ViewerDialog dialog = new ViewerDialog(FileDisplayActivity.this);
                dialog.showDialog();
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mPassWordEt = ArchiveDecryptUtil.decryptFile(filePath, dialog.getPassword());
                        if (mPassWordEt.equals("1")) {
                            dialog.showPasswordError();
                        } else if (mPassWordEt.equals("2")) {
                            dialog.dismissDialog();
                        } else {
                            if (superFileView != null) {
                                superFileView.stopDisplay();
                            }
                            finish();
                            startActivity(createIntent(FileDisplayActivity.this, mPassWordEt));
                            dialog.dismissDialog();
                        }
                    }
                });
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissDialog();
                    }
                });
            }
        }
    }

    /**
     * 滑动显示和隐藏 导航栏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event's action code is appended as decimal digits, so a tap adds "0" and then "1".
        // ACTION_UP then clears the string for the next gesture.
        touchSequence += ev.getAction();
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchSequence = "";
        }
        // Once a gesture's code string starts with "0261222" or grows past 15 characters, toolbar
        // toggling is skipped and the event only goes to normal dispatch.
        if (touchSequence.startsWith("0261222") || touchSequence.length() > 15) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the touch-down point. Dragging from y=300 to y=480
                // (180 > 170) shows the toolbar, and dragging from y=300 to y=150 (150 > 140)
                // hides it. Drags in between leave the toolbar as it is.
                lastTouchY = ev.getY();
                // 向下滑動看上方
                if (lastTouchY - touchStartY > 170) {
                    setToolbarHidden(false);
                } else if (touchStartY - lastTouchY > 140) {
                    // 向上滑動看下方
                    setToolbarHidden(true);

                }
                break;
        }
        // Events are always passed on, so the reader still receives every touch while the toolbar
        // toggles.
        return super.dispatchTouchEvent(ev);
    }

    public String getFileName(String path) {
        // Returns the part after the last slash, so "/sdcard/a.pdf" gives "a.pdf". Because end is
        // never -1, only a path with no slash returns null.
        int start = path.lastIndexOf("/");
        int end = path.length();
        if (start != -1 && end != -1) {
            return path.substring(start + 1, end);
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the reader view. initView must run
        // before initActionBar and openByExtension because both read filePath.
        setContentLayout(R.layout.activity_file_display);
        initView();
        initActionBar();
        addWatermark();

        // While loginCount is 0 the window gets FLAG_SECURE, which blocks screenshots and keeps
        // the content out of screen recordings.
        if (PlatformApp.loginCount == 0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Runs last, so any password dialog appears over the fully built screen.
        openByExtension();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reader when the screen is destroyed; the null check covers a destroy before
        // initView assigned the view.
        if (superFileView != null) {
            superFileView.stopDisplay();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_COMPLETE shows the warning toast; lower levels do nothing beyond the
        // superclass.
        if (level == TRIM_MEMORY_COMPLETE) {
            ToastUtils.showToastText(FileDisplayActivity.this, -1, "内存不足！APP将关闭，请清理内存后重试！");
        }
    }

    public void initView() {
        superFileView = (TBSReadView) findViewById(R.id.mSuperFileView);

        // loadFile runs whenever the reader view calls back for its file, and it reads filePath at
        // that moment.
        superFileView.setOnGetFilePathListener(new TBSReadView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(TBSReadView mSuperFileView) {
                loadFile(mSuperFileView);
            }
        });

        Intent intent = getIntent();
        // Read as a Serializable to match createIntent. An empty or missing path leaves filePath
        // unset.
        String filePath = (String) intent.getSerializableExtra("path");
        if (!TextUtils.isEmpty(filePath)) {
            DebugLog.logDebugTag("---FileDisplayActivity", "文件Path：" + filePath);
            File f = new File(filePath);
            // Logs whether the path exists and is a regular file; the path is stored whatever the
            // result.
            DebugLog.logDebugTag("---FileDisplayActivity", "文件Path：" + f.exists() + "|isFile:" + f.isFile());
            setFilePath(filePath);
        }

        // Called after the callback is registered and filePath is set, so loadFile has a path
        // whenever the view asks for one.
        superFileView.show();
    }

    /**
     * 构建下载后的文件名。
     */
    private String buildDownloadName(String url) {
        // The MD5 hex of the URL bytes plus the URL's extension, so a URL ending in ".pdf" gives a
        // hex name ending in ".pdf", and the same URL always maps to the same name.
        return CommonUtils.md5Hex(url.getBytes()) + "." + getExtension(url);
    }

    private String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Path of the displayed file, set from the Intent in initView. The title bar, share action,
     * loader and password check all read it.
     */
    private String filePath;
}
