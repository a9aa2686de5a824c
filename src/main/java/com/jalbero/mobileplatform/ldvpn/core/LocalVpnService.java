/*
 * Keeps VPN state in static fields, so any component can read isRunning or subscribe without
 * holding the service. onStartCommand records the live instance, marks the service running only
 * when proxyUrl is set, and notifies listeners. stopVpn clears the flag, stops the instance if
 * there is one, and notifies "disconnected". proxyUrl must therefore be set before the service
 * starts for it to report "connected".
 */
package com.jalbero.mobileplatform.ldvpn.core;

import android.content.Intent;
import android.net.VpnService;

import java.util.ArrayList;
import java.util.List;

import app.gate.AppGateAgent;

/**
 * Stand-in for the device VPN that routes the app-gate agents through proxyUrl: it keeps the
 * state and tells the listeners; no tunnel is built.
 */
public class LocalVpnService extends VpnService {
    public static boolean isRunning = false;
    public static String proxyUrl;
    public static List<AppGateAgent> appGateAgents;
    public static Class<?> mainClass;
    /**
     * Guarded by the class lock through the synchronized static methods, and each listener is
     * added at most once.
     */
    private static final List<VpnStateListener> listeners = new ArrayList<>();
    private static LocalVpnService instance;

    public interface VpnStateListener {
        void onVpnStateChanged(String status, Boolean isRunning);

        void onVpnMessage(String msg);
    }

    public static synchronized void addStateListener(VpnStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeStateListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    private static synchronized void notifyState(String status) {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a concurrent modification error.
        for (VpnStateListener l : new ArrayList<>(listeners)) {
            l.onVpnStateChanged(status, isRunning);
        }
    }

    public static void stopVpn() {
        isRunning = false;
        if (instance != null) {
            instance.stopSelf();
        }
        notifyState("disconnected");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        isRunning = proxyUrl != null;
        notifyState(isRunning ? "connected" : "disconnected");
        // START_NOT_STICKY means the system will not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the state without notifying anyone; only stopVpn and onStartCommand send
        // notifications.
        isRunning = false;
        instance = null;
        super.onDestroy();
    }
}
