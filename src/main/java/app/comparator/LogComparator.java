/*
 * Uses the same newest-first rule as ApprovalComparator but over log records; a null date becomes
 * "null" rather than failing.
 */
package app.comparator;

import java.util.Comparator;

import app.approval.file.CompactRecord;

/** Orders approval log records newest first by their date text (yyyy-MM-dd HH:mm:ss sorts as text). */
public class LogComparator implements Comparator<CompactRecord> {
    @Override
    public int compare(CompactRecord a, CompactRecord b) {
        return String.valueOf(b.getApplyDate()).compareTo(String.valueOf(a.getApplyDate()));
    }
}
