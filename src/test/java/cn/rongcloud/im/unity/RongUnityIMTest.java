/*
 * Drives RongUnityIM the way Unity's scripts call it and provides the helpers RongUnityIMStoreTest
 * reuses. ask runs one bridge call with an Answer as its callback and returns that Answer, so
 * assertions read what the bridge reported before the call returned. connect, send, conversations
 * and messages are ask with a fixed call or Answer subtype. Tests act as several users by
 * connecting again, each test with user ids of its own prefix. Unchecked calls get null callbacks.
 */
package cn.rongcloud.im.unity;

import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.imlib.iw.message.RCCommandMessage;
import cn.rongcloud.imlib.iw.message.RCNormalMessage;
import cn.rongcloud.imlib.iw.message.RCStatusMessage;
import cn.rongcloud.imlib.iw.message.RCStorageMessage;

import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Calls RongUnityIM as Unity's scripts do; each test has users of its own. */
@RunWith(RobolectricTestRunner.class)
public class RongUnityIMTest {
    /**
     * Generic so the subtype's helpers, such as targets or texts, are usable on the returned
     * Answer without a cast.
     */
    static <T extends Answer> T ask(T answer, Consumer<T> call) {
        call.accept(answer);
        return answer;
    }

    static Answer ask(Consumer<Answer> call) {
        return ask(new Answer(), call);
    }

    static Answer connect(String user) {
        return ask(a -> RongUnityIM.connect(user, a));
    }

    static Answer send(String targetId, MessageContent content) {
        return ask(a -> RongUnityIM.sendMessage(PRIVATE, targetId, content, a));
    }

    static Answer.Conversations conversations(Consumer<Answer.Conversations> call) {
        return ask(new Answer.Conversations(), call);
    }

    static Answer.Messages messages(Consumer<Answer.Messages> call) {
        return ask(new Answer.Messages(), call);
    }

    @Test
    public void connectReportsStatusAndUser() {
        // Collected in order; the listener sees 1 and then 0, and 0 is then the current status.
        List<Integer> statuses = new ArrayList<>();
        RongUnityIM.addConnectionStatusListener(statuses::add);
        assertEquals("m1-ann", connect("m1-ann").value);
        assertEquals(List.of(1, 0), statuses);
        assertEquals(0, RongUnityIM.getCurrentConnectionStatus());
        assertEquals("m1-ann", RongUnityIM.getCurrentUserID());

        // An empty user id fails with error code 1 and never reports success.
        Answer empty = connect("");
        assertFalse(empty.succeeded);
        assertEquals((Integer) 1, empty.error);
    }

    @Test
    public void registeredCustomContentsArriveAsTheirOwnClass() throws Exception {
        // Registers the custom contents before any of them is sent or received.
        RongUnityIM.registerMessageType();
        connect("m2-ann");
        MessageContent[] sent = { new RCStorageMessage("store", Map.of("k", "v1")),
                new RCCommandMessage("cmd", Map.of("k", "v2")), new RCNormalMessage("normal", Map.of("k", "v3")),
                new RCStatusMessage("status", Map.of("k", "v4")) };
        for (MessageContent content : sent) assertTrue(send("m2-bob", content).succeeded);

        List<String> received = new ArrayList<>();
        // The first argument gets each received message as JSON; set before connecting as bob, it
        // hears the four messages ann sent. The bare Answer absorbs the chat-room entry events.
        RongUnityIM.initListener((json, left) -> received.add(json), new Answer());
        connect("m2-bob");
        assertEquals(4, received.size());
        String[] names = { "RC:IWStorageMsg", "RC:IWCommandMsg", "RC:IWNormalMsg", "RC:IWStatusMsg" };
        for (int i = 0; i < 4; i++) {
            JSONObject json = new JSONObject(received.get(i));
            assertEquals(names[i], json.getString("objectName"));
            // The fields v1 to v4 follow send order, so messages arrive in the order sent.
            assertEquals("v" + (i + 1), json.getJSONObject("messageFields").getString("k"));
        }
        // Only the storage and normal messages are kept, each rebuilt as its own class.
        List<Message> stored = messages(a -> RongUnityIM.getHistoryMessages(PRIVATE, "m2-ann", 10, -1, a)).value();
        // Command and status messages are not stored. Newest first, index 0 is the normal message
        // and index 1 the storage one, rebuilt as exactly RCStorageMessage.
        assertEquals(2, stored.size());
        RCNormalMessage normal = (RCNormalMessage) stored.get(0).getContent();
        assertEquals("normal", normal.getMessageType());
        assertEquals(RCStorageMessage.class, stored.get(1).getContent().getClass());
    }

