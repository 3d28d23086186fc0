package com.topfun.tool.notification;

/**
 * A scheduled local notification, known by its id.
 */
public class Notification {
    private final int mId;

    public Notification(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
