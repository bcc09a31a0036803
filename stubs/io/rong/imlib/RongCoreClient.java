// Stand-in for the IM client SDK (not served by any registry here): the core client, for tags,
// conversation search and pages of local messages. It works on the same local store and server as
// RongIMClient and answers with the core error codes.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.HistoryMessageOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.TagInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class RongCoreClient {
    private static final RongCoreClient instance = new RongCoreClient();

    public static RongCoreClient getInstance() {
        return instance;
    }

    private static IRongCoreEnum.CoreErrorCode core(RongIMClient.ErrorCode code) {
        return IRongCoreEnum.CoreErrorCode.valueOf(code.name());
    }

    /**
     * Answers through the callback on the calling thread before the method returns, while the
     * library answers asynchronously, after the call has returned.
     */
    private static <T> void answer(IRongCoreCallback.ResultCallback<T> callback, Supplier<T> work) {
        RongIMClient.run(work, callback::onSuccess, code -> callback.onError(core(code)));
    }

    private static void answer(IRongCoreCallback.OperationCallback callback, Runnable work) {
        RongIMClient.run(RongIMClient.noResult(work), none -> callback.onSuccess(), code -> callback.onError(core(code)));
    }

    /** A page of the conversation's local messages, as the option asks. */
    public void getMessages(Conversation.ConversationType type, String targetId, HistoryMessageOption option,
            IRongCoreCallback.IGetMessageCallback callback) {
        RongIMClient.run(() -> {
            LocalStore store = RongIMClient.store();
            store.conversation(type, targetId);
            return RongIMClient.page(store.messagesOf(type, targetId), option.getDataTime(),
                    option.getCount(), option.getOrder() == HistoryMessageOption.PullOrder.ASCEND);
        }, messages -> callback.onComplete(messages, IRongCoreEnum.CoreErrorCode.SUCCESS),
                code -> callback.onComplete(null, core(code)));
    }

    /**
     * The conversations of the given types with messages of the given kinds (objectNames) whose
     * text holds the keyword, each with how many matched.
     */
    public void searchConversations(String keyword, Conversation.ConversationType[] conversationTypes,
            String[] objectNames, IRongCoreCallback.ResultCallback<List<SearchConversationResult>> callback) {
        answer(callback, () -> {
            LocalStore store = RongIMClient.store();
            if (keyword == null || keyword.isEmpty()) throw RongIMClient.fail(RongIMClient.ErrorCode.PARAMETER_ERROR);
            List<String> kinds = Arrays.asList(objectNames);
            List<SearchConversationResult> results = new ArrayList<>();
            for (Conversation conversation : LocalStore.byTopThenTime(store.conversations(conversationTypes, c -> true))) {
                int matches = 0;
                for (Message message : store.messagesOf(conversation.getConversationType(), conversation.getTargetId())) {
                    if (kinds.contains(message.getObjectName()) && RongIMClient.matches(message, keyword)) matches++;
                }
                if (matches > 0) results.add(new SearchConversationResult(conversation, matches));
            }
            return results;
        });
    }

    // ---- tags ----

    public void addTag(TagInfo tagInfo, IRongCoreCallback.OperationCallback callback) {
        answer(callback, () -> {
            LocalStore store = RongIMClient.store();
            if (tagInfo == null || tagInfo.getTagId() == null || tagInfo.getTagId().isEmpty()
                    || tagInfo.getTagName() == null || tagInfo.getTagName().isEmpty()) {
                throw RongIMClient.fail(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            if (store.tags.containsKey(tagInfo.getTagId())) {
                throw RongIMClient.fail(RongIMClient.ErrorCode.ALREADY_EXISTS);
            }
            store.tags.put(tagInfo.getTagId(), new TagInfo(tagInfo.getTagId(), tagInfo.getTagName()));
            store.tagged.put(tagInfo.getTagId(), new LinkedHashMap<>());
        });
    }

    /** Renames a tag. */
    public void updateTag(TagInfo tagInfo, IRongCoreCallback.OperationCallback callback) {
        answer(callback, () -> {
            TagInfo tag = RongIMClient.store().tag(tagInfo.getTagId());
            if (tagInfo.getTagName() == null || tagInfo.getTagName().isEmpty()) {
                throw RongIMClient.fail(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            tag.setTagName(tagInfo.getTagName());
        });
    }

    public void removeTag(String tagId, IRongCoreCallback.OperationCallback callback) {
        answer(callback, () -> {
            LocalStore store = RongIMClient.store();
            store.tag(tagId);
            store.tags.remove(tagId);
            store.tagged.remove(tagId);
        });
    }

    /** The tags in the order they were added, each with its count of conversations. */
    public void getTags(IRongCoreCallback.ResultCallback<List<TagInfo>> callback) {
        answer(callback, () -> {
            LocalStore store = RongIMClient.store();
            for (TagInfo tag : store.tags.values()) tag.setCount(store.tagged.get(tag.getTagId()).size());
            return new ArrayList<>(store.tags.values());
        });
    }

    public void addConversationsToTag(String tagId, List<ConversationIdentifier> conversations,
            IRongCoreCallback.OperationCallback callback) {
        answer(callback, () -> {
            LocalStore store = RongIMClient.store();
            store.tag(tagId);
            for (ConversationIdentifier identifier : conversations) {
                store.conversation(identifier.getType(), identifier.getTargetId());
            }
            for (ConversationIdentifier identifier : conversations) {
                store.tagged.get(tagId).putIfAbsent(LocalStore.key(identifier.getType(), identifier.getTargetId()), false);
            }
        });
    }

    public void removeConversationsFromTag(String tagId, List<ConversationIdentifier> conversations,
            IRongCoreCallback.OperationCallback callback) {
        answer(callback, () -> {
            LocalStore store = RongIMClient.store();
            for (ConversationIdentifier identifier : conversations) {
                store.inTag(tagId, identifier.getType(), identifier.getTargetId());
            }
            for (ConversationIdentifier identifier : conversations) {
                store.tagged.get(tagId).remove(LocalStore.key(identifier.getType(), identifier.getTargetId()));
            }
        });
    }

    public void getTagsFromConversation(ConversationIdentifier identifier,
            IRongCoreCallback.ResultCallback<List<ConversationTagInfo>> callback) {
        answer(callback, () -> {
            LocalStore store = RongIMClient.store();
            store.conversation(identifier.getType(), identifier.getTargetId());
            String key = LocalStore.key(identifier.getType(), identifier.getTargetId());
            List<ConversationTagInfo> found = new ArrayList<>();
            for (TagInfo tag : store.tags.values()) {
                Boolean top = store.tagged.get(tag.getTagId()).get(key);
                if (top != null) found.add(new ConversationTagInfo(tag, top));
            }
            return found;
        });
    }

    /** The tag's conversations, a page as RongIMClient.getConversationListByPage gives one. */
    public void getConversationsFromTagByPage(String tagId, long timestamp, int count,
            IRongCoreCallback.ResultCallback<List<Conversation>> callback) {
        answer(callback, () -> LocalStore.page(tagged(tagId), timestamp, count));
    }

    private static List<Conversation> tagged(String tagId) {
        LocalStore store = RongIMClient.store();
        Map<String, Boolean> members = store.tagged.get(store.tag(tagId).getTagId());
        return store.conversations(new Conversation.ConversationType[0],
                c -> members.containsKey(LocalStore.key(c.getConversationType(), c.getTargetId())));
    }

    /** Unread messages of the tag's conversations; do-not-disturb ones count only when containBlocked. */
    public void getUnreadCountByTag(String tagId, boolean containBlocked,
            IRongCoreCallback.ResultCallback<Integer> callback) {
        answer(callback, () -> {
            List<Conversation> conversations = tagged(tagId);
            conversations.removeIf(c -> !containBlocked
                    && c.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
            return RongIMClient.sumUnread(conversations);
        });
    }

    public void setConversationToTopInTag(String tagId, ConversationIdentifier identifier, Boolean top,
            IRongCoreCallback.OperationCallback callback) {
        answer(callback, () -> {
            Map<String, Boolean> members = RongIMClient.store().inTag(tagId, identifier.getType(), identifier.getTargetId());
            if (top == null) throw RongIMClient.fail(RongIMClient.ErrorCode.PARAMETER_ERROR);
            members.put(LocalStore.key(identifier.getType(), identifier.getTargetId()), top);
        });
    }

    public void getConversationTopStatusInTag(ConversationIdentifier identifier, String tagId,
            IRongCoreCallback.ResultCallback<Boolean> callback) {
        answer(callback, () -> RongIMClient.store().inTag(tagId, identifier.getType(), identifier.getTargetId())
                .get(LocalStore.key(identifier.getType(), identifier.getTargetId())));
    }
}