    @Test
    public void listenersReceiveMessagesAndChatRoomEntriesAsJson() throws Exception {
        connect("m3-ann");
        send("m3-bob", TextMessage.obtain("hello"));
        List<String> heard = new ArrayList<>();
        RongUnityIM.initListener((json, left) -> heard.add(left + " " + json), new RongUnityIM.KVStatusCallbackProxy() {
            public void onDidSync(String roomId) { heard.add("sync " + roomId); }
            public void onDidUpdate(String roomId, String json) { heard.add("update " + roomId + " " + json); }
            public void onDidRemove(String roomId, String json) { heard.add("remove " + roomId + " " + json); }
        });
        connect("m3-bob");
        RongUnityIM.joinChatRoom("m3-room", 0, null);
        RongUnityIM.setChatRoomEntry("m3-room", "k", "v", false, false, null, null);
        RongUnityIM.removeChatRoomEntry("m3-room", "k", false, null, null);
        // The message arrives first; removing it leaves the entry events to compare as a list, and
        // substring(2) drops the one-digit left value and its space.
        JSONObject message = new JSONObject(heard.remove(0).substring(2));
        assertEquals("hello RC:TxtMsg", message.getString("content") + " " + message.getString("objectName"));
        // Entry events come as sync, update, remove, each with the room id; an update and a
        // removal both carry the key-value pair as JSON.
        assertEquals(List.of("sync m3-room", "update m3-room {\"k\":\"v\"}",
                "remove m3-room {\"k\":\"v\"}"), heard);
    }

    @Test
    public void offlineMessageDurationIsSetAndRead() {
        connect("m4-ann");
        // The duration comes back as a long; 9 is refused as a parameter error.
        assertEquals(3L, ask(a -> RongUnityIM.setOfflineMessageDuration(3, a)).value);
        assertEquals(3L, ask(a -> RongUnityIM.getOfflineMessageDuration(a)).value);
        assertEquals((Integer) ErrorCode.PARAMETER_ERROR.getValue(),
                ask(a -> RongUnityIM.setOfflineMessageDuration(9, a)).error);
    }

    @Test
    public void pushConfigEnablesOnlyChannelsSetToOne() {
        // Only arguments equal to 1 enable a channel: 1 turns FCM on, 0 GCM off, 2 HW off and 1
        // vivo on.
        RongUnityIM.SetAndroidPushConfig(1, 0, 2, 1, "miId", "miKey", "oppoKey", "oppoSecret", "mzId", "mzKey",
                "appKey", "https://push.example");
        PushConfig config = RongPushClient.getPushConfig();
        assertEquals(List.of(true, false, false, true), List.of(config.isFCMEnabled(), config.isGCMEnabled(),
                config.isHWPushEnabled(), config.isVivoPushEnabled()));
        assertEquals("miId mzKey oppoSecret appKey https://push.example", config.getMiAppId() + " " + config.getMeizuAppKey()
                + " " + config.getOppoAppSecret() + " " + config.getAppKey() + " " + config.getPushNaviAddress());
        // The bridge's push listener returns false for a notification click, even with null
        // arguments.
        assertFalse(RongPushClient.getPushEventListener().onNotificationMessageClicked(null, null, null));
    }

