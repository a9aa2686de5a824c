/*
 * Moves files between a protected store and a private cache folder, and picks the screen or
 * outside app that opens each decrypted file. openDecrypted drives the read path: it clears and
 * recreates the read cache, asks getOpenResult whether the type may open, builds the launch Intent
 * with createOpenIntent, checks RootDetector, and only then decrypts into the cache, makes the
 * copy read-only and extracts archives. encryptFile runs the other way: it copies an incoming file
 * to AppSession.cacheDirPath, checks level, root, mode and owner rights, and encrypts the copy
 * into outFile through PrivacyZone. Every routing choice reads static settings on AppSession and
 * PlatformApp, so those must be loaded before any of these methods is called.
 */
package app.files;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.lddf;
import com.jalbero.mobileplatform.PDFViewActivity;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.PrivacyZone.PrivacyZone;
import com.jalbero.mobileplatform.aloneApproval.tbs.FileDisplayActivity;
import com.jalbero.mobileplatform.aloneApproval.tbs.FullScreenActivity;
import com.jalbero.mobileplatform.filebrowser.WeixinFileActivity;
import com.jalbero.mobileplatform.viewer.BookActivity;
import com.jalbero.mobileplatform.viewer.DocViewerActivity;
import com.jalbero.mobileplatform.viewer.MyImageViewer;
import com.jalbero.mobileplatform.viewer.videoViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.command.AppSession;
import app.command.CommonUtils;
import app.command.FilePermissions;
import app.command.OfficeOpener;
import app.command.RootDetector;
import app.ids.PushSetup;
import app.util.AppUtils;
import app.util.DebugLog;

/**
 * Unified secure file handling helper class
 * Provides shared methods for encrypted file operations including opening, copying, and path management
 */
public class SecureFileHelper {

    /**
     * Decrypt a file into the read cache and return a content Uri for the decrypted copy
     * @param context Context
     * @param filePath Encrypted file path
     * @return Content Uri of the decrypted file, or null if decryption failed
     */
    public static Uri decryptForUri(Context context, String filePath){
        // The read cache is created on demand with owner-only mode 700; a failed chmod is only
        // logged, so decryption still goes ahead.
        File cacheLoc = new File(PlatformApp.getAppContext().getCacheDir().getPath() + "/app_read/");
        File encFile = new File(filePath);
        if (!cacheLoc.exists()) {

            cacheLoc.mkdirs();
            try {
                FilePermissions.setPermissions(cacheLoc.toString(), "700");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The decrypted copy keeps the encrypted file's name, so the returned Uri can be built
        // from that name alone.
        int result = PrivacyZone.jniDecryptFile(AppSession.fsHandle, filePath, cacheLoc.toString() + "/" + encFile.getName());
        // Any code other than the library's success value means failure, and the caller gets null
        // instead of a Uri.
        if(result == PrivacyZone.jniSuccess()){
            // Only the file name, percent-encoded, is placed after the fixed authority, for example
            // "/sdcard/x/b c.docx" gives ".../b%20c.docx".
            return Uri.parse("content://com.jalbero.mobileplatform.filebrowser.content/" + Uri.encode(new File(cacheLoc.toString() + "/" + encFile.getName()).getName()));
        }else{
            return null;
        }
    }

    /**
     * Copy a single file
     * @param oldPath Source file path
     * @param newPath Target file path
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source is silently skipped. FileOutputStream truncates an existing target,
            // and on an error the target is removed so no partial copy is left behind.
            if (oldfile.exists()) { // File exists
                InputStream in = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                // Copies in 1024-byte chunks; read returns -1 only at end of stream, and each
                // write passes byteread so the last short chunk is not padded.
                byte[] buffer = new byte[1024];
                while ( (byteread = in.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                in.close();
                fs.close();
            }
        }
        catch (Exception e) {
            // Errors are logged and swallowed, so the caller gets no exception and must check the
            // target file to know whether the copy happened.
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            new File(newPath).delete();

        }
    }

    /**
     * Returns path unchanged when no file is there; otherwise a counter is inserted before the
     * last dot until the name is free, for example with report.pdf and report-1.pdf present it
     * returns report-2.pdf.
     */
    public static String nextAvailablePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }

        // The split uses the last dot anywhere in the path, folder names included; with no dot at
        // all ext is empty and the counter goes at the very end, as in notes-1.
        String pathName = path.lastIndexOf(".") >= 0 ? path.substring(0, path.lastIndexOf(".")) : path;
        String ext = path.lastIndexOf(".") >= 0 ? path.substring(path.lastIndexOf(".")) : "";

        // Counting starts at 1, so the first alternative is always name-1.ext, never name-0.ext.
        int i = 1;
        while (new File(pathName + "-" + i + ext).exists()) {
            i++;
        }

        return pathName + "-" + i + ext;
    }

