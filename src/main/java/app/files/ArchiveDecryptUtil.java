/*
 * Detects and opens password-protected legacy PowerPoint (HSLF) files with Apache POI.
 * isPasswordProtected treats a failed open whose exception text mentions "password" as protection.
 * decryptFile sets POI's Biff8 key, opens the file, then writes the slide show to a sibling path
 * with "_1" before the extension. Results are strings: the output path on success, "1" for a
 * password error and "2" for any other failure.
 */
package app.files;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;

public class ArchiveDecryptUtil {
    /**
     * Returns false both when the file opens and when it fails for any reason unrelated to a
     * password, such as a missing or malformed file.
     */
    public static Boolean isPasswordProtected(String filePath) {
        Boolean res = false;
        try {
            //读取待解密文件
            FileInputStream encryptedStream = new FileInputStream(filePath);
            //打开密码保护的文件
            HSLFSlideShow encryptedZip = new HSLFSlideShow(encryptedStream);
        } catch (Exception e) {
            String err_msg = e.toString();
            if (err_msg.contains("password")) {
                res = true;
            }
            e.printStackTrace();
        }
        return res;
    }
    public static String decryptFile(String fileName, String password){
        OutputStream decryptedFileStream; // 输出流
        String oldFileUrl = "";
        String filepath = "";
        try {
            //设置password为binary.io上下文环境
            Biff8EncryptionKey.setCurrentUserPassword(password);
            //读取待解密文件
            POIFSFileSystem encryptedStream = new POIFSFileSystem(new File(fileName), true);

            //打开密码保护的文件
            HSLFSlideShow encryptedZip = new HSLFSlideShow(encryptedStream);
            // The key is cleared right after opening, and again in the catch, so later POI reads
            // do not reuse this password.
            Biff8EncryptionKey.setCurrentUserPassword(null);
            //获取解密后文件名
            String fileType = fileName.substring(fileName.lastIndexOf(".")+1);
            // Example: /docs/a.ppt becomes /docs/a_1.ppt. A name with no dot makes lastIndexOf
            // return -1, so substring(0, -1) throws and the method returns "2".
            filepath = fileName.substring(0,fileName.lastIndexOf(".")) + "_1."+ fileType;
            File file = new File(filepath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            oldFileUrl = file.getPath();
            decryptedFileStream = new FileOutputStream(oldFileUrl);
            encryptedZip.write(decryptedFileStream);
            decryptedFileStream.close();
            decryptedFileStream.flush();
            oldFileUrl = file.getPath();
        } catch (Exception e) {
            // The code is chosen only from the exception text, so any error whose message contains
            // "password" is reported as "1".
            String err_msg = e.toString();
            if (err_msg.contains("password")) {
                oldFileUrl="1";
            } else {
                oldFileUrl = "2";
            }
            Biff8EncryptionKey.setCurrentUserPassword(null);
            e.printStackTrace();
        }
        return oldFileUrl;
    }
}
