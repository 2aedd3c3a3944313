// Stand-in for the Google Cast SDK's MediaInfo (com.google.android.gms.cast): what a receiver is
// asked to play. The Cast SDK needs Google Play services and a Cast device, which this machine lacks.
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Holds the content URL, stream type, metadata and custom JSON set on its Builder and returns them
 * from getters unchanged; a stream type never set stays 0.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentUrl;
    private final int streamType;
    private final MediaMetadata metadata;
    private final JSONObject customData;

    MediaInfo(Builder builder) {
        this.contentUrl = builder.contentUrl;
        this.streamType = builder.streamType;
        this.metadata = builder.metadata;
        this.customData = builder.customData;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getStreamType() {
        return streamType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static class Builder {
        private final String contentUrl;
        private int streamType;
        private MediaMetadata metadata;
        private JSONObject customData;

        public Builder(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
