/*
 * Comparing b to a reverses the natural text order. String.valueOf turns a null date into the text
 * "null" instead of throwing.
 */
package app.comparator;

import java.util.Comparator;

import app.approval.file.ApprovalInfoDetail;

/** Orders approvals newest first by their apply date text (yyyy-MM-dd HH:mm:ss sorts as text). */
public class ApprovalComparator implements Comparator<ApprovalInfoDetail> {
    @Override
    public int compare(ApprovalInfoDetail a, ApprovalInfoDetail b) {
        return String.valueOf(b.getApplyDate()).compareTo(String.valueOf(a.getApplyDate()));
    }
}
