package com.onesignal;

/** Stand-in for OneSignal 4.x's OSDeviceState: the player id. */
public class OSDeviceState {
    private final String userId;

    public OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
