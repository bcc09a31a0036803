// Stand-in for the IM client SDK (not served by any registry here): a short video message: where
// the video is and how long it plays. It is a media message: its video is downloaded apart from the
// message.
package io.rong.message;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class SightMessage extends MessageContent {
    private String sightUrl;
    private int duration;

    public SightMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            sightUrl = json.optString("sightUrl", null);
            duration = json.optInt("duration");
            readShared(json);
        } catch (JSONException e) {
            RLog.e("SightMessage", "JSONException " + e.getMessage());
        }
    }

    @Override public byte[] encode() {
        try {
            return putShared(new JSONObject().putOpt("sightUrl", sightUrl).put("duration", duration))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            RLog.e("SightMessage", "JSONException " + e.getMessage());
            return null;
        }
    }
}
