/*
 * Unity player activity that, on first launch, walks the user through a non-cancelable chain of
 * consent dialogs and hands itself to BridgeIDECall as its context. A boolean isFirstIn in a
 * private preferences file gates the dialogs: it defaults to true and is set false only when the
 * user agrees and then either confirms being 14 or older or reports guardian consent. onStart
 * gives BridgeIDECall a PhotoBrowser if it has none, and onDestroy passes null for both the photo
 * browser and the context.
 */
package com.garvabex.unityide.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.garvabex.unityide.controller.BridgeIDECall;
import com.garvabex.unityide.photo.PhotoBrowser;
import com.unity3d.player.UnityPlayerActivity;

public class UnityIdeActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences settings = getSharedPreferences("com.garvabex.scratch.pass", MODE_PRIVATE);
        boolean isFirstIn = settings.getBoolean("isFirstIn", true);
        // Consent was already given, so register the context and skip the dialogs; the return
        // bypasses the setContext call at the end of onCreate, so it must happen here too.
        if (!isFirstIn) {
            BridgeIDECall.setContext(this);
            return;
        }

        final TextView message = new TextView(this);
        final String msg = "<body>" + "感谢您下载并使用示例编程版，我们非常重视您的个人信息和隐私保护。为了更好的保护您的权益，请认真阅读<a "
                + "href='https://legal.example/protocol/serviceApp.html'>" + "《平台服务协议》</a>、<a "
                + "href='https://legal.example/protocol/privacyApp.html'>" + "《平台隐私政策》</a>、<a "
                + "href='https://legal.example/protocol/childrenPrivacyApp.html'>"
                + "《儿童隐私保护声明》</a>" + "的全部内容，同意并接受全部条款后开始使用我们的产品和服务。</body>";
        // fromHtml turns the anchors into link spans, and the LinkMovementMethod set below is what
        // makes taps on those links respond.
        message.setText(Html.fromHtml(msg));
        message.setPadding(20, 20, 20, 20); // 左，上，右，下的间距
        message.setMovementMethod(LinkMovementMethod.getInstance()); // 响应点击事件
        // 进入app 弹出个人信息保护指引
        new AlertDialog.Builder(this).setTitle("个人信息保护指引").setView(message).setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 确认用户年龄
                        new AlertDialog.Builder(UnityIdeActivity.this).setTitle("青少年保护").setMessage("我们重视未成年人的信息保护，为了向您提供更好的个人信息保护，请您确认是否满14岁？")
                                .setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Storing false is the only way the dialogs stop appearing
                                        // on later launches; commit writes the value
                                        // synchronously.
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putBoolean("isFirstIn", false);
                                        editor.commit();
                                    }
                                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new AlertDialog.Builder(UnityIdeActivity.this).setTitle("征求监护人意见")
                                                .setMessage("由于您未满14岁，请确保您已获得监护人的同意，再使用APP内功能。").setCancelable(false)
                                                .setPositiveButton("家长同意", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Guardian consent counts the same as the age
                                                        // confirmation and clears the first-launch flag the
                                                        // same way.
                                                        SharedPreferences.Editor editor = settings.edit();
                                                        editor.putBoolean("isFirstIn", false);
                                                        editor.commit();
                                                    }
                                                })
                                                .setNegativeButton("退出APP", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Closing here leaves isFirstIn true, so the whole
                                                        // consent chain is shown again on the next launch.
                                                        finish();
                                                    }
                                                }).show();
                                    }
                                }).show();
                    }
                }).setNegativeButton("不同意并退出APP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Declining also leaves isFirstIn untouched, so the prompt repeats on
                        // every launch until it is accepted.
                        finish();
                    }
                }).show();

        // show() returns immediately, so the context is registered while the first dialog is still
        // open and before the user has made any choice.
        BridgeIDECall.setContext(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Created only when BridgeIDECall reports none, so repeated onStart calls reuse one
        // instance; after onDestroy sets it to null, the next onStart builds a new one.
        if (BridgeIDECall.getPhotoBrowser() == null)
            BridgeIDECall.setPhotoBrowser(new PhotoBrowser(this));
    }

    // this will be called when unity frame ends unloading
    @Override
    public void onUnityPlayerUnloaded() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the setPhotoBrowser and setContext calls made in onStart and onCreate.
        BridgeIDECall.setPhotoBrowser(null);
        BridgeIDECall.setContext(null);
    }
}
