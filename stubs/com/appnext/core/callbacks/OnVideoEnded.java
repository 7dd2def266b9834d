// Stand-in for the Appnext SDK's OnVideoEnded callback (the SDK is not served by any registry here).
package com.appnext.core.callbacks;

/**
 * No callback method is declared here, unlike the Appnext interface, which has one.
 */
public interface OnVideoEnded {
}
