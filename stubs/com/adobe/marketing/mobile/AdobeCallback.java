package com.adobe.marketing.mobile;

/** Stand-in for Adobe Mobile Core's AdobeCallback: called once with a value when work is done. */
public interface AdobeCallback<T> {
    void call(T value);
}
