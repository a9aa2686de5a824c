/*
 * Maps a numeric result code to display text: 255 gets a fixed resource string, and any other
 * value is matched against the count of each LabelCounter in the shared AppSession list.
 */
package app.util;

import android.content.Context;

import app.command.AppSession;
import app.protocol.LabelCounter;

import com.jalbero.DlpMobileplatform.R;

import java.util.Iterator;
import java.util.List;

public class CodeMessages {
    public static String getResultText(Context context, int val) {
        String message = "";
        // With a null context, 255 goes to the list search instead; when nothing matches, the
        // empty message is returned.
        if (255 == val && context != null) {
            return context.getString(R.string.plaintextdoc);
        }
        List<LabelCounter> list = AppSession.denseInfos;
        if (list != null){
            Iterator<LabelCounter> iterator = list.iterator();
            while (iterator.hasNext()) {
                LabelCounter label = iterator.next();
                if (label.getCount() == val) {
                    return label.getLabel();
                }
            }
        }
        return message;
    }

}