    @Test
    public void conversationsAreListedPinnedMutedPagedAndRemoved() {
        connect("m6-ann");
        send("m6-bob", TextMessage.obtain("1"));
        send("m6-cat", TextMessage.obtain("2"));
        send("m6-dan", TextMessage.obtain("3"));
        assertEquals("m6-bob", ask(a -> RongUnityIM.getConversation(PRIVATE, "m6-bob", a)).<Conversation>value().getTargetId());
        // Listed newest first: dan, cat, bob.
        assertEquals(List.of("m6-dan", "m6-cat", "m6-bob"), conversations(a -> RongUnityIM.getConversationList(a, 1)).targets());

        // Only 1 pins: bob moves to the front, while cat, given 2, keeps its place by time.
        RongUnityIM.setConversationToTop(PRIVATE, "m6-bob", 1, null);
        RongUnityIM.setConversationToTop(PRIVATE, "m6-cat", 2, null);
        assertEquals(List.of("m6-bob", "m6-dan", "m6-cat"), conversations(a -> RongUnityIM.getConversationList(a)).targets());
        assertEquals(List.of("m6-bob"), conversations(a -> RongUnityIM.getTopConversationList(a, 1)).targets());

        // The set call echoes 0, and cat then shows up as the blocked conversation.
        assertEquals(0, ask(a -> RongUnityIM.setConversationNotificationStatus(PRIVATE, "m6-cat", 0, a)).value);
        assertEquals(0, ask(a -> RongUnityIM.getConversationNotificationStatus(PRIVATE, "m6-cat", a)).value);
        assertEquals(List.of("m6-cat"), conversations(a -> RongUnityIM.getBlockedConversationList(a, 1)).targets());

        // A page holds those older than the timestamp (0: the newest), newest first, count at most.
        assertEquals(List.of("m6-dan", "m6-cat"),
                conversations(a -> RongUnityIM.getConversationListByPage(a, "0", 2, new int[] { 1 })).targets());
        // Cat's sent time as the page boundary leaves only the older bob conversation.
        String cat = String.valueOf(ask(a -> RongUnityIM.getConversation(PRIVATE, "m6-cat", a)).<Conversation>value().getSentTime());
        assertEquals(List.of("m6-bob"), conversations(a -> RongUnityIM.getConversationListByPage(a, cat, 5, new int[] { 1 })).targets());

        assertTrue(ask(a -> RongUnityIM.removeConversation(PRIVATE, "m6-bob", a)).succeeded);
        assertEquals((Integer) ErrorCode.NOT_FOUND.getValue(), ask(a -> RongUnityIM.getConversation(PRIVATE, "m6-bob", a)).error);
        // The null callback means only the emptied list afterwards shows the effect.
        RongUnityIM.clearConversations(null, 1);
        assertEquals(List.of(), conversations(a -> RongUnityIM.getConversationList(a, 1)).targets());
    }

    @Test
    public void draftsAreSavedReadAndCleared() {
        connect("m7-ann");
        RongUnityIM.saveTextMessageDraft(PRIVATE, "m7-bob", "half a thought", null);
        assertEquals("half a thought", ask(a -> RongUnityIM.getTextMessageDraft(PRIVATE, "m7-bob", a)).value);
        RongUnityIM.clearTextMessageDraft(PRIVATE, "m7-bob", null);
        // A cleared draft reads as "", but a conversation that never had one is NOT_FOUND.
        assertEquals("", ask(a -> RongUnityIM.getTextMessageDraft(PRIVATE, "m7-bob", a)).value);
        assertEquals((Integer) ErrorCode.NOT_FOUND.getValue(), ask(a -> RongUnityIM.getTextMessageDraft(PRIVATE, "m7-cat", a)).error);
    }

    @Test
    public void unreadCountsFollowReadStatusAndMutedConversations() {
        connect("m8-ann");
        // Of the four messages, the test expects the storage message not to count as unread, so
        // bob sees 3.
        Message first = send("m8-bob", TextMessage.obtain("one")).value();
        send("m8-bob", TextMessage.obtain("two"));
        TextMessage mention = TextMessage.obtain("@bob");
        mention.setMentionedInfo(new MentionedInfo(MentionedInfo.MentionedType.PART, List.of("m8-bob"), null));
        send("m8-bob", mention);
        send("m8-bob", new RCStorageMessage("not counted", Map.of("k", "v")));
        connect("m8-bob");

        assertEquals(3, ask(a -> RongUnityIM.getUnreadCount(PRIVATE, "m8-ann", a)).value);
        assertEquals(3, ask(a -> RongUnityIM.getTotalUnreadCount(a)).value);
        assertEquals(List.of("@bob"), messages(a -> RongUnityIM.getUnreadMentionedMessages(PRIVATE, "m8-ann", a)).texts());
        assertEquals("one", ask(a -> RongUnityIM.getFirstUnreadMessage(PRIVATE, "m8-ann", a)).<Message>value().getContent().getSearchableText());

        // Marking read up to the first message's time leaves two unread.
        RongUnityIM.syncConversationReadStatus(PRIVATE, "m8-ann", String.valueOf(first.getSentTime()), null);
        assertEquals(2, ask(a -> RongUnityIM.getUnreadCountByConversationTypes(new int[] { 1 }, 0, a)).value);
        // After muting, the count with 0 as the second argument leaves the muted conversation out,
        // while with 2 its two unread messages count again.
        RongUnityIM.setConversationNotificationStatus(PRIVATE, "m8-ann", 0, null);
        assertEquals(0, ask(a -> RongUnityIM.getUnreadCountByConversationTypes(new int[] { 1 }, 0, a)).value);
        assertEquals(2, ask(a -> RongUnityIM.getUnreadCountByConversationTypes(new int[] { 1 }, 2, a)).value);

        RongUnityIM.clearMessageUnreadStatus(PRIVATE, "m8-ann", null);
        assertEquals(0, ask(a -> RongUnityIM.getUnreadCount(PRIVATE, "m8-ann", a)).value);
        // With everything read there is no first unread message, so value stays null.
        assertNull(ask(a -> RongUnityIM.getFirstUnreadMessage(PRIVATE, "m8-ann", a)).value);
    }

