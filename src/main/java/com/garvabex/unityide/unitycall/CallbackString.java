package com.garvabex.unityide.unitycall;

/**
 * Implemented on the Unity side; Java answers a call through it.
 */
public interface CallbackString {
    void CallFuncString(boolean success, String value);
}
