// Stand-in for the IM client SDK (not served by any registry here): what stands in place of a
// recalled message: who recalled it, when, and what kind of message it was.
package io.rong.message;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:RecallNtf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
    private String operatorId;
    private long recallTime;
    private String originalObjectName;

    public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
    }

    public RecallNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            operatorId = json.optString("operatorId", null);
            recallTime = json.optLong("recallTime");
            originalObjectName = json.optString("originalObjectName", null);
        } catch (JSONException e) {
            RLog.e("RecallNotificationMessage", "JSONException " + e.getMessage());
        }
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOriginalObjectName() {
        return originalObjectName;
    }

    @Override public byte[] encode() {
        try {
            return new JSONObject().putOpt("operatorId", operatorId).put("recallTime", recallTime)
                    .putOpt("originalObjectName", originalObjectName).toString()
                    .getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            RLog.e("RecallNotificationMessage", "JSONException " + e.getMessage());
            return null;
        }
    }
}
