package com.onesignal;

/** Stand-in for OneSignal 4.x's OSSubscriptionObserver. */
public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
