/*
 * Handles files stored in POI's encrypted OLE2 container, which carries an EncryptionInfo stream.
 * isReadable checks whether that encryption info can be parsed. decryptFile verifies the password
 * before it streams the decrypted package to a sibling file with "_1" before the extension.
 */
package app.files;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;

public class SecureFileDecryptor {

    /**
     * Returns the output path on success and "1" when the password fails verification. When any
     * exception is caught, it returns the unchanged input path, which a caller cannot tell apart
     * from a success by its form alone.
     */
    public static String decryptFile(String encryptedFilePath, String password) {
        InputStream decryptedStream; // 输入流
        OutputStream decryptedFileStream; // 输出流
        try
        {
            //读取待解密文件
            POIFSFileSystem encryptedStream = new POIFSFileSystem(new FileInputStream(encryptedFilePath)
                    );
            //打开密码保护的文件
            Decryptor encryptedZip = Decryptor.getInstance(new EncryptionInfo(encryptedStream)
                    );
            //使用用户输入的密码password对文件解密，获取解密后数据流
            // 输入密钥
            boolean validPassword  = encryptedZip.verifyPassword(password);
            // verifyPassword has to succeed before getDataStream is called. A false result returns
            // "1" before any output file is created.
            if (validPassword) {
                decryptedStream = encryptedZip.getDataStream(encryptedStream);
                // 文件解密
                String fileType = encryptedFilePath.substring(encryptedFilePath.lastIndexOf(".")+1);
                // Example: /data/plan.docx becomes /data/plan_1.docx. A path with no dot throws at
                // this point and falls through to returning the input path.
                String filepath = encryptedFilePath.substring(0,encryptedFilePath.lastIndexOf(".")) + "_1."+ fileType;
                File file = new File(filepath);
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                decryptedFileStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Copies the decrypted stream in 1024-byte chunks until read returns -1.
                while ((bytesRead = decryptedStream.read(buffer)) != -1) {
                    decryptedFileStream.write(buffer, 0, bytesRead);
                }
                decryptedFileStream.flush();
                decryptedFileStream.close();
                decryptedStream.close();
                // Reassigning the parameter lets the shared return at the end yield the output
                // path. Every exception skips this line, so the original path is returned instead.
                encryptedFilePath = file.getPath();
            } else {
                return "1";
            }
        }
        // 捕获可能的异常
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return encryptedFilePath;
    }
    /**
     * 是否可解密
     */
    public static Boolean isReadable(String encryptedFilePath) {
        // true only when the file opens as POIFS and its EncryptionInfo parses. Any exception, for
        // example from a missing or unencrypted file, gives false.
        Boolean res = true;
        try
        {
            //读取待解密文件
            POIFSFileSystem encryptedStream = new POIFSFileSystem(new FileInputStream(encryptedFilePath)
                    );
            //读取加密信息
            new EncryptionInfo(encryptedStream);
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        }
        return res;
    }
}
