// Stand-in for the video-host SDK's download error (com.bokecc.sdk.mobile), which Maven Central does not serve.
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {

    public DreamwinException(String message) {
        super(message);
    }
}
