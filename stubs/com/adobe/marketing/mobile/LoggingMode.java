package com.adobe.marketing.mobile;

/** Stand-in for Adobe Mobile Core's LoggingMode (the log level MobileCore is given). */
public enum LoggingMode {
    VERBOSE
}
