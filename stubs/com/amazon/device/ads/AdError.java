// Stand-in for Amazon Mobile Ads, written for this project: no registry here serves it.
package com.amazon.device.ads;

public class AdError {
    public enum ErrorCode { NETWORK_ERROR, NO_APP_KEY }

    private final ErrorCode code;

    AdError(ErrorCode code) {
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
