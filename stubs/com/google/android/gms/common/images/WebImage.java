// Stand-in for the Google Play services WebImage (the Cast SDK needs Google Play services and a
// Cast device, which this machine lacks): an image by its URL.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
