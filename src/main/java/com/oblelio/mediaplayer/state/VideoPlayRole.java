/*
 * Tells how a video may be played: under an audition limit or freely with download.
 */
package com.oblelio.mediaplayer.state;

/**
 * Audition stops playback after VideoInfo2.getAudition() minutes; PlayAndDownload has no limit.
 */
public enum VideoPlayRole {
    Audition, PlayAndDownload
}