    /**
     * Works like nextAvailablePath, but each existence test is made on the name
     * PrivacyZone.jniEncode gives the candidate, while the path returned is the plain, unencoded
     * one.
     */
    public static String nextAvailableEncodedPath(String path, String decPath) {
        String outFile = PrivacyZone.jniEncode(AppSession.fsHandle, path);
        File file = new File(outFile);
        String pathName;
        String ext = "";
        // A null decPath is treated as empty, which gives names with a double dash such as
        // doc--1.txt.
        if (decPath == null) {
            decPath = "";
        }
        // When the encoded name is free the input comes back unchanged, without the decPath tag.
        if (!file.exists()) {
            return path;
        } else {

            pathName = path.lastIndexOf(".") >= 0 ? path.substring(0, path.lastIndexOf(".")) : path;
            ext = path.lastIndexOf(".") >= 0 ? path.substring(path.lastIndexOf(".")) : "";

            int i = 1;
            // For example, path a/doc.txt with decPath x tries a/doc-x-1.txt, then a/doc-x-2.txt,
            // and so on, until the encoded form of a candidate does not exist.
            while (new File(PrivacyZone.jniEncode(AppSession.fsHandle, pathName + "-" + decPath + "-" + i + ext)).exists()) {
                i++;
            }
            return pathName + "-" + decPath + "-" + i + ext;
        }
    }

    /**
     * Get icon resource ID based on file extension
     * @param type File extension
     * @return Icon resource ID
     */
    public static int getFileIconRes(String type) {
        // The type is upper-cased first, so matching ignores case; a null type throws
        // NullPointerException here.
        type = type.toUpperCase();
        int rid;
        if (type.equals("DOC") || type.equals("DOCX") || type.equals("WPS")) {
            rid = R.drawable.ic_file_doc;
        } else if (type.equals("XLS") || type.equals("XLSX") || type.equals("ET")) {
            rid = R.drawable.ic_file_xls;
        } else if (type.equals("PPT") || type.equals("PPTX") || type.equals("DPS")) {
            rid = R.drawable.ic_file_ppt;
        } else if (type.equals("PDF")) {
            rid = R.drawable.ic_file_pdf;
        } else if (type.equals("TXT") || type.equals("LOG")){
            rid = R.drawable.ic_file_text;
        } else if (type.equals("MP4") || type.equals("MKV") || isVideo(type)) {
            rid = R.drawable.ic_file_video;
        } else if (type.equals("JPG") || type.equals("PNG") || type.equals("JPEG") || type.equals("GIF")) {
            rid = R.drawable.ic_file_image;
        } else if (type.equals("ZIP") || type.equals("RAR") || type.equals("7Z")) {
            rid = R.drawable.ic_file_compression;
        } else if (type.equals("SWF")) {
            rid = R.drawable.ic_file_flash;
        } else if (type.equals("MP3") || isAudio(type)) {
            rid = R.drawable.ic_file_media;
        } else if (type.equals("APK")) {
            rid = R.drawable.ic_file_apk;
        } else {
            rid = R.drawable.ic_file_unknow;
        }
        return rid;
    }

