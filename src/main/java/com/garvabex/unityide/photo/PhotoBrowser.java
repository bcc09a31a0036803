/*
 * Lets the user take or pick images and returns them to a waiting callback as PNG byte arrays.
 * openPhotoBrowser stores the size limits and callback in fields, then shows a camera-or-album
 * dialog on the UI thread. The chosen PictureSelector screen reports to resultCallbackListener,
 * which starts ProcessImageTask. That task downsamples each image with Glide on a worker thread,
 * encodes it as PNG, and hands a PhotoList to the callback on the UI thread. A new
 * openPhotoBrowser call overwrites the stored limits and callback, so an earlier pending callback
 * is never answered.
 */
package com.garvabex.unityide.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.garvabex.unityide.controller.IPhotoBrowserController;
import com.garvabex.unityide.models.PhotoList;
import com.garvabex.unityide.unitycall.CallbackObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片浏览器扩展
 */
public class PhotoBrowser implements IPhotoBrowserController {
    private Activity activity;
    private int maxWidth;
    private int maxHeight;
    /**
     * Both outcomes clear Glide's memory cache; a result moves the work off the UI thread into
     * ProcessImageTask, and a cancel answers false at once.
     */
    private OnResultCallbackListener<LocalMedia> resultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
        @Override public void onResult(List<LocalMedia> list) {
            Glide.get(activity).clearMemory();
            new ProcessImageTask().execute(list);
        }

        @Override public void onCancel() {
            Glide.get(activity).clearMemory();
            if (selectPhotoComplete != null) {
                selectPhotoComplete.CallFuncObject(false, null);
            }
            selectPhotoComplete = null;
        }
    };
    /**
     * Pending answer; null means nothing is waiting, and each path that answers sets it back to
     * null so the callback fires only once per open.
     */
    private CallbackObject selectPhotoComplete;

    public PhotoBrowser(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null on any failure, and ProcessImageTask skips a null result; future.get blocks, so
     * this must only run off the UI thread, as it does from doInBackground.
     */
    private Bitmap downSampleLoadBitmap(LocalMedia localMedia) {
        try {
            int width = localMedia.getWidth();
            int height = localMedia.getHeight();
            // Never upscales; for limits 1024x768 and a 3000x1000 image, 1024/3000 = 0.341 and
            // 768/1000 = 0.768, so scale 0.341 and the target is 1024x341 after the int casts
            // truncate; a 500x400 image keeps scale 1.
            float scale = Math.min(1, Math.min((float) maxWidth / width, (float) maxHeight / height));
            FutureTarget<Bitmap> future = Glide.with(activity)
                    .asBitmap()
                    .load(localMedia.getPath())
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .submit((int) (width * scale), (int) (height * scale));
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private class ProcessImageTask extends AsyncTask<List<LocalMedia>, Integer, PhotoList> {
        @Override protected PhotoList doInBackground(List<LocalMedia>[] lists) {
            // Only happens when execute is called with no list, which leads onPostExecute to
            // report failure.
            if (lists.length <= 0) return null;
            List<LocalMedia> localMediaList = lists[0];
            List<byte[]> byteDatas = new ArrayList<>();
            for (LocalMedia localMedia : localMediaList) {
                Bitmap bitmap = downSampleLoadBitmap(localMedia);
                // Failed images are dropped, so the PhotoList can hold fewer images than were
                // picked, or none, and it is still reported as success.
                if (bitmap == null) continue;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect on the bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                byteDatas.add(out.toByteArray());
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Safe to recycle only because the PNG bytes have already been copied out; the
                // bitmap must not be used after this.
                bitmap.recycle();
            }
            return new PhotoList(byteDatas);
        }

        /**
         * Runs on the UI thread. photoList is null only when execute was given no list.
         */
        @Override protected void onPostExecute(PhotoList photoList) {
            if (selectPhotoComplete != null) {
                if (photoList != null) {
                    selectPhotoComplete.CallFuncObject(true, photoList);
                } else {
                    selectPhotoComplete.CallFuncObject(false, null);
                }
            }
            // Cleared even when no callback was waiting, so a late result can never reach a
            // callback from a later open.
            selectPhotoComplete = null;
        }
    }

    /**
     * Single capture from the camera; the result reaches the same listener as the album path.
     */
    private void pictureFromCamera() {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(resultCallbackListener);
    }

    /**
     * Album selection of up to nine images in multi-select mode, with the camera tile hidden.
     */
    private void pictureFromGallary() {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(9)
                .isWeChatStyle(true)
                .isMaxSelectEnabledMask(true)
                .isCamera(false)
                // 多选模式
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(resultCallbackListener);
    }

    @Override public void openPhotoBrowser(int maxWidth, int maxHeight,
            CallbackObject callbackObject) {
        // Stored before the dialog appears, because downSampleLoadBitmap reads these fields later
        // on the worker thread.
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        selectPhotoComplete = callbackObject;
        // The dialog is built on the UI thread because callers may invoke this from another
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                String language =
                        activity.getResources().getConfiguration().locale.getLanguage();
                // Any locale language containing "en" gets English labels; every other language
                // gets Chinese labels.
                CharSequence[] charSequences = language.contains(
                        "en") ? new CharSequence[] { "Camera", "Photo album" }
                        : new CharSequence[] { "相机", "相册" };
                new AlertDialog.Builder(activity).setItems(charSequences,
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // which is the index into charSequences, so 0 is the camera and 1
                                // is the album; other values do nothing.
                                switch (which) {
                                    case 0:
                                        pictureFromCamera();
                                        break;
                                    case 1:
                                        pictureFromGallary();
                                        break;
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Fires only on a true cancel, such as back or an outside tap; tapping
                            // an item dismisses without cancelling, so the callback then waits for
                            // the picker's listener.
                            @Override public void onCancel(DialogInterface dialog) {
                                if (selectPhotoComplete != null) {
                                    selectPhotoComplete.CallFuncObject(false, null);
                                }
                                selectPhotoComplete = null;
                            }
                        })
                        .create()
                        .show();
            }
        });
    }
}
