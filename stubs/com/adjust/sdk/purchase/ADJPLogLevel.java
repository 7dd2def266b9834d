// Stand-in for the Adjust purchase SDK's ADJPLogLevel (the SDK is not served by any registry here).
package com.adjust.sdk.purchase;

public enum ADJPLogLevel {
    /**
     * Only VERBOSE here; the Adjust purchase SDK has several levels.
     */
    VERBOSE
}
