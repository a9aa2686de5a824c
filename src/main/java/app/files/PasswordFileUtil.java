/*
 * Detects and opens password-protected legacy Word (HWPF) documents with Apache POI. It follows
 * the same pattern as the other decrypt helpers: protection is inferred from the text of the
 * exception thrown while opening the file. decryptFile opens the document with the Biff8 key set
 * and writes it out under the name with "_1" before the extension. It returns the output path, "1"
 * or "2".
 */
package app.files;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hwpf.HWPFDocument;

/**
 * 文件密码工具类
 */

public class PasswordFileUtil {
     /**
      * The POIFS handle is opened in try-with-resources, so it is closed even when parsing fails.
      * Two cases count as protected: any message that mentions "password", and one exact
      * buffer-overrun RuntimeException message. A successful open or any other error returns
      * false.
      */
     public static Boolean isPasswordProtected(String filePath) {
        Boolean res = false;
         try {
             File encryptedZip = new File(filePath);
             //读取待解密文件
             try (POIFSFileSystem encryptedStream = new POIFSFileSystem
                     (new File(filePath),true)) {
                 //打开密码保护的文件
                 new HWPFDocument(encryptedStream);
             }
         } catch (Exception e) {
             String err_msg = e.toString();
             if (err_msg.contains("password")) {
                 res = true;
             }else if (err_msg.equals("java.lang.RuntimeException: Buffer overrun, having 0 bytes in the stream and position is at 0, but trying to increment position by 2")){
                 res = true;
             }
             e.printStackTrace();
         }
        return res;
    }
    public static String decryptFile(String fileName, String password){
        String path = "";
        try {
            //设置password为binary.io上下文环境
            Biff8EncryptionKey.setCurrentUserPassword(password);
            //读取待解密文件
            POIFSFileSystem encryptedStream = new POIFSFileSystem(new FileInputStream(fileName)
                    );
            //打开密码保护的文件
            HWPFDocument encryptedZip = new HWPFDocument(encryptedStream);

            // The key is cleared before writing, and the catch clears it too, so no failure path
            // leaves it set.
            Biff8EncryptionKey.setCurrentUserPassword(null);
            //获取解密后文件名
            String fileType = fileName.substring(fileName.lastIndexOf(".")+1);
            // Example: notes/memo.doc becomes notes/memo_1.doc, which is created alongside the
            // source and overwrites any earlier output.
            String filepath = fileName.substring(0,fileName.lastIndexOf(".")) + "_1."+ fileType;
            File file = new File(filepath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            path = file.getPath();
            FileOutputStream out = new FileOutputStream(path);
            encryptedZip.write(out);
            out.close();
        } catch (Exception e) {
            // The exact buffer-overrun message and every other non-password error both map to "2".
            // Only a message mentioning "password" gives "1".
            String err_msg = e.toString();
            if (err_msg.contains("password")) {
                path="1";
            } else if (err_msg.equals("java.lang.RuntimeException: Buffer overrun, having 0 bytes in the stream and position is at 0, but trying to increment position by 2")) {
                path="2";
            } else {
                path = "2";
            }
            Biff8EncryptionKey.setCurrentUserPassword(null);
            e.printStackTrace();
        }
        return path;
    }
}
