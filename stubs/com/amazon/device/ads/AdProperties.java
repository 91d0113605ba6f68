// Stand-in for Amazon Mobile Ads, written for this project: no registry here serves it.
package com.amazon.device.ads;

public class AdProperties {
}
