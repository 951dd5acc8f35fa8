/*
 * Turns text into lowercase hex of its UTF-8 bytes, two digits per byte, so the output uses only
 * 0-9 and a-f.
 */
package com.tellenix.util.tools;

import java.nio.charset.Charset;

/**
 * Encodes a phone number or user id for a URL as the hex of its UTF-8 bytes (never contains %).
 */
public class TextEncoder {

    public String encode(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (byte b : text.getBytes(Charset.forName("UTF-8"))) {
                // b & 0xff makes negative bytes positive before formatting; for example "1a" has
                // the bytes 0x31 and 0x61 and becomes "3161". Null text gives "".
                sb.append(String.format("%02x", b & 0xff));
            }
        }
        return sb.toString();
    }
}
