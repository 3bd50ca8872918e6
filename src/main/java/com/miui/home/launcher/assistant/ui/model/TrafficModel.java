/*
 * A holder for one route segment. The length can be changed later through setLength, while the
 * status is fixed at construction.
 */
package com.miui.home.launcher.assistant.ui.model;

/**
 * One traffic segment of a route: its length and its status, both as integer text.
 */
public class TrafficModel {
    private String mLength;
    private String mStatus;

    public TrafficModel(String length, String status) {
        mLength = length;
        mStatus = status;
    }

    public String getLength() {
        return mLength;
    }

    public void setLength(String length) {
        mLength = length;
    }

    public String getStatus() {
        return mStatus;
    }
}
