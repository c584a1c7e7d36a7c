// Stand-in for the Swrve SDK's configuration: the push sender id and the user id.
package com.swrve.sdk.config;

public class SwrveConfig {
    private final String senderId;
    private String userId;

    private SwrveConfig(String senderId) {
        this.senderId = senderId;
    }

    public static SwrveConfig withPush(String senderId) {
        return new SwrveConfig(senderId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return senderId + ", " + userId;
    }
}
