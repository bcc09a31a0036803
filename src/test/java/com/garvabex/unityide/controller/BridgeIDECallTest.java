/*
 * Checks how BridgeIDECall passes Unity's calls to the handler set through setIdeCallNative.
 * Handler calls are forwarded with their arguments and answered through their callbacks. IDE
 * events raised on another thread are queued and delivered on the UI thread. Without a handler,
 * the string callbacks get false with an empty string. A dynamic-proxy handler from recording()
 * logs each call, the activity started in setUp gives the bridge its context, and tearDown clears
 * the static handler so one test's handler does not leak into the next.
 */
package com.garvabex.unityide.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.garvabex.unityide.activity.UnityIdeActivity;
import com.garvabex.unityide.unitycall.CallbackBool;
import com.garvabex.unityide.unitycall.CallbackDouble;
import com.garvabex.unityide.unitycall.CallbackString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Calls BridgeIDECall as Unity's scripts do, with the app's activity running. */
@RunWith(RobolectricTestRunner.class)
public class BridgeIDECallTest {
    /**
     * Holds what the handler saw, in arrival order; answers below holds what came back through the
     * callbacks.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private ActivityController<UnityIdeActivity> controller;

    /**
     * The embedding app's handler, as a test hands it in: it records each call with its plain
     * arguments (an array as its length; "@worker" off the UI thread), answers a String call with
     * "/" and its name, and each callback with true and its name, 0.5, or initFinished.
     */
    public static IIDECallNativeInterface recording(List<String> calls, boolean initFinished) {
        // Proxy routes every interface method to one lambda, so the handler needs no change when
        // methods are added; each argument is matched by type, and callbacks are invoked at once,
        // inside the forwarded call.
        return (IIDECallNativeInterface) Proxy.newProxyInstance(IIDECallNativeInterface.class.getClassLoader(),
                new Class<?>[] { IIDECallNativeInterface.class }, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        if (arg instanceof CallbackDouble) ((CallbackDouble) arg).CallFuncDouble(true, 0.5);
                        if (arg instanceof CallbackString) ((CallbackString) arg).CallFuncString(true, method.getName());
                        if (arg instanceof CallbackBool) ((CallbackBool) arg).CallFuncBool(initFinished);
                        // A byte array is logged by its length, so new byte[3] appears as
                        // "saveDraft 3".
                        if (arg instanceof byte[]) call.append(' ').append(((byte[]) arg).length);
                        if (arg instanceof String || arg instanceof Number || arg instanceof Boolean) call.append(' ').append(arg);
                    }
                    // The "@worker" suffix marks a call made off the main looper's thread, which
                    // is how the tests check which thread the bridge used.
                    calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@worker"));
                    // A String-returning method gets "/" plus its name, which shows up in the
                    // answers as "true /getChapterAndUserInfos"; other methods get null.
                    return method.getReturnType() == String.class ? "/" + method.getName() : null;
                });
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(UnityIdeActivity.class).setup();
    }

    @After
    public void tearDown() {
        BridgeIDECall.setIdeCallNative(null);
        controller.destroy();
    }

    private void callEveryHandlerMethod() {
        BridgeIDECall.getChapterAndUserInfos((ok, s) -> answers.add(ok + " " + s));
        BridgeIDECall.saveLightDraft("{}", (ok, s) -> answers.add(ok + " " + s));
        BridgeIDECall.saveDraft(new byte[3], (ok, s) -> answers.add(ok + " " + s));
        BridgeIDECall.saveSnapshot(new byte[2], (ok, s) -> answers.add(ok + " " + s));
        // saveHomework has a String callback and a double callback, so with a handler it adds two
        // answers, "true saveHomework" and "true 0.5".
        BridgeIDECall.saveHomework(new byte[1], "work", (ok, s) -> answers.add(ok + " " + s),
                (ok, d) -> answers.add(ok + " " + d));
        BridgeIDECall.getMaterialsBasePath((ok, s) -> answers.add(ok + " " + s));
        BridgeIDECall.onDataCollection("class", "id", "block");
    }

    @Test
    public void handlerCallsAreForwardedToTheHandedInHandler() {
        BridgeIDECall.setIdeCallNative(recording(calls, true));
        callEveryHandlerMethod();
        assertEquals(List.of("getChapterAndUserInfos", "saveLightDraft {}", "saveDraft 3",
                "saveSnapshot 2", "saveHomework 1 work", "getMaterialsBasePath", "onDataCollection class id block"), calls);
        assertEquals(List.of("true /getChapterAndUserInfos", "true saveLightDraft", "true saveDraft",
                "true saveSnapshot", "true saveHomework", "true 0.5", "true /getMaterialsBasePath"), answers);
    }

    @Test
    public void withoutHandlerEveryCallAnswersFalseAndEmpty() {
        callEveryHandlerMethod();
        // Six answers for seven callbacks: each answer has the form false plus an empty string, so
        // saveHomework's double callback, which would print a number, is not answered.
        assertEquals(List.of("false ", "false ", "false ", "false ", "false ", "false "), answers);
    }

    @Test
    public void ideEventsReachTheHandlerOnTheUiThread() throws Exception {
        BridgeIDECall.setIdeCallNative(recording(calls, true));
        // The events are raised from a plain thread, as Unity's own thread would raise them; the
        // bridge posts each one to the main looper, so nothing is recorded until the looper is
        // idled after join.
        Thread unity = new Thread(() -> {
            BridgeIDECall.onFirstFrameRendered();
            BridgeIDECall.onShowAllTaskView();
            BridgeIDECall.sureToJumpChapter();
            BridgeIDECall.onChapterComplete();
            BridgeIDECall.onLoadChapterComplete();
            BridgeIDECall.quitClassroom();
            BridgeIDECall.onShowIM(true);
            BridgeIDECall.onShowPrompt();
            BridgeIDECall.onStageBtnClickTimes(4);
            BridgeIDECall.onSendCapScreen(new byte[5]);
            BridgeIDECall.redoIDE();
        });
        unity.start();
        unity.join();
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Some handler names differ from the bridge's: quitClassroom arrives as quitClassRoom and
        // redoIDE as redoIde.
        assertEquals(List.of("onFirstFrameRendered", "onShowAllTaskView", "sureToJumpChapter",
                "onChapterComplete", "onLoadChapterComplete", "quitClassRoom", "onShowIM true",
                "onShowPrompt", "onStageBtnClickTimes 4", "onSendCapScreen 5", "redoIde"), calls);
    }

    @Test
    public void nativeInitFinishedIsDecidedByTheHandlerElseTrue() {
        BridgeIDECall.nativeInitFinished(ok -> answers.add("no handler " + ok));
        BridgeIDECall.setIdeCallNative(recording(calls, false));
        BridgeIDECall.nativeInitFinished(ok -> answers.add("handler " + ok));
        assertEquals(List.of("no handler true", "handler false"), answers);
        assertEquals(List.of("isInitFinished"), calls);
    }

    @Test
    public void usedMemorySizeIsTheDevicesTotalLessAvailableFromAWorker() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4,000,000,000 − 1,500,000,000 = 2,500,000,000 bytes is the expected used size; both
        // values exceed the int range, hence the long literals.
        memoryInfo.totalMem = 4_000_000_000L;
        memoryInfo.availMem = 1_500_000_000L;
        ShadowActivityManager activityManager = shadowOf((ActivityManager) controller.get()
                .getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setMemoryInfo(memoryInfo);

        CountDownLatch done = new CountDownLatch(1);
        BridgeIDECall.getUsedMemorySize((ok, used) -> {
            answers.add(ok + " " + used + (Looper.myLooper() == Looper.getMainLooper() ? "" : "@worker"));
            done.countDown();
        });
        // The answer comes from a worker thread, so the test waits on a latch for up to 10 seconds
        // instead of idling the looper.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("true 2500000000@worker"), answers);
    }
}
