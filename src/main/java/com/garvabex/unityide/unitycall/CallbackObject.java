package com.garvabex.unityide.unitycall;

/**
 * Implemented on the Unity side; Java answers a call through it.
 */
public interface CallbackObject {
    void CallFuncObject(boolean success, Object value);
}
