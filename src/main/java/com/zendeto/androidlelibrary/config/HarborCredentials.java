/*
 * Defines a class whose only member is a constructor taking a user code, a user name and a local
 * user id.
 */
package com.zendeto.androidlelibrary.config;

public class HarborCredentials {
    public HarborCredentials(String userCode, String userName, int localUserId) {

    }
}
