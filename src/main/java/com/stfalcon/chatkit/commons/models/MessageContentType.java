package com.stfalcon.chatkit.commons.models;

import android.content.Context;

/**
 * Messages with content besides their text.
 */
public interface MessageContentType extends IMessage {

    /**
     * A message that may carry an image, video or audio attachment.
     */
    interface Image extends IMessage, IMedia {

        /**
         * The audio attachment's length, e.g. "0:42"; null without audio.
         */
        String getDuration(Context context);
    }
}
