// Stand-in for the IM client SDK (not served by any registry here): a text message.
package io.rong.message;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public TextMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            content = json.optString("content", null);
            readShared(json);
        } catch (JSONException e) {
            RLog.e("TextMessage", "JSONException " + e.getMessage());
        }
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    public String getContent() {
        return content;
    }

    @Override public String getSearchableText() {
        return content;
    }

    @Override public byte[] encode() {
        try {
            return putShared(new JSONObject().putOpt("content", content)).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            RLog.e("TextMessage", "JSONException " + e.getMessage());
            return null;
        }
    }
}
