/*
 * Does the same password detection and rewrite for legacy Excel (HSSF) workbooks through Apache
 * POI. The Biff8 key is set only while the workbook is opened. The workbook is then written next
 * to the source under the name with "_1" before the extension. The return values follow the same
 * scheme: the output path, "1" for a password-related exception or "2" for any other exception.
 */
package app.files;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class DocumentDecryptUtil {
    /**
     * Opening the workbook is the test: only an exception mentioning "password" yields true. A
     * successful open or any other error yields false.
     */
    public static Boolean isPasswordProtected(String filePath) {
        Boolean res = false;
        try {
            //读取待解密文件
            FileInputStream encryptedStream = new FileInputStream(filePath);
            //打开密码保护的文件
            HSSFWorkbook encryptedZip = new HSSFWorkbook(encryptedStream);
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
        String filepath = "";
        try {
            //设置password为binary.io上下文环境
            Biff8EncryptionKey.setCurrentUserPassword(password);
            //读取待解密文件
            POIFSFileSystem encryptedStream = new POIFSFileSystem(new File(fileName), true);
            //打开密码保护的文件
            HSSFWorkbook encryptedZip = new HSSFWorkbook(encryptedStream);
            // The key is cleared before writing and in the catch, so it does not carry over to
            // later workbook reads.
            Biff8EncryptionKey.setCurrentUserPassword(null);
            //获取解密后文件名
            String fileType = fileName.substring(fileName.lastIndexOf(".")+1);
            // Example: C:/x/book.xls gives C:/x/book_1.xls. A name with no dot throws here, which
            // the catch maps to "2".
            filepath = fileName.substring(0,fileName.lastIndexOf(".")) + "_1."+ fileType;
            File file = new File(filepath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            decryptedFileStream = new FileOutputStream(file.getPath());
            encryptedZip.write(decryptedFileStream);
            decryptedFileStream.flush();
            decryptedFileStream.close();
            filepath = file.getPath();
        } catch (Exception e) {
            // Only exception text is checked; a message containing "password" gives "1", and
            // everything else gives "2".
            String err_msg = e.toString();
            if (err_msg.contains("password")) {
                filepath="1";
            } else {
                filepath = "2";
            }
            Biff8EncryptionKey.setCurrentUserPassword(null);
            e.printStackTrace();
        }
        return filepath;
    }
}
