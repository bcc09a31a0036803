/*
 * Defines a message that is stored and counted as unread and whose payload, a msgType and a field
 * map, RCStorageMessage handles. Each constructor only forwards to it, with one constructor per
 * source: values, a Parcel or raw bytes.
 */
package cn.rongcloud.imlib.iw.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.util.Map;

/**
 * 普通消息: stored and counted as unread. Its content is that of RCStorageMessage: a msgType and
 * msgFields.
 */
@MessageTag(flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED, value = "RC:IWNormalMsg")
public class RCNormalMessage extends RCStorageMessage {
    public RCNormalMessage(String msgType, Map<String, String> msgFields) {
        super(msgType, msgFields);
    }

    public RCNormalMessage(Parcel in) {
        super(in);
    }

    public RCNormalMessage(byte[] data) {
        super(data);
    }

    /**
     * Android rebuilds Parcelable instances through this field, so it stays public, static and
     * named CREATOR.
     */
    public static final Creator<RCNormalMessage> CREATOR = new Creator<RCNormalMessage>() {
        @Override
        public RCNormalMessage createFromParcel(Parcel source) {
            return new RCNormalMessage(source);
        }

        @Override
        public RCNormalMessage[] newArray(int size) {
            return new RCNormalMessage[size];
        }
    };
}
