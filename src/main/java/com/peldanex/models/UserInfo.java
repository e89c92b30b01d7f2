/*
 * A user model whose getSystemRefKey always returns an empty string, whatever its state.
 */
package com.peldanex.models;

public class UserInfo extends Base {

    public UserInfo() {
        super();
    }

    public String getSystemRefKey() {
        return "";
    }
}
