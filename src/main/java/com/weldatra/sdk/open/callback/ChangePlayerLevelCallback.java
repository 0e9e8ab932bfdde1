/*
 * Receives the player's new level, as a string, through one callback.
 */
package com.weldatra.sdk.open.callback;

/**
 * @Des 修改角色等级回调
 */
public interface ChangePlayerLevelCallback extends ICallback {
    void callback(String level);
}
