/*
 * Produces a device identifier and persists it in the private device_id SharedPreferences file.
 * The first construction in a process fills the shared static fields under a class lock, and
 * getDeviceId2 returns the cached value. A stored value is reused first. Otherwise, with
 * READ_PHONE_STATE granted, the id is a name-based UUID of the IMEI, else of ANDROID_ID, with a
 * random UUID as the last resort.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import android.support.v4.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备标识，生成后保存在SharedPreferences中
 */
public class DeviceId
{
    protected static UUID deviceUuid;

    protected static String deviceId;

    public DeviceId(Context context)
    {
        // Double-checked on the class lock, so later instances skip the work and share the static
        // result.
        if (deviceId == null)
        {
            synchronized (DeviceId.class)
            {
                if (deviceId == null)
                {
                    // 从SharedPreference中读取
                    SharedPreferences preferences = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);

                    deviceId = preferences.getString("device_id", null);

                    if (deviceId != null)
                    {
                        return;
                    }

                    // Without READ_PHONE_STATE, the constructor returns with deviceId still null
                    // and saves nothing. A later construction tries again.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                        return;
                        
                    //1. 尝试通过IMEI获取unique id
                    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    final String imEI = tm.getDeviceId();

                    if (imEI != null)
                    {
                        // The IMEI is wrapped in a fixed prefix and suffix, then hashed into a
                        // name-based (MD5) UUID, so the same IMEI always yields the same id.
                        deviceUuid = UUID.nameUUIDFromBytes(("northwind" + imEI + "northwind").getBytes());

                        deviceId = deviceUuid.toString();

                    } else
                    {
                        // 2. 通过Settings.Secure获取
                        final String ANDROID_ID = android.provider.Settings.Secure.getString(context.getContentResolver(),
                                android.provider.Settings.Secure.ANDROID_ID);

                        try
                        {
                            // One specific ANDROID_ID value is excluded and sends control to the
                            // fallback branch below.
                            if (!"9774d56d682e549c".equals(ANDROID_ID))
                            {
                                deviceUuid = UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8"));

                                deviceId = deviceUuid.toString();

                            } else
                            {
                                // 3. 通过TM获取
                                final String phoneDeviceId = tm.getDeviceId();

                                if (phoneDeviceId != null)
                                {
                                    deviceUuid = UUID.nameUUIDFromBytes(phoneDeviceId.getBytes("utf8"));

                                } else
                                {
                                    // A random UUID differs each time it is made, but it is saved
                                    // below, so it stays the same on later runs.
                                    deviceUuid = UUID.randomUUID();
                                }

                                deviceId = deviceUuid.toString();
                            }

                        } catch (UnsupportedEncodingException e)
                        {
                            deviceId = null;
                        }
                    }

                    // 保存到SharedPreferences
                    preferences.edit().putString("device_id", deviceId).apply();
                }
            }
        }
    }

    /**
     * May return null if the permission was missing when the first instance was built.
     */
    public String getDeviceId2()
    {
        return deviceId;
    }
}
