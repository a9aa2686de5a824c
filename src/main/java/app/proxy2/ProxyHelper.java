/*
 * Points the app's HTTP traffic at a given proxy host and port. It sets JVM proxy properties and,
 * through reflection into framework internals, hands a PROXY_CHANGE intent directly to each
 * registered receiver whose class name contains ProxyChangeListener. applyProxy does the
 * reflective work and returns true only when it finishes without one of the caught exceptions.
 * applyProxyAndSystem first sets the generic and SOCKS properties as well. clearProxy removes
 * those and reruns applyProxy with an empty host and port 0, and resetProxy simply calls
 * clearProxy.
 */
package app.proxy2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class ProxyHelper {
	@TargetApi(19)
	public static boolean applyProxy(String prefix, Context ctx,
			String proxyHost, int proxyPort) {
		String TAG = "OrbotHelpher";
		// Only the HTTP and HTTPS properties are set here. The port becomes text through string
		// concatenation, so 8118 becomes "8118".
		System.setProperty("http.proxyHost", proxyHost);
		System.setProperty("http.proxyPort", proxyPort + "");
		System.setProperty("https.proxyHost", proxyHost);
		System.setProperty("https.proxyPort", proxyPort + "");
		try {
			// get loaded apk
			Class<?> activityThread = Class.forName(prefix);

			
			
			// getField finds only public fields. The value is read from ctx itself, and prefix
			// names the class expected to declare mLoadedApk.
			Field fmLoadedApk = activityThread.getField("mLoadedApk");
			fmLoadedApk.setAccessible(true);

			Object mLoadedApk = fmLoadedApk.get(ctx);

			// extract mReceivers from loaded apk, mReceivers is an
			// ArrayMap
			// <BroadcastReceiver, ReceiverDispatcher>
			Class<?> loadedApk = Class.forName("android.app.LoadedApk");
			Field fmReceivers = loadedApk.getDeclaredField("mReceivers");
			fmReceivers.setAccessible(true);
			/* ArrayMap<BroadcastReceiver, ReceiverDispatcher> */
			ArrayMap<?, ?> ArrayMapInstance = (ArrayMap<?, ?>) fmReceivers
					.get(mLoadedApk);
			// Each value in mReceivers is itself cast to an ArrayMap whose keys are receiver
			// objects, so the inner loop visits every receiver registered through this loaded apk.
			for (Object receiverDispatcher : ArrayMapInstance.values()) {
				Set<?> receivers2 = ((ArrayMap<?, ?>) receiverDispatcher)
						.keySet();
				for (Object re : receivers2) {
					Class<?> proxyChangeListenerClass = re.getClass();
					if (proxyChangeListenerClass.getName().contains(
							"ProxyChangeListener")) {
						Method onReceiveMethod = proxyChangeListenerClass
								.getDeclaredMethod("onReceive", Context.class,
										Intent.class);
						Intent intent = new Intent(
								"android.intent.action.PROXY_CHANGE");

						String CLASS_NAME_PROXY_PROPERTIES = "android.net.ProxyProperties";
						// The host and port are wrapped in an android.net.ProxyProperties instance
						// built with a null third argument, then attached to the intent as the
						// "proxy" extra.
						Class<?> proxyProperties = Class
								.forName(CLASS_NAME_PROXY_PROPERTIES);
						Constructor<?> constructor = proxyProperties
								.getConstructor(String.class, int.class,
										String.class);
						constructor.setAccessible(true);

						Object newInstance = constructor.newInstance(
								proxyHost, proxyPort, null);

						intent.putExtra("proxy", (Parcelable) newInstance);
						// onReceive is called directly on the receiver with ctx, so the change is
						// handled synchronously without sending a real broadcast.
						onReceiveMethod.invoke(re, ctx, intent);
					}
				}
			}

			// Reaching this point means every matching receiver was called, or none was found;
			// both count as success.
			return true;
		} catch (ClassNotFoundException e) {
			// Each caught exception is logged at verbose level with its message and full stack
			// trace, and the method ends in false. Runtime exceptions other than
			// IllegalArgumentException are not caught and reach the caller.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String stackTrace = errors.toString();

			Log.v(TAG, String.valueOf(e.getMessage()));
			Log.v(TAG, stackTrace);
		} catch (NoSuchFieldException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String stackTrace = errors.toString();

			Log.v(TAG, String.valueOf(e.getMessage()));
			Log.v(TAG, stackTrace);
		} catch (IllegalAccessException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String stackTrace = errors.toString();

			Log.v(TAG, String.valueOf(e.getMessage()));
			Log.v(TAG, stackTrace);
		} catch (IllegalArgumentException e) {

			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String stackTrace = errors.toString();

			Log.v(TAG, String.valueOf(e.getMessage()));
			Log.v(TAG, stackTrace);
		} catch (NoSuchMethodException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String stackTrace = errors.toString();

			Log.v(TAG, String.valueOf(e.getMessage()));
			Log.v(TAG, stackTrace);
		} catch (InvocationTargetException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String stackTrace = errors.toString();

			Log.v(TAG, String.valueOf(e.getMessage()));
			Log.v(TAG, stackTrace);
		} catch (InstantiationException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String stackTrace = errors.toString();

			Log.v(TAG, String.valueOf(e.getMessage()));
			Log.v(TAG, stackTrace);
		}

		return false;
	}

	public static boolean applyProxyAndSystem(String prefix, Context ctx,
			String proxyHost, int proxyPort) throws Exception {

		// Generic and SOCKS properties are set before applyProxy, which then sets the HTTP and
		// HTTPS properties again with the same values.
		setSystemProxyProperties(proxyHost, proxyPort);

		return applyProxy(prefix, ctx, proxyHost, proxyPort);

	}

	private static void setSystemProxyProperties(String proxyHost,
			int proxyPort) {
		System.setProperty("proxyHost", proxyHost);
		System.setProperty("proxyPort", proxyPort + "");

		System.setProperty("http.proxyHost", proxyHost);
		System.setProperty("http.proxyPort", proxyPort + "");
		System.setProperty("https.proxyHost", proxyHost);
		System.setProperty("https.proxyPort", proxyPort + "");

		// SOCKS always uses port 9050
		System.setProperty("socks.proxyHost", proxyHost);
		System.setProperty("socks.proxyPort", "9050");

		System.setProperty("socksProxyHost", proxyHost);
		System.setProperty("socksProxyPort", "9050");

	}

	public static boolean clearProxy(String prefix, Context ctx)
	{
		// Only the generic and SOCKS properties are removed outright; the HTTP and HTTPS ones are
		// left to the applyProxy call below.
		System.clearProperty("proxyHost");
		System.clearProperty("proxyPort");
		System.clearProperty("socks.proxyHost");
		System.clearProperty("socks.proxyPort");
		System.clearProperty("socksProxyHost");
		System.clearProperty("socksProxyPort");
		// Clearing passes an empty host and port 0, so the HTTP and HTTPS properties become empty
		// and 0 rather than being removed.
		return applyProxy(prefix,ctx,"",0);
	}
	
	public static void resetProxy(String prefix, Context ctx) throws Exception{
		
	
		// The boolean from clearProxy is discarded, so a failed reflective reset shows only in the
		// log.
		clearProxy(prefix, ctx);	
		
	}
	
}
