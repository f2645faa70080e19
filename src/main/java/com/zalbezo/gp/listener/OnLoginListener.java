/*
 * Receives the result of login: the signed-in sdkUid, or why sign-in failed.
 */
package com.zalbezo.gp.listener;

public interface OnLoginListener {
    void onLoginSuccessful(String sdkUid);

    void onLoginFailed(String reason);
}
