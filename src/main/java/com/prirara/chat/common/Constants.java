/*
 * Holds string keys shared between screens; the private constructor blocks instances.
 */
package com.prirara.chat.common;

public final class Constants {

    /**
     * Intent extra key of a parcelled ThreadModel, e.g. the conversation a notification opens.
     */
    public static final String THREAD = "thread";

    private Constants() {
    }
}
