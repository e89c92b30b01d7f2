/*
 * A tutorial entry whose getId returns its videoId, so Base-level id handling keys tutorials by
 * video.
 */
package com.peldanex.models;

public class Tutorial extends Base {
    private static final long serialVersionUID = 1L;

    private String videoId;

    private String title;

    private String description;

    private int imageResource;

    @Override
    public String getId() {
        return videoId;
    }
}