    /**
     * Create Intent for opening decrypted file based on file type
     * @param context Context
     * @param newPath Decrypted file path
     * @return Corresponding Intent
     */
    public static Intent createOpenIntent(Context context, String newPath) {
        // The type is the text after the last dot; when the file name itself has no dot,
        // AppUtils.getFileType supplies it, and an empty answer becomes "unknow", which only the
        // final fallback branch accepts.
        String type = newPath.substring(newPath.lastIndexOf(".") + 1);
        if(!(newPath.substring(newPath.lastIndexOf("/") + 1)).contains(".")){
            String fileType = AppUtils.getFileType(newPath);
            if(!TextUtils.isEmpty(fileType)){
                type = fileType;
            }else{
                type = "unknow";
            }
        }
        Log.i("---FileBrowserCommnon", "TMP_Path:" + newPath);
        // The path is also published in the shared PlatformApp.tmpFilePath field before any
        // routing decision.
        PlatformApp.tmpFilePath = newPath;
        type = type.toUpperCase();
        Intent intent2 = new Intent();
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // hasTemplatePath is true only for Word, Excel or PowerPoint types whose PlatformApp list
        // is non-empty; opening through OfficeOpener also sets PlatformApp.templateOpened and
        // replaces intent2 with the opener's Intent.
        if(hasTemplatePath(type)) {
            PlatformApp.templateOpened = true;
            if (type.equals("DOC") || type.equals("DOCX")) {
                OfficeOpener officeOpener = new OfficeOpener();
                intent2 = officeOpener.openWord(context, newPath);
            } else if (type.equals("XLS") || type.equals("XLSX")) {
                OfficeOpener officeOpener = new OfficeOpener();
                intent2 = officeOpener.openExcel(context, newPath);
            } else if (type.equals("PPT") || type.equals("PPTX")) {
                OfficeOpener officeOpener = new OfficeOpener();
                intent2 = officeOpener.openPowerPoint(context, newPath);
            } else {
                OfficeOpener officeOpener = new OfficeOpener();
                intent2 = officeOpener.openOther(context, newPath);
            }
        } else if (isWpsType(type)) {
            // An outside app is tried only when useWps is non-zero and either wpsOpenType is 0 or
            // the type's bit is set; for example wpsOpenType 3 sets the DOC (1) and DOCX (2) bits,
            // so a DOC qualifies and an XLS does not.
            boolean isWPSOpen = AppSession.useWps != 0 && (isLimitedType(type) || 0L == AppSession.wpsOpenType);
            boolean successful = false;
            if (isWPSOpen) {
                // Installed packages are checked in a fixed order, and the first one found gets
                // the launch class.
                if (PlatformApp.isPackageInstalled("com.kingsoft.moffice_pro")) {
                    intent2.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
                    successful = true;
                }else if (PlatformApp.isPackageInstalled("com.kingsoft.moffice_pro_hw")) {
                    intent2.setClassName("com.kingsoft.moffice_pro_hw", "cn.wps.moffice.documentmanager.PreStartActivity2");
                    successful = true;
                }else if (PlatformApp.isPackageInstalled("com.kingsoft.moffice_ent")) {
                    intent2.setClassName("com.kingsoft.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
                    successful = true;
                }else if (PlatformApp.isPackageInstalled("cn.wps.moffice_ent")) {
                    intent2.setClassName("cn.wps.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
                    successful = true;
                } else if (PlatformApp.isPackageInstalled("cn.wps.moffice")) {
                    intent2.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
                    successful = true;
                } else if (PlatformApp.isPackageInstalled("cn.wps.moffice_eng")) {
                    // The last package in the list is skipped when useWps is 1 or 3, which leaves
                    // successful false and falls through to the built-in viewers.
                    if(AppSession.useWps==3){
                        successful = false;
                    }else if(AppSession.useWps==1){
                        successful = false;
                    } else {
                        intent2.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
                        successful = true;
                    }
                }
            }
            if (!successful) {
                // With useWps 3 or 4 and no usable app, null is returned when wpsOpenType is 0 or
                // the type's bit is set; any other case falls through to the built-in viewers.
                if (3 == AppSession.useWps || 4 == AppSession.useWps) {
                    if((0L != AppSession.wpsOpenType) && isLimitedType(type)){
                        return null;
                    }else if(0L == AppSession.wpsOpenType){

                        return null;
                    }
                }
                boolean isNetEnable = false;
                // Network state comes from the platform ConnectivityManager; no active network
                // leaves isNetEnable false.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    isNetEnable = true;
                }
                boolean typeAllow = isOfficeTypeAllowed(type);

                // Office and TXT types go to FileDisplayActivity when their per-type AppSession
                // flag allows it or any network is available.
                if(isOfficeFile(type) && (typeAllow || isNetEnable)){
                    return FileDisplayActivity.createIntent(context, newPath);
                }
                // PPT and PPTX reach this test only after the previous one failed; they, along
                // with WPS, ET and DPS, get no viewer and the caller receives null.
                if (type.equals("PPTX") || type.equals("PPT") || type.equals("WPS") || type.equals("ET") || type.equals("DPS")) {
                    return null;
                } else if (type.equals("PDF")) {
                    // PDFViewActivity receives the full path and, as name, the text after the last
                    // slash.
                    intent2.setClass(context, PDFViewActivity.class);
                    intent2.putExtra("path", newPath);
                    String name = newPath.substring(newPath.lastIndexOf("/") + 1);
                    intent2.putExtra("name", name);

                } else if (type.equals("TXT")) {

                    intent2.setClass(context, BookActivity.class);
                    intent2.putExtra("path", newPath);
                    String name = newPath.substring(newPath.lastIndexOf("/") + 1);
                    intent2.putExtra("name", name);
                    intent2.putExtra("isSetScreenWaterMark", AppSession.screenWaterMarkEnabled);
                    intent2.putExtra("screenWaterMarkUsedTime", AppSession.screenWaterMarkUsedTime);
                    intent2.putExtra("screenWaterMarkUsedName", AppSession.screenWaterMarkUsedName);
                    intent2.putExtra("userNickName", AppSession.userNickName);
                    intent2.putExtra("screenWaterMarkText", AppSession.screenWaterMarkText);
                    intent2.putExtra("screenWaterMarkColor", AppSession.screenWaterMarkColor);
                    return FileDisplayActivity.createIntent(context, newPath);
                } else {
                    // The only types left here are DOC, DOCX, XLS and XLSX that failed the test
                    // above; they open in DocViewerActivity with the watermark settings.
                    intent2.setClass(context, DocViewerActivity.class);

                    intent2.putExtra("Path", newPath);
                    intent2.putExtra("isSetScreenWaterMark", AppSession.screenWaterMarkEnabled);
                    intent2.putExtra("screenWaterMarkUsedTime", AppSession.screenWaterMarkUsedTime);
                    intent2.putExtra("screenWaterMarkUsedName", AppSession.screenWaterMarkUsedName);
                    intent2.putExtra("userNickName", AppSession.userNickName);
                    intent2.putExtra("screenWaterMarkText", AppSession.screenWaterMarkText);
                    intent2.putExtra("screenWaterMarkColor", AppSession.screenWaterMarkColor);

                    try {
                        // Showing the toast is wrapped in try, so an exception from it cannot stop
                        // the Intent from being returned.
                        Toast.makeText(PlatformApp.getAppContext(), context.getString(R.string.network_msg), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                try {

                    // PushSetup supplies the extras bundle for this type, and the file is shared
                    // through the FileProvider authority made of the app package name plus
                    // ".fileprovider".
                    PushSetup.initPush(context);
                    Bundle anOption = PushSetup.buildBundle(context, type);
                    File file = new File(newPath);
                    intent2.setAction(Intent.ACTION_VIEW);
                    // setFlags replaces NEW_TASK with the read grant, so the receiving app can
                    // read the content Uri.
                    intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri build = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                                    + ".fileprovider", file);
                    intent2.setData(build);
                    intent2.putExtras(anOption);

                } catch (Exception e) {
                    // Any failure here, such as getUriForFile rejecting a file outside the
                    // provider's configured paths, returns null.
                    e.printStackTrace();
                    return null;
                }

            }
        } else if (isVideo(type) || isAudio(type)) {

            Bundle extraData = new Bundle();
            extraData.putString("videoUrl", "file:///" + newPath);
            Intent intent3 = new Intent("com.tencent.smtt.tbs.video.PLAY");
            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent3.setPackage(context.getPackageName());
            intent3.putExtra("extraData", extraData);
            return intent3;
        } else {

            if (isOfficeFile(type)) {
                return FileDisplayActivity.createIntent(context, newPath);
            } else {
                // isHtmlType also accepts GIF and LOG, so those types open in FullScreenActivity
                // as well.
                if (isHtmlType(type)) {
                    intent2.setClass(context, FullScreenActivity.class);
                    intent2.putExtra("path", newPath);
                } else if (type.equals("LOG")) {
                    intent2.setClass(context, BookActivity.class);
                    intent2.putExtra("path", newPath);
                    String name = newPath.substring(newPath.lastIndexOf("/") + 1);
                    intent2.putExtra("name", name);
                    intent2.putExtra("isSetScreenWaterMark", AppSession.screenWaterMarkEnabled);
                    intent2.putExtra("screenWaterMarkUsedTime", AppSession.screenWaterMarkUsedTime);
                    intent2.putExtra("screenWaterMarkUsedName", AppSession.screenWaterMarkUsedName);
                    intent2.putExtra("userNickName", AppSession.userNickName);
                    intent2.putExtra("screenWaterMarkText", AppSession.screenWaterMarkText);
                    intent2.putExtra("screenWaterMarkColor", AppSession.screenWaterMarkColor);
                } else if (type.equals("JPG") || type.equals("PNG") || type.equals("JPEG")) {
                    // JPG, PNG and JPEG open in MyImageViewer with the full watermark settings,
                    // and offlineMode is passed as shareFilePermission.
                    intent2.setClass(context, MyImageViewer.class);

                    intent2.putExtra("shareFilePermission", PlatformApp.offlineMode);
                    intent2.putExtra("isSetScreenWaterMark", AppSession.screenWaterMarkEnabled);
                    intent2.putExtra("screenWaterMarkUsedTime", AppSession.screenWaterMarkUsedTime);
                    intent2.putExtra("screenWaterMarkUsedName", AppSession.screenWaterMarkUsedName);
                    intent2.putExtra("userNickName", AppSession.userNickName);
                    intent2.putExtra("screenWaterMarkColor", AppSession.screenWaterMarkColor);
                    intent2.putExtra("screenWaterMarkText", AppSession.screenWaterMarkText);
                    intent2.putExtra("screenWaterMarkEs", AppSession.screenWaterMarkEs);
                    intent2.putExtra("screenWaterFontSize", AppSession.screenWaterFontSize);
                    intent2.putExtra("screenWaterMarkAlpha", AppSession.screenWaterMarkAlpha);
                    intent2.putExtra("imagePath", newPath);

                } else if (type.equals("MP4") || type.equals("MP3")) {
                    intent2.setClass(context, videoViewer.class);
                    intent2.putExtra("Path", "file://" + newPath);
                } else if (type.equals("RAR") || type.equals("ZIP") || type.equals("7Z")) {
                    // Archives open WeixinFileActivity in Decompress mode on the path without its
                    // extension, the folder that openDecrypted extracts into after decrypting.
                    intent2.setClass(context, WeixinFileActivity.class);
                    intent2.putExtra("type", "Decompress");
                    intent2.putExtra("filetype", type);
                    String temPath = newPath.substring(0, newPath.lastIndexOf("."));
                    intent2.putExtra("path", temPath);
                } else {
                    // Any other type gets the bare intent2, which has no target, in offline mode,
                    // and null otherwise.
                    if (PlatformApp.offlineMode) {
                        return intent2;
                    } else {
                        return null;
                    }
                }
            }
        }
        return intent2;
    }

    /**
     * Returns 0 on success, or the first failing check: -1 input missing, -3 negative secret
     * level, -11 rooted device, -8 decrypt mode off, -9 negative uid or gid, -10 no owner or group
     * right, -5 level above the user's, -13 when Df returns 3 or 4, -6 for other Df codes, -7 when
     * encryption fails.
     */
    public static int encryptFile(String inFile, String outFile, boolean onlyCheckOpen) {
        File cacheLoc = new File(AppSession.cacheDirPath);

        // The cache folder is deleted first, so only this call's copy is in it.
        CommonUtils.deletePath(cacheLoc.toString());

        // Both stored values are passed through CommonUtils.decryptAes; if that throws, the
        // defaults set just above stay in place.
        SharedPreferences sharedPreferences = PlatformApp.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String sMain = sharedPreferences.getString("MainKey", "");
        String eMain = sharedPreferences.getString("Company", "");
        String Main = "";
        byte[] Company = new byte[51201 + 513];

        try {
            Main = CommonUtils.decryptAes(sMain, "REPLACE_WITH_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String temp = CommonUtils.decryptAes(eMain, "REPLACE_WITH_KEY");
            // The decrypted text replaces the default buffer only when it is longer than 51202
            // characters; shorter text is ignored.
            if (!(temp.equals("")) && (temp.length() > (51201 + 1))) {
                Company = temp.getBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With jsonPolicy on, the stored values are passed to lddf only when moduleCodeMap has an
        // entry for 20; otherwise empty values go in.
        if(PlatformApp.jsonPolicy) {
            if(AppSession.moduleCodeMap.get(20) != null) {
                lddf.InitPwdLstDlp3(0, 0, 0, Main, "", 0, 0, Company);
            }else{
                lddf.InitPwdLstDlp3(0, 0, 0, "", "", 0, 0, new byte[51201 + 513]);
            }
        }else{
            lddf.InitPwdLstDlp3(0, 0, 0, Main, "", 0, 0, Company);
        }
        if (!cacheLoc.exists()) {

            cacheLoc.mkdirs();
            try {
                FilePermissions.setPermissions(cacheLoc.toString(), "700");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        File sFile = new File(inFile);
        sFile.length();

        // Copying happens before the checks, so the copy stays in the cache on every early return;
        // only the encryption step deletes it, and the next call clears the folder.
        File encFile = new File(cacheLoc.toString() + "/" + sFile.getName());
        copyFile(sFile.toString(), encFile.toString());

        if (sFile.exists()) {

            // Checks run in a fixed order (secret level, root, decrypt mode, owner rights, level
            // cap), and the first one that fails decides the code.
            int secretDegree = lddf.GetSecretLevel(inFile);
            int retVal;

            if (secretDegree < 0)

                return -3;

            if(RootDetector.isRooted()){
                return -11;
            }

            if (!AppSession.decryptModeEnabled) {
                return -8;
            }

            // When userRight is on, a file owned by another user is allowed only if groupIdMap
            // maps its group id, or the key 0xffffffffL, to true.
            if(AppSession.userRight) {

                int uid = lddf.GetUserId(inFile);
                int gid = lddf.GetGroupId(inFile);

                // Lookups use Long keys, gidObj here and 0xffffffffL below; an Integer key would
                // not equal a Long key of the same value.
                Long gidObj = new Long(gid);
                if((gid < 0)
                        || (uid <0))

                    return -9;

                // For example, with userId 5 and a file of uid 7 and gid 3, an entry 3=false falls
                // back to the 0xffffffffL entry, and if that is missing or false the result is
                // -10.
                if ((AppSession.userId != uid)) {
                    Boolean shrdFlag = AppSession.groupIdMap.get(gidObj);
                    if ((shrdFlag == null) || (shrdFlag == false)) {
                        shrdFlag = AppSession.groupIdMap.get(0xffffffffL);
                        if ((shrdFlag == null) || (shrdFlag == false))

                            return -10;
                    }
                }


            }


            // With decryptLevelOpen on, a file whose level is above AppSession.secretDegree is
            // refused; an equal level passes.
            if (AppSession.decryptLevelOpen) {
                if (secretDegree > AppSession.secretDegree)

                    return -5;
            }

            // Df runs on the cache copy, never on the input file itself.
            retVal = lddf.Df(encFile.toString());
            // Check-only mode never encrypts and leaves the copy in the cache.
            if (onlyCheckOpen) { // document only checks the file can be opened or not
                if (retVal == 0) {
                    return 0;
                } else if ((retVal==4) ||
                        (retVal==3))
                    return -13;
                else
                    return -6;
            } else { // normal encrypt process
                // Only a 0 from Df leads to the copy being encrypted into outFile; the copy is
                // then deleted whatever the encryption result.
                if (retVal == 0) {
                    retVal = PrivacyZone.jniEncryptFile(AppSession.fsHandle, encFile.toString(), outFile);
                    encFile.delete();
                    if (retVal == PrivacyZone.jniSuccess()) {
                        return 0;
                    } else
                        return -7;
                } else if ((retVal==4) ||
                        (retVal==3))
                    return -13;
                else
                    return -6;
            }

        }

        return -1;
    }

    /**
     * Maps each lower-cased office or text type to its AppSession tbs flag; any other type gives
     * false.
     */
    private static boolean isOfficeTypeAllowed(String type) {
        type = type.toLowerCase();
        boolean result = false;
        if (type.equals("ppt")) {
            result = AppSession.tbsPptAllowed;
        } else if (type.equals("pptx")) {
            result = AppSession.tbsPptxAllowed;
        } else if (type.equals("doc")) {
            result = AppSession.tbsDocAllowed;
        } else if (type.equals("docx")) {
            result = AppSession.tbsDocxAllowed;
        } else if (type.equals("xls")) {
            result = AppSession.tbsXlsAllowed;
        } else if (type.equals("xlsx")) {
            result = AppSession.tbsXlsxAllowed;
        } else if (type.equals("txt")) {
            result = AppSession.tbsTxtAllowed;
        }
        return result;
    }

    /**
     * Tests the type's bit in wpsOpenType: DOC 1, DOCX 2, XLS 4, XLSX 8, PPT 16, PPTX 32, WPS 64,
     * ET 128, DPS 256, PDF 512, TXT 1024; for example 1536 sets PDF and TXT, and the type must
     * already be upper-case.
     */
    private static boolean isLimitedType(String type) {
        boolean result = false;

        if (type.equals("TXT")) {
            result = (1024L == (AppSession.wpsOpenType & 1024L));
        } else if (type.equals("DOC")) {
            result = (1L == (AppSession.wpsOpenType & 1L));
        } else if (type.equals("DOCX")) {
            result = (2L == (AppSession.wpsOpenType & 2L));
        } else if (type.equals("XLS")) {
            result = (4L == (AppSession.wpsOpenType & 4L));
        } else if (type.equals("XLSX")) {
            result = (8L == (AppSession.wpsOpenType & 8L));
        } else if (type.equals("PDF")) {
            result = (512L == (AppSession.wpsOpenType & 512L));
        } else if (type.equals("PPT")) {
            result = (16L == (AppSession.wpsOpenType & 16L));
        } else if (type.equals("PPTX")) {
            result = (32L == (AppSession.wpsOpenType & 32L));
        } else if (type.equals("WPS")) {
            result = (64L == (AppSession.wpsOpenType & 64L));
        } else if (type.equals("ET")) {
            result = (128L == (AppSession.wpsOpenType & 128L));
        } else if (type.equals("DPS")) {
            result = (256L == (AppSession.wpsOpenType & 256L));
        }
        DebugLog.logErrorTag("---isLimitedType","result:"+result);
        return result;
    }

    /**
     * Returns true only when the type's PlatformApp list is non-empty: pendingArray for DOC and
     * DOCX, finishedArray for XLS and XLSX, failedArray for PPT and PPTX; any other type is false.
     */
    private static boolean hasTemplatePath(String type) {
        if (type.equals("DOC") || type.equals("DOCX")) {
            if (PlatformApp.pendingArray.length() == 0) {
                return false;
            }
        } else if (type.equals("XLS") || type.equals("XLSX")) {
            if (PlatformApp.finishedArray.length() == 0) {
                return false;
            }
        } else if (type.equals("PPT") || type.equals("PPTX")) {
            if (PlatformApp.failedArray.length() == 0) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns 1 to open, 2 or 3 to refuse with a message, and 4 to refuse silently in
     * openDecrypted; the starting 3 survives only when useWps is 4, no listed package is installed
     * and the type's wpsOpenType bit is set.
     */
    public static int getOpenResult(String filePath) {
        String type = filePath.substring(filePath.lastIndexOf(".") + 1).toUpperCase();
        int result = 3;

        if (isWpsType(type)) {
            if ((AppSession.useWps == 0) || (AppSession.useWps == 1) || (AppSession.useWps == 2)) {
                result = 1;
            } else if (AppSession.useWps == 3) {
                // Since the type is already known to pass isWpsType, this reduces to: the first
                // package is missing and the type's bit is set; for example DOC with wpsOpenType 1
                // and no package gives 2.
                if (!(PlatformApp.isPackageInstalled("com.kingsoft.moffice_pro")) && !(isWpsType(type) && !(isLimitedType(type)))) {
                    result = 2;
                } else {
                    result = 1;
                }

            } else if (AppSession.useWps == 4) {
                // Any listed package being installed is enough here, without checking the type's
                // bit.
                if ((PlatformApp.isPackageInstalled("com.kingsoft.moffice_pro")) || (PlatformApp.isPackageInstalled("com.kingsoft.moffice_pro_hw")) || (PlatformApp.isPackageInstalled("com.kingsoft.moffice_ent")) || (PlatformApp.isPackageInstalled("cn.wps.moffice_ent")) || PlatformApp.isPackageInstalled("cn.wps.moffice") || PlatformApp.isPackageInstalled("cn.wps.moffice_eng")) {
                    result = 1;

                } else if (isWpsType(type) && !(isLimitedType(type))) {

                    result = 1;
                }
            } else {
                result = 4;
            }
        } else {
            result = 4;
        }
        // Media, HTML-like types, LOG, images and archives, or any type in offline mode, force the
        // result to 1; for example an APK outside offline mode stays 4.
        if (isSpecialMedia(type) || (type.equals("LOG")) || type.equals("JPG") || type.equals("PNG") || type.equals("JPEG") || type.equals("MP4") || type.equals("MP3") || type.equals("RAR") || type.equals("ZIP") || type.equals("7Z") || PlatformApp.offlineMode) {


            result = 1;

        }

        return result;
    }

    private static boolean isAudio(String type) {
        type = type.toLowerCase();
        return type.equals("mp3") || type.equals("wma") || type.equals("flac") || type.equals("aac") || type.equals("ogg") ||
                type.equals("m4r") || type.equals("m4a") || type.equals("ape") || type.equals("mp2") || type.equals("amr");
    }

    private static boolean isOfficeFile(String type) {
        type = type.toLowerCase();
        return type.equals("ppt") || type.equals("pptx") || type.equals("doc") ||
                type.equals("docx") || type.equals("xls") || type.equals("xlsx") || type.equals("txt");
    }

    private static boolean isHtmlType(String type) {
        type = type.toLowerCase();
        return type.equals("htm") || type.equals("html") || type.equals("gif") ||
                type.equals("log");
    }

    /**
     * True for any type that isVideo, isAudio or isHtmlType accepts, so GIF, HTM and HTML count
     * here too.
     */
    private static boolean isSpecialMedia(String type) {
        return isVideo(type) || isAudio(type) || isHtmlType(type);
    }

    /**
     * Lower-cases its own copy, so case does not matter; the list also includes stream and
     * container names such as m3u8 and ts.
     */
    private static boolean isVideo(String type) {
        type = type.toLowerCase();
        return type.equals("mp4") || type.equals("flv") || type.equals("avi") || type.equals("3gp")
                || type.equals("wmv") || type.equals("rm") || type.equals("rmvb")
                || type.equals("mov") || type.equals("mkv")
                || type.equals("f4v")  || type.equals("vob") || type.equals("mpg")
                || type.equals("webm") || type.equals("ts") || type.equals("ogv")
                || type.equals("m3u8") || type.equals("asf");
    }

    /**
     * Unlike the other helpers, this one compares upper-case names only, so callers must
     * upper-case the type first.
     */
    private static boolean isWpsType(String type) {
        return type.equals("TXT") || type.equals("DOC") || type.equals("DOCX")
                || type.equals("XLS") || type.equals("XLSX") || type.equals("PDF")
                || type.equals("PPT") || type.equals("PPTX") || type.equals("WPS")
                || type.equals("ET") || type.equals("DPS");
    }

    /**
     * 同步打开解密文件，返回Intent对象供界面使用
     * 禁止打开或设备已root时显示Toast提示
     * @param context 上下文
     * @param oldPath 原加密文件路径
     * @return 打开文件的Intent，失败返回null
     */
    public static Intent openDecrypted(final Context context, String oldPath) {
        int decryptResult = 0;

        // This is the same read cache folder that decryptForUri writes into.
        File cacheLoc    = new File(PlatformApp.getAppContext().getCacheDir().getPath() + "/app_read/");
        File encFile = new File(oldPath);

        // 每次打开之前先清除缓存目录
        CommonUtils.deletePath(cacheLoc.toString());

        // The folder was just deleted, so it is recreated with owner-only mode 700 on every call.
        if (!cacheLoc.exists()) {
            cacheLoc.mkdirs();
            try {
                FilePermissions.setPermissions(cacheLoc.toString(), "700");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The decrypted copy keeps the encrypted file's name, so the type checks below can read
        // the extension before anything is decrypted.
        String newPath   = cacheLoc.toString() + "/" + encFile.getName();

        // The policy check runs on the name alone; refusals come back before any decrypted copy
        // exists.
        int iResult = getOpenResult(newPath);
        if(2==iResult) {
            // Toasts are posted through PlatformApp.uiHandler, so they appear after this method
            // has already returned null.
            PlatformApp.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, ErrorMessages.getErrorMessage(context, -14), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }else  if(3==iResult) {
            PlatformApp.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, ErrorMessages.getErrorMessage(context, -15), Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }else if(1==iResult){
            //获取文件打开的Intent
            Intent intent = SecureFileHelper.createOpenIntent(context,newPath);
            // A null Intent ends the call before decryption, so no decrypted copy is written.
            if (intent == null) {
                return null;
            }

            // Root is checked after the Intent is built but before any decrypted bytes reach the
            // cache.
            if(RootDetector.isRooted()){
                PlatformApp.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.rootNotAllowed), Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }
            // 复制解密
            decryptResult = PrivacyZone.jniDecryptFile(AppSession.fsHandle, oldPath, newPath);

            if (decryptResult == PrivacyZone.jniSuccess()) {
                try {
                    // The decrypted copy is made read-only with mode 444; a failed chmod is only
                    // logged, and the file still opens.
                    FilePermissions.setPermissions(newPath, "444");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Archives are extracted into the folder (path without extension) that the
                // WeixinFileActivity intent lists.
                String type = newPath.substring(newPath.lastIndexOf(".") + 1).toUpperCase();
                String extractDir = newPath.substring(0, newPath.lastIndexOf("."));
                // Extraction errors are logged only; the Intent is still returned, and the folder
                // may hold partial or no content.
                try {
                    if (type.equals("ZIP")) {
                        ZipUtils.unzipWithProgress(newPath, extractDir);
                    } else if (type.equals("RAR")) {
                        ZipUtils.extractArchive(new File(newPath), extractDir);
                    } else if (type.equals("7Z")) {
                        ZipUtils.extractZip(new File(newPath), new File(extractDir));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return intent;
            }
        }
        // Result 4, or a failed decryption, ends here with null and no message.
        return null;

    }
}
