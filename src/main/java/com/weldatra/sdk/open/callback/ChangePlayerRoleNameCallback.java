/*
 * Receives the game character's changed name through a single string callback.
 */
package com.weldatra.sdk.open.callback;

/**
 * @Des 修改游戏角色名称回调
 */
public interface ChangePlayerRoleNameCallback extends ICallback{
    void callback(String roleName);
}
