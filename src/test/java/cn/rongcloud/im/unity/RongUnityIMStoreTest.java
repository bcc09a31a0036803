/*
 * Exercises the bridge's local and server message store, chat rooms and tags through
 * RongUnityIMTest's helpers. Each call gets a fresh Answer, and the assertions read it straight
 * after the call returns. Each test connects as users with its own prefix, and calling connect
 * again switches user, which lets one test play both sender and recipient. A call whose result
 * goes unchecked gets null as its callback.
 */
package cn.rongcloud.im.unity;

import static cn.rongcloud.im.unity.RongUnityIMTest.ask;
import static cn.rongcloud.im.unity.RongUnityIMTest.connect;
import static cn.rongcloud.im.unity.RongUnityIMTest.messages;
import static cn.rongcloud.im.unity.RongUnityIMTest.send;
import static io.rong.imlib.model.Conversation.ConversationType.CHATROOM;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.TagInfo;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The IM bridge's message store, chat rooms and tags, called as Unity's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class RongUnityIMStoreTest {
    /**
     * Boxed as Integer so assertEquals compares them with Answer.error as objects; pairing an int
     * with an Integer there would not compile as an unambiguous call.
     */
    private static final Integer NOT_FOUND = ErrorCode.NOT_FOUND.getValue();
    private static final Integer PARAMETER_ERROR = ErrorCode.PARAMETER_ERROR.getValue();

    /**
     * Reads a message back by local id, so a test sees its state after setters that were given
     * null callbacks.
     */
    private static Message byId(int id) {
        return ask(a -> RongUnityIM.getMessageById(id, a)).value();
    }

    /**
     * Up to 20 messages of a private conversation as texts; -1 as the starting id gives the
     * newest, newest first, as the assertions show.
     */
    private static List<String> history(String targetId) {
        return messages(a -> RongUnityIM.getHistoryMessages(PRIVATE, targetId, 20, -1, a)).texts();
    }

    @Test
    public void localMessagesAreFoundInsertedMarkedSearchedAndDeleted() {
        connect("m10-ann");
        // a and b are sent by ann, so they go through the server and get UIds, which
        // getMessageByUid then uses.
        Message a = send("m10-bob", TextMessage.obtain("a")).value();
        Message b = send("m10-bob", TextMessage.obtain("b")).value();
        assertEquals("b", ask(x -> RongUnityIM.getMessageByUid(b.getUId(), x)).<Message>value().getContent().getSearchableText());
        // 99999 is an id no message in this test has.
        assertEquals(NOT_FOUND, ask(x -> RongUnityIM.getMessageById(99999, x)).error);

        // Inserted messages are local; in is inserted as incoming from bob, so its direction comes
        // back as RECEIVE.
        Message in = ask(x -> RongUnityIM.insertIncomingMessage(PRIVATE, "m10-bob", "m10-bob",
                new Message.ReceivedStatus(0), TextMessage.obtain("in"), "0", x)).value();
        ask(x -> RongUnityIM.insertOutgoingMessage(PRIVATE, "m10-bob", Message.SentStatus.SENT, TextMessage.obtain("out"), "0", x));
        assertEquals(true, ask(x -> RongUnityIM.batchInsertMessage(List.of(
                Message.obtain("m10-bob", PRIVATE, TextMessage.obtain("batch"))), x)).value);
        // Inserted and batch-inserted messages join the history in the order added, newest first,
        // so batch, added last, leads.
        assertEquals(List.of("batch", "out", "in", "b", "a"), history("m10-bob"));
        assertEquals(Message.MessageDirection.RECEIVE, in.getMessageDirection());

        RongUnityIM.setMessageExtra(a.getMessageId(), "x", null);
        RongUnityIM.setMessageSentStatus(a.getMessageId(), Message.SentStatus.FAILED, null);
        // Both setters had null callbacks, so their effect is checked by reading the message back
        // twice.
        assertEquals("x " + Message.SentStatus.FAILED, byId(a.getMessageId()).getExtra() + " " + byId(a.getMessageId()).getSentStatus());
        assertEquals(NOT_FOUND, ask(x -> RongUnityIM.setMessageSentStatus(99999, Message.SentStatus.SENT, x)).error);
        RongUnityIM.setMessageReceivedStatus(in.getMessageId(), new Message.ReceivedStatus(1), null);
        assertTrue(byId(in.getMessageId()).getReceivedStatus().isRead());

        // Read receipts: asked for a message sent through the server, answered for received ones.
        assertTrue(ask(x -> RongUnityIM.sendReadReceiptRequest(b, x)).succeeded);
        // in is a received message, so requesting a read receipt for it is refused as a parameter
        // error.
        assertEquals(PARAMETER_ERROR, ask(x -> RongUnityIM.sendReadReceiptRequest(in, x)).error);
        // Marks in as unread again so the receipt response has something to change; the next
        // assertion shows the response marks it read.
        RongUnityIM.setMessageReceivedStatus(in.getMessageId(), new Message.ReceivedStatus(0), null);
        assertTrue(ask(x -> RongUnityIM.sendReadReceiptResponse(PRIVATE, "m10-bob", List.of(in), x)).succeeded);
        assertTrue(byId(in.getMessageId()).getReceivedStatus().isRead());

        // Only a media message has a download to pause.
        Message sight = ask(x -> RongUnityIM.insertIncomingMessage(PRIVATE, "m10-bob", "m10-bob", null,
                new SightMessage("{\"sightUrl\":\"file:///v.mp4\"}".getBytes(StandardCharsets.UTF_8)), "0", x)).value();
        assertTrue(ask(x -> RongUnityIM.pauseDownloadMediaMessage(sight, x)).succeeded);
        assertEquals(PARAMETER_ERROR, ask(x -> RongUnityIM.pauseDownloadMediaMessage(a, x)).error);

        // Keyword "b" matches "batch" and "b", newest first; "0" as the time bound leaves the
        // search unbounded and 5 caps the count.
        assertEquals(List.of("batch", "b"), messages(x -> RongUnityIM.searchMessages(PRIVATE, "m10-bob", "b", 5, "0", x)).texts());
        assertEquals(true, ask(x -> RongUnityIM.deleteMessages(new int[] { a.getMessageId() }, x)).value);
        // The same id a second time is NOT_FOUND because the first call removed it.
        assertEquals(NOT_FOUND, ask(x -> RongUnityIM.deleteMessages(new int[] { a.getMessageId() }, x)).error);
        // Clears everything up to in's sent time, locally only ("false"). Left are the sight
        // message (inserted last, so first, with null searchable text), batch and out.
        RongUnityIM.clearHistoryMessages(PRIVATE, "m10-bob", String.valueOf(in.getSentTime()), "false", null);
        assertEquals(Arrays.asList(null, "batch", "out"), history("m10-bob"));
        // Unlike the time-bounded clear, this empties the conversation.
        assertEquals(true, ask(x -> RongUnityIM.clearMessages(PRIVATE, "m10-bob", x)).value);
        assertEquals(List.of(), history("m10-bob"));
    }

    @Test
    public void pagesOfMessagesStopAtTheirBoundary() {
        connect("m10p-ann");
        // Sized 5 so index i matches the message text i (1 to 4); slot 0 stays unused.
        long[] time = new long[5];
        int[] id = new int[5];
        for (int i = 1; i <= 4; i++) {
            Message message = send("m10p-bob", TextMessage.obtain("" + i)).value();
            time[i] = message.getSentTime();
            id[i] = message.getMessageId();
        }
        String t2 = String.valueOf(time[2]);
        // "0" starts from the newest, and direction 0 walks back in time, so the two newest come
        // back: 4, then 3.
        assertEquals(List.of("4", "3"), messages(a -> RongUnityIM.getMessages(PRIVATE, "m10p-bob", "0", 2, 0, a)).texts());
        // The boundary is exclusive: before message 2 only 1 remains, although the count allows 2.
        assertEquals(List.of("1"), messages(a -> RongUnityIM.getMessages(PRIVATE, "m10p-bob", t2, 2, 0, a)).texts());
        // Direction 1 walks forward from message 2, returning 3 and 4 oldest first.
        assertEquals(List.of("3", "4"), messages(a -> RongUnityIM.getMessages(PRIVATE, "m10p-bob", t2, 2, 1, a)).texts());
        // Starting at message 3's id excludes message 3 itself, leaving 2 and 1.
        assertEquals(List.of("2", "1"), messages(a -> RongUnityIM.getHistoryMessages(PRIVATE, "m10p-bob", 2, id[3], a)).texts());
        // The time-based overload returns only 1, since 5 allows more than exist before message 2.
        assertEquals(List.of("1"), messages(a -> RongUnityIM.getHistoryMessages(PRIVATE, "m10p-bob", t2, 5, 0, a)).texts());
        // Count 1 forward from message 2 stops at 3.
        assertEquals(List.of("3"), messages(a -> RongUnityIM.getHistoryMessages(PRIVATE, "m10p-bob", t2, 1, 1, a)).texts());
        // Server history before message 4's time, capped at 2: messages 3 and 2.
        assertEquals(List.of("3", "2"), messages(a -> RongUnityIM.getRemoteHistoryMessages(PRIVATE, "m10p-bob",
                String.valueOf(time[4]), 2, a)).texts());
        // With message 2's time as bound, only the older message containing "1" is found.
        assertEquals(List.of("1"), messages(a -> RongUnityIM.searchMessages(PRIVATE, "m10p-bob", "1", 5, t2, a)).texts());
        // An empty keyword is refused rather than matching everything.
        assertEquals(PARAMETER_ERROR, messages(a -> RongUnityIM.searchMessages(PRIVATE, "m10p-bob", "", 5, "0", a)).error);
        // A conversation with no messages answers NOT_FOUND rather than an empty list.
        assertEquals(NOT_FOUND, messages(a -> RongUnityIM.getMessages(PRIVATE, "m10p-nobody", "0", 2, 0, a)).error);
    }

    @Test
    public void serverCopiesAreExpandedRecalledAndDeleted() {
        connect("m10s-ann");
        Message secret = send("m10s-bob", TextMessage.obtain("secret")).value();
        Message keep = send("m10s-bob", TextMessage.obtain("keep")).value();
        // Both calls key the message by UId with null callbacks; the test then reads keep's own
        // expansion, so it expects the bridge to update that very instance.
        RongUnityIM.updateMessageExpansion(Map.of("k", "v", "j", "w"), keep.getUId(), null);
        RongUnityIM.removeMessageExpansion(List.of("j"), keep.getUId(), null);
        assertEquals(Map.of("k", "v"), keep.getExpansion());

        // The recall answer is the notice, naming ann as operator and RC:TxtMsg as the original
        // type.
        RecallNotificationMessage recall = ask(a -> RongUnityIM.recallMessage(secret, "recalled", a)).value();
        assertEquals("m10s-ann RC:TxtMsg", recall.getOperatorId() + " " + recall.getOriginalObjectName());
        assertTrue(ask(a -> RongUnityIM.deleteRemoteMessages(PRIVATE, "m10s-bob", List.of(keep), a)).succeeded);
        // Deleting the same server copy again is NOT_FOUND.
        assertEquals(NOT_FOUND, ask(a -> RongUnityIM.deleteRemoteMessages(PRIVATE, "m10s-bob", List.of(keep), a)).error);

        // The recipient gets the recall notice in place of the message, and the one the sender deleted.
        connect("m10s-bob");
        // Newest first: index 0 is keep and index 1 is the recall notice standing in for secret.
        List<Message> received = messages(a -> RongUnityIM.getHistoryMessages(PRIVATE, "m10s-ann", 10, -1, a)).value();
        assertEquals(2, received.size());
        assertEquals("RC:RecallNtf", received.get(1).getObjectName());
        // Bob did not send keep, so he may not recall it.
        assertEquals((Integer) ErrorCode.NO_PERMISSION.getValue(), ask(a -> RongUnityIM.recallMessage(keep, "", a)).error);
        // "true" also clears the server copies, so the remote history afterwards is empty.
        RongUnityIM.clearHistoryMessages(PRIVATE, "m10s-ann", "0", "true", null);
        assertEquals(List.of(), messages(a -> RongUnityIM.getRemoteHistoryMessages(PRIVATE, "m10s-ann", "0", 5, a)).value);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chatRoomsKeepMembersHistoryAndEntries() {
        connect("m12-ann");
        RongUnityIM.joinChatRoom("m12-room", -1, null);
        Message hi = ask(a -> RongUnityIM.sendMessage(CHATROOM, "m12-room", TextMessage.obtain("hi"), a)).value();
        // Connecting as bob does not take ann out of the room; both stay members below.
        connect("m12-bob");
        RongUnityIM.joinExistChatRoom("m12-room", 1, null);
        assertEquals(List.of("hi"), messages(a -> RongUnityIM.getHistoryMessages(CHATROOM, "m12-room", 5, -1, a)).texts());

        // With 10 and 2 both members come back, bob first; with 1 and 1 only ann, as the next
        // assertion shows.
        ChatRoomInfo info = ask(a -> RongUnityIM.getChatRoomInfo("m12-room", 10, 2, a)).value();
        assertEquals("2 [m12-bob, m12-ann]", info.getTotalMemberCount() + " " + info.getMemberIds());
        assertEquals(List.of("m12-ann"), ask(a -> RongUnityIM.getChatRoomInfo("m12-room", 1, 1, a)).<ChatRoomInfo>value().getMemberIds());

        String after = String.valueOf(hi.getSentTime());
        // The answer is packed as messages then timestamp; from "0" the newest page holds hi and
        // the timestamp equals hi's sent time.
        List<Object> newest = ask(a -> RongUnityIM.getChatRoomHistoryMessages("m12-room", "0", 10, "false", a)).value();
        assertEquals(hi.getUId() + " " + after, ((List<Message>) newest.get(0)).get(0).getUId() + " " + newest.get(1));
        // Reading from hi's time with "true" finds nothing, and the timestamp stays the same.
        assertEquals(List.of(List.of(), after), ask(a -> RongUnityIM.getChatRoomHistoryMessages("m12-room", after, 10, "true", a)).value);

        // An entry stays its setter's unless forced.
        RongUnityIM.setChatRoomEntry("m12-room", "k", "bob's", false, false, null, null);
        // Only "auto" is set with the first flag true; bob's quit below takes it along.
        RongUnityIM.setChatRoomEntry("m12-room", "auto", "bob's", true, false, null, null);
        connect("m12-ann");
        // Ann may not overwrite the entry bob set unless she forces it.
        assertEquals((Integer) ErrorCode.NO_PERMISSION.getValue(),
                ask(a -> RongUnityIM.setChatRoomEntry("m12-room", "k", "ann's", false, false, null, a)).error);
        RongUnityIM.forceSetChatRoomEntry("m12-room", "k", "ann's", false, false, null, null);
        assertEquals(Map.of("k", "ann's"), ask(a -> RongUnityIM.getChatRoomEntry("m12-room", "k", a)).value);
        connect("m12-bob");
        assertEquals((Integer) ErrorCode.NO_PERMISSION.getValue(),
                ask(a -> RongUnityIM.removeChatRoomEntry("m12-room", "k", false, null, a)).error);
        // Bob forces removal of the entry ann now owns; afterwards reading it is NOT_FOUND.
        RongUnityIM.forceRemoveChatRoomEntry("m12-room", "k", false, null, null);
        assertEquals(NOT_FOUND, ask(a -> RongUnityIM.getChatRoomEntry("m12-room", "k", a)).error);

        // Leaving takes the leaver's auto-delete entries along.
        assertTrue(ask(a -> RongUnityIM.quitChatRoom("m12-room", a)).succeeded);
        // "auto" was the only entry left and it left with bob, so the room's entries are empty.
        assertEquals(Map.of(), ask(a -> RongUnityIM.getAllChatRoomEntries("m12-room", a)).value);
        // A second quit fails because bob is no longer in the room.
        assertEquals((Integer) ErrorCode.NOT_IN_CHATROOM.getValue(), ask(a -> RongUnityIM.quitChatRoom("m12-room", a)).error);
        assertEquals(NOT_FOUND, ask(a -> RongUnityIM.joinExistChatRoom("m12-none", 1, a)).error);
        assertEquals(NOT_FOUND, ask(a -> RongUnityIM.getChatRoomInfo("m12-none", 1, 1, a)).error);
    }

    @Test
    public void tagsGroupConversations() {
        // Bob messages ann first, so ann's conversation with bob is older than her one with cat.
        connect("m14-bob");
        send("m14-ann", TextMessage.obtain("hi from bob"));
        connect("m14-ann");
        send("m14-cat", TextMessage.obtain("to cat"));
        ConversationIdentifier bob = new ConversationIdentifier(PRIVATE, "m14-bob");
        ConversationIdentifier cat = new ConversationIdentifier(PRIVATE, "m14-cat");

        assertTrue(ask(a -> RongUnityIM.addTag(new TagInfo("t1", "Friends"), a)).succeeded);
        // A tag id already in use is refused whatever the new name.
        assertEquals((Integer) ErrorCode.ALREADY_EXISTS.getValue(), ask(a -> RongUnityIM.addTag(new TagInfo("t1", "Again"), a)).error);
        RongUnityIM.updateTag(new TagInfo("t1", "Pals"), null);
        RongUnityIM.addConversationsToTag("t1", List.of(bob, cat), null);
        TagInfo tag = ask(new Answer.Tags(), a -> RongUnityIM.getTags(a)).<List<TagInfo>>value().get(0);
        // The rename took effect and both conversations count toward the tag.
        assertEquals("t1 Pals 2", tag.getTagId() + " " + tag.getTagName() + " " + tag.getCount());

        // Pinning in a tag has two overloads: this one takes 1, and the later one takes false to
        // unpin.
        RongUnityIM.setConversationToTopInTag(PRIVATE, "m14-cat", "t1", 1, null);
        assertEquals(true, ask(a -> RongUnityIM.getConversationTopStatusInTag(PRIVATE, "m14-cat", "t1", a)).value);
        ConversationTagInfo catTag = ask(new Answer.ConversationTags(), a -> RongUnityIM.getTagsFromConversation(cat, a))
                .<List<ConversationTagInfo>>value().get(0);
        assertEquals("t1 true", catTag.getTagInfo().getTagId() + " " + catTag.isTop());
        RongUnityIM.setConversationToTopInTag("t1", cat, false, null);
        assertEquals(false, ask(a -> RongUnityIM.getConversationTopStatusInTag(PRIVATE, "m14-cat", "t1", a)).value);

        // From "0" with count 1 the newest conversation comes back (cat); passing cat's time then
        // yields only the older bob.
        Answer.Conversations newest = RongUnityIMTest.conversations(a -> RongUnityIM.getConversationsFromTagByPage("t1", "0", 1, a));
        assertEquals(List.of("m14-cat"), newest.targets());
        String catTime = String.valueOf(newest.<List<io.rong.imlib.model.Conversation>>value().get(0).getSentTime());
        assertEquals(List.of("m14-bob"), RongUnityIMTest.conversations(a -> RongUnityIM.getConversationsFromTagByPage("t1", catTime, 5, a)).targets());
        // Only bob's message to ann is unread; the cat conversation holds ann's own message.
        assertEquals(1, ask(a -> RongUnityIM.getUnreadCountByTag("t1", 0, a)).value);

        // "bob" occurs once in bob's conversation ("hi from bob"); an empty list of object names
        // is refused.
        List<SearchConversationResult> found = ask(new Answer.Found(), a -> RongUnityIM.searchConversations("bob",
                new int[] { 1 }, List.of("RC:TxtMsg"), a)).value();
        assertEquals("m14-bob 1", found.get(0).getConversation().getTargetId() + " " + found.get(0).getMatchCount());
        assertEquals((Integer) ErrorCode.PARAMETER_ERROR.getValue(),
                ask(new Answer.Found(), a -> RongUnityIM.searchConversations("bob", new int[] { 1 }, List.of(), a)).error);

        assertTrue(ask(a -> RongUnityIM.removeConversationFromTag("t1", List.of(bob), a)).succeeded);
        // Removing bob from the tag again is NOT_FOUND.
        assertEquals(NOT_FOUND, ask(a -> RongUnityIM.removeConversationFromTag("t1", List.of(bob), a)).error);
        RongUnityIM.removeTag("t1", null);
        assertEquals(List.of(), ask(new Answer.Tags(), a -> RongUnityIM.getTags(a)).value);
    }
}
