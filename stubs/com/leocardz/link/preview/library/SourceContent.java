/*
 * Stand-in for the link preview library's SourceContent (com.leocardz:link-preview), which no
 * registry serves here: what TextCrawler read from a page.
 */
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {

    private final List<String> images = new ArrayList<>();
    private String title = "";
    private String description = "";

    public List getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void addImage(String image) {
        images.add(image);
    }
}
