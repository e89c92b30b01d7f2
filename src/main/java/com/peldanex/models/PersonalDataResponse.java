/*
 * Maps a response whose "body" object holds a "link" string. getLink reaches into it and returns
 * null instead of failing when the body is missing.
 */
package com.peldanex.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonalDataResponse extends Base {

    private static final long serialVersionUID = 1L;

    @SerializedName("body")
    private PersonalData body;

    public String getLink() {
        return body != null ? body.link : null;
    }

    class PersonalData implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("link")
        private String link;

    }
}
