/*
 * Reads the workbook with XlsTableReader, then writes one bordered HTML table per sheet, separated
 * by line breaks, as a UTF-8 page at TempExportFiles.htmlPath. Returns true once the file is
 * written, or false after printing any exception.
 */
package com.jalbero.mobileplatform.viewer;

import android.text.TextUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes every sheet of an .xls file (read by XlsTableReader) as HTML tables to TempExportFiles.htmlPath.
 */
public class XlsReader {

    public boolean convertToHtml(String path) {
        try {
            XlsTableReader reader = new XlsTableReader(path);
            reader.readRows();
            // prepareFiles runs only after readRows has returned, so it is not reached when
            // reading fails.
            TempExportFiles.prepareFiles();
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
            for (ArrayList<ArrayList<String>> sheet : reader.sheets) {
                html.append("<table border=1 style=\"border-collapse:collapse\">");
                for (ArrayList<String> row : sheet) {
                    html.append("<tr>");
                    for (String cell : row) {
                        // Null cells become empty, and the cell text is escaped so it cannot form
                        // markup.
                        html.append("<td>").append(cell == null ? "" : TextUtils.htmlEncode(cell)).append("</td>");
                    }
                    html.append("</tr>");
                }
                html.append("</table><br/>");
            }
            html.append("</body></html>");
            FileOutputStream out = new FileOutputStream(TempExportFiles.htmlPath);
            out.write(html.toString().getBytes("UTF-8"));
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
