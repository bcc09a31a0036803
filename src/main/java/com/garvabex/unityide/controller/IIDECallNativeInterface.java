package com.garvabex.unityide.controller;

import com.garvabex.unityide.unitycall.CallbackBool;
import com.garvabex.unityide.unitycall.CallbackDouble;
import com.garvabex.unityide.unitycall.CallbackString;

/**
 * ide 事件回调接口
 */
public interface IIDECallNativeInterface {
    // 获取课程信息
    public String getChapterAndUserInfos();

    // 数据采集上报
    public void onDataCollection(String eventClass, String eventId, String blockId);

    // 保存轻量级数据
    public void saveLightDraft(String appCode, CallbackString callbackString);

    // 保存课程草稿
    public void saveDraft(byte[] sb3FileData, CallbackString callbackString);

    // 保存游戏截图
    public void saveSnapshot(byte[] sb3FileData, CallbackString callbackString);

    // 提交作业
    public void saveHomework(byte[] sb3FileData, String workName, CallbackString callbackString,
            CallbackDouble callbackDouble);

    /**
     * 首帧广播
     */
    void onFirstFrameRendered();

    /**
     * 显示全部任务视图
     */
    void onShowAllTaskView();

    /**
     * 跳转关卡提示
     */
    void sureToJumpChapter();

    /**
     * 关卡完成
     */
    void onChapterComplete();

    /**
     * 关卡加载完成
     */
    void onLoadChapterComplete();

    /**
     * 退出课堂
     */
    void quitClassRoom();

    /**
     * 显示IM提示
     */
    void onShowIM(boolean willShow);

    /**
     * 显示关卡提示
     */
    void onShowPrompt();

    /**
     * 舞台按钮点击次数
     */
    void onStageBtnClickTimes(int times);

    /**
     * 截图回调
     */
    void onSendCapScreen(byte[] jpgBytes);

    /**
     * 获取素材根路径
     */
    String getMaterialsBasePath();

    /**
     * 回到学习页面
     */
    void redoIde();

    /**
     * 回调ide是否已经启动
     */
    void isInitFinished(CallbackBool callbackBool);
}
