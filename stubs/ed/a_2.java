// Stand-in for the Google Play services WebImage (the Cast SDK needs Google Play services and a
// Cast device, which this machine lacks): an image by its URL.
package ed;

import android.net.Uri;

public class a_2 {
    private final Uri url;

    public a_2(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
