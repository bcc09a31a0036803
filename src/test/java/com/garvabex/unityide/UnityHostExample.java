package com.garvabex.unityide;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.garvabex.unityide.activity.UnityIdeActivity;
import com.garvabex.unityide.controller.BridgeIDECall;
import com.garvabex.unityide.models.PhotoList;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

/**
 * Unity's part, with Android hosted by Robolectric: launches the app, answers the first-run
 * dialogs as a user would, then calls the bridges as Unity's scripts would and prints each answer.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog \"" + shadowOf(dialog).getTitle() + "\": pressing "
                + dialog.getButton(button).getText());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(CompletableFuture<T> answer) throws Exception {
        while (!answer.isDone()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void unityDrivesTheApp() throws Exception {
        UnityIdeActivity activity = Robolectric.buildActivity(UnityIdeActivity.class).setup().get();
        System.out.println("started " + activity.getPackageName() + "/" + activity.getLocalClassName());
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        System.out.println("isFirstIn = " + activity.getSharedPreferences("com.garvabex.scratch.pass", 0)
                .getBoolean("isFirstIn", true));

        BridgeIDECall.nativeInitFinished(ok -> System.out.println("nativeInitFinished -> " + ok));
        BridgeIDECall.getChapterAndUserInfos((ok, json) ->
                System.out.println("getChapterAndUserInfos -> (" + ok + ", \"" + json + "\")"));

        // The device that the host emulates: 3 GiB of memory, 1 GiB of it available.
        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        device.totalMem = 3L << 30;
        device.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(device);
        CompletableFuture<String> memory = new CompletableFuture<>();
        BridgeIDECall.getUsedMemorySize((ok, used) -> memory.complete("(" + ok + ", " + used + ")"));
        System.out.println("getUsedMemorySize -> " + await(memory));

        File picture = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", picture);
        CompletableFuture<String> photos = new CompletableFuture<>();
        BridgeIDECall.openPhotoBrowser(800, 800, (ok, list) -> {
            StringBuilder text = new StringBuilder("(" + ok + ", " + (list == null ? null : "PhotoList"));
            if (list != null) {
                for (byte[] png : (PhotoList) list) {
                    BitmapFactory.Options size = new BitmapFactory.Options();
                    size.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(png, 0, png.length, size);
                    text.append(" [PNG ").append(size.outWidth).append("x").append(size.outHeight)
                            .append(", ").append(png.length).append(" bytes]");
                }
            }
            photos.complete(text + ")");
        });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("photo browser offers " + List.of(shadowOf(chooser).getItems()) + ": choosing the album");
        shadowOf(chooser).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("picker started: " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setWidth(1600);
        media.setHeight(1200);
        System.out.println("the user picks " + picture.getName() + " (1600x1200), limit 800x800");
        PictureSelectionConfig.listener.onResult(List.of(media));
        System.out.println("openPhotoBrowser -> " + await(photos));
        picture.delete();
    }
}
