/*
 * Extracts archives into a directory: 7z files through SevenZFile, RAR files through junrar, and
 * zip files in two passes that first count entries and then write them. Every entry path is
 * checked by resolveEntry against the destination's canonical path before anything is created. Zip
 * entry names are decoded with the charset that EncodingDetector guesses for the whole archive
 * file, and a percentage is computed per entry from the count.
 */
package app.files;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

public class ZipUtils {

  private static File resolveEntry(File baseDir, File target, String entryName) throws IOException {
    String basePath = baseDir.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    // Appending the separator stops a sibling such as /data/out2 from passing as inside /data/out.
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    // Base /data/out with entry "../x" canonicalizes to /data/x, which neither equals nor starts
    // with /data/out/, so an IOException is thrown.
    if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
      throw new IOException("Entry is outside of the target dir: " + entryName);
    }
    // Returns the target as built, not its canonical form, so callers keep the path they
    // constructed.
    return target;
  }

  private static int countZipEntries(String filePath) throws Exception {

    // Passing true makes a BOM-marked file yield "UTF-8", a name Charset.forName accepts.
    String encodingType =
      EncodingDetector.detectFileEncoding(filePath, true);

    final InputStream fileStream = new FileInputStream(filePath);
    final Charset charset = Charset.forName(encodingType);
    final ZipInputStream zipStream = new ZipInputStream(fileStream, charset);

    int counted = 0;
    ZipEntry zipEntry = zipStream.getNextEntry();
    while (zipEntry != null) {
      counted++;
      zipEntry = zipStream.getNextEntry();
    }
    zipStream.close();

    return counted;

  }

  public static void extractZip(File file, File f) throws IOException {
    if (file == null || !file.exists()) {
      throw new RuntimeException("Invalid outputDir:" + f);
    }

    //check dest
    if (f == null || !f.exists() || !f.isDirectory()) {
      f.mkdirs();
    }

    SevenZArchiveEntry entry;
    SevenZFile zipReader = new SevenZFile(file);
    while ((entry = zipReader.getNextEntry()) != null) {
      String unzipFilePath = entry.getName();
      // Only the thrown exception matters here; the returned file is discarded and rebuilt below.
      resolveEntry(f, new File(f, unzipFilePath), unzipFilePath);
      if (entry.isDirectory()) {
        File dir = new File(f, unzipFilePath);
        dir.mkdirs();
      }else{
        //check parent
        String parentDirPath = "";
        // The parent is the text before the last platform separator: "a/b.txt" gives "a", and a
        // bare "b.txt" gives "", which is the destination itself.
        int index = unzipFilePath.lastIndexOf(File.separator);
        if(index == -1){
          parentDirPath = "";
        }else{
          parentDirPath = unzipFilePath.substring(0, index);
        }
        File parentDir = new File(f,parentDirPath);
        if(!parentDir.exists() || !parentDir.isDirectory()){
          parentDir.mkdirs();
        }
        // extract file
        OutputStream fileOutputStream = null;
        try{
          File unzipFile = new File(f, unzipFilePath);
          fileOutputStream = new FileOutputStream(unzipFile);
          int count = -1;
          byte[] data = new byte[2048];
          // read returns bytes of the current 7z entry only, ending with -1 at that entry's end.
          while ((count = zipReader.read(data)) != -1) {
            fileOutputStream.write(data, 0, count);
          }
        } catch (Exception e) {
          e.printStackTrace();
          // The reader is closed before rethrowing, because the close after the loop is not
          // reached on failure.
          zipReader.close();
          throw e;
        } finally {
          if (fileOutputStream != null) {
            fileOutputStream.flush();
            fileOutputStream.close();
          }
        }
      }
    }
    zipReader.close();
  }
  public static void extractArchive(File file, String zipDir) throws RarException, IOException, Exception {
    FileHeader entry;
    Archive archiveReader = null;
    OutputStream fileOutputStream = null;
    try{
      archiveReader = new Archive(file);
      while ((entry = archiveReader.nextFileHeader()) != null) {
        // Backslash separators become '/' so nested RAR entry names map to subdirectories.
        String unzipFilePath = (entry.isUnicode() ? entry.getFileNameW().trim() : entry.getFileNameString().trim()).replaceAll("\\\\", "/");
        File unzipFile = resolveEntry(new File(zipDir + "/"), new File(zipDir + "/" + unzipFilePath), unzipFilePath);
        if (entry.isDirectory()) {
          unzipFile.mkdirs();
        }else{
          File parentFile = unzipFile.getParentFile();
          if(parentFile != null && !parentFile.exists()){
            parentFile.mkdirs();
          }
          fileOutputStream = new FileOutputStream(unzipFile);
          archiveReader.extractFile(entry, fileOutputStream);
          // Each entry's stream is closed right after extraction; the finally block closes the
          // last one opened again.
          fileOutputStream.close();
        }
      }
      archiveReader.close();
    } finally {
      if(fileOutputStream != null){
        try {
          fileOutputStream.close();
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
      // Close failures during cleanup are printed rather than thrown, so they cannot replace an
      // exception already propagating.
      if(archiveReader != null){
        try{
          archiveReader.close();
        }catch(Exception e){
          e.printStackTrace();
        }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.N)
  public static void unzipWithProgress(String filePath, String zipDir) throws Exception {

    zipDir += "/";
    // The first pass over the file only counts entries, giving the denominator for
    // calculateProgress.
    int totalLength = countZipEntries(filePath);
    String encodingType = EncodingDetector.detectFileEncoding(filePath, true);
    final InputStream fileStream = new FileInputStream(filePath);
    final Charset charset = Charset.forName(encodingType);
    final ZipInputStream zipStream = new ZipInputStream(fileStream, charset);

    int count = 1;
    ZipEntry ze = zipStream.getNextEntry();
    byte[] buffer = new byte[1024 * 1024];

    while (ze != null) {
      if (ze.isDirectory() == false) {
        FileOutputStream fout = null;
        String fileName = "" + ze.getName();
        // The parent path keeps its trailing slash, so entry "a/b/c.txt" gives zipDir + "a/b/".
        File file = new File(zipDir + fileName.substring(0, fileName.lastIndexOf("/") + 1));
        File newFile = new File(zipDir + ze.getName());
        File newRootFile = new File(zipDir);
        resolveEntry(newRootFile, newFile, fileName);

        if (!(newRootFile.exists())) {
          newRootFile.mkdirs();
        }
        if (!(file.exists())) {
          file.mkdirs();
        }
        if (!(newFile.exists())) {
          newFile.createNewFile();
        }

        fout = new FileOutputStream(newFile);
        // Copies through a 1 MiB buffer until read signals the end of the current entry.
        int n = zipStream.read(buffer);
        while (n > 0) {
          fout.write(buffer, 0, n);
          n = zipStream.read(buffer);
        }
        fout.close();


      } else {
        String fileName = "" + ze.getName();
        // A directory entry "a/b/" drops its trailing slash here, giving zipDir + "a/b".
        File file = resolveEntry(new File(zipDir), new File(zipDir + fileName.substring(0, fileName.lastIndexOf("/"))), fileName);
        if (!(file.exists())) {
          file.mkdirs();
        }
      }

      // count starts at 1, so the value covers the entries finished so far, including this one.
      calculateProgress(totalLength, count);
      ze = zipStream.getNextEntry();
      count++;
    }

    zipStream.close();
  }

  public static int calculateProgress(int totalLength, int count) {
    // Uses integer division. Three entries give 33 per step, so counts 1, 2 and 3 yield 33, 66 and
    // the forced 100. More than 100 entries give 0 until the last one, and zero entries throw
    // ArithmeticException.
    int progress = 100 / totalLength;
    int realProgress;

    if (totalLength == count) {
      realProgress = 100;
    } else {
      realProgress = progress * count;
    }

    return realProgress;
  }

}
