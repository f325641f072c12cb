/*
 * Bridges an analytics connector that may arrive later to callers that want to log events and
 * register listeners right away. Until the connector arrives, events go to the logger given at
 * construction and listeners go to a no-op listener, with each one also queued. When
 * onAnalyticsAvailable runs and registration succeeds, it moves the queued listeners into a
 * dispatcher and swaps both volatile fields under the object lock. The objects returned by
 * getEventLogger and getAnalyticsListener read those fields on every call, so they follow the swap
 * without being handed out again.
 */
package analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import provider.AnalyticsProvider;
import provider.DeferredProvider;

import eventlog.EventLogger;
import eventlog.FirebaseAnalyticsAdapter;
import eventlog.GatewayConfig;
import eventlog.ListenerDispatcher;
import eventlog.ThrottledLogger;

import connector.AnalyticsConnector;

import logging.AppLogger;

import listeners.AnalyticsListener;
import listeners.NoOpAnalyticsListener;
import listeners.PendingListener;

public class FirebaseAnalyticsBridge {

    private final AnalyticsProvider analyticsProvider;
    /**
     * Guarded by this; filled only while the no-op listener is current, and read once when the
     * connector arrives.
     */
    private final List pendingListeners;
    private volatile AnalyticsListener analyticsListener;
    private volatile EventLogger eventLogger;

    public FirebaseAnalyticsBridge(AnalyticsProvider provider) {
        this(provider, new NoOpAnalyticsListener(), new GatewayConfig());
    }

    public FirebaseAnalyticsBridge(AnalyticsProvider provider, AnalyticsListener listener, EventLogger logger) {
        this.analyticsProvider = provider;
        this.analyticsListener = listener;
        pendingListeners = new ArrayList();
        eventLogger = logger;
        // Called last so every field is already assigned before the availability callback can run.
        subscribeWhenAvailable();
    }

    private void subscribeWhenAvailable() {
        analyticsProvider.whenAvailable(this::onAnalyticsAvailable);
    }

    private void logEvent(String name, Bundle bundle) {
        eventLogger.log(name, bundle);
    }

    private void addPendingListener(PendingListener listener) {
        synchronized (this) {
            // Listeners registered before analytics is available are replayed later
            if (analyticsListener instanceof NoOpAnalyticsListener) {
                pendingListeners.add(listener);
            }
            // Runs under the same lock as the swap in onAnalyticsAvailable, so a listener cannot
            // slip in between copying the queue and replacing the field.
            analyticsListener.register(listener);
        }
    }

    private void onAnalyticsAvailable(DeferredProvider deferredProvider) {
        AppLogger.getLogger().debug("AnalyticsConnector now available.");
        AnalyticsConnector connector = (AnalyticsConnector) deferredProvider.get();
        FirebaseAnalyticsAdapter adapter = new FirebaseAnalyticsAdapter(connector);
        CrashlyticsListener crashlyticsListener = new CrashlyticsListener();

        // Only a non-null registration leads to the swap; otherwise events keep going to the
        // original logger and listeners to the original listener.
        if (registerCrashlyticsListener(connector, crashlyticsListener) != null) {
            AppLogger.getLogger().debug("Registered Firebase Analytics listener.");
            ListenerDispatcher dispatcher = new ListenerDispatcher();
            ThrottledLogger throttled = new ThrottledLogger(adapter, 500, TimeUnit.MILLISECONDS);
            // Copying the queue and swapping both fields in one block keeps a listener added
            // meanwhile from being lost.
            synchronized (this) {
                Iterator item = pendingListeners.iterator();

                while (item.hasNext()) {
                    PendingListener listener = (PendingListener) item.next();
                    dispatcher.register(listener);
                }

                crashlyticsListener.attach(dispatcher);
                crashlyticsListener.attachThrottle(throttled);
                analyticsListener = dispatcher;
                eventLogger = throttled;
            }

        } else {
            AppLogger.getLogger().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static AnalyticsConnector.ListenerRegistration registerCrashlyticsListener(AnalyticsConnector connector, CrashlyticsListener listener) {

        // Tries origin "clx" first, then "crash"; returns null when both registrations are
        // refused.
        AnalyticsConnector.ListenerRegistration registration = connector.registerListener("clx", listener);
        if (registration == null) {
            AppLogger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = connector.registerListener("crash", listener);
            if (registration != null) {
                AppLogger.getLogger().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return registration;
    }

    public EventLogger getEventLogger() {
        // Resolves eventLogger at call time, so events logged after the swap go through the
        // throttled logger built with a 500 ms window.
        return (name, bundle) -> {
            logEvent(name, bundle);
        };
    }

    public AnalyticsListener getAnalyticsListener() {
        return listener -> {
            addPendingListener(listener);
        };
    }
}
