/*
 * Static helpers for an Android app: timestamp parsing and comparison, offline-login time
 * tracking, file typing by header bytes, extensions and MIME types, dotted version checks, file
 * sharing, and byte-count formatting. getFileType passes a path to getFileHeader, which reads ten
 * bytes and hex-encodes them through bytesToHex, then looks the result up in the fileSignatures
 * table filled once by the static block. shareFile gets its type from getMimeType, which relies on
 * getFileExtension, and showShareNote hands shareFile the path held in PlatformApp.serverAddress.
 * checkOfflineTime keeps per-user values in PrefsStore, keyed by AppSession.userName.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.jalbero.DlpMobileplatform.R;
import com.jalbero.mobileplatform.PlatformApp;
import com.jalbero.mobileplatform.aloneApproval.LogoutDlg;
import com.jalbero.mobileplatform.aloneApproval.others.UpdateReceiver;
import com.jalbero.mobileplatform.viewer.ConfirmDialog;
import com.jalbero.mobileplatform.viewer.ToastUtils;

import android.support.v4.content.LocalBroadcastManager;
import app.command.AppSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AppUtils {

    /**
     * Maps a file header's hex text to an extension. Lookup is an exact string match against the
     * twenty lowercase hex characters that getFileHeader returns.
     */
    private static final HashMap<String, String> fileSignatures = new HashMap<>();

    static {
        fileSignatures.put("ffd8ffe000104a464946", "jpg");//jpeg,jpg
        fileSignatures.put("89504e470d0a1a0a0000", "png");//png
        fileSignatures.put("47494638396126026f01", "gif");//gif
        fileSignatures.put("49492a00227105008037", "tif");//tiff
        fileSignatures.put("424d228c010000000000", "bmp");
        fileSignatures.put("424d8240090000000000", "bmp");
        fileSignatures.put("424d8e1b030000000000", "bmp");
        fileSignatures.put("41433130313500000000", "dwg");//CAD
        fileSignatures.put("3c21444f435459504520", "html");//HTML (html)
        fileSignatures.put("3c21646f637479706520", "htm");//HTML (htm)
        fileSignatures.put("48544d4c207b0d0a0942", "css");//css
        fileSignatures.put("696b2e71623d696b2e71", "js");//js
        fileSignatures.put("7b5c727466315c616e73", "rtf");//Rich Text Format (rtf)
        fileSignatures.put("38425053000100000000", "psd");//Photoshop (psd)
        fileSignatures.put("46726f6d3a203d3f6762", "eml");//Email
        fileSignatures.put("d0cf11e0a1b11ae10000", "doc");//MS Word，与下面vsd、wps的文件头相同，最终取wps
        fileSignatures.put("d0cf11e0a1b11ae10000", "vsd");//Visio 绘图
        fileSignatures.put("5374616E64617264204A", "mdb");//MS Access (mdb)
        fileSignatures.put("252150532D41646F6265", "ps");
        fileSignatures.put("255044462d312e350d0a", "pdf");//Adobe Acrobat (pdf)
        fileSignatures.put("2e524d46000000120001", "rmvb");
        fileSignatures.put("464c5601050000000900", "flv");
        fileSignatures.put("00000020667479706d70", "mp4");
        fileSignatures.put("49443303000000002176", "mp3");
        fileSignatures.put("000001ba210001000180", "mpg");
        fileSignatures.put("3026b2758e66cf11a6d9", "wmv");//wmv与asf相同
        fileSignatures.put("52494646e27807005741", "wav");//Wave (wav)
        fileSignatures.put("52494646d07d60074156", "avi");
        fileSignatures.put("4d546864000000060001", "mid");//MIDI (mid)
        fileSignatures.put("504b0304140000000800", "zip");
        fileSignatures.put("526172211a0700cf9073", "rar");
        fileSignatures.put("235468697320636f6e66", "ini");
        fileSignatures.put("504b03040a0000000000", "docx");//docx
        fileSignatures.put("4d5a9000030000000400", "exe");//可执行文件
        fileSignatures.put("3c25402070616765206c", "jsp");//jsp文件
        fileSignatures.put("4d616e69666573742d56", "mf");//MF文件
        fileSignatures.put("3c3f786d6c2076657273", "xml");//xml文件
        fileSignatures.put("494e5345525420494e54", "sql");//sql文件
        fileSignatures.put("7061636b616765207765", "java");//java文件
        fileSignatures.put("406563686f206f66660d", "bat");//bat文件
        fileSignatures.put("1f8b0800000000000000", "gz");//gz文件
        fileSignatures.put("6c6f67346a2e726f6f74", "properties");//properties文件
        fileSignatures.put("cafebabe0000002e0041", "class");//class文件
        fileSignatures.put("49545346030000006000", "chm");//chm文件
        fileSignatures.put("04000000010000001300", "mxp");//mxp文件
        fileSignatures.put("504b0304140006000800", "docx");//docx文件
        fileSignatures.put("d0cf11e0a1b11ae10000", "wps");//WPS文字
        fileSignatures.put("6431303a637265617465", "torrent");
        fileSignatures.put("6D6F6F76", "mov");
        fileSignatures.put("FF575043", "wpd");
        fileSignatures.put("CFAD12FEC5FD746F", "dbx");
        fileSignatures.put("2142444E", "pst");
        fileSignatures.put("AC9EBD8F", "qdf");
        fileSignatures.put("E3828596", "pwl");
        fileSignatures.put("2E7261FD", "ram");
        // getFileType passes this marker straight to get, so a missing or too-small file yields
        // null, just as an unknown header does.
        fileSignatures.put("null", null); //文件过小时getFileHeader返回"null"
    }

    //获取两个时间差
    public static long getTimeSpan(String startTime, String endTime) throws ParseException {
        // Both strings must match yyyy-MM-dd HH:mm:ss, or parse throws ParseException to the
        // caller. The expiry check runs first, so an end time already past returns -1 even when it
        // also comes before the start.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        Date sDate = sdf.parse(startTime);
        Date eDate = sdf.parse(endTime);
        long sTime = sDate.getTime();
        long eTime = eDate.getTime();

        if (eTime < curDate.getTime()){//结束时间在当前时间之前，过期
            return -1;
        }else if (eTime < sTime){//结束时间在开始时间以前，错误
            return -2;
        }
        // The span is in milliseconds: a start of 10:00:00 and an end of 10:05:00 on the same day
        // give 300000.
        return (eTime - sTime);
    }


    //将传入的时间和当前时间比较，若传入时间在当前时间之前，过期返回-1，否则返回0
    public static long compareWithNow(String strTime) throws ParseException {
        // Parsing uses the device's default time zone. A time equal to the current millisecond
        // counts as not past and returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        Date sDate = sdf.parse(strTime);
        long sTime = sDate.getTime();
        if (sTime < curDate.getTime()){//传入时间在当前时间之前
            return -1;
        }
        return 0;
    }


    /**
     * Encodes each byte as two uppercase hex digits. Null or empty input returns null rather than
     * an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives FF
            // instead of the sign-extended ffffffff.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();//转换为16进制并大写
            // A single-digit value is left-padded, so 0x0A becomes 0A and every byte takes exactly
            // two characters.
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }


    /**检查离线模式下已使用的时间，计算剩余离线时间
     * @param context
     * @param serverTime 服务器时间（毫秒数），可能为null
     */
    public static void checkOfflineTime(Context context, String serverTime) {
        // Does nothing unless the current session logged in offline.
        if (!PlatformApp.offlineLogin) return;
        SoftReference<Context> mContext = new SoftReference<>(context);
        long curServerTime = System.currentTimeMillis();
        // When a server time is given, it replaces the device clock for all later arithmetic; the
        // difference is only logged. serverTime must be a decimal millisecond string, or parseLong
        // throws NumberFormatException.
        if (serverTime != null){
            //取出差值
            long subTimeSpan = Long.parseLong(serverTime) - curServerTime;
            //打印出差值
            DebugLog.logErrorTag("---差值1", subTimeSpan + "毫秒");

            //用服务器时间覆盖系统时间
            curServerTime = Long.valueOf(serverTime);
        }
        //检测开始使用时间
        long beginMTime = PrefsStore.getBeginOfflineMTime(mContext.get(), AppSession.userName);
        // A stored begin time of 0 means no offline period has started for this user. The current
        // time is saved as the start, so elapsed time becomes 0.
        if (beginMTime == 0){
            //保留当前时间为开始时间
            PrefsStore.putOfflineMTime(mContext.get(), AppSession.userName, curServerTime);
            beginMTime = curServerTime;
        }
        //当前离线时间已经过了多長时间
        long mTimeSpan = curServerTime - beginMTime;
        // A negative elapsed time means the clock now reads earlier than the saved start, such as
        // after the clock was set back. The user is sent to LogoutDlg with an error message, and
        // no remaining time is stored.
        if (mTimeSpan < 0){
            //打印出差值
            DebugLog.logErrorTag("---差值2", mTimeSpan + "毫秒");
            Intent logoutIntent = new Intent(mContext.get(), LogoutDlg.class);
            logoutIntent.putExtra("msg", mContext.get().getString(R.string.offlineTimeError));
            mContext.get().startActivity(logoutIntent);
            return;
        }

        // Integer division truncates, so 119999 ms counts as 1 minute.
        long minSpan = mTimeSpan / 1000 / 60;
        DebugLog.logErrorTag("---已经过去", minSpan + "分钟");

        //获得总共可以使用的离线时间，减去已经过去的，如果还有剩余，更新剩余
        long totalOfflineMinute = AppSession.offlineTime;
        // AppSession.offlineTime is taken as minutes. For example, 120 allowed minutes with 45
        // elapsed leaves 75. The remainder is stored even when it is zero or negative.
        long remainOfflineMinute = totalOfflineMinute - minSpan;
        PrefsStore.putRemainOfflineMTime(mContext.get(), AppSession.userName, remainOfflineMinute);
        // Time left above zero is broadcast locally under UpdateReceiver.ACTION_OFFLINE_MODEL with
        // the minutes as an extra. Zero or less opens LogoutDlg instead.
        if (remainOfflineMinute > 0){
            DebugLog.logErrorTag("---剩余时间", (remainOfflineMinute) + "分钟");
            LocalBroadcastManager.getInstance(mContext.get()).sendBroadcast(new Intent(UpdateReceiver.ACTION_OFFLINE_MODEL)
                    .putExtra("remainOfflineTime", remainOfflineMinute));
        }else{
            //离线时间到，退出
            Intent logoutIntent = new Intent(mContext.get(), LogoutDlg.class);
            logoutIntent.putExtra("msg", mContext.get().getString(R.string.offlineNotEnough));
            mContext.get().startActivity(logoutIntent);
        }

    }


    public static int getDaysBetween(String startDay, String endDay) {

        // A date that can't be parsed is printed and counts as no days.
        SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate= null;
        Date endDate=null;
        try {
            beginDate = fmt.parse(startDay);
            endDate= fmt.parse(endDay);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Only the date part is parsed. The result is signed, so an end day before the start day
        // gives a negative count.
        int days = calcDaysBetween(beginDate, endDate);
        return days;
    }

    /**
     * Returns one of three things: the marker "null" for a missing file or one shorter than 11
     * bytes, the lowercase hex of the first ten bytes on success, or Java null if opening or
     * reading throws.
     */
    public static String getFileHeader(String filePath) {
        String value = null;
        File file = new File(filePath);
        if (file.exists() && file.length() >= 11) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                byte[] b = new byte[10];
                // A single read call is relied on to fill the buffer. Any bytes it leaves unread
                // stay zero and encode as 00.
                is.read(b, 0, b.length);
                // bytesToHex produces uppercase, so the text is lowercased to line up with the
                // table keys.
                value = bytesToHex(b).toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream even when reading failed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            return "null";
        }
        DebugLog.logDebugTag("---文件头", "value:" + value);
        return value;
    }




    /**
     * Both instants are moved to local midnight before subtracting. So 23:59 on one day to 00:01
     * on the next counts as 1 day, not 0.
     */
    public static int calcDaysBetween(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        long diff = c2.getTime().getTime() - c1.getTime().getTime();
        // The millisecond difference is divided by 86400000 per day and truncated toward zero. A
        // d2 earlier than d1 gives a negative count.
        return (int) (diff / ( 24 * 3600 * 1000));
    }

    /**
     * 获取指定文件的MIME类型
     *
     * @param f 文件对象
     * @return MIME类型
     */
    public static String getMimeType(File f) {
        String fExtension = getFileExtension(f);
        if (fExtension == null) {
            return "*/*";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fExtension);
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return "*/*";
    }

    /**
     * 获取文件的后缀名
     *
     * @param f 文件对象
     * @return 文件后缀名
     */
    private static String getFileExtension(File f) {
        // Only an existing non-directory file yields an extension; null, missing files and
        // directories return null. The text after the last dot is lowercased in Locale.US, so
        // Report.PDF gives pdf and a.tar.gz gives gz.
        if (f != null && f.exists() && !f.isDirectory()) {
            String fName = f.getName();
             /* 取得扩展名 */
            if (fName.equals("") || fName.endsWith(".")) {
                return null;
            }
            final int index = fName.lastIndexOf(".");
            if (index == -1) {
                return null;
            }
            String end = fName.substring(index + 1).toLowerCase(Locale.US);
            return end;
        }
        return null;
    }

    /**
     * Returns "unknow" when there is no dot. Only the part after the last slash is examined, so
     * "dir.v1/readme" also gives "unknow". Unlike getFileExtension, the suffix keeps its case and
     * the file need not exist. A null path throws inside the try and also yields "unknow".
     */
    public static String getSuffixFromPath(String filePath){
        String suffix = "unknow";
        try {
            if (filePath.contains(".")) {
                if (filePath.contains("/")) {
                    filePath = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                }
                if (filePath.contains(".")) {
                    suffix = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suffix;
    }

    /**
     * 获取应用版本名
     */
    public static String getVersionName(Context context){
        // Returns an empty string if the package manager cannot find the app's own package.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**判断first是否在second之后，时间格式为"yyyy-MM-dd HH:mm:ss"
     */
    public static boolean isFirstDateAfter(String firstTime, String secondTime) {
        // Strictly later only. Equal times return false, and so does any string that fails to
        // parse.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        Date first;
        Date second;
        try {
            first = df.parse(firstTime);
            second = df.parse(secondTime);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (first.getTime() > second.getTime()) {
            return true;
        }else {

            long firstTimeL = first.getTime();
            long secondTimeL = second.getTime();
            return false;
        }

    }

    /**判断版本是否在一定范围内
     * 版本号如"03.00.170813.SC"
     * @return 如果在版本之间，返回true, 否则false
     */
    public static boolean isVersionInRange(String curVersion, String beginVer, String endVer){
        boolean isInRange = false;
        try {
            // An empty end bound means no upper limit. An empty current version is treated as the
            // lowest possible, so it passes only against a begin of 00.00.000000.
            if (TextUtils.isEmpty(endVer)){
                endVer = "99.99.999999.SC";
            }
            if (TextUtils.isEmpty(curVersion)){
                curVersion = "00.00.000000.SC";
            }

            // Only the first three dotted parts are read, as integers, so a trailing tag such as
            // SC is ignored. A begin version that is null or not in this shape throws, and the
            // method returns false.
            String[] beginArray = beginVer.split("\\.");
            String[] endArray = endVer.split("\\.");
            String[] curArray = curVersion.split("\\.");

            // betweenTop, betweenMid and betweenLow feed only the log line below; the decision
            // comes from compareVersionParts.
            boolean betweenTop = (Integer.valueOf(curArray[0]) >= Integer.valueOf(beginArray[0])
                    && Integer.valueOf(curArray[0]) <= Integer.valueOf(endArray[0]));
            // A top part strictly above begin's and strictly below end's passes at once. Otherwise
            // the three parts are compared in order against begin and against end.
            if (Integer.valueOf(curArray[0]) > Integer.valueOf(beginArray[0])
                    && Integer.valueOf(curArray[0]) < Integer.valueOf(endArray[0])){
                //如果高于开始版本的top版本且低于结束版本的top版本，则肯定符合要求
                return true;
            }

            boolean betweenMid = (Integer.valueOf(curArray[1]) >= Integer.valueOf(beginArray[1])
                    && Integer.valueOf(curArray[1]) <= Integer.valueOf(endArray[1]));

            // The current version's third part is normalised to six digits; the begin and end
            // parts are not. Four digits gain two trailing zeros (1708 becomes 170800), and eight
            // digits lose their first two (20170813 becomes 170813).
            String curLow = curArray[2];
            if (curLow.length() == 4){
                curLow += "00";
            }
            //如果level是8位，去掉前两位
            if (curLow.length() == 8){
                curLow = curLow.substring(2, curLow.length());
            }
            boolean betweenLow = (Integer.valueOf(curLow) >= Integer.valueOf(beginArray[2])
                    && Integer.valueOf(curLow) <= Integer.valueOf(endArray[2]));
            Log.d("---isVersionMeet", "betweenTop:" + betweenTop +
                    ",betweenMid:" + betweenMid + ",betweenLow:" + betweenLow);
            // Both bounds are inclusive, and the parts compare in order top, mid, low. For
            // example, current 03.01.170813 against begin 03.00.180000 finds 3 equal to 3, then 1
            // above 0, so it is at or above begin whatever the low part is.
            return compareVersionParts(curArray[0], curArray[1], curLow, beginArray) >= 0
                    && compareVersionParts(curArray[0], curArray[1], curLow, endArray) <= 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when parsing or indexing throws, for instance on a version with fewer than
        // three dotted parts.
        return isInRange;
    }

    /**
     * Returns the sign of the first unequal part, compared numerically so 03 equals 3. A result of
     * 0 means all three parts are equal.
     */
    private static int compareVersionParts(String top, String mid, String low, String[] other) {
        int c = Integer.valueOf(top).compareTo(Integer.valueOf(other[0]));
        if (c == 0) c = Integer.valueOf(mid).compareTo(Integer.valueOf(other[1]));
        if (c == 0) c = Integer.valueOf(low).compareTo(Integer.valueOf(other[2]));
        return c;
    }

    /**
     * A null or empty path returns an empty string.
     */
    public static String getFileName(String path){
        if (TextUtils.isEmpty(path)){
            return "";
        }
        // Backslashes take priority, so a path containing both separators is cut after its last
        // backslash. A bare name with neither separator returns the fixed placeholder text, not
        // the name itself.
        if (path.contains("\\")){
            return path.substring(path.lastIndexOf("\\") + 1, path.length());
        }else if (path.contains("/")){
            return path.substring(path.lastIndexOf("/") + 1, path.length());
        }
        return "未知文件名";
    }


    public static void shareFile(Context context, String filePath){
        WeakReference<Context> mContext = new WeakReference<>(context);
        if (mContext.get() == null) return;
        if (TextUtils.isEmpty(filePath)){
            ToastUtils.showErrorToast(mContext.get(), context.getString(R.string.filePathError));
            return;
        }
        File shareFile = new File(filePath);

        // The authority is the package name plus .fileprovider, so the file must lie in a
        // directory that provider exposes. Otherwise getUriForFile throws
        // IllegalArgumentException, which is outside the try.
        String authority = mContext.get().getPackageName() + ".fileprovider";
        Uri contentUri = FileProvider.getUriForFile(mContext.get(), authority, shareFile);
        String mimeType = AppUtils.getMimeType(shareFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.setType(mimeType);
        //添加权限
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // The share goes through a chooser titled by shareDFile; a failure to start it is only
        // printed.
        try {
            mContext.get().startActivity(Intent.createChooser(shareIntent,
                    mContext.get().getString(R.string.shareDFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShareNote(Context context){
        // Only in offline mode is a dialog shown. Its confirm button shares the file whose path is
        // held in PlatformApp.serverAddress, so that field must be set before this call.
        if (PlatformApp.offlineMode){
            WeakReference<Context> mContext = new WeakReference<>(context);
            if (mContext.get() == null) return;

            final ConfirmDialog dialog = new ConfirmDialog(mContext.get());
            dialog.setTitleText(context.getString(R.string.note));
            dialog.setMessageText(context.getString(R.string.shareNote));
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                    // Clearing the address on cancel means a later confirm finds no path and shows
                    // the path error toast.
                    PlatformApp.serverAddress = "";
                }
            });
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                    try {
                        if (TextUtils.isEmpty(PlatformApp.serverAddress)){
                            ToastUtils.showErrorToast(mContext.get(),
                                    context.getString(R.string.filePathError));
                        }else{
                            shareFile(mContext.get(), PlatformApp.serverAddress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }



    /**长整型转换为文件大小表达，如(1000010)->976.57 KB
     * @param fileSize
     * @return
     */
    public static String formatFileSize(long fileSize){
        // Zero is returned as a bare 0 with no unit.
        if(fileSize == 0){
            return "0";
        }
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Units are binary with two decimals, so 5 prints 5.00 B and 1536 prints 1.50 KB.
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + " B";
        } else if (fileSize < 1048576) {//2^20，小于1M
            fileSizeString = df.format((double) fileSize / 1024) + " KB";
        } else if (fileSize < 1073741824) {//2^30,小于1G
            fileSizeString = df.format((double) fileSize / 1048576) + " MB";
        } else if (fileSize < 1099511627776L) {//2^40,小于1T
            fileSizeString = df.format((double) fileSize / 1073741824) + " GB";
        } else {
            // Sizes of 1 TB and above return 0, the same as an empty size.
            return "0";
        }

        return fileSizeString;
    }

    /**字符串形式的字节数转换为文件大小表达，小数部分被舍去
     */
    public static String formatFileSizeFromString(String fileSizeString){
        // Text after the last dot is cut before parsing, so 2048.9 becomes 2048 and prints 2.00
        // KB. Null or non-numeric text is caught and returns 0.
        try {
            String beginSize = fileSizeString;
            if (beginSize.contains(".")){
                int indexOfDot = beginSize.lastIndexOf(".");
                beginSize = beginSize.substring(0, indexOfDot);
            }
            Long fileSize = Long.valueOf(beginSize);
            if(fileSize == 0){
                return "0";
            }
            DecimalFormat df = new DecimalFormat("#.00");
            String fileSizeStrResult = "";
            if (fileSize < 1024) {
                fileSizeStrResult = df.format(fileSize) + " B";
            } else if (fileSize < 1048576) {//2^20，小于1M
                fileSizeStrResult = df.format((double) fileSize / 1024) + " KB";
            } else if (fileSize < 1073741824) {//2^30,小于1G
                fileSizeStrResult = df.format((double) fileSize / 1048576) + " MB";
            } else if (fileSize < 1099511627776L) {//2^40,小于1T
                fileSizeStrResult = df.format((double) fileSize / 1073741824) + " GB";
            } else {
                // As in formatFileSize, sizes of 1 TB and above return 0.
                return "0";
            }
            return fileSizeStrResult;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }


    /**
     * Returns null for an unknown header, for a file that is missing or too small (through the
     * "null" entry), and when reading fails.
     */
    public static String getFileType(String filePath) {
        return fileSignatures.get(getFileHeader(filePath));
    }

}
