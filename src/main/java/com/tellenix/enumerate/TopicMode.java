/*
 * Only Practice exists, and its localId of 1 is the value the server expects.
 */
package com.tellenix.enumerate;

/**
 * 做题模式；localId是服务器的kstype
 */
public enum TopicMode {
    Practice(1);

    private final int localId;

    TopicMode(int localId) {
        this.localId = localId;
    }

    public int getLocalId() {
        return localId;
    }
}
