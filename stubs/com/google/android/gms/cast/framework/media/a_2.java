// Stand-in for the Google Cast SDK's NotificationOptions (com.google.android.gms.cast.framework.media),
// under the name its caller uses; a_3 is its Builder: b(name) sets the activity a tap on the Cast
// notification opens, a() builds.
package com.google.android.gms.cast.framework.media;

public class a_2 {
    private final String targetActivityClassName;

    a_2(String targetActivityClassName) {
        this.targetActivityClassName = targetActivityClassName;
    }

    public static class a_3 {
        private String targetActivityClassName;

        public a_3 b(String targetActivityClassName) {
            this.targetActivityClassName = targetActivityClassName;
            return this;
        }

        public a_2 a() {
            return new a_2(targetActivityClassName);
        }
    }
}
