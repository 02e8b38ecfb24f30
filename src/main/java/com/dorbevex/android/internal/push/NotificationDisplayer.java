/*
 * Decides from a push's attachment whether its notification shows text or a picture, and styles a
 * builder to match. isTextOnly and hasImage are opposites.
 */
package com.dorbevex.android.internal.push;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.dorbevex.android.internal.object.PushData;

/**
 * Fills a notification with a push's text, or with its picture.
 */
public class NotificationDisplayer {

    private final PushData pushData;

    public NotificationDisplayer(PushData pushData) {
        this.pushData = pushData;
    }

    public boolean isTextOnly() {
        return !hasImage();
    }

    public boolean hasImage() {
        // An empty attachment string counts as no image.
        return pushData.getAttachment() != null && !pushData.getAttachment().isEmpty();
    }

    public void updateBuilder(NotificationCompat.Builder builder, String text) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
    }

    public void updateBuilder(NotificationCompat.Builder builder, Bitmap picture) {
        // The picture is both the large icon and the expanded image, with the push message as its
        // summary.
        builder.setLargeIcon(picture)
            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(pushData.getMessage()));
    }
}
