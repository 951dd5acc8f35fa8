package com.tellenix.bean.eventbusmsg;

/**
 * EventBus event: the play records have changed.
 */
public class VideoPlayInfoMessage {
}
