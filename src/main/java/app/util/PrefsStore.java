/*
 * Typed key-value storage over the private SharedPreferences file "save_data". get and put choose
 * the SharedPreferences accessor from the runtime type of the default or value. The named helpers
 * build the keys, many suffixed with a user name or id so that each account keeps its own setting,
 * and cast get's result back to the expected type. Every write goes through EditorCompat, which
 * uses apply when it is available and commit otherwise.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.command.AppSession;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsStore
{

	public static Object get(Context context, String key, Object defaultObject)
	{

		// A null context leaves the reference empty, so get returns null, and put and remove do
		// nothing.
		WeakReference<Context> weak_context = new WeakReference<Context>(context);
		
		if(weak_context.get() == null){
			return null;
		}
		SharedPreferences sp = weak_context.get().getSharedPreferences("save_data",
				Context.MODE_PRIVATE);
		
		// The default's type decides which getter reads the key, so it must match the type that
		// was stored. For example, a default of 0l reads a long, while a default of 0 would read
		// an int.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		
		// Reached when the default is null or is not a String, Integer, Boolean, Float or Long.
		return null;
	}

	public static void put(Context context, String key, Object obj)
	{
		WeakReference<Context> weak_context = new WeakReference<Context>(context);
		
		if(weak_context.get() == null){
			return;
		}
		SharedPreferences sp = weak_context.get().getSharedPreferences("save_data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (obj instanceof String) {
			editor.putString(key, (String) obj);
		} else if (obj instanceof Integer) {
			editor.putInt(key, (Integer) obj);
		} else if (obj instanceof Boolean) {
			editor.putBoolean(key, (Boolean) obj);
		} else if (obj instanceof Float) {
			editor.putFloat(key, (Float) obj);
		} else if (obj instanceof Long) {
			editor.putLong(key, (Long) obj);
		} else {
			// Any other type is saved as its toString text, so get can read it back only with a
			// String default.
			editor.putString(key, obj.toString());
		}

		// Each put uses its own editor, so several puts in a row are separate writes.
		EditorCompat.apply(editor);
	}

	public static void remove(Context context, String key)
	{
		WeakReference<Context> weak = new WeakReference<Context>(context);
		
		if(weak.get() == null){
			return;
		}
		SharedPreferences sp = weak.get().getSharedPreferences("save_data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		EditorCompat.apply(editor);
	}

	public static void putLanguage(Context context, int lang) {
		// When AppSession.userName is null, string concatenation turns the first key into
		// "language_select_null", the same key as the second write. The second write always leaves
		// the choice under that user-independent key.
		PrefsStore.put(context, "language_select_" + AppSession.userName, lang);
		PrefsStore.put(context, "language_select_null", lang);
	}

	public static void putOfflineMTime(Context context, String userName, long time) {
		DebugLog.logErrorTag("---差值begin", time + "毫秒");
		PrefsStore.put(context, "beginOfflineMTime_" + userName, time);
	}

	public static void putServerVersion(Context context, String version) {
		PrefsStore.put(context, "szrLdServerVersion", version);
	}

	public static void putUserName(Context context, String userName) {
		PrefsStore.put(context, "m_strUserName", userName);
	}

	public static void putVersion(Context context, String version) {
		PrefsStore.put(context, "szversion", version);
	}

	public static void putUserId(Context context, String userId) {
		PrefsStore.put(context, "UserId", userId);
	}

	public static void putWifiDownload(Context context, String userId, boolean isTrue) {
		PrefsStore.put(context, "wifiDownload_" + userId, isTrue);
	}

	public static String getMd5psw(Context context) {
		return (String) PrefsStore.get(context, "md5psw", "");
	}

	public static long getBeginOfflineMTime(Context context, String userName) {
		// The 0l default makes get use getLong, and the cast unboxes the returned Long.
		return (long) PrefsStore.get(context, "beginOfflineMTime_" + userName, 0l);
	}

	public static long getRemainOfflineMTime(Context context, String userName) {
		return (long) PrefsStore.get(context, "remainOfflineMTime_" + userName, 0l);
	}

	public static String getPushToken(Context context) {
		return (String) PrefsStore.get(context, "pushToken", "");
	}

	public static String getServerVersion(Context context) {
		return (String) PrefsStore.get(context, "szrLdServerVersion", "5.50.180520.SC");
	}

	public static String getPassword(Context context) {
		return (String) PrefsStore.get(context, "m_strPassword", "");
	}

	public static String getUserName(Context context) {
		return (String) PrefsStore.get(context, "m_strUserName", "");
	}

	public static String getVersion(Context context) {
		return (String) PrefsStore.get(context, "szversion", "");
	}

	public static int getLanguage(Context context) {
		// The key is built from the current AppSession.userName, so -1 comes back until a language
		// has been saved for that user.
		return (Integer) PrefsStore.get(context, "language_select_" + AppSession.userName, -1);
	}

	public static String getUserId(Context context) {
		return (String) PrefsStore.get(context, "UserId", "admin");
	}

	public static boolean isAuditor(Context context, String userName) {
		// The auditor, notification and Wi-Fi download flags default to true, and offline mode
		// defaults to false, until a matching put stores a value.
		return (boolean) PrefsStore.get(context, "isAuditor_" + userName, true);
	}

	public static boolean isNotifi(Context context, String userName) {
		return (boolean) PrefsStore.get(context, "notifi_" + userName, true);
	}

	public static boolean isOfflineModel(Context context, String userName) {
		return (boolean) PrefsStore.get(context, "isOfflineModel_" + userName, false);
	}

	public static boolean isWifiDownload(Context context, String userId) {
		return (boolean) PrefsStore.get(context, "wifiDownload_" + userId, true);
	}

	public static void putAloneApproval(Context context, String userName, boolean isTrue) {
		PrefsStore.put(context, "isAloneApproval_" + userName, isTrue);
	}

	public static void putAuditor(Context context, String userName, boolean isTrue) {
		PrefsStore.put(context, "isAuditor_" + userName, isTrue);
	}

	public static void putMd5psw(Context context, String md5psw) {
		PrefsStore.put(context, "md5psw", md5psw);
	}

	public static void putNotifi(Context context, String userName, boolean isTrue) {
		PrefsStore.put(context, "notifi_" + userName, isTrue);
	}

	public static void putOfflineModel(Context context, String userName, boolean isTrue) {
		PrefsStore.put(context, "isOfflineModel_" + userName, isTrue);
	}

	public static void putRemainOfflineMTime(Context context, String userName, long time) {
		PrefsStore.put(context, "remainOfflineMTime_" + userName, time);
	}

	public static void putPushToken(Context context, String token) {
		PrefsStore.put(context, "pushToken", token);
	}

	/**
	 * 兼容处理
	 */
	private static class EditorCompat
	{
		/**
		 * Looked up once, when EditorCompat is first used; it is null when Editor has no public
		 * apply method.
		 */
		private static final Method applyMethod = findApplyMethod();

		/**
		 * apply writes to disk asynchronously. The synchronous commit is used when apply is
		 * missing or its reflective call throws.
		 */
		public static void apply(SharedPreferences.Editor editor)
		{
			try
			{
				if (applyMethod != null)
				{
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			// Reached only when apply was not invoked successfully, because the return above skips
			// it.
			editor.commit();
		}

		private static Method findApplyMethod()
		{
			try
			{
			Method	method = SharedPreferences.Editor.class.getMethod("apply");
				return method;
			} catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
}
