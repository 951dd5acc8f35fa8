/*
 * init only starts TopicRoleType's blocking history fetch, so the same rule holds here: call it
 * off the main thread.
 */
package com.tellenix.business.topic;

import android.content.Context;

import com.tellenix.enumerate.TopicRoleType;

/**
 * Prepares the topic (exercise) data: fetches the user's topic history from the server.
 */
public class TopicManager {

    public static void init(Context context) {
        TopicRoleType.getTopicRoleHistoryFromRomete(context);
    }
}
