package com.adobe.marketing.mobile;

/** Stand-in for Adobe Mobile Core's WrapperType (the cross-platform wrapper the app runs in). */
public enum WrapperType {
    FLUTTER
}
