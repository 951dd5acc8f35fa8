/*
 * Scrambles and unscrambles downloaded video files. encrypt XORs the file's first HEAD bytes in
 * place with a repeating key and appends MARKER at the end; isEncrypted looks for that marker, and
 * decrypt writes a plain copy, dropping the marker and XORing the head again. xor is its own
 * inverse, and it indexes the key by file position, so reading in chunks gives the same bytes as
 * encrypt wrote.
 */
package com.tellenix.video.cache;

import com.tellenix.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Encrypts a downloaded video in place so other apps cannot play it: the first bytes are XORed
 * with a key and a marker is appended. Encrypting twice does nothing; {@link #decrypt} writes a
 * playable copy.
 */
public class MediaEncryptor {

    private static final byte[] MARKER = "#TLX-ENC1".getBytes();
    private static final byte[] KEY = "learnhub-video-key".getBytes();
    /**
     * Only the first 4096 bytes are changed; everything after them is stored as it is.
     */
    private static final int HEAD = 4096;

    /**
     * Encrypts the finished video of this title; a missing file is left alone.
     */
    public static synchronized void encrypt(String title) {
        File file = new File(VideoFiles.getVideoFilePath(title));
        // The marker check makes a second call a no-op; because the method is synchronized on the
        // class, two callers cannot both pass this check.
        if (!file.exists() || isEncrypted(file)) {
            return;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // A file shorter than HEAD is XORed whole; for example a 1000-byte file has all
                // 1000 bytes changed and grows by MARKER.length.
                byte[] head = new byte[(int) Math.min(HEAD, raf.length())];
                raf.readFully(head);
                xor(head, head.length, 0);
                raf.seek(0);
                raf.write(head);
                // The marker is appended only after the head has been rewritten.
                raf.seek(raf.length());
                raf.write(MARKER);
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            LogUtil.error(MediaEncryptor.class, e);
        }
    }

    public static boolean isEncrypted(File file) {
        // A file shorter than the marker cannot carry it; read errors also count as not encrypted.
        if (file.length() < MARKER.length) {
            return false;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                byte[] tail = new byte[MARKER.length];
                raf.seek(raf.length() - MARKER.length);
                raf.readFully(tail);
                return Arrays.equals(tail, MARKER);
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the plain video of an encrypted file to out.
     */
    public static void decrypt(File encrypted, File out) throws IOException {
        // The caller must pass an encrypted file: size drops the trailing marker, so a plain file
        // would lose its last bytes and have its head scrambled.
        long size = encrypted.length() - MARKER.length;
        InputStream in = new FileInputStream(encrypted);
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buf = new byte[64 * 1024];
            long pos = 0;
            int n;
            // Reads are capped at size - pos so the marker is never copied; out is created or
            // overwritten.
            while (pos < size && (n = in.read(buf, 0, (int) Math.min(buf.length, size - pos))) != -1) {
                // With a 64 KiB buffer, the first chunk (pos 0) gets its first 4096 bytes XORed
                // and every later chunk gets none, since pos is then past HEAD.
                xor(buf, n, pos);
                os.write(buf, 0, n);
                pos += n;
            }
        } finally {
            in.close();
            os.close();
        }
    }

    /**
     * XORs the bytes of data that lie in the file's first HEAD bytes; data starts at file position pos.
     */
    private static void xor(byte[] data, int length, long pos) {
        for (int i = 0; i < length && pos + i < HEAD; i++) {
            // The key index is the file position, not the buffer index, so a byte at position p
            // always meets KEY[p % KEY.length], whatever chunk it arrives in.
            data[i] ^= KEY[(int) ((pos + i) % KEY.length)];
        }
    }
}
