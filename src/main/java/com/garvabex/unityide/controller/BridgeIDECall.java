/*
 * Static bridge that holds a host Activity, an IIDECallNativeInterface delegate and an
 * IPhotoBrowserController, and forwards each incoming request or event to them. Request methods
 * answer through the callback they are given, and reply with false and "" (or null) when the
 * needed delegate is not set. Event methods post the delegate call onto the Activity's UI thread
 * and are silently dropped when no delegate is registered. The fields are plain statics set
 * through the setters, so setContext and setIdeCallNative must run before events arrive, because
 * every event path goes through context.runOnUiThread.
 */
package com.garvabex.unityide.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.garvabex.unityide.tools.MemoryInfos;
import com.garvabex.unityide.unitycall.CallbackBool;
import com.garvabex.unityide.unitycall.CallbackDouble;
import com.garvabex.unityide.unitycall.CallbackInteger;
import com.garvabex.unityide.unitycall.CallbackObject;
import com.garvabex.unityide.unitycall.CallbackString;

// 接收unity call的类
public class BridgeIDECall {
    // unity 调用上下文
    private static Activity context;
    /**
     * Delegate for all IDE requests and events; null means none is registered, and every method
     * that uses it checks for null first.
     */
    private static IIDECallNativeInterface ideCallNative;
    private static IPhotoBrowserController photoBrowser;

    /**
     * Needed before any event method fires with a delegate set, and before getUsedMemorySize,
     * which passes it to MemoryInfos without a null check.
     */
    public static void setContext(Activity ctx){
        context = ctx;
    }

    public static IIDECallNativeInterface getIdeCallNative() {
        return ideCallNative;
    }

    public static void setIdeCallNative(IIDECallNativeInterface ideCallNative) {
        BridgeIDECall.ideCallNative = ideCallNative;
    }

    public static IPhotoBrowserController getPhotoBrowser() {
        return photoBrowser;
    }

    public static void setPhotoBrowser(IPhotoBrowserController photoBrowser) {
        BridgeIDECall.photoBrowser = photoBrowser;
    }

    // 获取课节、用户信息的实体信息
    public static void getChapterAndUserInfos(CallbackString callbackString) {
        // Synchronous: the delegate runs on the caller's thread and its JSON comes back at once
        // with true; with no delegate the reply is false and "".
        if (ideCallNative == null) {
            callbackString.CallFuncString(false, "");
        } else{
            String json = ideCallNative.getChapterAndUserInfos();
            callbackString.CallFuncString(true, json);
        }
    }

    /**
     * Fire-and-forget on the caller's thread, not the UI thread; dropped when no delegate is set.
     */
    public static void onDataCollection(String eventClass, String eventId, String blockId) {
        if (ideCallNative != null) {
            ideCallNative.onDataCollection(eventClass, eventId, blockId);
        }
    }

    // 本地保存（轻量）
    public static void saveLightDraft(String jsonCommandData, CallbackString callbackString) {
        // The delegate receives the callback and answers it itself, so the result and its timing
        // are up to the implementation; the bridge answers only the no-delegate case.
        if (ideCallNative == null) {
            callbackString.CallFuncString(false, "");
        } else{
            ideCallNative.saveLightDraft(jsonCommandData, callbackString);
        }
    }

    // 本地保存
    public static void saveDraft(byte[] sb3Data, CallbackString callbackString) {
        if (ideCallNative == null) {
            callbackString.CallFuncString(false, "");
        } else{
            ideCallNative.saveDraft(sb3Data, callbackString);
        }
    }

    // 保存游戏截图
    public static void saveSnapshot(byte[] data, CallbackString callbackString) {
        if (ideCallNative == null) {
            callbackString.CallFuncString(false, "");
        } else{
            ideCallNative.saveSnapshot(data, callbackString);
        }
    }

    // 提交作业
    public static void saveHomework(byte[] data, String workName, CallbackString callbackString,
            CallbackDouble callbackDouble) {
        // With no delegate only the string callback gets the failure; callbackDouble is not called
        // at all.
        if (ideCallNative == null) {
            callbackString.CallFuncString(false, "");
        } else{
            ideCallNative.saveHomework(data, workName, callbackString, callbackDouble);
        }
    }

    public static void openPhotoBrowser(int maxWidth, int maxHeight, CallbackObject callbackObject) {
        // No photo browser registered means an immediate false with a null object.
        if (photoBrowser == null) {
            callbackObject.CallFuncObject(false, null);
        } else {
            photoBrowser.openPhotoBrowser(maxWidth, maxHeight, callbackObject);
        }
    }

    /**
     * 已用内存大小
     */
    public static void getUsedMemorySize(CallbackInteger callbackInteger) {
        // The callback is called from inside doInBackground, so it runs on the AsyncTask worker
        // thread, and it always reports true; the returned value goes nowhere, since there is no
        // onPostExecute.
        new AsyncTask() {
            @Override protected Object doInBackground(Object[] objects) {
                long used = MemoryInfos.UsedMemorySize(context);
                callbackInteger.CallFuncInteger(true, used);
                return used;
            }
        }.execute();
    }

    public static void onFirstFrameRendered() {
        // Step 5 is logged on the caller's thread and step 6 inside the posted Runnable, so the
        // two logs bracket the hop to the UI thread.
        Log.d("Loading", "Loading Animation remove step 5");
        if (ideCallNative != null) {
            // runOnUiThread runs the Runnable at once when already on the UI thread and queues it
            // otherwise, so the delegate always sees these events on the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Log.d("Loading", "Loading Animation remove step 6");
                    ideCallNative.onFirstFrameRendered();
                }
            });
        }
    }

    public static void onShowAllTaskView() {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.onShowAllTaskView();
                }
            });
        }
    }

    public static void sureToJumpChapter() {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.sureToJumpChapter();
                }
            });
        }
    }

    public static void onChapterComplete() {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.onChapterComplete();
                }
            });
        }
    }

    public static void onLoadChapterComplete() {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.onLoadChapterComplete();
                }
            });
        }
    }

    public static void quitClassroom() {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.quitClassRoom();
                }
            });
        }
    }

    public static void onShowIM(boolean willShow) {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.onShowIM(willShow);
                }
            });
        }
    }

    public static void onShowPrompt() {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.onShowPrompt();
                }
            });
        }
    }

    /**
     * Declared final so the anonymous Runnable can capture it.
     */
    public static void onStageBtnClickTimes(final int times) {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.onStageBtnClickTimes(times);
                }
            });
        }
    }

    public static void onSendCapScreen(final byte[] jpgBytes) {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.onSendCapScreen(jpgBytes);
                }
            });
        }
    }

    public static void getMaterialsBasePath(CallbackString callbackString) {
        if (ideCallNative != null) {
            // Unlike the event methods, this asks the delegate on the caller's thread and replies
            // before returning.
            String path = ideCallNative.getMaterialsBasePath();
            callbackString.CallFuncString(true, path);
        } else {
            callbackString.CallFuncString(false, "");
        }
    }

    public static void redoIDE() {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ideCallNative.redoIde();
                }
            });
        }
    }

    /**
     * The delegate answers from the UI thread; with no delegate the reply is true at once, so a
     * caller waiting on initialisation is not left blocked.
     */
    public static void nativeInitFinished(CallbackBool callbackBool) {
        if (ideCallNative != null) {
            context.runOnUiThread(new Runnable() {
                @Override public void run() {

                    ideCallNative.isInitFinished(callbackBool);
                }
            });
        } else {
            callbackBool.CallFuncBool(true);
        }
    }

}
