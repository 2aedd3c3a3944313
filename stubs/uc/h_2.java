// Stand-in for the Google Cast SDK's MediaMetadata (the Cast SDK needs Google Play services and a
// Cast device, which this machine lacks): h_2(type), x0 is putString, T is addImage.
package uc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ed.a_2;

public class h_2 {
    private final int mediaType;
    private final Map<String, String> strings = new HashMap<>();
    private final List<a_2> images = new ArrayList<>();

    public h_2(int mediaType) {
        this.mediaType = mediaType;
    }

    public void x0(String key, String value) {
        strings.put(key, value);
    }

    public void T(a_2 image) {
        images.add(image);
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public List<a_2> getImages() {
        return images;
    }
}
