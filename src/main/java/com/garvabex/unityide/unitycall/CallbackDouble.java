package com.garvabex.unityide.unitycall;

/**
 * Implemented on the Unity side; Java answers a call through it.
 */
public interface CallbackDouble {
    void CallFuncDouble(boolean success, double value);
}
