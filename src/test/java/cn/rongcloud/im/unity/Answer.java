/*
 * Records what the bridge reports through its callback proxies so a test can assert on it after
 * the call returns. Every success overload goes through ok, which sets succeeded and stores the
 * payload in value. Failures store the error's int code in error, and onAttached keeps only the
 * sent status the message had when attached. Nothing is ever reset, so a fresh instance per call
 * keeps answers apart. The nested subclasses hold the list-typed onSucceed overloads, which would
 * clash with each other after erasure if declared in one class, along with helpers that turn a
 * list answer into ids or texts.
 */
package cn.rongcloud.im.unity;

import cn.rongcloud.im.unity.RongUnityIM.*;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.TagInfo;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unity's side of the IM bridge's proxies, as a test implements them: it keeps the last answer,
 * a value (null for a plain success) or an error code, for a test to read.
 */
public class Answer implements CallbackProxy, IntCallbackProxy, LongCallbackProxy, BoolCallbackProxy,
        StringCallbackProxy, ConnectCallbackProxy, ConversationCallbackProxy, NotificationStatusCallbackProxy,
        MessageCallbackProxy, RecallMessageCallbackProxy, BlacklistStatusCallbackProxy, BlacklistCallbackProxy,
        ChatRoomMessageListCallbackProxy, GetChatRoomInfoCallbackProxy, GetChatRoomEntryCallbackProxy,
        GetNotificationQuietHoursCallbackProxy, SendMessageCallbackProxy, KVStatusCallbackProxy {
    public boolean succeeded;
    public Object value;
    /** The error's int value, whichever form the proxy received it in. */
    public Integer error;
    /**
     * Set only by onAttached; lets a test check the status a message had before its send finished.
     */
    public Message.SentStatus attachedStatus;

    void ok(Object value) {
        succeeded = true;
        this.value = value;
    }

    public void onFailed(int value) { error = value; }
    public void onFailed(RongIMClient.ErrorCode errorCode) { error = errorCode.getValue(); }
    public void onFailed(IRongCoreEnum.CoreErrorCode errorCode) { error = errorCode.getValue(); }
    /**
     * A failed send also carries its message, so value holds that message while succeeded stays
     * false.
     */
    public void onFailed(Message message, int errorCode) { value = message; error = errorCode; }
    public void onSucceed() { ok(null); }
    public void onSucceed(int value) { ok(value); }
    public void onSucceed(long value) { ok(value); }
    public void onSucceed(Boolean value) { ok(value); }
    public void onSucceed(String value) { ok(value); }
    public void onSucceed(Conversation conversation) { ok(conversation); }
    public void onSucceed(Message message) { ok(message); }
    public void onSucceed(RecallNotificationMessage message) { ok(message); }
    public void onSucceed(RongIMClient.BlacklistStatus status) { ok(status); }
    public void onSucceed(ArrayList<String> list) { ok(list); }
    /**
     * Packs two results into one list, messages first and timestamp second, so a test reads the
     * timestamp at index 1.
     */
    public void onSucceed(List<Message> messageList, String timestamp) { ok(List.of(messageList, timestamp)); }
    public void onSucceed(ChatRoomInfo chatRoomInfo) { ok(chatRoomInfo); }
    public void onSucceed(Map<String, String> entryMap) { ok(entryMap); }
    /**
     * Joins both values as text: "22:30:00" with 480 becomes "22:30:00+480".
     */
    public void onSucceed(String startTime, int spanMinutes) { ok(startTime + "+" + spanMinutes); }
    public void onAttached(Message message) { attachedStatus = message.getSentStatus(); }
    public void onDidSync(String chatRoomId) { }
    public void onDidUpdate(String chatRoomId, String json) { }
    public void onDidRemove(String chatRoomId, String json) { }

    /**
     * Unchecked cast to whatever type the caller names; a wrong type argument only fails where the
     * result is used, with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T value() {
        return (T) value;
    }

    public static class Conversations extends Answer implements ConversationListCallbackProxy {
        public void onSucceed(List<Conversation> list) { ok(list); }

        public List<String> targets() {
            List<String> ids = new ArrayList<>();
            // Iterates the stored list directly, so calling this when no list success was recorded
            // (value null) throws NullPointerException.
            for (Conversation conversation : this.<List<Conversation>>value()) ids.add(conversation.getTargetId());
            return ids;
        }
    }

    public static class Messages extends Answer implements MessageListCallbackProxy {
        public void onSucceed(List<Message> list) { ok(list); }

        public List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (Message message : this.<List<Message>>value()) texts.add(message.getContent().getSearchableText());
            return texts;
        }
    }

    public static class Found extends Answer implements SearchConversationListCallbackProxy {
        public void onSucceed(List<SearchConversationResult> data) { ok(data); }
    }

    public static class Tags extends Answer implements GetTagsCallbackProxy {
        public void onSucceed(List<TagInfo> tagInfos) { ok(tagInfos); }
    }

    public static class ConversationTags extends Answer implements GetTagsFromConversationCallbackProxy {
        public void onSucceed(List<ConversationTagInfo> conversationTagInfos) { ok(conversationTagInfos); }
    }
}
