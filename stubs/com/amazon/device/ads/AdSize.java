// Stand-in for Amazon Mobile Ads, written for this project: no registry here serves it.
package com.amazon.device.ads;

public class AdSize {
    public static final AdSize SIZE_320x50 = new AdSize();

    private AdSize() {
    }
}
