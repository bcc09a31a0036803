// Stand-in for the IM client SDK (not served by any registry here): the client. It answers every
// call at once, through its callback, from the device's local store of the connected user
// (LocalStore) and the in-process server (IMServer). A token names the user it connects.
package io.rong.imlib;

import io.rong.imlib.IMServer.ChatRoom;
import io.rong.imlib.IMServer.Entry;
import io.rong.imlib.IMServer.Envelope;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RongIMClient {
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED(0), CONNECTING(1), UNCONNECTED(2);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    /**
     * These errors carry the values 1 to 7 here, which are not the numeric codes the library
     * reports for them, so getValue() results do not match the library's codes.
     */
    public enum ErrorCode {
        PARAMETER_ERROR(1),
        NOT_CONNECTED(2),
        NOT_FOUND(3),
        ALREADY_EXISTS(4),
        REJECTED_BY_BLACKLIST(5),
        NOT_IN_CHATROOM(6),
        NO_PERMISSION(7);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConnectionErrorCode {
        TOKEN_INCORRECT(1);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }

    public enum BlacklistStatus { IN_BLACK_LIST, NOT_IN_BLACK_LIST }

    public enum TimestampOrder { RC_TIMESTAMP_DESC, RC_TIMESTAMP_ASC }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public interface OnReceiveMessageListener {
        /** left: how many of the messages being delivered now are still to come. */
        boolean onReceived(Message message, int left);
    }

    public interface KVStatusListener {
        void onChatRoomKVSync(String roomId);

        void onChatRoomKVUpdate(String roomId, Map<String, String> chatRoomKvMap);

        void onChatRoomKVRemove(String roomId, Map<String, String> chatRoomKvMap);
    }

    public abstract static class GetBlacklistCallback {
        public abstract void onSuccess(String[] userIds);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class GetNotificationQuietHoursCallback {
        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(ErrorCode errorCode);
    }

    /** A call that can't be done, with the code its callback reports. */
    static final class Failure extends RuntimeException {
        final ErrorCode code;

        Failure(ErrorCode code) {
            super(code.name(), null, false, false);
            this.code = code;
        }
    }

    private static final RongIMClient instance = new RongIMClient();
    /** The content classes by objectName, as received messages are rebuilt through them. */
    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static final Map<String, LocalStore> stores = new HashMap<>();
    private static String currentUserId;
    private static ConnectionStatusListener.ConnectionStatus connectionStatus =
            ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private KVStatusListener kvStatusListener;

    static {
        registerMessageType(Arrays.asList(TextMessage.class, CommandMessage.class,
                RecallNotificationMessage.class));
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Does the work, then reports its result, or the code of the failure that stopped it. */
    static <T> void run(Supplier<T> work, Consumer<T> onSuccess, Consumer<ErrorCode> onError) {
        T result;
        try {
            result = work.get();
        } catch (Failure failure) {
            onError.accept(failure.code);
            return;
        }
        onSuccess.accept(result);
    }

    static Supplier<Void> noResult(Runnable work) {
        return () -> {
            work.run();
            return null;
        };
    }

    static <T> void answer(ResultCallback<T> callback, Supplier<T> work) {
        run(work, callback::onSuccess, callback::onError);
    }

    static void answer(OperationCallback callback, Runnable work) {
        run(noResult(work), none -> callback.onSuccess(), callback::onError);
    }

    static Failure fail(ErrorCode code) {
        return new Failure(code);
    }

    /** The connected user's local store. */
    static LocalStore store() {
        if (currentUserId == null) throw fail(ErrorCode.NOT_CONNECTED);
        return stores.get(currentUserId);
    }

    // ---- connection and registration ----

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    private static void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        connectionStatus = status;
        if (connectionStatusListener != null) connectionStatusListener.onChanged(status);
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return connectionStatus;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public static void registerMessageType(List<Class<? extends MessageContent>> types) {
        for (Class<? extends MessageContent> type : types) {
            messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public void setKVStatusListener(KVStatusListener listener) {
        kvStatusListener = listener;
    }

    /**
     * Connects the user that the token names, then delivers that user's offline messages that are
     * within the user's offline message duration.
     */
    public static void connect(String token, ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onError(ConnectionErrorCode.TOKEN_INCORRECT);
            return;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        // The token itself is taken as the user id and any non-empty token connects. The library
        // sends the token to the server, which names the user or rejects the token with
        // TOKEN_INCORRECT.
        currentUserId = token;
        LocalStore store = stores.computeIfAbsent(token, LocalStore::new);
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        callback.onSuccess(token);

        // Offline messages reach the receive listener inside connect(), after onSuccess, on the
        // caller's thread.
        Deque<Envelope> pending = IMServer.pending(token);
        long oldest = IMServer.now() - store.offlineDays * 24L * 3600 * 1000;
        pending.removeIf(envelope -> envelope.sentTime < oldest);
        while (!pending.isEmpty()) receive(pending.poll(), pending.size());
    }

    /** Rebuilds a content from its bytes through the class registered for its objectName. */
    private static MessageContent decode(String objectName, byte[] data) {
        try {
            return messageTypes.get(objectName).getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot rebuild " + objectName, e);
        }
    }

    /** The connected user's view of a message that the server keeps. */
    private static Message fromServer(Envelope envelope) {
        String targetId = envelope.type == ConversationType.PRIVATE && envelope.targetId.equals(currentUserId)
                ? envelope.senderId : envelope.targetId;
        Message message = Message.obtain(targetId, envelope.type, decode(envelope.objectName, envelope.data));
        message.setUId(envelope.uid);
        message.setSenderUserId(envelope.senderId);
        message.setSentTime(envelope.sentTime);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setMessageDirection(envelope.senderId.equals(currentUserId)
                ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        message.setExpansion(envelope.expansion.isEmpty() ? null : new HashMap<>(envelope.expansion));
        return message;
    }

    private static void receive(Envelope envelope, int left) {
        Message message = store().keep(fromServer(envelope));
        if (receiveMessageListener != null) receiveMessageListener.onReceived(message, left);
    }

    // ---- sending ----

    public void sendMessage(ConversationType type, String targetId, MessageContent content,
            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
    }

    /**
     * Stores the message as SENDING and reports it attached, then hands it to the server: a private
     * message goes to its target's offline messages (at once to the connected user when that is
     * the target), a chat room message into the room's history. No push service runs here, so the
     * push content and data go nowhere.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMessageCallback callback) {
        ErrorCode refused = null;
        if (message.getConversationType() == null || message.getTargetId() == null
                || !messageTypes.containsKey(message.getObjectName())) {
            refused = ErrorCode.PARAMETER_ERROR;
        }
        if (currentUserId == null) refused = ErrorCode.NOT_CONNECTED;
        if (refused != null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            callback.onError(message, refused);
            return;
        }
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(IMServer.now());
        store().keep(message);
        callback.onAttached(message);

        String targetId = message.getTargetId();
        if (message.getConversationType() == ConversationType.PRIVATE) {
            if (IMServer.blacklist(targetId).contains(currentUserId)) refused = ErrorCode.REJECTED_BY_BLACKLIST;
        } else {
            ChatRoom room = IMServer.rooms.get(targetId);
            if (room == null || !room.members.contains(currentUserId)) refused = ErrorCode.NOT_IN_CHATROOM;
        }
        if (refused != null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            callback.onError(message, refused);
            return;
        }
        Envelope envelope = new Envelope(message.getConversationType(), currentUserId, targetId,
                message.getSentTime(), message.getObjectName(), message.getContent().encode());
        IMServer.log.add(envelope);
        message.setUId(envelope.uid);
        message.setSentStatus(Message.SentStatus.SENT);
        callback.onSuccess(message);
        // Only private messages are handed on. A chat room message stays in the server log and
        // reaches other members only when they join or ask for history, while the library pushes
        // it to the members in the room. A private message to another user waits in that user's
        // offline messages until the user connects in this process, while the library delivers it
        // at once to an online recipient.
        if (envelope.type == ConversationType.PRIVATE) {
            if (targetId.equals(currentUserId)) {
                receive(envelope, 0);
            } else {
                IMServer.pending(targetId).add(envelope);
            }
        }
    }

    // ---- offline messages ----

    /** Keeps offline messages for 1 to 7 days; answers the days set. */
    public void setOfflineMessageDuration(int days, ResultCallback<Long> callback) {
        answer(callback, () -> {
            LocalStore store = store();
            if (days < 1 || days > 7) throw fail(ErrorCode.PARAMETER_ERROR);
            store.offlineDays = days;
            return (long) days;
        });
    }

    public void getOfflineMessageDuration(ResultCallback<String> callback) {
        answer(callback, () -> String.valueOf(store().offlineDays));
    }

    // ---- conversations ----

    public void getConversation(ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        answer(callback, () -> store().conversation(type, targetId));
    }

    /** Removes the conversation from the list; its messages stay in the store. */
    public void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            LocalStore store = store();
            store.conversation(type, targetId);
            store.remove(type, targetId);
            return true;
        });
    }

    /** The conversations of the given types (every type for none), on top first, then newest first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, ConversationType... types) {
        answer(callback, () -> LocalStore.byTopThenTime(store().conversations(types, c -> true)));
    }

    /** A page, newest first, of the conversations whose latest message is older than timestamp (0: newest). */
    public void getConversationListByPage(ResultCallback<List<Conversation>> callback, long timestamp,
            int count, ConversationType... types) {
        answer(callback, () -> LocalStore.page(store().conversations(types, c -> true), timestamp, count));
    }

    /** Removes the conversations of the given types together with their messages. */
    public void clearConversations(ResultCallback<Boolean> callback, ConversationType... types) {
        answer(callback, () -> {
            LocalStore store = store();
            for (Conversation conversation : store.conversations(types, c -> true)) {
                for (Message message : store.messagesOf(conversation.getConversationType(), conversation.getTargetId())) {
                    store.delete(message);
                }
                store.remove(conversation.getConversationType(), conversation.getTargetId());
            }
            return true;
        });
    }

    public void getTopConversationList(ResultCallback<List<Conversation>> callback, ConversationType... types) {
        answer(callback, () -> LocalStore.byTopThenTime(store().conversations(types, Conversation::isTop)));
    }

    public void getBlockedConversationList(ResultCallback<List<Conversation>> callback, ConversationType... types) {
        answer(callback, () -> LocalStore.byTopThenTime(store().conversations(types,
                c -> c.getNotificationStatus() == ConversationNotificationStatus.DO_NOT_DISTURB)));
    }

    public void setConversationToTop(ConversationType type, String targetId, boolean isTop,
            ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            store().conversation(type, targetId).setTop(isTop);
            return true;
        });
    }

    public void setConversationNotificationStatus(ConversationType type, String targetId,
            ConversationNotificationStatus status, ResultCallback<ConversationNotificationStatus> callback) {
        answer(callback, () -> {
            Conversation conversation = store().conversation(type, targetId);
            if (status == null) throw fail(ErrorCode.PARAMETER_ERROR);
            conversation.setNotificationStatus(status);
            return status;
        });
    }

    public void getConversationNotificationStatus(ConversationType type, String targetId,
            ResultCallback<ConversationNotificationStatus> callback) {
        answer(callback, () -> store().conversation(type, targetId).getNotificationStatus());
    }

    // ---- drafts ----

    public void saveTextMessageDraft(ConversationType type, String targetId, String content,
            ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            store().conversationOrNew(type, targetId).setDraft(content);
            return true;
        });
    }

    public void getTextMessageDraft(ConversationType type, String targetId, ResultCallback<String> callback) {
        answer(callback, () -> store().conversation(type, targetId).getDraft());
    }

    public void clearTextMessageDraft(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            store().conversation(type, targetId).setDraft(null);
            return true;
        });
    }

    // ---- unread ----

    public void getUnreadCount(ConversationType type, String targetId, ResultCallback<Integer> callback) {
        answer(callback, () -> store().conversation(type, targetId).getUnreadMessageCount());
    }

    /** Unread messages of the given types; do-not-disturb conversations count only when containBlocked. */
    public void getUnreadCount(ConversationType[] types, boolean containBlocked, ResultCallback<Integer> callback) {
        answer(callback, () -> sumUnread(store().conversations(types, c -> containBlocked
                || c.getNotificationStatus() != ConversationNotificationStatus.DO_NOT_DISTURB)));
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        answer(callback, () -> sumUnread(store().conversations(new ConversationType[0], c -> true)));
    }

    static int sumUnread(List<Conversation> conversations) {
        int unread = 0;
        for (Conversation conversation : conversations) unread += conversation.getUnreadMessageCount();
        return unread;
    }

    /** Marks the conversation's received messages sent up to the time as read. */
    private static void markRead(ConversationType type, String targetId, long upTo) {
        LocalStore store = store();
        store.conversation(type, targetId);
        for (Message message : store.messagesOf(type, targetId)) {
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && message.getSentTime() <= upTo) {
                message.getReceivedStatus().setRead();
            }
        }
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            markRead(type, targetId, Long.MAX_VALUE);
            return true;
        });
    }

    public void syncConversationReadStatus(ConversationType type, String targetId, long timestamp,
            OperationCallback callback) {
        answer(callback, () -> markRead(type, targetId, timestamp));
    }

    /** The unread messages of a conversation that pass the filter, oldest first. */
    private static List<Message> unread(ConversationType type, String targetId, Predicate<Message> filter) {
        LocalStore store = store();
        store.conversation(type, targetId);
        List<Message> found = new ArrayList<>();
        for (Message message : byTime(store.messagesOf(type, targetId))) {
            if (store.isUnread(message) && filter.test(message)) found.add(message);
        }
        return found;
    }

    /** The oldest unread message, or null where none is unread. */
    public void getTheFirstUnreadMessage(ConversationType type, String targetId, ResultCallback<Message> callback) {
        answer(callback, () -> {
            List<Message> unread = unread(type, targetId, m -> true);
            return unread.isEmpty() ? null : unread.get(0);
        });
    }

    public void getUnreadMentionedMessages(ConversationType type, String targetId,
            ResultCallback<List<Message>> callback) {
        answer(callback, () -> unread(type, targetId, m -> {
            MentionedInfo mention = m.getContent().getMentionedInfo();
            return mention != null && mention.mentions(currentUserId);
        }));
    }

    // ---- the local message store ----

    static List<Message> byTime(List<Message> messages) {
        messages.sort(Comparator.comparingLong(Message::getSentTime));
        return messages;
    }

    /**
     * A page of messages: ascending, those sent after the time, oldest first; descending, those
     * sent before it (0 for the newest end), newest first.
     */
    static List<Message> page(List<Message> messages, long time, int count, boolean ascending) {
        List<Message> found = new ArrayList<>();
        byTime(messages);
        if (!ascending) Collections.reverse(messages);
        for (Message message : messages) {
            boolean inPage = ascending ? message.getSentTime() > time : time <= 0 || message.getSentTime() < time;
            if (inPage && found.size() < count) found.add(message);
        }
        return found;
    }

    public void getMessage(int messageId, ResultCallback<Message> callback) {
        answer(callback, () -> store().message(messageId));
    }

    public void getMessageByUid(String uid, ResultCallback<Message> callback) {
        answer(callback, () -> store().messageByUid(uid));
    }

    /** Pausing needs a stored media message; no download runs in this build, so none is left running. */
    public void pauseDownloadMediaMessage(Message message, OperationCallback callback) {
        answer(callback, () -> {
            if (!(store().message(message.getMessageId()).getContent() instanceof SightMessage)) {
                throw fail(ErrorCode.PARAMETER_ERROR);
            }
        });
    }

    /** Stores each message under a new id; a message without a conversation or content stores none. */
    public void batchInsertMessage(List<Message> messages, ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            LocalStore store = store();
            if (messages == null || messages.isEmpty()) throw fail(ErrorCode.PARAMETER_ERROR);
            for (Message message : messages) {
                if (message.getConversationType() == null || message.getTargetId() == null
                        || message.getContent() == null) {
                    throw fail(ErrorCode.PARAMETER_ERROR);
                }
            }
            for (Message message : messages) {
                if (message.getSenderUserId() == null) message.setSenderUserId(currentUserId);
                if (message.getMessageDirection() == null) {
                    message.setMessageDirection(currentUserId.equals(message.getSenderUserId())
                            ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
                }
                if (message.getSentTime() == 0) message.setSentTime(IMServer.now());
                store.store(message);
            }
            return true;
        });
    }

    private static Message insert(ConversationType type, String targetId, String senderId,
            MessageContent content, long sentTime) {
        store();
        if (type == null || targetId == null || content == null) throw fail(ErrorCode.PARAMETER_ERROR);
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderId);
        message.setSentTime(sentTime == 0 ? IMServer.now() : sentTime);
        message.setMessageDirection(Message.MessageDirection.SEND);
        return message;
    }

    public void insertIncomingMessage(ConversationType type, String targetId, String senderUserId,
            Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
            ResultCallback<Message> callback) {
        answer(callback, () -> {
            Message message = insert(type, targetId, senderUserId, content, sentTime);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            if (receivedStatus != null) message.setReceivedStatus(receivedStatus);
            return store().store(message);
        });
    }

    public void insertOutgoingMessage(ConversationType type, String targetId, Message.SentStatus sentStatus,
            MessageContent content, long sentTime, ResultCallback<Message> callback) {
        answer(callback, () -> {
            Message message = insert(type, targetId, currentUserId, content, sentTime);
            message.setSentStatus(sentStatus);
            return store().store(message);
        });
    }

    /**
     * Replaces a message that the connected user sent, here and on the server (so also in the
     * offline messages not yet delivered), with a notice of the recall.
     */
    public void recallMessage(Message message, String pushContent,
            ResultCallback<RecallNotificationMessage> callback) {
        answer(callback, () -> {
            Message local = store().message(message.getMessageId());
            if (local.getUId() == null) throw fail(ErrorCode.PARAMETER_ERROR);
            if (!currentUserId.equals(local.getSenderUserId())) throw fail(ErrorCode.NO_PERMISSION);
            RecallNotificationMessage recall =
                    new RecallNotificationMessage(currentUserId, IMServer.now(), local.getObjectName());
            for (LocalStore device : stores.values()) device.replaceContent(local.getUId(), recall);
            Envelope envelope = IMServer.find(local.getUId());
            if (envelope != null) {
                envelope.objectName = local.getObjectName();
                envelope.data = recall.encode();
            }
            return recall;
        });
    }

    /** Up to count messages older than the message oldestMessageId (-1 or 0: the newest), newest first. */
    public void getHistoryMessages(ConversationType type, String targetId, int count, int oldestMessageId,
            ResultCallback<List<Message>> callback) {
        answer(callback, () -> {
            LocalStore store = store();
            store.conversation(type, targetId);
            List<Message> older = store.messagesOf(type, targetId);
            older.removeIf(m -> oldestMessageId > 0 && m.getMessageId() >= oldestMessageId);
            Collections.reverse(older);
            return new ArrayList<>(older.subList(0, Math.max(0, Math.min(count, older.size()))));
        });
    }

    /** order 0: messages sent before the time (0: the newest), newest first; else those after it, oldest first. */
    public void getHistoryMessages(ConversationType type, String targetId, long timestamp, int count, int order,
            ResultCallback<List<Message>> callback) {
        answer(callback, () -> {
            LocalStore store = store();
            store.conversation(type, targetId);
            return page(store.messagesOf(type, targetId), timestamp, count, order != 0);
        });
    }

    /** The server's messages of the conversation sent before the time (0: the newest), newest first. */
    public void getRemoteHistoryMessages(ConversationType type, String targetId, long timestamp, int count,
            ResultCallback<List<Message>> callback) {
        answer(callback, () -> {
            List<Message> found = new ArrayList<>();
            String userId = store().userId;
            for (Envelope envelope : IMServer.log) {
                if (envelope.inConversation(userId, type, targetId)) found.add(fromServer(envelope));
            }
            return page(found, timestamp, count, false);
        });
    }

    public void setMessageExtra(int messageId, String value, ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            store().message(messageId).setExtra(value);
            return true;
        });
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus,
            ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            store().message(messageId).setReceivedStatus(receivedStatus);
            return true;
        });
    }

    /** Writes the given message's sent status to the stored message with its id. */
    public void setMessageSentStatus(Message message, ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            store().message(message.getMessageId()).setSentStatus(message.getSentStatus());
            return true;
        });
    }

    /** Asks for read receipts of a message that the connected user sent through the server. */
    public void sendReadReceiptRequest(Message message, OperationCallback callback) {
        answer(callback, () -> {
            Message local = store().message(message.getMessageId());
            if (local.getMessageDirection() != Message.MessageDirection.SEND || local.getUId() == null) {
                throw fail(ErrorCode.PARAMETER_ERROR);
            }
        });
    }

    /** Answers that the given received messages of the conversation are read, and marks them so. */
    public void sendReadReceiptResponse(ConversationType type, String targetId, List<Message> messages,
            OperationCallback callback) {
        answer(callback, () -> {
            LocalStore store = store();
            store.conversation(type, targetId);
            List<Message> read = new ArrayList<>();
            for (Message message : messages) {
                Message local = store.message(message.getMessageId());
                if (local.getConversationType() != type || !local.getTargetId().equals(targetId)
                        || local.getMessageDirection() != Message.MessageDirection.RECEIVE) {
                    throw fail(ErrorCode.PARAMETER_ERROR);
                }
                read.add(local);
            }
            for (Message local : read) local.getReceivedStatus().setRead();
        });
    }

    /** Up to count messages whose text holds the keyword, sent before beginTime (0: the newest), newest first. */
    public void searchMessages(ConversationType type, String targetId, String keyword, int count, long beginTime,
            ResultCallback<List<Message>> callback) {
        answer(callback, () -> {
            LocalStore store = store();
            store.conversation(type, targetId);
            if (keyword == null || keyword.isEmpty()) throw fail(ErrorCode.PARAMETER_ERROR);
            List<Message> found = store.messagesOf(type, targetId);
            found.removeIf(m -> !matches(m, keyword));
            return page(found, beginTime, count, false);
        });
    }

    static boolean matches(Message message, String keyword) {
        String text = message.getContent() == null ? null : message.getContent().getSearchableText();
        return text != null && text.contains(keyword);
    }

    /** Deletes the stored messages with the given ids; fails when none of them is stored. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            LocalStore store = store();
            List<Message> found = new ArrayList<>();
            for (int messageId : messageIds) {
                if (store.messages.containsKey(messageId)) found.add(store.messages.get(messageId));
            }
            if (found.isEmpty()) throw fail(ErrorCode.NOT_FOUND);
            for (Message message : found) store.delete(message);
            return true;
        });
    }

    public void clearMessages(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        answer(callback, () -> {
            cleanHistory(type, targetId, 0);
            return true;
        });
    }

    private static void cleanHistory(ConversationType type, String targetId, long recordTime) {
        LocalStore store = store();
        store.conversation(type, targetId);
        for (Message message : store.messagesOf(type, targetId)) {
            if (recordTime <= 0 || message.getSentTime() <= recordTime) store.delete(message);
        }
    }

    /**
     * Deletes the messages sent up to recordTime (0: all), and when clearRemote the server's too,
     * from the connected user's history alone.
     */
    public void cleanHistoryMessages(ConversationType type, String targetId, long recordTime, boolean clearRemote,
            OperationCallback callback) {
        answer(callback, () -> {
            cleanHistory(type, targetId, recordTime);
            if (clearRemote) {
                for (Envelope e : IMServer.log) {
                    boolean inTime = recordTime <= 0 || e.sentTime <= recordTime;
                    if (inTime && e.inConversation(currentUserId, type, targetId)) e.deletedBy.add(currentUserId);
                }
            }
        });
    }

    /** Deletes the given messages of the conversation from the connected user's history on the server. */
    public void deleteRemoteMessages(ConversationType type, String targetId, Message[] messages,
            OperationCallback callback) {
        answer(callback, () -> {
            String userId = store().userId;
            if (messages.length == 0) throw fail(ErrorCode.PARAMETER_ERROR);
            List<Envelope> found = new ArrayList<>();
            for (Message message : messages) {
                Envelope envelope = message.getUId() == null ? null : IMServer.find(message.getUId());
                if (envelope == null || !envelope.inConversation(userId, type, targetId)) {
                    throw fail(ErrorCode.NOT_FOUND);
                }
                found.add(envelope);
            }
            for (Envelope envelope : found) envelope.deletedBy.add(userId);
        });
    }

    /** Changes the expansion of the stored message with the uid and of the server's copy of it. */
    private static void changeExpansion(String uid, boolean given, Consumer<Map<String, String>> change) {
        // No check is made that the message was sent with expansion allowed, which the library
        // requires before it changes a message's expansion.
        if (!given) throw fail(ErrorCode.PARAMETER_ERROR);
        Message local = store().messageByUid(uid);
        Envelope envelope = IMServer.find(uid);
        if (envelope == null) throw fail(ErrorCode.NOT_FOUND);
        if (local.getExpansion() == null) local.setExpansion(new HashMap<>());
        change.accept(envelope.expansion);
        change.accept(local.getExpansion());
    }

    public void updateMessageExpansion(Map<String, String> expansion, String messageUId,
            OperationCallback callback) {
        answer(callback, () -> changeExpansion(messageUId, expansion != null && !expansion.isEmpty(),
                map -> map.putAll(expansion)));
    }

    public void removeMessageExpansion(List<String> keys, String messageUId, OperationCallback callback) {
        answer(callback, () -> changeExpansion(messageUId, keys != null && !keys.isEmpty(),
                map -> map.keySet().removeAll(keys)));
    }

    // ---- blacklist ----

    public void addToBlacklist(String userId, OperationCallback callback) {
        answer(callback, () -> {
            String me = store().userId;
            if (userId == null || userId.isEmpty()) throw fail(ErrorCode.PARAMETER_ERROR);
            IMServer.blacklist(me).add(userId);
        });
    }

    public void removeFromBlacklist(String userId, OperationCallback callback) {
        answer(callback, () -> {
            if (!IMServer.blacklist(store().userId).remove(userId)) throw fail(ErrorCode.NOT_FOUND);
        });
    }

    public void getBlacklistStatus(String userId, ResultCallback<BlacklistStatus> callback) {
        answer(callback, () -> IMServer.blacklist(store().userId).contains(userId)
                ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST);
    }

    public void getBlacklist(GetBlacklistCallback callback) {
        run(() -> IMServer.blacklist(store().userId).toArray(new String[0]), callback::onSuccess, callback::onError);
    }

    // ---- chat rooms ----

    private static ChatRoom room(String chatRoomId, boolean asMember) {
        String userId = store().userId;
        ChatRoom room = chatRoomId == null ? null : IMServer.rooms.get(chatRoomId);
        if (room == null) throw fail(ErrorCode.NOT_FOUND);
        if (asMember && !room.members.contains(userId)) throw fail(ErrorCode.NOT_IN_CHATROOM);
        return room;
    }

    /**
     * Joins the room (made when it does not exist), delivers up to messageCount of its latest
     * messages, then reports its entries synced.
     */
    public void joinChatRoom(String chatRoomId, int messageCount, OperationCallback callback) {
        // A messageCount of 0 or less delivers no messages here. The library treats -1 as none,
        // treats 0 as its default count and caps larger counts.
        join(chatRoomId, messageCount, false, callback);
    }

    /** Joins the room as joinChatRoom does, where it exists. */
    public void joinExistChatRoom(String chatRoomId, int messageCount, OperationCallback callback) {
        join(chatRoomId, messageCount, true, callback);
    }

    private void join(String chatRoomId, int messageCount, boolean mustExist, OperationCallback callback) {
        run(() -> {
            String userId = store().userId;
            if (chatRoomId == null || chatRoomId.isEmpty()) throw fail(ErrorCode.PARAMETER_ERROR);
            if (mustExist) room(chatRoomId, false);
            IMServer.rooms.computeIfAbsent(chatRoomId, id -> new ChatRoom()).members.add(userId);
            List<Envelope> latest = new ArrayList<>();
            for (Envelope envelope : IMServer.log) {
                if (envelope.inConversation(userId, ConversationType.CHATROOM, chatRoomId)) latest.add(envelope);
            }
            return latest.subList(Math.max(0, latest.size() - Math.max(0, messageCount)), latest.size());
        }, latest -> {
            callback.onSuccess();
            for (int i = 0; i < latest.size(); i++) receive(latest.get(i), latest.size() - 1 - i);
            if (kvStatusListener != null) kvStatusListener.onChatRoomKVSync(chatRoomId);
        }, callback::onError);
    }

    /** Leaves the room; the entries that the user set to be deleted with the user's leaving go. */
    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        answer(callback, () -> {
            ChatRoom room = room(chatRoomId, true);
            room.members.remove(currentUserId);
            room.entries.values().removeIf(e -> e.autoDelete && e.owner.equals(currentUserId));
        });
    }

    public void getChatRoomInfo(String chatRoomId, int memberCount, ChatRoomInfo.ChatRoomMemberOrder order,
            ResultCallback<ChatRoomInfo> callback) {
        answer(callback, () -> {
            ChatRoom room = room(chatRoomId, false);
            List<String> members = new ArrayList<>(room.members);
            if (order == ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC) Collections.reverse(members);
            members = new ArrayList<>(members.subList(0, Math.max(0, Math.min(memberCount, members.size()))));
            return new ChatRoomInfo(room.members.size(), members);
        });
    }

    /** A page of the room's messages as page() orders them, with the sent time to ask the next page from. */
    public void getChatroomHistoryMessages(String chatRoomId, long recordTime, int count, TimestampOrder order,
            IRongCallback.IChatRoomHistoryMessageCallback callback) {
        run(() -> {
            room(chatRoomId, true);
            List<Message> found = new ArrayList<>();
            for (Envelope envelope : IMServer.log) {
                if (envelope.inConversation(currentUserId, ConversationType.CHATROOM, chatRoomId)) {
                    found.add(fromServer(envelope));
                }
            }
            return page(found, recordTime, count, order == TimestampOrder.RC_TIMESTAMP_ASC);
        }, found -> callback.onSuccess(found, found.isEmpty() ? recordTime : found.get(found.size() - 1).getSentTime()),
                callback::onError);
    }

    /** Reports a change of entries to the connected user's listener while that user is in the room. */
    private void notifyKV(String chatRoomId, Map<String, String> changed, boolean removed) {
        if (kvStatusListener == null || !IMServer.rooms.get(chatRoomId).members.contains(currentUserId)) return;
        if (removed) {
            kvStatusListener.onChatRoomKVRemove(chatRoomId, changed);
        } else {
            kvStatusListener.onChatRoomKVUpdate(chatRoomId, changed);
        }
    }

    /**
     * Sets an entry of a room that the user is in; without force, an entry that another user set
     * stays theirs. No notification message is kept by the stand-in's rooms, so isSendNotification
     * and objectName go nowhere.
     */
    private void setEntry(String chatRoomId, String key, String value, boolean isAutoDelete, boolean force,
            OperationCallback callback) {
        Map<String, String> changed = new HashMap<>();
        answer(callback, () -> {
            ChatRoom room = room(chatRoomId, true);
            if (key == null || key.isEmpty() || value == null) throw fail(ErrorCode.PARAMETER_ERROR);
            Entry entry = room.entries.get(key);
            if (!force && entry != null && !entry.owner.equals(currentUserId)) throw fail(ErrorCode.NO_PERMISSION);
            room.entries.put(key, new Entry(value, currentUserId, isAutoDelete));
            changed.put(key, value);
        });
        if (!changed.isEmpty()) notifyKV(chatRoomId, changed, false);
    }

    public void setChatRoomEntry(String chatRoomId, String key, String value, boolean isAutoDelete,
            boolean isSendNotification, String objectName, OperationCallback callback) {
        setEntry(chatRoomId, key, value, isAutoDelete, false, callback);
    }

    public void forceSetChatRoomEntry(String chatRoomId, String key, String value, boolean isAutoDelete,
            boolean isSendNotification, String objectName, OperationCallback callback) {
        setEntry(chatRoomId, key, value, isAutoDelete, true, callback);
    }

    private void removeEntry(String chatRoomId, String key, boolean force, OperationCallback callback) {
        Map<String, String> removed = new HashMap<>();
        answer(callback, () -> {
            ChatRoom room = room(chatRoomId, true);
            Entry entry = key == null ? null : room.entries.get(key);
            if (entry == null) throw fail(ErrorCode.NOT_FOUND);
            if (!force && !entry.owner.equals(currentUserId)) throw fail(ErrorCode.NO_PERMISSION);
            room.entries.remove(key);
            removed.put(key, entry.value);
        });
        if (!removed.isEmpty()) notifyKV(chatRoomId, removed, true);
    }

    public void removeChatRoomEntry(String chatRoomId, String key, boolean isSendNotification, String objectName,
            OperationCallback callback) {
        removeEntry(chatRoomId, key, false, callback);
    }

    public void forceRemoveChatRoomEntry(String chatRoomId, String key, boolean isSendNotification,
            String objectName, OperationCallback callback) {
        removeEntry(chatRoomId, key, true, callback);
    }

    public void getChatRoomEntry(String chatRoomId, String key, ResultCallback<Map<String, String>> callback) {
        answer(callback, () -> {
            Entry entry = room(chatRoomId, false).entries.get(key);
            if (entry == null) throw fail(ErrorCode.NOT_FOUND);
            return Collections.singletonMap(key, entry.value);
        });
    }

    public void getAllChatRoomEntries(String chatRoomId, ResultCallback<Map<String, String>> callback) {
        answer(callback, () -> {
            Map<String, String> entries = new LinkedHashMap<>();
            room(chatRoomId, false).entries.forEach((key, entry) -> entries.put(key, entry.value));
            return entries;
        });
    }

    // ---- notification quiet hours ----

    public void getNotificationQuietHours(GetNotificationQuietHoursCallback callback) {
        run(() -> {
            LocalStore store = store();
            if (store.quietStartTime == null) throw fail(ErrorCode.NOT_FOUND);
            return store;
        }, store -> callback.onSuccess(store.quietStartTime, store.quietSpanMinutes), callback::onError);
    }

    /** Quiet hours start at HH:MM:SS and last 1 to 1439 minutes. */
    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        answer(callback, () -> {
            LocalStore store = store();
            if (startTime == null || !startTime.matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d")
                    || spanMinutes < 1 || spanMinutes >= 24 * 60) {
                throw fail(ErrorCode.PARAMETER_ERROR);
            }
            store.quietStartTime = startTime;
            store.quietSpanMinutes = spanMinutes;
        });
    }

    public void removeNotificationQuietHours(OperationCallback callback) {
        answer(callback, () -> {
            LocalStore store = store();
            if (store.quietStartTime == null) throw fail(ErrorCode.NOT_FOUND);
            store.quietStartTime = null;
            store.quietSpanMinutes = 0;
        });
    }
}
