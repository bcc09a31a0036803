/*
 * Message content whose payload is a type string plus a flat map of string fields, along with the
 * base class's user, mention and extra data. encode() writes these as a UTF-8 JSON object under
 * msgType, msgFields, user, mentionedInfo and extra, and the byte[] constructor reads the same
 * keys back, so both sides must agree on key names. writeToParcel and the Parcel constructor carry
 * the same data, plus the destruct flag and time, between components as a Parcelable, with CREATOR
 * hooking the constructor into that mechanism.
 */
package cn.rongcloud.imlib.iw.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(flag = 1, value = "RC:IWStorageMsg")
public class RCStorageMessage extends MessageContent {
    private static final String TAG = RCStorageMessage.class.getCanonicalName();
    /**
     * 消息类型
     */
    public String messageType;
    /**
     * 消息中包含的实体对象和对应的值
     */
    public Map<String, String> messageFields;

    private static final String JSON_KEY_MSG_TYPE = "msgType";

    private static final String JSON_KEY_MSG_FIELD = "msgFields";

    /**
     * Size threshold in bytes (102400); going over it is only logged by encode and the byte[]
     * constructor, never rejected or truncated.
     */
    private static final int JSON_MAX_LENGTH = 100 * 1024;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Map<String, String> getMessageFields() {
        return messageFields;
    }

    public void setMessageFields(Map<String, String> messageFields) {
        this.messageFields = messageFields;
    }

    public RCStorageMessage(String msgType, Map<String, String> msgFields) {
        setMessageType(msgType);
        setMessageFields(msgFields);
    }


    /**
     * Reads values in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side without the other shifts every later read. The destruct flag travels as an int, and
     * only 1 maps to true.
     */
    public RCStorageMessage(Parcel in) {
        setMessageType(ParcelUtils.readFromParcel(in));
        setMessageFields(ParcelUtils.readMapFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        setDestruct(1 == ParcelUtils.readIntFromParcel(in));
        setDestructTime(ParcelUtils.readLongFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
    }

    /**
     * Decodes the JSON produced by encode. A null array, a failed UTF-8 decode or malformed JSON
     * is logged and leaves the object with whatever was set so far, so messageType and
     * messageFields may stay null; absent keys are simply skipped.
     */
    public RCStorageMessage(byte[] data) {
        if (data == null) {
            RLog.e(TAG, "data is null ");
            return;
        }

        String result = null;

        try {
            if (data.length > JSON_MAX_LENGTH) {
                RLog.e(TAG, "RCStatusMessage length is larger than 40KB, length :" + data.length);
            }
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException", e);
        }

        if (result == null) {
            RLog.e(TAG, "jsonStr is null ");
            return;
        }

        try {

            // If a later step throws, for example when "user" is present but not a JSON object,
            // the values already set above it are kept and the rest are skipped.
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has(JSON_KEY_MSG_TYPE)) {
                setMessageType(jsonObject.optString(JSON_KEY_MSG_TYPE));
            }

            if (jsonObject.has(JSON_KEY_MSG_FIELD)) {
                resolveMsgFields(jsonObject);
            }

            if (jsonObject.has("user")) {
                UserInfo userInfo = parseJsonToUserInfo(jsonObject.getJSONObject("user"));
                setUserInfo(userInfo);
            }

            if (jsonObject.has("mentionedInfo")) {
                JSONObject jsonObj = jsonObject.getJSONObject("mentionedInfo");
                setMentionedInfo(parseJsonToMentionInfo(jsonObj));
            }

            if (jsonObject.has("extra")) {
                setExtra(jsonObject.optString("extra"));
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Only non-empty values are written, so an empty type, an empty field map or an empty
        // extra produces no key at all and decodes back as null. A JSONException part-way through
        // is logged and the keys already added are still serialized; null is returned only when
        // UTF-8 encoding fails.
        JSONObject jsonObject = new JSONObject();

        try {
            if (!TextUtils.isEmpty(getMessageType())) {
                jsonObject.put(JSON_KEY_MSG_TYPE, getMessageType());
            }

            if (messageFields != null && !messageFields.isEmpty()) {
                jsonObject.put(JSON_KEY_MSG_FIELD, encodeMessageFieldsToJson());
            }

            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }

            if (getJsonMentionInfo() != null) {
                jsonObject.putOpt("mentionedInfo", getJsonMentionInfo());
            }

            if (!TextUtils.isEmpty(getExtra())) {
                jsonObject.put("extra", getExtra());
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            byte[] data = jsonObject.toString().getBytes("UTF-8");
            if (data.length > JSON_MAX_LENGTH) {
                RLog.e(TAG, "RCCommandMessage length is larger than 40KB, length :" + data.length);
            }
            return data;
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getMessageType());
        ParcelUtils.writeToParcel(dest, this.getMessageFields());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
        ParcelUtils.writeToParcel(dest, this.getMentionedInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
        ParcelUtils.writeToParcel(dest, getExtra());
    }

    /**
     * Copies every map entry into a flat JSON object; if any put throws a JSONException the result
     * is null rather than a partial object.
     */
    private JSONObject encodeMessageFieldsToJson() {
        JSONObject jsonObject = new JSONObject();
        Iterator iterator = messageFields.keySet().iterator();
        try {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                jsonObject.put(key, messageFields.get(key));
            }

        } catch (JSONException e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 解析消息中的自定义字段
     */
    private void resolveMsgFields(JSONObject jsonObj) {
        // msgFields is read with optString and parsed again, which yields the nested object's text
        // when encode stored it as an object. Every value is taken as a string, so a numeric 5
        // becomes "5". The map is created lazily and entries are added to any existing map, so an
        // empty msgFields object leaves messageFields null; text that is not a JSON object is
        // logged and adds nothing.
        try {
            JSONObject jsonObject = new JSONObject(jsonObj.optString(JSON_KEY_MSG_FIELD));
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                if (messageFields == null) {
                    messageFields = new HashMap<>();
                }
                messageFields.put(key, value);
            }
        } catch (JSONException e) {
            RLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Required for Parcelable; createFromParcel delegates to the Parcel constructor, so that
     * constructor's read order governs.
     */
    public static final Creator<RCStorageMessage> CREATOR = new Creator<RCStorageMessage>() {
        @Override
        public RCStorageMessage createFromParcel(Parcel source) {
            return new RCStorageMessage(source);
        }

        @Override
        public RCStorageMessage[] newArray(int size) {
            return new RCStorageMessage[size];
        }
    };

}
