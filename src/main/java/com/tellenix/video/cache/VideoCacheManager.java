/*
 * Manages the "play" folder in the app's cache, which holds a decrypted copy of an encrypted video
 * while it is played. getInstance creates the singleton, which sets the shared static folder;
 * start() clears leftovers on a background thread; getPlayCopy reuses or rebuilds a copy and
 * clears all others first, so at most one copy is kept. deletePlayCopy is called by VideoFiles
 * when a video is deleted.
 */
package com.tellenix.video.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The play cache: decrypted copies of downloaded videos, kept in the app's cache folder while
 * they are played. At most one copy is kept; start() removes what a previous run left.
 */
public class VideoCacheManager {

    private static VideoCacheManager instance;
    /**
     * Static so that the static deletePlayCopy and clear can reach it; it stays null until the
     * first getInstance.
     */
    private static File dir;

    private VideoCacheManager(Context context) {
        dir = new File(context.getCacheDir(), "play");
    }

    public static synchronized VideoCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Empties the play cache on a background thread.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        }, "VideoCacheManager").start();
    }

    /**
     * A playable copy of the encrypted video; reused while newer than the video, otherwise made
     * anew in place of any other copy.
     */
    synchronized File getPlayCopy(File encrypted) throws IOException {
        File copy = new File(dir, encrypted.getName());
        // A copy at least as new as the encrypted file is reused; a video that was downloaded or
        // encrypted again is newer, so its copy is rebuilt.
        if (copy.exists() && copy.lastModified() >= encrypted.lastModified()) {
            return copy;
        }
        // Clearing first removes every other video's copy, as well as any leftover .tmp file.
        clear();
        dir.mkdirs();
        File temp = new File(dir, encrypted.getName() + ".tmp");
        // Decrypting into .tmp and then renaming keeps a half-written file from ever having the
        // name that is reused above.
        MediaEncryptor.decrypt(encrypted, temp);
        temp.renameTo(copy);
        return copy;
    }

    static synchronized void deletePlayCopy(String name) {
        // Null when no instance was ever made, in which case there are no copies to delete.
        if (dir != null) {
            new File(dir, name).delete();
        }
    }

    private static synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
