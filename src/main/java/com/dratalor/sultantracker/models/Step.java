/*
 * Immutable pair of title and content; the constructor fixes both, and they are only read
 * afterwards.
 */
package com.dratalor.sultantracker.models;

public class Step {
    private String title, content;

    public Step(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
