/*
 * Contract for opening an image picker that answers through a CallbackObject.
 */
package com.garvabex.unityide.controller;

import com.garvabex.unityide.unitycall.CallbackObject;

/**
 * 图片浏览器
 */
public interface IPhotoBrowserController {
    public void openPhotoBrowser(int maxWidth, int maxHeight, CallbackObject callbackObject);
}
