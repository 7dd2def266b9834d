// Stand-in for the Adjust purchase SDK's ADJPConfig (the SDK is not served by any registry here).
package com.adjust.sdk.purchase;

public class ADJPConfig {

    final String appToken;
    final String environment;
    ADJPLogLevel logLevel;

    public ADJPConfig(String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(ADJPLogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
