/*
 * Supplies a media notification with fixed text, a tap action and artwork. The title and subtitle
 * are the constructor values, whatever the player state. Tapping opens the app's MainActivity. The
 * large icon is fetched with Glide from the artwork URL and delivered later through the
 * notification's callback.
 */
package app.pip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerNotificationManager;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class NotificationDescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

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
    public CharSequence getCurrentContentTitle(Player player) {
        return title;
    }

    @Override
    public CharSequence getCurrentContentText(Player player) {
        return subtitle;
    }

    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        // The target is built by name from the package, so for package p it is p.MainActivity.
        intent.setClassName(pkg, pkg + ".MainActivity");
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity on top of the task gets the
        // intent instead of a new copy being stacked on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // An immutable PendingIntent is what newer Android versions require when no mutability
        // flag would otherwise be given.
        return PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        // The artwork is loaded asynchronously and handed over through the callback
        Glide.with(context).asBitmap().load(artworkUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
        // Null means no icon for now; each call starts a new load, and the bitmap reaches the
        // notification only when onResourceReady fires.
        return null;
    }
}
