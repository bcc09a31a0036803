package com.garvabex.unityide.unitycall;

/**
 * Implemented on the Unity side; Java answers a call through it.
 */
public interface CallbackInteger {
    void CallFuncInteger(boolean success, long value);
}
