package app.util;

import android.content.Context;

/** Approver filter code (0 all, 1 agree, 2 refuse; the same options as the result filter). */
public class NotEnqueryMapper {
    public static String getLabel(Context context, int code) {
        return ApprovalResultMapper.getLabel(context, code);
    }

    public static int getIndex(Context context, String label) {
        return ApprovalResultMapper.getIndex(context, label);
    }
}
