package com.android.volley;

/**
 * Kinds of downloaded files; each kind's name is the folder it is kept in (SDCardManager).
 */
public class UrlTypes {
    public enum TYPE {
        all
    }
}
