// Stand-in for the IM client SDK (not served by any registry here): the device's local store of one
// connected user: conversations, messages (ids from 1 up), tags, quiet hours and offline duration.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.TagInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

final class LocalStore {
    final String userId;
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final TreeMap<Integer, Message> messages = new TreeMap<>();
    final Map<String, TagInfo> tags = new LinkedHashMap<>();
    /** Per tag id: the tagged conversations' keys, each with whether it is on top in the tag. */
    final Map<String, Map<String, Boolean>> tagged = new HashMap<>();
    private int lastId;
    String quietStartTime;
    int quietSpanMinutes;
    int offlineDays = 7;

    LocalStore(String userId) {
        this.userId = userId;
    }

    static String key(ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    static int flag(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? 0 : tag.flag();
    }

    /** The conversation, with its unread count brought up to date. */
    Conversation conversation(ConversationType type, String targetId) {
        if (type == null || targetId == null) throw RongIMClient.fail(RongIMClient.ErrorCode.PARAMETER_ERROR);
        Conversation conversation = conversations.get(key(type, targetId));
        if (conversation == null) throw RongIMClient.fail(RongIMClient.ErrorCode.NOT_FOUND);
        int unread = 0;
        for (Message message : messagesOf(type, targetId)) {
            if (isUnread(message)) unread++;
        }
        conversation.setUnreadMessageCount(unread);
        return conversation;
    }

    Conversation conversationOrNew(ConversationType type, String targetId) {
        if (type == null || targetId == null) throw RongIMClient.fail(RongIMClient.ErrorCode.PARAMETER_ERROR);
        return conversations.computeIfAbsent(key(type, targetId), k -> new Conversation(type, targetId, IMServer.now()));
    }

    /** The conversations of the given types (all types for none) that pass the filter. */
    List<Conversation> conversations(ConversationType[] types, Predicate<Conversation> filter) {
        List<ConversationType> wanted = Arrays.asList(types);
        List<Conversation> found = new ArrayList<>();
        for (Conversation conversation : new ArrayList<>(conversations.values())) {
            if (!wanted.isEmpty() && !wanted.contains(conversation.getConversationType())) continue;
            conversation = conversation(conversation.getConversationType(), conversation.getTargetId());
            if (filter.test(conversation)) found.add(conversation);
        }
        return found;
    }

    /** Newest first, with the conversations on top before the others. */
    static List<Conversation> byTopThenTime(List<Conversation> list) {
        list.sort(Comparator.comparing((Conversation c) -> !c.isTop())
                .thenComparing(Conversation::getSentTime, Comparator.reverseOrder()));
        return list;
    }

    /** A page of conversations, newest first, sent before the given time (0 for the newest). */
    static List<Conversation> page(List<Conversation> list, long before, int count) {
        list.removeIf(c -> before > 0 && c.getSentTime() >= before);
        list.sort(Comparator.comparing(Conversation::getSentTime, Comparator.reverseOrder()));
        return new ArrayList<>(list.subList(0, Math.max(0, Math.min(count, list.size()))));
    }

    boolean isUnread(Message message) {
        return message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && !message.getReceivedStatus().isRead()
                && (flag(message.getContent()) & MessageTag.ISCOUNTED) != 0;
    }

    Message message(int messageId) {
        Message message = messages.get(messageId);
        if (message == null) throw RongIMClient.fail(RongIMClient.ErrorCode.NOT_FOUND);
        return message;
    }

    Message messageByUid(String uid) {
        for (Message message : messages.values()) {
            if (message.getUId() != null && message.getUId().equals(uid)) return message;
        }
        throw RongIMClient.fail(RongIMClient.ErrorCode.NOT_FOUND);
    }

    /** The messages of a conversation, oldest first. */
    List<Message> messagesOf(ConversationType type, String targetId) {
        List<Message> found = new ArrayList<>();
        for (Message message : messages.values()) {
            if (message.getConversationType() == type && message.getTargetId().equals(targetId)) {
                found.add(message);
            }
        }
        return found;
    }

    /** Stores the message under a new id and shows it as its conversation's latest. */
    Message store(Message message) {
        message.setMessageId(++lastId);
        messages.put(lastId, message);
        Conversation conversation = conversationOrNew(message.getConversationType(), message.getTargetId());
        if (conversation.getLatestMessageId() == 0 || message.getSentTime() >= conversation.getSentTime()) {
            conversation.setLatestMessage(message);
        }
        return message;
    }

    /** Stores the message when its content's flag says so. */
    Message keep(Message message) {
        return (flag(message.getContent()) & MessageTag.ISPERSISTED) != 0 ? store(message) : message;
    }

    void delete(Message message) {
        messages.remove(message.getMessageId());
        Conversation conversation = conversations.get(key(message.getConversationType(), message.getTargetId()));
        if (conversation != null && conversation.getLatestMessageId() == message.getMessageId()) {
            List<Message> left = messagesOf(message.getConversationType(), message.getTargetId());
            conversation.setLatestMessage(left.isEmpty() ? null : left.get(left.size() - 1));
        }
    }

    /** Removes the conversation from the list and from its tags; its messages stay. */
    void remove(ConversationType type, String targetId) {
        conversations.remove(key(type, targetId));
        for (Map<String, Boolean> members : tagged.values()) members.remove(key(type, targetId));
    }

    /** Shows the content in this store's copy of the message with the uid, where it holds one. */
    void replaceContent(String uid, MessageContent content) {
        for (Message message : messages.values()) {
            if (!uid.equals(message.getUId())) continue;
            message.setContent(content);
            Conversation conversation = conversations.get(key(message.getConversationType(), message.getTargetId()));
            if (conversation != null && conversation.getLatestMessageId() == message.getMessageId()) {
                conversation.setLatestMessage(message);
            }
        }
    }

    TagInfo tag(String tagId) {
        TagInfo tag = tagId == null ? null : tags.get(tagId);
        if (tag == null) throw RongIMClient.fail(RongIMClient.ErrorCode.NOT_FOUND);
        return tag;
    }

    /** The tagged conversation's entry in its tag, failing where the tag does not hold it. */
    Map<String, Boolean> inTag(String tagId, ConversationType type, String targetId) {
        Map<String, Boolean> members = tagged.get(tag(tagId).getTagId());
        conversation(type, targetId);
        if (!members.containsKey(key(type, targetId))) throw RongIMClient.fail(RongIMClient.ErrorCode.NOT_FOUND);
        return members;
    }
}
