/*
 * Decodes an application list reply. It reads a session id and an entry count from the header,
 * then walks fixed-size entries and files each name into one of three JSON arrays by its type
 * code. The arrays are fields, so repeated parse calls on one instance keep appending to them, and
 * the getters return those same arrays. Entries whose type is not 0, 1 or 2 are read but dropped.
 */
package app.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import app.command.ByteUtils;

public class AppListParser {

    String appName;
    private JSONArray appsType0 = new JSONArray();
    private JSONArray appsType1 = new JSONArray();
    private JSONArray appsType2 = new JSONArray();

    private long sessionId;
    private long appCount;
    private long appType;

    public void parse(byte[] data) {
        byte[] temp = new byte[4];
        // Bytes 2–5 hold the session id and bytes 6–9 the entry count, both big-endian; data
        // shorter than 10 bytes makes these copies throw.
        System.arraycopy(data, 2, temp, 0, 4);
        sessionId = ByteUtils.bytesToLongBigEndian(temp);
        temp = new byte[4];
        System.arraycopy(data, 6, temp, 0, 4);
        appCount = ByteUtils.bytesToLongBigEndian(temp);
        //从偏移10起，每项为4字节类型 + 100字节名称
        int offset = 10;
        for (int i=0; i<appCount; i++) {
            // Stops quietly when the declared count runs past the buffer. For example, with count
            // 2 and 200 bytes, the first entry ends at 114 and the second would need 218, so only
            // one entry is read.
            if (offset + 4 + 100 > data.length) {
                break;
            }
            //appType
            temp = new byte[4];
            System.arraycopy(data, offset, temp, 0, 4);
            appType = ByteUtils.bytesToLongBigEndian(temp);
            offset += 4;
            //appName
            byte[] name = new byte[100];
            for (int j=0; j<100; j++) {
                name[j] = data[offset+j];
            }
            // The 100-byte name slot is decoded as UTF-8 by ByteUtils.
            appName = ByteUtils.bytesToString(name, "utf-8");
            offset += 100;
            try {
                JSONObject jo;
                if (0 == appType) {
                    jo = new JSONObject();
                    jo.put("AppApkName", appName);
                    appsType0.put(jo);
                } else if (1 == appType) {
                    jo = new JSONObject();
                    jo.put("AppApkName", appName);
                    appsType1.put(jo);
                } else if (2 == appType) {
                    jo = new JSONObject();
                    jo.put("AppApkName", appName);
                    appsType2.put(jo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray getAppsType1() {
        return appsType1;
    }

    public JSONArray getAppsType2() {
        return appsType2;
    }

    public JSONArray getAppsType0() {
        return appsType0;
    }
}
