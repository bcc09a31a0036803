/*
 * Drives UnityIdeActivity's first-run consent dialogs and checks the isFirstIn flag they save in
 * shared preferences, along with the bridge wiring done on start and undone on destroy. Each
 * launch goes through launch(), which keeps the controller so tearDown can destroy the activity.
 * Tests that destroy it themselves either relaunch, which replaces the controller, or set the
 * field to null so it is not destroyed twice.
 */
package com.garvabex.unityide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;


import com.garvabex.unityide.controller.BridgeIDECall;
import com.garvabex.unityide.controller.BridgeIDECallTest;
import com.garvabex.unityide.photo.PhotoBrowser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityIdeActivityTest {
    private ActivityController<UnityIdeActivity> controller;

    /**
     * Opens the preferences file whose isFirstIn key the activity reads and writes; the tests read
     * it with a default of true, so an unsaved flag and a saved true look the same.
     */
    private SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.garvabex.scratch.pass", 0);
    }

    private UnityIdeActivity launch() {
        controller = Robolectric.buildActivity(UnityIdeActivity.class).setup();
        return controller.get();
    }

    /** Presses a button of the dialog on top and returns its title. */
    private String answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String title = shadowOf(dialog).getTitle().toString();
        // Idling lets the click handler run and show any following dialog before the caller looks
        // for it.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    @Test
    public void firstLaunchAgreeAndOver14SavesFirstRunDone() {
        UnityIdeActivity activity = launch();
        assertEquals("个人信息保护指引", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("青少年保护", answer(DialogInterface.BUTTON_POSITIVE));
        assertFalse(settings().getBoolean("isFirstIn", true));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void under14NeedsGuardianConsentOrExits() {
        UnityIdeActivity activity = launch();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Declining the second dialog leads to a guardian-consent dialog; declining that finishes
        // the activity without saving, while accepting it after a relaunch saves the flag.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("征求监护人意见", answer(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertTrue(settings().getBoolean("isFirstIn", true));
        controller.destroy();

        launch();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(settings().getBoolean("isFirstIn", true));
    }

    @Test
    public void disagreeExitsWithoutSaving() {
        UnityIdeActivity activity = launch();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(settings().getBoolean("isFirstIn", true));
    }

    @Test
    public void laterLaunchShowsNoDialog() {
        // commit writes synchronously, so the flag is in place before launch reads it.
        settings().edit().putBoolean("isFirstIn", false).commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void startAndDestroyWireTheBridge() {
        List<String> events = new ArrayList<>();
        // The handler is installed before launch so the start-up wiring happens with it in place;
        // the finally block clears it because BridgeIDECall keeps it in a static across tests.
        BridgeIDECall.setIdeCallNative(BridgeIDECallTest.recording(events, true));
        try {
            launch();
            assertTrue(BridgeIDECall.getPhotoBrowser() instanceof PhotoBrowser);
            // The context is set: an IDE event is posted through the activity.
            BridgeIDECall.onShowPrompt();
            assertEquals(List.of("onShowPrompt"), events);

            controller.destroy();
            controller = null;
            // Destroying the activity clears the bridge's photo browser.
            assertNull(BridgeIDECall.getPhotoBrowser());
        } finally {
            BridgeIDECall.setIdeCallNative(null);
        }
    }
}