    @Test
    public void sendingAttachesThenSucceedsOrIsRefused() {
        connect("m9-ann");
        Answer sent = send("m9-bob", TextMessage.obtain("hi"));
        // onAttached fires first, while the message is still SENDING; the final answer carries it
        // as SENT with an id and UId.
        assertEquals(Message.SentStatus.SENDING, sent.attachedStatus);
        Message message = sent.value();
        assertEquals(Message.SentStatus.SENT, message.getSentStatus());
        assertTrue(message.getMessageId() > 0 && message.getUId() != null);

        // The overload taking a whole Message, with both extra arguments null.
        Answer again = ask(a -> RongUnityIM.sendMessage(Message.obtain("m9-bob", PRIVATE, TextMessage.obtain("again")), null, null, a));
        assertTrue(again.succeeded);

        connect("m9-bob");
        RongUnityIM.addToBlacklist("m9-ann", null);
        connect("m9-ann");
        // Bob has blacklisted ann, so the send fails and the failed message, kept in value, has
        // status FAILED.
        Answer refused = send("m9-bob", TextMessage.obtain("let me in"));
        assertEquals((Integer) ErrorCode.REJECTED_BY_BLACKLIST.getValue(), refused.error);
        assertEquals(Message.SentStatus.FAILED, refused.<Message>value().getSentStatus());
        // Sending to a room ann never joined fails with NOT_IN_CHATROOM.
        Answer notMember = ask(a -> RongUnityIM.sendMessage(Conversation.ConversationType.CHATROOM, "m9-room", TextMessage.obtain("x"), a));
        assertEquals((Integer) ErrorCode.NOT_IN_CHATROOM.getValue(), notMember.error);
    }

    @Test
    public void blacklistIsKeptPerUser() {
        connect("m11-ann");
        RongUnityIM.addToBlacklist("m11-bob", null);
        // Status is compared as text through toString.
        assertEquals("IN_BLACK_LIST", ask(a -> RongUnityIM.getBlacklistStatus("m11-bob", a)).value.toString());
        assertEquals(List.of("m11-bob"), ask(a -> RongUnityIM.getBlacklist(a)).value);
        assertTrue(ask(a -> RongUnityIM.removeFromBlacklist("m11-bob", a)).succeeded);
        assertEquals("NOT_IN_BLACK_LIST", ask(a -> RongUnityIM.getBlacklistStatus("m11-bob", a)).value.toString());
        // Removing a user who is no longer blacklisted is NOT_FOUND.
        assertEquals((Integer) ErrorCode.NOT_FOUND.getValue(), ask(a -> RongUnityIM.removeFromBlacklist("m11-bob", a)).error);
    }

    @Test
    public void quietHoursAreSetReadAndRemoved() {
        connect("m13-ann");
        // 25:00:00 is not a time of day, so it is refused.
        assertEquals((Integer) ErrorCode.PARAMETER_ERROR.getValue(), ask(a -> RongUnityIM.setNotificationQuietHours("25:00:00", 60, a)).error);
        assertTrue(ask(a -> RongUnityIM.setNotificationQuietHours("22:30:00", 480, a)).succeeded);
        // Read back as start time and minutes joined by Answer's "+".
        assertEquals("22:30:00+480", ask(a -> RongUnityIM.getNotificationQuietHours(a)).value);
        assertTrue(ask(a -> RongUnityIM.removeNotificationQuietHours(a)).succeeded);
        assertEquals((Integer) ErrorCode.NOT_FOUND.getValue(), ask(a -> RongUnityIM.getNotificationQuietHours(a)).error);
    }
}
