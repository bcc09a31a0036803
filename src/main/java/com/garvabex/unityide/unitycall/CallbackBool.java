package com.garvabex.unityide.unitycall;

/**
 * Implemented on the Unity side; Java answers a call through it.
 */
public interface CallbackBool {
    void CallFuncBool(boolean success);
}
