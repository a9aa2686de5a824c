/*
 * Converts an .xlsx workbook into a single HTML page and writes it to the temporary HTML file
 * prepared by TempExportFiles. The workbook is read as a zip in three passes: sheet names from
 * xl/workbook.xml, the shared-string table from xl/sharedStrings.xml, then each
 * xl/worksheets/sheetN.xml in order, each emitted as its own table. When there is more than one
 * sheet, a clickable name bar and a small script show one table at a time. Any exception inside
 * the main try returns false; true means the whole page was written.
 */
package com.jalbero.mobileplatform.viewer;

import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Excel表格查看组件，只支持xlsx格式文件
 *
 */
public class ExcelToHtmlConverter {
    /**
     * 解析xlsx文件，将其中多个sheet解析出来，显示在html上
     *
     * @param fileName 文件路径
     * @return false：解析失败
     */
    public static boolean exportXlsxToHtml(String fileName) {
        // The page is built fully in memory and written in one call at the end, so a failure
        // part-way leaves the freshly prepared file empty.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
                .append("<html xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\" xmlns=\"http://www.w3.org/TR/REC-html40\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><meta name=\"ProgId\" content=\"Excel.Sheet\"/><meta name=\"Generator\" content=\"WPS Office ET\"/>");
        // prepareFiles must run first: it clears the output directory, recreates the empty
        // out.html, and sets the URL that getHtmlUrl returns.
        TempExportFiles.prepareFiles();
        // The URL comes from File.toURL and has the form "file:/path/out.html", so dropping the
        // first five characters ("file:") leaves a plain filesystem path.
        String htmlFilePath = TempExportFiles.getHtmlUrl().substring(5);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(htmlFilePath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Sheet names are kept in workbook order; sheet k is later read from
        // xl/worksheets/sheet(k+1).xml, so names and files are paired by position only.
        List<String> sheetList = new ArrayList<>();
        List<String> sharedStrings = new ArrayList<>();
        try {
            ZipFile zipFile = new ZipFile(new File(fileName));
            //访问xl/workbook.xml文件
            ZipEntry zipEntry = zipFile.getEntry("xl/workbook.xml");
            if (zipEntry != null) {
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(inputStream, "utf-8");
                int event = xmlPullParser.getEventType();
                //依次读取xml文档，获取sheet名称列表
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String tag = xmlPullParser.getName();
                            // A sheet element without a name attribute still gets the placeholder
                            // "sheet", so the list length always equals the number of sheet
                            // elements.
                            if (tag.equalsIgnoreCase("sheet")) {
                                String sheetName = xmlPullParser.getAttributeValue(null, "name");
                                if (sheetName != null) {
                                    sheetList.add(sheetName);
                                } else {
                                    sheetList.add("sheet");
                                }
                            }
                            break;
                    }
                    event = xmlPullParser.next();
                }
            }
            //访问/xl/sharedStrings.xml文件
            zipEntry = zipFile.getEntry("xl/sharedStrings.xml");
            if (zipEntry != null) {
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(inputStream, "utf-8");
                int event = xmlPullParser.getEventType();
                //依次读取xml文档，获取所有字符串
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String tag = xmlPullParser.getName();
                            // Each <si> starts one entry and its <t> runs are joined in order,
                            // so list positions match the shared-string indexes used by cells.
                            if (tag.equalsIgnoreCase("si")) {
                                sharedStrings.add("");
                            } else if (tag.equalsIgnoreCase("rPh")) {
                                // A phonetic run (rPh) holds its own t elements. The parser is
                                // advanced until the end tag at the same depth as the rPh start,
                                // so that text is never appended to the current shared string.
                                int depth = xmlPullParser.getDepth();
                                int e;
                                do {
                                    e = xmlPullParser.next();
                                } while (e != XmlPullParser.END_DOCUMENT
                                        && !(e == XmlPullParser.END_TAG && xmlPullParser.getDepth() == depth));
                            } else if (tag.equalsIgnoreCase("t") && !sharedStrings.isEmpty()) {
                                int last = sharedStrings.size() - 1;
                                // nextText reads the run's text and leaves the parser on its end
                                // tag. Runs are concatenated, so an si with runs "Hel" and "lo"
                                // yields "Hello".
                                sharedStrings.set(last, sharedStrings.get(last) + xmlPullParser.nextText());
                            }
                            break;
                    }
                    event = xmlPullParser.next();
                }
            }
            int sheetSize = sheetList.size();
            // The tab bar appears only for two or more sheets. hideAll sets every table_i to
            // display:none, and each name's onclick calls it and then shows its own table; with
            // three sheets, clicking the second name hides table_0 to table_2 and shows table_1.
            if (sheetSize > 1) {
                stringBuffer
                        .append("<head><script language=\"javascript\"> function hideAll(){");
                for (int i = 0; i < sheetSize; i++) {
                    stringBuffer.append("document.getElementById('table_" + i
                            + "').style.display='none';");
                }
                stringBuffer
                        .append("}</script></head><body>");
                stringBuffer.append("| ");
                for (int i = 0; i < sheetSize; i++) {
                    stringBuffer
                            .append("<span onclick=\"hideAll();document.getElementById('table_"
                                    + i
                                    + "').style.display='block';\"><font color=0000ff>"
                                    + TextUtils.htmlEncode(sheetList.get(i)) + "</font></span> | ");
                }
            } else {
                stringBuffer.append("<body>");
            }
            // k walks the sheets. colCnt, startPos, endPos, isString and sColIndex are declared
            // outside the loop, so their values carry from one sheet to the next unless a tag
            // resets them.
            int k = 0;
            char c;
            String sColIndex = null;
            int colCnt = 26;//默认的列数
            int startPos = 0;//起始位置
            int endPos = 0;//结束位置
            boolean isString = false;
            while (k < sheetSize) {
                if (k == 0) {
                    // Only the first sheet's div is visible at load; the rest start hidden and are
                    // shown through the tab bar.
                    stringBuffer.append("<div id=\"table_" + k + "\">");
                } else {
                    stringBuffer.append("<div style=\"display:none\" id=\"table_"
                            + k + "\">");
                }
                stringBuffer
                        .append("<div style=\"text-align:center;margin:0 auto;\"><font color=0000ff>Sheet:"
                                + TextUtils.htmlEncode(sheetList.get(k)) + "</font></div>");
                stringBuffer
                        .append("<table style=\"border-collapse:collapse\" border=1 bordercolor=\"black\" align=\"center\">");
                zipEntry = zipFile.getEntry("xl/worksheets/sheet" + (k + 1)
                        + ".xml");
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(inputStream, "utf-8");
                int event = xmlPullParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String tag = xmlPullParser.getName();
                            //如果读取到工作表表格的坐标
                            if (tag.equalsIgnoreCase("dimension")) {
                                String cellIndex = xmlPullParser.getAttributeValue(null, "ref");
                                if (cellIndex != null) {
                                    //获取最小表格的最大坐标，以此坐标确定表格的列数
                                    cellIndex = cellIndex.toUpperCase();
                                    int index = cellIndex.indexOf(":");
                                    // The column count comes from the letters after the colon in
                                    // the dimension ref. "A1:C10" gives 'C'-64 = 3, and "A1:AB20"
                                    // gives 1*26 + ('B'-64) = 28. Only the first two letters are
                                    // read. With no colon, index is -1, so "A1" is read from its
                                    // start and gives 1.
                                    colCnt = cellIndex.charAt(index + 1) - 64;
                                    if (cellIndex.charAt(index + 2) >= 'A' && cellIndex.charAt(index + 2) <= 'Z') {
                                        colCnt = colCnt * 26 + cellIndex.charAt(index + 2) - 64;
                                    }
                                }
                            }

                            if (tag.equalsIgnoreCase("row")) {
                                //新建一个表格行
                                stringBuffer.append("<tr>");
                            } else if (tag.equalsIgnoreCase("c")) {
                                //单元格
                                isString = "s".equals(xmlPullParser.getAttributeValue(null,
                                        "t"));
                                String cellRef = xmlPullParser.getAttributeValue(null,
                                        "r");
                                if (cellRef != null) {
                                    cellRef = cellRef.toUpperCase();
                                    c = cellRef.charAt(0);
                                    // The cell reference is converted to a 1-based column the same
                                    // way: "D5" gives 4, and "AB3" gives 28.
                                    endPos = c - 64;
                                    if (cellRef.charAt(1) >= 'A' && cellRef.charAt(1) <= 'Z') {
                                        endPos = endPos * 26 + cellRef.charAt(1) - 64;
                                    }
                                    // Empty cells are padded between the last written column and
                                    // this one. With startPos 1 (column A written) and endPos 4
                                    // (D), i runs 1 to 2, adding two empty tds for B and C.
                                    for (int i = startPos; i < endPos - 1; i++) {
                                        //如果单元格没有内容，则创建一个空的单元格
                                        stringBuffer.append("<td></td>");
                                    }
                                    // startPos holds the 1-based column of the last cell written
                                    // in this row; it moves to this cell once its value is written.
                                    startPos = endPos - 1;
                                }
                            } else if (tag.equalsIgnoreCase("v")) {
                                //值的标签写上td段落中
                                sColIndex = xmlPullParser.nextText();
                                if (sColIndex != null) {
                                    String content = null;
                                    if (isString)//isString，获取实际string的位置
                                    {
                                        // For a shared string, v is a zero-based list index: v "3"
                                        // selects the fourth si entry gathered earlier.
                                        content = sharedStrings.get(Integer.parseInt(sColIndex));
                                    } else {
                                        content = sColIndex;
                                    }
                                    // Content is HTML-encoded so cell text cannot inject markup
                                    // into the page.
                                    stringBuffer.append("<td>" + TextUtils.htmlEncode(content) + "</td>");
                                    startPos = endPos;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            //结束当前标签，在表格中填写该标签的信息
                            tag = xmlPullParser.getName();
                            //只有已读取过单元格的值，才补齐该行剩余的空单元格并结束该行
                            if (tag.equalsIgnoreCase("row") && sColIndex != null) {
                                // The row is padded out to the sheet's column count. If the last
                                // written column is 3 and colCnt is 5, two empty cells are added.
                                // startPos then returns to 0 for the next row.
                                for (int i = startPos; i < colCnt; i++) {
                                    stringBuffer.append("<td></td>");
                                }
                                startPos = 0;
                                stringBuffer.append("</tr>");
                            }
                            break;
                    }
                    event = xmlPullParser.next();
                }
                stringBuffer.append("</table></div>");
                ++k;
            }
            stringBuffer.append("</body></html>");
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the charset declared in the page's meta tag.
            fileOutputStream.write(stringBuffer.toString().getBytes());
            fileOutputStream.close();
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
