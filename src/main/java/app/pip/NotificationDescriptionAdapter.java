package app.pip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import o7.j_2;

import sa.c_2;

import y4.s0_2;

/**
 * Supplies a fixed title, subtitle, artwork URL and tap intent for the media notification.
 */
public class NotificationDescriptionAdapter implements j_2.e_2 {

    private final String title;
    private final String subtitle;
    private final Context context;
    private final String artworkUrl;

    public NotificationDescriptionAdapter(String title, String subtitle, Context context, String artworkUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.context = context;
        this.artworkUrl = artworkUrl;
    }

    @Override
    public CharSequence b(s0_2 player) {
        return title;
    }

    @Override
    public CharSequence e(s0_2 player) {
        return subtitle;
    }

    @Override
    public PendingIntent c(s0_2 player) {
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        // Targets MainActivity in the app's own package. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance instead of stacking a new one.
        intent.setClassName(pkg, pkg + ".MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Immutable, so whoever receives the intent cannot change its contents.
        return PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public Bitmap a(s0_2 player, j_2.b_2 callback) {
        // The artwork is loaded asynchronously and handed over through the callback
        Glide.t(context).m().E0(artworkUrl).y0(new c_2<Bitmap>() {
            @Override
            public void d(Bitmap resource, ta.b_2<? super Bitmap> transition) {
                callback.a(resource);
            }

            @Override
            public void h(Drawable placeholder) {

            }
        });
        // Returning null leaves the notification without artwork until the load finishes.
        return null;
    }
}
