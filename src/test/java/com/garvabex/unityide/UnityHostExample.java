/*
 * Plays the Unity side end to end against a Robolectric-hosted UnityIdeActivity. It clears the two
 * first-run dialogs, then calls the BridgeIDECall and RongUnityIM entry points in the order a
 * script would, printing each answer rather than asserting it. Asynchronous answers go into
 * CompletableFutures that are drained by pumping the main looper. The photo step acts as the user
 * by clicking a dialog item and passing a LocalMedia to the picker's static listener. The IM step
 * reads each Answer right after its call.
 */
package com.garvabex.unityide;

import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Looper;

import cn.rongcloud.im.unity.Answer;
import cn.rongcloud.im.unity.RongUnityIM;
import cn.rongcloud.imlib.iw.message.RCStorageMessage;

import com.garvabex.unityide.activity.UnityIdeActivity;
import com.garvabex.unityide.controller.BridgeIDECall;
import com.garvabex.unityide.models.PhotoList;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

/**
 * Unity's part, with Android hosted by Robolectric: launches the app, answers the first-run
 * dialogs as a user would, then calls the bridges as Unity's scripts would and prints each answer.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Presses a button on the newest dialog, then idles the main looper so that anything the click
     * posts, such as the next dialog, is in place before the next step.
     */
    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog \"" + shadowOf(dialog).getTitle() + "\": pressing " + dialog.getButton(button).getText());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 50 ms and idles the main looper each time, because work posted to the UI thread
     * only runs when the looper is idled; there is no timeout, so an answer that never arrives
     * blocks here.
     */
    private static String await(CompletableFuture<String> answer) throws Exception {
        while (!answer.isDone()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    /**
     * A Message value is reduced to its object name and sent status; any other value is printed as
     * it is.
     */
    private static String show(Answer answer) {
        Object value = answer.value instanceof Message ? ((Message) answer.value).getObjectName() + " "
                + ((Message) answer.value).getSentStatus() : answer.value;
        return answer.succeeded ? "onSucceed(" + value + ")" : "onFailed(" + answer.error + ")";
    }

    @Test
    public void unityDrivesTheApp() throws Exception {
        UnityIdeActivity activity = Robolectric.buildActivity(UnityIdeActivity.class).setup().get();
        System.out.println("started " + activity.getPackageName() + "/" + activity.getLocalClassName());
        // Nothing has been saved yet in a fresh environment, so both first-run dialogs appear and
        // two positive presses clear them.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);

        BridgeIDECall.nativeInitFinished(ok -> System.out.println("nativeInitFinished -> " + ok));
        BridgeIDECall.getChapterAndUserInfos((ok, json) -> System.out.println("getChapterAndUserInfos -> (" + ok + ", \"" + json + "\")"));
        // The device that the host emulates: 3 GiB of memory, 1 GiB of it available.
        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3,221,225,472 bytes and 1L << 30 is 1,073,741,824, so the used size printed
        // by getUsedMemorySize is their difference, 2,147,483,648.
        device.totalMem = 3L << 30;
        device.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(device);
        CompletableFuture<String> memory = new CompletableFuture<>();
        BridgeIDECall.getUsedMemorySize((ok, used) -> memory.complete("(" + ok + ", " + used + ")"));
        System.out.println("getUsedMemorySize -> " + await(memory));

        File picture = File.createTempFile("picked", ".png");
        // A real PNG on disk gives the bridge a file to read; with the 800x800 limit the scale is
        // min(800/1600, 800/1200) = 0.5, so 1600x1200 comes back as 800x600.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", picture);
        CompletableFuture<String> photos = new CompletableFuture<>();
        BridgeIDECall.openPhotoBrowser(800, 800, (ok, list) -> {
            String text = "(" + ok + ", " + (list == null ? null : "PhotoList of " + ((PhotoList) list).size() + ":");
            // A null list is replaced by an empty PhotoList, so a cancelled pick still completes
            // the future instead of throwing.
            for (byte[] png : list == null ? new PhotoList(List.of()) : (PhotoList) list) {
                BitmapFactory.Options size = new BitmapFactory.Options();
                size.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(png, 0, png.length, size);
                text += " PNG " + size.outWidth + "x" + size.outHeight;
            }
            photos.complete(text + ")");
        });
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("photo browser offers " + List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        // Item 1 is the photo album; item 0 would start the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("picker started: " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setWidth(1600);
        media.setHeight(1200);
        System.out.println("the user picks a 1600x1200 picture, limit 800x800");
        // Calling the picker's static result listener delivers the choice the way the picker does,
        // which starts the bridge's scaling and encoding.
        PictureSelectionConfig.listener.onResult(List.of(media));
        System.out.println("openPhotoBrowser -> " + await(photos));
        picture.delete();

        RongUnityIM.registerMessageType();
        RongUnityIM.addConnectionStatusListener(status -> System.out.println("connection status -> " + status));
        RongUnityIM.initListener((json, left) -> System.out.println("received (" + left + " left) " + json), new Answer());
        Answer answer = new Answer();
        RongUnityIM.connect("ann", answer);
        System.out.println("connect(ann) -> " + show(answer));
        // A fresh Answer for each call keeps every printed line to that call's result alone.
        RongUnityIM.sendMessage(PRIVATE, "bob", TextMessage.obtain("hello Bob"), answer = new Answer());
        System.out.println("send text to bob -> " + show(answer));
        RongUnityIM.sendMessage(PRIVATE, "bob", new RCStorageMessage("progress", Map.of("chapter", "3")), answer = new Answer());
        System.out.println("send RCStorageMessage to bob -> " + show(answer));
        RongUnityIM.connect("bob", answer = new Answer());
        System.out.println("connect(bob) -> " + show(answer));
        Answer.Conversations conversations = new Answer.Conversations();
        RongUnityIM.getConversationList(conversations, 1);
        // The explicit type argument fixes what the generic value() returns; get(0) needs at least
        // one conversation in the list.
        Conversation first = conversations.<List<Conversation>>value().get(0);
        System.out.println("getConversationList -> " + conversations.targets() + ", unread " + first.getUnreadMessageCount());
    }
}
