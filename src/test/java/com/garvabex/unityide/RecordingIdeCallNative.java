package com.garvabex.unityide;

import android.os.Looper;

import com.garvabex.unityide.controller.IIDECallNativeInterface;
import com.garvabex.unityide.unitycall.CallbackBool;
import com.garvabex.unityide.unitycall.CallbackDouble;
import com.garvabex.unityide.unitycall.CallbackString;

import java.util.List;

/**
 * The embedding app's side of the IDE bridge, as a test hands it in: it records each call (with
 * "@worker" when it did not arrive on the UI thread) and answers the callbacks it is given.
 */
public class RecordingIdeCallNative implements IIDECallNativeInterface {
    private final List<String> calls;
    public boolean initFinished = true;

    public RecordingIdeCallNative(List<String> calls) {
        this.calls = calls;
    }

    private void record(String call) {
        calls.add(Looper.myLooper() == Looper.getMainLooper() ? call : call + "@worker");
    }

    @Override public String getChapterAndUserInfos() {
        record("getChapterAndUserInfos");
        return "{\"chapterId\":7}";
    }

    @Override public void onDataCollection(String eventClass, String eventId, String blockId) {
        record("onDataCollection " + eventClass + "/" + eventId + "/" + blockId);
    }

    @Override public void saveLightDraft(String appCode, CallbackString callbackString) {
        record("saveLightDraft " + appCode);
        callbackString.CallFuncString(true, "light");
    }

    @Override public void saveDraft(byte[] sb3FileData, CallbackString callbackString) {
        record("saveDraft " + sb3FileData.length);
        callbackString.CallFuncString(true, "draft");
    }

    @Override public void saveSnapshot(byte[] sb3FileData, CallbackString callbackString) {
        record("saveSnapshot " + sb3FileData.length);
        callbackString.CallFuncString(true, "snapshot");
    }

    @Override public void saveHomework(byte[] sb3FileData, String workName,
            CallbackString callbackString, CallbackDouble callbackDouble) {
        record("saveHomework " + workName);
        callbackDouble.CallFuncDouble(true, 0.5);
        callbackString.CallFuncString(true, "homework");
    }

    @Override public void onFirstFrameRendered() { record("onFirstFrameRendered"); }
    @Override public void onShowAllTaskView() { record("onShowAllTaskView"); }
    @Override public void sureToJumpChapter() { record("sureToJumpChapter"); }
    @Override public void onChapterComplete() { record("onChapterComplete"); }
    @Override public void onLoadChapterComplete() { record("onLoadChapterComplete"); }
    @Override public void quitClassRoom() { record("quitClassRoom"); }
    @Override public void onShowIM(boolean willShow) { record("onShowIM " + willShow); }
    @Override public void onShowPrompt() { record("onShowPrompt"); }
    @Override public void onStageBtnClickTimes(int times) { record("onStageBtnClickTimes " + times); }
    @Override public void onSendCapScreen(byte[] jpgBytes) { record("onSendCapScreen " + jpgBytes.length); }

    @Override public String getMaterialsBasePath() {
        record("getMaterialsBasePath");
        return "/materials";
    }

    @Override public void redoIde() { record("redoIde"); }

    @Override public void isInitFinished(CallbackBool callbackBool) {
        record("isInitFinished");
        callbackBool.CallFuncBool(initFinished);
    }
}
