/*
 * Converts a .docx file to one HTML page, all inside the constructor. It prepares the export
 * files, then walks the body elements in document order, writing paragraphs and tables into one
 * StringBuilder. The result is saved as UTF-8 to TempExportFiles.htmlPath. If the document cannot
 * be read, nothing is written; the caller then sees an empty file.
 */
package com.jalbero.mobileplatform.viewer;

import android.text.TextUtils;
import android.util.Base64;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Writes a .docx (paragraphs, runs, tables and pictures) as HTML to TempExportFiles.htmlPath.
 */
public class DocxReader {

    /**
     * Maximum pixel width given to every inlined picture.
     */
    private final int width;

    public DocxReader(String path, int width) {
        this.width = width;
        // Runs before any output is built, so the export files are ready for the write at the end.
        TempExportFiles.prepareFiles();
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
        try {
            FileInputStream in = new FileInputStream(path);
            XWPFDocument doc = new XWPFDocument(in);
            // Body elements of types other than paragraph and table are skipped.
            for (IBodyElement element : doc.getBodyElements()) {
                if (element instanceof XWPFParagraph) {
                    writeParagraph(html, (XWPFParagraph) element);
                } else if (element instanceof XWPFTable) {
                    // Each cell shows only its paragraphs; a table nested inside a cell is not
                    // walked.
                    html.append("<table border=1 style=\"border-collapse:collapse\">");
                    for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                        html.append("<tr>");
                        for (XWPFTableCell cell : row.getTableCells()) {
                            html.append("<td>");
                            for (XWPFParagraph p : cell.getParagraphs()) {
                                writeParagraph(html, p);
                            }
                            html.append("</td>");
                        }
                        html.append("</tr>");
                    }
                    html.append("</table>");
                }
            }
            doc.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A file that can't be read leaves the export empty, which callers take as a failure.
            return;
        }
        // Reached only when the whole document was read.
        html.append("</body></html>");
        try {
            FileOutputStream out = new FileOutputStream(TempExportFiles.htmlPath);
            // The UTF-8 bytes match the charset declared in the head.
            out.write(html.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // A write failure is only printed; the caller learns of it only through the file's
            // length.
            e.printStackTrace();
        }
    }

    /**
     * Each paragraph becomes one <p> element. Bold wraps the escaped run text first and italic
     * wraps outside it, so a bold italic run "x" becomes "<i><b>x</b></i>". The run's pictures
     * follow its text.
     */
    private void writeParagraph(StringBuilder html, XWPFParagraph paragraph) {
        html.append("<p>");
        for (XWPFRun run : paragraph.getRuns()) {
            String text = TextUtils.htmlEncode(run.text());
            if (run.isBold()) {
                text = "<b>" + text + "</b>";
            }
            if (run.isItalic()) {
                text = "<i>" + text + "</i>";
            }
            html.append(text);
            for (XWPFPicture picture : run.getEmbeddedPictures()) {
                // Inlines each picture as a data URI, using the content type of its package part.
                // NO_WRAP keeps the base64 text on a single line inside the attribute. max-width
                // is capped at the width given, for example 1070px.
                html.append("<img style=\"max-width:").append(width).append("px\" src=\"data:")
                        .append(picture.getPictureData().getPackagePart().getContentType()).append(";base64,")
                        .append(Base64.encodeToString(picture.getPictureData().getData(), Base64.NO_WRAP)).append("\"/>");
            }
        }
        html.append("</p>");
    }
}
