/*
 * Stand-in for the tag view library's Tag (com.cunoraz:tagview), which no registry serves here.
 */
package com.cunoraz.tagview;

public class Tag {

    public String text;
    public float radius;
    public int layoutColor;
    public String deleteIcon;
    public boolean isDeletable;

    public Tag(String text) {
        this.text = text;
    }
}
