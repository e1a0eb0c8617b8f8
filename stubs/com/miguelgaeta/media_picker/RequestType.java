/*
 * Stand-in for the media picker library's RequestType (com.miguelgaeta:media-picker), which no
 * registry serves here: which kind of request a picked item answers.
 */
package com.miguelgaeta.media_picker;

public enum RequestType {
    GALLERY
}
