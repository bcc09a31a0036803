/*
 * Acts as the user of the photo browser that BridgeIDECall opens for Unity. open() requests a
 * 1000x1000 limit and returns the choice dialog, choose() clicks an item and returns the picker
 * activity it started, and picks are delivered through the picker's static listener. The tests
 * cover scaling of album picks, dropping a missing file, the camera item, cancelling at either
 * step, localized labels and the case with no activity. awaitAnswer polls while idling the main
 * looper, because answers can arrive after the call returns.
 */
package com.garvabex.unityide.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.garvabex.unityide.activity.UnityIdeActivity;
import com.garvabex.unityide.controller.BridgeIDECall;
import com.garvabex.unityide.models.PhotoList;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Unity opens the photo browser through BridgeIDECall; the test acts as the user. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> answers = new ArrayList<>();
    /**
     * Keeps the PhotoList, or null, from the latest answer so tests can decode the PNGs it holds.
     */
    private Object picked;
    private ActivityController<UnityIdeActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(UnityIdeActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private AlertDialog open() {
        // Each call registers a new callback, which is answered once: with true and a PhotoList,
        // or with false and null.
        BridgeIDECall.openPhotoBrowser(1000, 1000, (ok, photos) -> {
            answers.add(ok + " " + photos);
            picked = photos;
        });
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Chooses an item of the dialog; the picker ignores starts less than 800 ms apart. */
    private Intent choose(int item) throws InterruptedException {
        Thread.sleep(850);
        shadowOf(open()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private LocalMedia picture(int width, int height) throws Exception {
        File file = folder.newFile(width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return media(file.getPath(), width, height);
    }

    private static LocalMedia media(String path, int width, int height) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        media.setWidth(width);
        media.setHeight(height);
        return media;
    }

    private void awaitAnswer() throws InterruptedException {
        // Up to 200 polls of 50 ms, about 10 seconds in all, each idling the main looper; on
        // timeout it returns quietly and the assertions that follow fail.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void albumPicksComeBackAsPngsScaledDownToFit() throws Exception {
        Intent gallery = choose(1);
        assertTrue(gallery.getComponent().getClassName().endsWith("PictureSelectorWeChatStyleActivity"));

        // This path was never written, so the pick is dropped while the two readable pictures
        // still come back.
        LocalMedia missing = media(folder.getRoot() + "/gone.png", 10, 10);
        PictureSelectionConfig.listener.onResult(
                Arrays.asList(picture(4000, 3000), missing, picture(200, 100)));
        awaitAnswer();

        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("true"));
        PhotoList photos = (PhotoList) picked;
        assertEquals(2, photos.size());
        BufferedImage big = ImageIO.read(new ByteArrayInputStream(photos.get(0)));
        BufferedImage small = ImageIO.read(new ByteArrayInputStream(photos.get(1)));
        // 4000x3000 inside a 1000x1000 limit scales by min(1000/4000, 1000/3000) = 0.25 to
        // 1000x750; 200x100 already fits and stays the same size, so pictures are only ever scaled
        // down.
        assertEquals("1000x750", big.getWidth() + "x" + big.getHeight());
        assertEquals("200x100", small.getWidth() + "x" + small.getHeight());
    }

    @Test
    public void cameraItemStartsThePickersCamera() throws Exception {
        Intent camera = choose(0);
        assertTrue(camera.getComponent().getClassName().contains("Camera"));
    }

    @Test
    public void cancellingTheDialogOrThePickerAnswersFalseAndNull() throws Exception {
        AlertDialog dialog = open();
        assertEquals(Arrays.asList("Camera", "Photo album"), Arrays.asList(shadowOf(dialog).getItems()));
        // Cancelling the dialog answers false and null; cancelling the picker below gives the same
        // answer without needing the looper idled.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("false null"), answers);

        answers.clear();
        choose(1);
        PictureSelectionConfig.listener.onCancel();
        assertEquals(List.of("false null"), answers);
    }

    @Test
    @Config(qualifiers = "zh")
    public void otherLocalesGetChineseLabels() {
        assertEquals(Arrays.asList("相机", "相册"), Arrays.asList(shadowOf(open()).getItems()));
    }

    @Test
    public void withoutABrowserAnswersFalseAndNull() {
        // With the activity destroyed the bridge has no browser, so open() answers false and null
        // at once; a new activity is built so tearDown has one to destroy.
        controller.destroy();
        open();
        assertEquals(List.of("false null"), answers);
        controller = Robolectric.buildActivity(UnityIdeActivity.class).setup();
    }
}
