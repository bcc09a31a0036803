/*
 * Exposes static entry points that let a host bridge drive an instant-messaging client SDK.
 * Arguments arrive as plain ints, strings and lists and become SDK enums, longs and arrays;
 * results go back through the small callback interfaces declared at the bottom. Each wrapper keeps
 * no state: it converts its arguments, starts one asynchronous SDK call (two for
 * setMessageSentStatus) and forwards success or error to the proxy it was given. Most wrappers
 * skip a null proxy and report errors as ints, while several proxy types receive the SDK's error
 * enum instead. Separate calls install the connection, message, chat-room key-value and push
 * listeners.
 */
package cn.rongcloud.im.unity;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.rongcloud.imlib.iw.message.RCCommandMessage;
import cn.rongcloud.imlib.iw.message.RCNormalMessage;
import cn.rongcloud.imlib.iw.message.RCStatusMessage;
import cn.rongcloud.imlib.iw.message.RCStorageMessage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.HistoryMessageOption;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.push.PushEventListener;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static, so callers never construct it. All client state is
 * reached through RongIMClient.getInstance(), RongCoreClient.getInstance() and the static
 * RongPushClient calls.
 */
public class RongUnityIM {

    /**
     * Installs one connection listener that reduces each ConnectionStatus to its integer value
     * before handing it on. The proxy is captured without a null check, so a null proxy makes
     * every status change throw inside the SDK callback.
     */
    public static void addConnectionStatusListener(final ConnectionStatusCallbackProxy callbackProxy) {
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                callbackProxy.onChanged(connectionStatus.getValue());
            }
        });
    }

    /**
     * Builds one list of five content classes (SightMessage and the four RC*Message classes) and
     * registers them with the client in a single batch call. The classes are added in the order
     * shown.
     */
    public static void registerMessageType(){
        List<Class<? extends MessageContent>> list=new ArrayList<>();
        list.add(SightMessage.class);
        list.add(RCCommandMessage.class);
        list.add(RCStorageMessage.class);
        list.add(RCNormalMessage.class);
        list.add(RCStatusMessage.class);
        RongIMClient.registerMessageType(list);
    }

    /**
     * Installs the incoming-message listener and the chat-room key-value listener in one call, so
     * both proxies are needed and neither is null-checked. Message content reaches the host as a
     * JSON string rather than as SDK objects.
     */
    public static void initListener(final ReceiveMessageCallbackProxy callbackProxy, final KVStatusCallbackProxy kvStatusCallbackProxy){
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                try {
                    // Gson serializes only the content object's fields, and the result is reparsed
                    // into a JSONObject so that one more field can be added. Message-level data
                    // outside getContent() is not included in the string.
                    JSONObject jsonObj = new JSONObject(new Gson().toJson(message.getContent()));

                    // objectName is added because the content JSON alone does not say which
                    // message type it came from. put replaces any field of the same name that Gson
                    // produced.
                    jsonObj.put("objectName",message.getObjectName());

                    callbackProxy.onReceived(jsonObj.toString(),i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // true is returned for every message, including one whose conversion failed above.
                return true;
            }
        });
        RongIMClient.getInstance().setKVStatusListener(new RongIMClient.KVStatusListener() {
            @Override
            public void onChatRoomKVSync(String s) {
                // Sync passes only the chat room id, while update and remove also pass the changed
                // entries.
                kvStatusCallbackProxy.onDidSync(s);
            }

            @Override
            public void onChatRoomKVUpdate(String s, Map<String, String> map) {
                // The changed entries are serialized to one flat JSON object string, so a map
                // holding k1 to v1 arrives as {"k1":"v1"} and the host parses a single string
                // instead of receiving a Map.
                JSONObject json = new JSONObject(map);
                kvStatusCallbackProxy.onDidUpdate(s,json.toString());
            }

            @Override
            public void onChatRoomKVRemove(String s, Map<String, String> map) {
                // Removal uses the same map-to-JSON conversion as update, so the host can parse
                // both with one routine.
                JSONObject json = new JSONObject(map);
                kvStatusCallbackProxy.onDidRemove(s,json.toString());
            }
        });
    };

    /**
     * The day count is forwarded unchanged, and the SDK's Long result is unboxed into
     * onSucceed(long). Both the request and the success value are written to the debug log under
     * the tag Offline, the success line only when a proxy was given.
     */
    public static void setOfflineMessageDuration(int day, final LongCallbackProxy callbackProxy) {
        Log.d("Offline","setOfflineMessageDuration " + day);
        RongIMClient.getInstance().setOfflineMessageDuration(day, new RongIMClient.ResultCallback<Long>() {
            @Override
            public void onSuccess(Long o) {
                if(callbackProxy != null) {
                    Log.d("Offline","onSuccess " + o);
                    callbackProxy.onSucceed(o);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callbackProxy != null) {
                    callbackProxy.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void getOfflineMessageDuration(final LongCallbackProxy callbackProxy) {
        RongIMClient.getInstance().getOfflineMessageDuration(new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if(callbackProxy != null) {
                    // The SDK reports the duration as a String that is parsed here, so "7" arrives
                    // as 7. A non-numeric string throws NumberFormatException inside the callback
                    // and never reaches onFailed.
                    callbackProxy.onSucceed(Long.parseLong(s));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callbackProxy != null) {
                    callbackProxy.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Builds a push configuration from integer flags and vendor credentials, installs it, then
     * installs a push event listener. fcm, gcm, hw and vivo each enable their channel only when
     * equal to 1, so 0, 2 or -1 all disable it. The Mi, Meizu and Oppo credentials are always
     * passed to the builder, whatever their values.
     */
    public static void SetAndroidPushConfig(int fcm,int gcm,int hw,int vivo,String miId,String miKey, String oppoKey,String oppoSecret,String meizuId,String meizuKey,String appKey,String url){
        PushConfig config=new PushConfig.Builder()
                .enableFCM(fcm==1)
                .enableGCM(gcm==1)
                .enableHWPush(hw==1)
                .enableVivoPush(vivo==1)
                .enableMiPush(miId,miKey)
                .enableMeiZuPush(meizuId,meizuKey)
                .enableOppoPush(oppoKey,oppoSecret)
                .setAppKey(appKey)
                .setPushNaviAddress(url).build();
        // The configuration is installed before the listener, and both go through static
        // RongPushClient calls.
        RongPushClient.setPushConfig(config);
        RongPushClient.setPushEventListener(new PushEventListener() {
            @Override
            public boolean preNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
                return false;
            }

            @Override
            public void afterNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

            }

            @Override
            public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
                return false;
            }

            @Override
            public void onThirdPartyPushState(PushType pushType, String s, long l) {

            }
        });
    }

    /**
     * Synchronous, unlike most wrappers here. Returns the integer value of the current
     * ConnectionStatus, the same numbering that addConnectionStatusListener reports.
     */
    public static int getCurrentConnectionStatus(){
        return RongIMClient.getInstance().getCurrentConnectionStatus().getValue();
    }

    /**
     * Starts a connection with the token. The SDK's success string goes straight to onSucceed, and
     * a ConnectionErrorCode is reduced to its int. onDatabaseOpened is ignored, so the host hears
     * nothing until success or error. connectCallback must not be null, since neither branch
     * checks it.
     */
    public static void connect(String token,final ConnectCallbackProxy connectCallback){
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                connectCallback.onSucceed(s);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                connectCallback.onFailed(connectionErrorCode.getValue());
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }

    /**
     * Passes the SDK Conversation object itself to the proxy, whereas the message listener
     * flattens content to JSON. Errors are reduced to their int value.
     */
    public static void getConversation(ConversationType type,String targetId,final ConversationCallbackProxy callback){
        RongIMClient.getInstance().getConversation(type, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if(callback != null) {
                    callback.onSucceed(conversation);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * The SDK's Boolean result is dropped, because CallbackProxy.onSucceed takes no argument. The
     * host can only tell success from error, not a true result from a false one.
     */
    public static void removeConversation(ConversationType type, String targetId, final CallbackProxy callback){
        RongIMClient.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * conversationTypes is varargs, so calling with no types hands the SDK an empty array. The
     * types are converted to enums in the given order before the request starts.
     */
    public static void getConversationList(final ConversationListCallbackProxy callback, int... conversationTypes){
        ConversationType [] types = ConvertToConversationTypeArray(conversationTypes);
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if(callback != null) {
                    callback.onSucceed(conversations);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        },types);
    }

    public static void getConversationListByPage(final ConversationListCallbackProxy callback,String timestamp, int count,int[] conversationType){
        // timestamp arrives as a decimal string and is parsed before anything else. "abc" throws
        // NumberFormatException synchronously, and the callback is never called. count and the
        // converted types pass through unchanged.
        Long t=Long.parseLong(timestamp);
        ConversationType [] types = ConvertToConversationTypeArray(conversationType);
        RongIMClient.getInstance().getConversationListByPage(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if(callback != null) {
                    callback.onSucceed(conversations);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        },t,count,types);
    }

    /**
     * Goes through the core client instead of RongIMClient, so errors come as a CoreErrorCode.
     * That code is still reduced to an int for the same ConversationListCallbackProxy, and the
     * timestamp string is parsed as in getConversationListByPage.
     */
    public static void getConversationsFromTagByPage(String tagId, String timestamp, int count, final ConversationListCallbackProxy callback){
        Long t=Long.parseLong(timestamp);
        RongCoreClient.getInstance().getConversationsFromTagByPage(tagId, t, count, new IRongCoreCallback.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if(callback != null) {
                    callback.onSucceed(conversations);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * Needs at least one target type. A null or empty targetType fails at once with the
     * PARAMETER_ERROR value (only when a callback is present), and no search is started. The
     * keyword is passed unchanged.
     */
    public static void searchConversations(String keyword, int[] conversationType, List<String> targetType,
                                           final SearchConversationListCallbackProxy callback){
        if (targetType == null ||targetType.size()==0) {
            if (callback != null)
                callback.onFailed(IRongCoreEnum.CoreErrorCode.PARAMETER_ERROR.getValue());
            return;
        }
        // The list is copied into an array in iteration order, duplicates included, because the
        // core search takes String[]. For ["a","b"] the array is {"a","b"}.
        String[] arr = new String[targetType.size()];
        int i = 0;
        for (String type:targetType ){
            arr[i++]=type;
        }
        Conversation.ConversationType[] cts = ConvertToConversationTypeArray(conversationType);
        RongCoreClient.getInstance().searchConversations(keyword, cts, arr, new IRongCoreCallback.ResultCallback<List<SearchConversationResult>>() {
            @Override
            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                if(callback != null) {
                    callback.onSucceed(searchConversationResults);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }


    /**
     * The callback comes first because a Java varargs parameter must be last. As in
     * removeConversation, the SDK's Boolean result is not forwarded.
     */
    public static void clearConversations(final CallbackProxy callback,int... conversationType){
        ConversationType [] types = ConvertToConversationTypeArray(conversationType);
        RongIMClient.getInstance().clearConversations(new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        },types);
    }

    public static void getTextMessageDraft(ConversationType type,String targetId,final StringCallbackProxy callback) {
        RongIMClient.getInstance().getTextMessageDraft(type, targetId, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if(callback != null) {
                    // A missing draft is normalized: a null draft becomes "", so the proxy never
                    // receives null on success.
                    callback.onSucceed(s == null ? "" : s);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Saves content as the draft text for one conversation; the SDK's Boolean is not forwarded.
     */
    public static void saveTextMessageDraft(ConversationType type, String targetId, String content, final CallbackProxy callback) {
        RongIMClient.getInstance().saveTextMessageDraft(type, targetId, content, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Has the same callback shape as saveTextMessageDraft, so one CallbackProxy implementation can
     * serve both.
     */
    public static void clearTextMessageDraft(ConversationType type,String targetId,final CallbackProxy callback) {
        RongIMClient.getInstance().clearTextMessageDraft(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * The SDK's boxed Integer is unboxed when passed to onSucceed(int), so a null count would
     * throw NullPointerException there.
     */
    public static void getUnreadCount(ConversationType type,String targetId,final IntCallbackProxy callback) {
        RongIMClient.getInstance().getUnreadCount(type, targetId, new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if(callback != null) {
                    callback.onSucceed(integer);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Only exactly 1 turns the blocked-conversation flag on; 0, 2 or -1 all pass false. The tag id
     * is passed unchanged to the core client.
     */
    public static void getUnreadCountByTag(String tagId, int isContainBlockTag, final IntCallbackProxy callback) {
        Boolean isContainBlock = false;
        if (isContainBlockTag == 1){
            isContainBlock = true;
        }
        RongCoreClient.getInstance().getUnreadCountByTag(tagId, isContainBlock, new IRongCoreCallback.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if(callback != null) {
                    callback.onSucceed(integer);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * The flag test here is contain > 0, not == 1 as elsewhere, so 2 counts as true while 0 and -1
     * are false. This calls the array overload of getUnreadCount, not the single-conversation one
     * above.
     */
    public static void getUnreadCountByConversationTypes(int[] conversationType, int contain, final IntCallbackProxy callback){
        ConversationType[] types = ConvertToConversationTypeArray(conversationType);
        RongIMClient.getInstance().getUnreadCount(types, contain > 0, new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if(callback != null) {
                    callback.onSucceed(integer);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Takes no filter and forwards the SDK's single total as an int, unboxed as in getUnreadCount.
     */
    public static void getTotalUnreadCount(final IntCallbackProxy callback){
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if(callback != null) {
                    callback.onSucceed(integer);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * The wrapper name is singular, while the SDK call is clearMessagesUnreadStatus. The Boolean
     * result is dropped.
     */
    public static void clearMessageUnreadStatus(ConversationType type,String targetId,final CallbackProxy callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void syncConversationReadStatus(ConversationType type, String targetId, String timestamp, final CallbackProxy callback){
        // The read position is given as a decimal-string timestamp and parsed to long before the
        // call. Success carries no value because this is an OperationCallback.
        RongIMClient.getInstance().syncConversationReadStatus(type, targetId, Long.parseLong(timestamp), new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Errors are passed as the RongIMClient.ErrorCode enum itself, since MessageCallbackProxy
     * declares that type. The SDK method called is getTheFirstUnreadMessage.
     */
    public static void getFirstUnreadMessage(ConversationType type, String targetId, final MessageCallbackProxy callback){
        RongIMClient.getInstance().getTheFirstUnreadMessage(type, targetId, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if(callback != null) {
                    callback.onSucceed(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * The SDK list is forwarded as is. Unlike getFirstUnreadMessage, errors arrive as an int,
     * because MessageListCallbackProxy declares onFailed(int).
     */
    public static void getUnreadMentionedMessages(ConversationType type, String targetId, final MessageListCallbackProxy callback) {
        RongIMClient.getInstance().getUnreadMentionedMessages(type, targetId, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if(callback != null) {
                    callback.onSucceed(messages);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void setConversationNotificationStatus(ConversationType type, String targetId, int value, final NotificationStatusCallbackProxy callback) {
        // The int is converted with ConversationNotificationStatus.setValue, and on success the
        // returned status is converted back with getValue. The host therefore sees the stored
        // status in the same numbering it sent.
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, ConversationNotificationStatus.setValue(value), new RongIMClient.ResultCallback<ConversationNotificationStatus>() {
            @Override
            public void onSuccess(ConversationNotificationStatus conversationNotificationStatus) {
                if(callback != null) {
                    callback.onSucceed(conversationNotificationStatus.getValue());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Reads the status back in the same integer form that setConversationNotificationStatus
     * accepts.
     */
    public static void getConversationNotificationStatus(ConversationType type, String targetId, final NotificationStatusCallbackProxy callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, new RongIMClient.ResultCallback<ConversationNotificationStatus>() {
            @Override
            public void onSuccess(ConversationNotificationStatus conversationNotificationStatus) {
                if(callback != null) {
                    callback.onSucceed(conversationNotificationStatus.getValue());
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Uses the same callback-first, varargs-last layout and type conversion as
     * getConversationList, here for the blocked list.
     */
    public static void getBlockedConversationList(final ConversationListCallbackProxy callback, int... conversationType){
        ConversationType [] types = ConvertToConversationTypeArray(conversationType);
        RongIMClient.getInstance().getBlockedConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if(callback != null) {
                    callback.onSucceed(conversations);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        },types);
    }

    /**
     * Only isTop == 1 pins the conversation; any other value, including 2, passes false. The SDK's
     * Boolean result is dropped.
     */
    public static void setConversationToTop(ConversationType type, String targetId, int isTop, final CallbackProxy callback) {
        Boolean top =false;
        if (isTop == 1){
            top = true;
        }
        RongIMClient.getInstance().setConversationToTop(type, targetId, top, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Int-flag overload. It builds the ConversationIdentifier from type and targetId, converts
     * isTop with the same == 1 rule, and calls the core client. The overload further down takes a
     * ready identifier and a Boolean.
     */
    public static void setConversationToTopInTag(ConversationType type, String targetId,String tagId, int isTop, final CallbackProxy callback) {
        Boolean top =false;
        if (isTop == 1){
            top = true;
        }
        ConversationIdentifier identifier = new ConversationIdentifier(type, targetId);
        RongCoreClient.getInstance().setConversationToTopInTag(tagId, identifier, top, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * Builds the identifier the same way but passes it before tagId, matching the core call's
     * parameter order, the reverse of setConversationToTopInTag. The Boolean result is forwarded.
     */
    public static void getConversationTopStatusInTag(ConversationType type, String targetId, String tagId, final BoolCallbackProxy callback){
        ConversationIdentifier identifier = new ConversationIdentifier(type, targetId);
        RongCoreClient.getInstance().getConversationTopStatusInTag(identifier, tagId, new IRongCoreCallback.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed(aBoolean);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * Returns the SDK's top conversation list for the converted types, using the same varargs
     * layout as getConversationList.
     */
    public static void getTopConversationList(final ConversationListCallbackProxy callback, int... conversationTypes){
        ConversationType [] types = ConvertToConversationTypeArray(conversationTypes);
        RongIMClient.getInstance().getTopConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if(callback != null) {
                    callback.onSucceed(conversations);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        },types);
    }

    /**
     * Looks the message up by its integer id, whereas getMessageByUid uses the string UId. Both
     * report errors as the ErrorCode enum.
     */
    public static void getMessageById(int messageId,final MessageCallbackProxy callback){
        RongIMClient.getInstance().getMessage(messageId, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if(callback != null) {
                    callback.onSucceed(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    public static void getMessageByUid(String messageUId,final MessageCallbackProxy callback){
        RongIMClient.getInstance().getMessageByUid(messageUId, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if(callback != null) {
                    callback.onSucceed(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Pauses the media download for the given Message object; success carries no value.
     */
    public static void pauseDownloadMediaMessage(Message message,final CallbackProxy callback){
        RongIMClient.getInstance().pauseDownloadMediaMessage(message, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Inserts the whole list in one SDK call. The Boolean result is forwarded rather than dropped,
     * because BoolCallbackProxy carries it.
     */
    public static void batchInsertMessage(List<Message> messageList, final BoolCallbackProxy callback){
        RongIMClient.getInstance().batchInsertMessage(messageList, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed(aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void insertIncomingMessage(ConversationType type, String targetId, String senderUserId, Message.ReceivedStatus receivedStatus, MessageContent messageContent, String sentTime, final MessageCallbackProxy callback){
        // sentTime is a decimal string parsed to long before the call. The SDK returns the stored
        // Message, which goes to onSucceed, and errors go as the enum.
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, messageContent, Long.parseLong(sentTime), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if(callback != null) {
                    callback.onSucceed(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Mirrors insertIncomingMessage, but with no sender id and a SentStatus in place of the
     * ReceivedStatus. The time string is parsed the same way.
     */
    public static void insertOutgoingMessage(ConversationType type, String targetId, Message.SentStatus sentStatus, MessageContent messageContent, String sentTime, final MessageCallbackProxy callback){
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, messageContent, Long.parseLong(sentTime), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if(callback != null) {
                    callback.onSucceed(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * pushContent is passed unchanged. On success the proxy gets the RecallNotificationMessage the
     * SDK produces, and errors go as the enum.
     */
    public static void recallMessage(Message message, String pushContent, final RecallMessageCallbackProxy callback){
        RongIMClient.getInstance().recallMessage(message, pushContent, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
                if(callback != null) {
                    callback.onSucceed(recallNotificationMessage);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    public static void getMessages(ConversationType type, String targetId, String dateTime, int requestCount, int order, final MessageListCallbackProxy callback) {
        // Order 0 maps to DESCEND and every other value to ASCEND, so 1 and -1 both ascend.
        // dateTime is parsed to long and wrapped with requestCount in a HistoryMessageOption for
        // the core client.
        HistoryMessageOption.PullOrder orderType = HistoryMessageOption.PullOrder.ASCEND;
        if(order==0){
            orderType=HistoryMessageOption.PullOrder.DESCEND;
        }
        RongCoreClient.getInstance().getMessages(type, targetId, new HistoryMessageOption(Long.parseLong(dateTime), requestCount,orderType), new IRongCoreCallback.IGetMessageCallback() {
            @Override
            public void onComplete(List<Message> list, IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null){
                    // The core call reports through a single onComplete. Only the SUCCESS code
                    // forwards the list; any other code forwards just its int and discards the
                    // list that came with it.
                    if (coreErrorCode == IRongCoreEnum.CoreErrorCode.SUCCESS){
                        callback.onSucceed(list);
                    }else {
                        callback.onFailed(coreErrorCode.getValue());
                    }
                }
            }
        });
    }

    /**
     * count and oldest are passed to the SDK's integer overload in that order, unchanged.
     */
    public static void getHistoryMessages(ConversationType type, String targetId, int count, int oldest, final MessageListCallbackProxy callback) {
        RongIMClient.getInstance().getHistoryMessages(type, targetId, count, oldest, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if(callback != null) {
                    callback.onSucceed(messages);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Timestamp overload: the time string is parsed to long, and order is passed as a raw int,
     * whereas getMessages maps it to a PullOrder.
     */
    public static void getHistoryMessages(ConversationType type, String targetId, String timestamp, int count, int order, final MessageListCallbackProxy callback) {
        RongIMClient.getInstance().getHistoryMessages(type, targetId, Long.parseLong(timestamp), count, order, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if(callback != null) {
                    callback.onSucceed(messages);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Reads remote history using a parsed timestamp and a count, with the same list proxy and int
     * error as the local reads.
     */
    public static void getRemoteHistoryMessages(ConversationType type, String targetId, String timestamp, int count, final MessageListCallbackProxy callback) {
        RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, Long.parseLong(timestamp), count, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if(callback != null) {
                    callback.onSucceed(messages);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Sets the extra string on the message with this integer id and forwards the SDK's Boolean.
     */
    public static void setMessageExtra(int messageId, String value, final BoolCallbackProxy callback) {
        RongIMClient.getInstance().setMessageExtra(messageId, value, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed(aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Passes the ReceivedStatus object through unchanged and forwards the Boolean result.
     */
    public static void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, final BoolCallbackProxy callback) {
        RongIMClient.getInstance().setMessageReceivedStatus(messageId, receivedStatus, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed(aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Two SDK calls in a chain: the message is fetched by id, its sent status is set on that
     * object, and the changed object is written back. The write starts only after the fetch
     * succeeds. A failure in either step reaches the same onFailed as an int, so the host cannot
     * tell which step failed.
     */
    public static void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, final BoolCallbackProxy callback) {
        RongIMClient.getInstance().getMessage(messageId, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                message.setSentStatus(sentStatus);
                RongIMClient.getInstance().setMessageSentStatus(message, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if(callback != null) {
                            callback.onSucceed(aBoolean);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if(callback != null) {
                            callback.onFailed(errorCode.getValue());
                        }
                    }
                });
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Requests read receipts for one message; success carries no value.
     */
    public static void sendReadReceiptRequest(Message message,final CallbackProxy callback) {
        RongIMClient.getInstance().sendReadReceiptRequest(message, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Sends the receipt response for a whole list of messages of one conversation in a single
     * call.
     */
    public static void sendReadReceiptResponse(ConversationType type, String targetId, List<Message> messageList,final CallbackProxy callback) {
        RongIMClient.getInstance().sendReadReceiptResponse(type, targetId, messageList, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void searchMessages(ConversationType type, String targetId, String keyword, int count, String beginTime, final MessageListCallbackProxy callback) {
        // beginTime is a decimal string parsed to long; keyword, count, type and targetId pass
        // through unchanged.
        RongIMClient.getInstance().searchMessages(type, targetId, keyword, count, Long.parseLong(beginTime), new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if(callback != null) {
                    callback.onSucceed(messages);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Deletes by an int array of message ids in one call and forwards the Boolean.
     */
    public static void deleteMessages(int[] messageIds, final BoolCallbackProxy callback){
        RongIMClient.getInstance().deleteMessages(messageIds, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed(aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Clears one conversation's messages and forwards the Boolean. clearHistoryMessages differs by
     * also taking a record time and a remote flag.
     */
    public static void clearMessages(ConversationType type,String targetId,final BoolCallbackProxy callback){
        RongIMClient.getInstance().clearMessages(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(callback != null) {
                    callback.onSucceed(aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void clearHistoryMessages(ConversationType type, String targetId, String recordTime, String clearRemote, final CallbackProxy callback){
        // recordTime is parsed with Long.parseLong and clearRemote with Boolean.parseBoolean. Only
        // "true", in any letter case, clears remotely; "1", "yes" or null give false.
        RongIMClient.getInstance().cleanHistoryMessages(type, targetId, Long.parseLong(recordTime), Boolean.parseBoolean(clearRemote), new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void deleteRemoteMessages(ConversationType type, String targetId, List<Message> messages, final CallbackProxy callback){
        // The list is copied into a Message[] in iteration order because the SDK takes an array.
        // An empty list gives an empty array; a null list throws NullPointerException at size()
        // before any SDK call.
        Message[] messageArray=new Message[messages.size()];
        int i=0;
        for (Message msg:messages){
            messageArray[i]=msg;
            i++;
        }
        RongIMClient.getInstance().deleteRemoteMessages(type, targetId, messageArray, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Passes the key-value map and the message UId unchanged; success carries no value.
     */
    public static void updateMessageExpansion(Map<String, String> expansion, String messageUId, final CallbackProxy callback){
        RongIMClient.getInstance().updateMessageExpansion(expansion, messageUId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Removes the listed expansion keys from the message with this UId in one call.
     */
    public static void removeMessageExpansion(List<String> keys, String messageUId, final CallbackProxy callback){
        RongIMClient.getInstance().removeMessageExpansion(keys, messageUId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Adds one user id to the blacklist; errors arrive as ints.
     */
    public static void addToBlacklist(String userId, final CallbackProxy callback){
        RongIMClient.getInstance().addToBlacklist(userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Has the same shape as addToBlacklist for the reverse operation.
     */
    public static void removeFromBlacklist(String userId, final CallbackProxy callback){
        RongIMClient.getInstance().removeFromBlacklist(userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Forwards the BlacklistStatus enum on success and the ErrorCode enum on failure, not their
     * ints.
     */
    public static void getBlacklistStatus(String userId, final BlacklistStatusCallbackProxy callback){
        RongIMClient.getInstance().getBlacklistStatus(userId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
            @Override
            public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
                if(callback != null) {
                    callback.onSucceed(blacklistStatus);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    public static void getBlacklist(final BlacklistCallbackProxy callback){
        RongIMClient.getInstance().getBlacklist(new RongIMClient.GetBlacklistCallback() {
            @Override
            public void onSuccess(String[] strings) {
                // The SDK's String[] is copied into a new ArrayList, so a null or empty array
                // yields an empty list and onSucceed never gets null. The copy is built even when
                // callback is null.
                ArrayList<String> list=new ArrayList<>();
                if (strings!=null && strings.length>0){
                    for (String str:strings){
                        list.add(str);
                    }
                }

                if(callback != null) {
                    callback.onSucceed(list);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * messageCount is passed unchanged to the join call; success carries no value.
     */
    public static void joinChatRoom(String chatRoomId,int messageCount,final CallbackProxy callback){
        RongIMClient.getInstance().joinChatRoom(chatRoomId, messageCount, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Joins the chat room only where it exists already.
     */
    public static void joinExistChatRoom(String chatRoomId,int messageCount,final CallbackProxy callback){
        // Takes the same arguments and callback shape as joinChatRoom; only the SDK method called
        // differs.
        RongIMClient.getInstance().joinExistChatRoom(chatRoomId, messageCount, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Leaves the room; success carries no value.
     */
    public static void quitChatRoom(String chatRoomId,final CallbackProxy callback){
        RongIMClient.getInstance().quitChatRoom(chatRoomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void getChatRoomInfo(String chatRoomId,int memberCount,int order,final GetChatRoomInfoCallbackProxy callback){
        // Order 2 selects descending member order, and 1 or any other value keeps ascending, so 0
        // and 3 both give RC_CHAT_ROOM_MEMBER_ASC.
        ChatRoomInfo.ChatRoomMemberOrder memberType=ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC;
        if (order==1){
            memberType=ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC;
        }else if (order==2){
            memberType=ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC;
        }
        RongIMClient.getInstance().getChatRoomInfo(chatRoomId, memberCount, memberType, new RongIMClient.ResultCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                if(callback != null) {
                    callback.onSucceed(chatRoomInfo);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    public static void getChatRoomHistoryMessages(String chatRoomId,String timestamp,int count,String order,final ChatRoomMessageListCallbackProxy callback){
        RongIMClient.TimestampOrder orderType=RongIMClient.TimestampOrder.RC_TIMESTAMP_ASC;
        // The order string is read with Boolean.parseBoolean: "true" in any case gives ascending,
        // and anything else, including null or "1", gives descending.
        if (Boolean.parseBoolean(order)){
            orderType=RongIMClient.TimestampOrder.RC_TIMESTAMP_ASC;
        }else {
            orderType=RongIMClient.TimestampOrder.RC_TIMESTAMP_DESC;
        }
        RongIMClient.getInstance().getChatroomHistoryMessages(chatRoomId, Long.parseLong(timestamp), count, orderType, new IRongCallback.IChatRoomHistoryMessageCallback() {
            @Override
            public void onSuccess(List<Message> list, long l) {
                if(callback != null) {
                    // The SDK's long is turned into a decimal string with String.valueOf, so 42
                    // arrives as "42", in the same string form this file takes timestamps in.
                    callback.onSucceed(list, String.valueOf(l));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Every argument is passed unchanged to setChatRoomEntry. forceSetChatRoomEntry below has the
     * same signature and callback handling.
     */
    public static void setChatRoomEntry(String chatRoomId,String key,String value,boolean isAutoDelete,boolean isSendNotification,String objectName,final CallbackProxy callback){
        RongIMClient.getInstance().setChatRoomEntry(chatRoomId, key, value, isAutoDelete, isSendNotification, objectName, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    public static void forceSetChatRoomEntry(String chatRoomId,String key,String value,boolean isAutoDelete,boolean isSendNotification,String objectName,final CallbackProxy callback){
        RongIMClient.getInstance().forceSetChatRoomEntry(chatRoomId, key, value, isAutoDelete, isSendNotification, objectName, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Removal takes only the key, the notification flag and objectName, with no value or
     * auto-delete flag.
     */
    public static void removeChatRoomEntry(String chatRoomId,String key,boolean isSendNotification,String objectName,final CallbackProxy callback){
        RongIMClient.getInstance().removeChatRoomEntry(chatRoomId, key, isSendNotification, objectName, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Same arguments as removeChatRoomEntry, routed to the SDK's force variant.
     */
    public static void forceRemoveChatRoomEntry(String chatRoomId,String key,boolean isSendNotification,String objectName,final CallbackProxy callback){
        RongIMClient.getInstance().forceRemoveChatRoomEntry(chatRoomId, key, isSendNotification, objectName, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * A single-key read still arrives as a Map, through the same proxy type as
     * getAllChatRoomEntries, with the ErrorCode enum on failure.
     */
    public static void getChatRoomEntry(String chatRoomId,String key,final GetChatRoomEntryCallbackProxy callback){
        RongIMClient.getInstance().getChatRoomEntry(chatRoomId, key, new RongIMClient.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                if(callback != null) {
                    callback.onSucceed(stringStringMap);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    public static void getAllChatRoomEntries(String chatRoomId,final GetChatRoomEntryCallbackProxy callback){
        RongIMClient.getInstance().getAllChatRoomEntries(chatRoomId, new RongIMClient.ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                if(callback != null) {
                    callback.onSucceed(stringStringMap);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Forwards the start time string and the span in minutes exactly as the SDK reports them.
     */
    public static void getNotificationQuietHours(final GetNotificationQuietHoursCallbackProxy callback){
        RongIMClient.getInstance().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
            @Override
            public void onSuccess(String startTime, int spanMinutes) {
                if(callback != null) {
                    callback.onSucceed(startTime, spanMinutes);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * Takes the same two values that getNotificationQuietHours returns, so a read result can be
     * written back unchanged.
     */
    public static void setNotificationQuietHours(String startTime,int spanMinutes,final CallbackProxy callback){
        RongIMClient.getInstance().setNotificationQuietHours(startTime, spanMinutes, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Takes only the proxy; success carries no value.
     */
    public static void removeNotificationQuietHours(final CallbackProxy callback){
        RongIMClient.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if(callback != null) {
                    callback.onFailed(errorCode.getValue());
                }
            }
        });
    }

    /**
     * Tag operations from here on use the core client, so failures are CoreErrorCode values,
     * reduced to their int for CallbackProxy users.
     */
    public static void addTag(TagInfo tagInfo, final CallbackProxy callback) {
        RongCoreClient.getInstance().addTag(tagInfo, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * Passes the TagInfo object through unchanged, as addTag does.
     */
    public static void updateTag(TagInfo tagInfo, final CallbackProxy callback) {
        RongCoreClient.getInstance().updateTag(tagInfo, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * Removes a tag by its string id.
     */
    public static void removeTag(String tagId, final CallbackProxy callback) {
        RongCoreClient.getInstance().removeTag(tagId, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * GetTagsCallbackProxy receives the CoreErrorCode enum itself rather than an int.
     */
    public static void getTags(final GetTagsCallbackProxy callback) {
        RongCoreClient.getInstance().getTags(new IRongCoreCallback.ResultCallback<List<TagInfo>>() {
            @Override
            public void onSuccess(List<TagInfo> tagInfos) {
                if(callback != null) {
                    callback.onSucceed(tagInfos);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode);
                }
            }
        });
    }

    /**
     * Adds the whole identifier list to one tag in a single call; removeConversationFromTag is the
     * reverse.
     */
    public static void addConversationsToTag(String tagId,List<ConversationIdentifier> conversationIdentifierList ,final CallbackProxy callback) {
        RongCoreClient.getInstance().addConversationsToTag(tagId, conversationIdentifierList, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * Returns the ConversationTagInfo entries for one identifier, with errors as the CoreErrorCode
     * enum.
     */
    public static void getTagsFromConversation(ConversationIdentifier identifier,
                                               final GetTagsFromConversationCallbackProxy callback){
        RongCoreClient.getInstance().getTagsFromConversation(identifier, new IRongCoreCallback.ResultCallback<List<ConversationTagInfo>>() {
            @Override
            public void onSuccess(List<ConversationTagInfo> conversationTagInfos) {
                if(callback != null) {
                    callback.onSucceed(conversationTagInfos);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode);
                }
            }
        });
    }

    /**
     * Singular wrapper name over the plural SDK call removeConversationsFromTag; the whole list is
     * sent in one request.
     */
    public static void removeConversationFromTag(String tagId,List<ConversationIdentifier> conversationIdentifierList ,final CallbackProxy callback) {
        RongCoreClient.getInstance().removeConversationsFromTag(tagId, conversationIdentifierList, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * Boolean overload of setConversationToTopInTag: the identifier and topStatus are used as
     * given, with no int conversion.
     */
    public static void setConversationToTopInTag(String tagId, ConversationIdentifier identifier, Boolean topStatus,
                                                 final CallbackProxy callback){
        RongCoreClient.getInstance().setConversationToTopInTag(tagId, identifier, topStatus, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                if(callback != null) {
                    callback.onSucceed();
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                if(callback != null) {
                    callback.onFailed(coreErrorCode.getValue());
                }
            }
        });
    }

    /**
     * Sends content to a conversation, passing null for both push content and push data. All three
     * SDK stages are forwarded to callbackProxy without a null check, so a null proxy throws at
     * the first stage.
     */
    public static void sendMessage(ConversationType type, String targetId, MessageContent messageContent, final SendMessageCallbackProxy callbackProxy){
        RongIMClient.getInstance().sendMessage(type, targetId, messageContent, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                callbackProxy.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                callbackProxy.onSucceed(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                callbackProxy.onFailed(message, errorCode.getValue());
            }
        });
    }

    /**
     * Sends a prepared Message with the given push content and push data. Each stage hands the
     * proxy the SDK's message, and an error pairs that message with the int code.
     */
    public static void sendMessage(Message message,String pushContent,String push,final SendMessageCallbackProxy callbackProxy){
        RongIMClient.getInstance().sendMessage(message, pushContent, push, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                callbackProxy.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                callbackProxy.onSucceed(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                callbackProxy.onFailed(message, errorCode.getValue());
            }
        });
    }

    /**
     * Rebuilds a MessageContent from a Gson JsonObject that carries objectName plus type-specific
     * fields. Only RC:TxtMsg and RC:CmdMsg are recognized, and any other objectName returns null.
     * A null json returns null; a non-null json must contain objectName.
     */
    private static MessageContent toMessageContent(JsonObject json) {
        if (json == null) {
            return null;
        }

        String objectName = json.get("objectName").getAsString();
        if (objectName == null) {
            return null;
        }

        MessageContent messageContent = null;

        // Text needs content and may carry extra, so {"objectName":"RC:TxtMsg","content":"hi"}
        // gives a TextMessage with text hi and no extra set.
        if (objectName.equals("RC:TxtMsg")) {
            messageContent = TextMessage.obtain(json.get("content").getAsString());
            if (json.has("extra")) {
                ((TextMessage) messageContent).setExtra(json.get("extra").getAsString());
            }

        } else if (objectName.equals("RC:CmdMsg")) {
            // A command needs both name and data as strings.
            messageContent = CommandMessage.obtain(json.get("name").getAsString(), json.get("data").getAsString());
        }

        if (messageContent == null) {
            return null;
        }

        // userInfo is optional and skipped when absent or JSON null. When present it must hold
        // userId, name and portraitUrl, and the last is parsed into a Uri.
        if (json.has("userInfo") && !json.get("userInfo").isJsonNull()) {
            JsonObject ui = json.getAsJsonObject("userInfo");
            if (ui != null) {
                UserInfo userInfo = new UserInfo(ui.get("userId").getAsString()
                        , ui.get("name").getAsString()
                        , Uri.parse(ui.get("portraitUrl").getAsString()));
                messageContent.setUserInfo(userInfo);
            }
        }

        if (json.has("mentionedInfo") && !json.get("mentionedInfo").isJsonNull()) {
            JsonObject mi = json.getAsJsonObject("mentionedInfo");
            if (mi != null) {
                // The mentioned type is an int converted by MentionedType.valueOf, userIdList goes
                // through toStringList, and mentionedContent is read as a string.
                MentionedInfo.MentionedType type = MentionedInfo.MentionedType.valueOf(mi.get("type").getAsInt());
                ArrayList<String> uids = toStringList(mi.getAsJsonArray("userIdList"));
                String content = mi.get("mentionedContent").getAsString();
                MentionedInfo mentionedInfo = new MentionedInfo(type, uids, content);
                messageContent.setMentionedInfo(mentionedInfo);
            }
        }

        return messageContent;
    }

    /**
     * Converts each element with getAsString in index order. A null array gives null rather than
     * an empty list, and an empty array gives an empty list.
     */
    private static ArrayList<String> toStringList(JsonArray json) {
        if (json == null) {
            return null;
        }

        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < json.size(); i++) {
            list.add(json.get(i).getAsString());
        }

        return list;
    }

    /**
     * Returns the SDK's current user id synchronously, without a callback.
     */
    public static String getCurrentUserID(){
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /**
     * Maps each int through ConversationType.setValue and keeps positions, so {1,3} becomes a
     * two-element array in that order. A zero-length input, such as a varargs call with no types,
     * yields a zero-length array.
     */
    private static ConversationType[] ConvertToConversationTypeArray(int... conversationType){
        ConversationType [] ctArray = new ConversationType[conversationType.length];
        for (int i = 0; i < conversationType.length; i++) {
            ctArray[i] = ConversationType.setValue(conversationType[i]);
        }
        return ctArray;
    }

    /**
     * Receives the ConnectionStatus int from addConnectionStatusListener, in the same numbering
     * that getCurrentConnectionStatus returns.
     */
    public interface ConnectionStatusCallbackProxy {
        void onChanged(int value);
    }

    /**
     * jsonMsg is the content JSON with objectName added; i is the SDK listener's int argument,
     * passed through unchanged.
     */
    public interface ReceiveMessageCallbackProxy{
        void onReceived(String jsonMsg,int i);
    }

    /**
     * On success value is the SDK's connect success string; on failure it is the
     * ConnectionErrorCode int.
     */
    public interface ConnectCallbackProxy {
        void onSucceed(String value);

        void onFailed(int value);
    }

    public interface ConversationCallbackProxy {
        void onSucceed(Conversation conversation);

        void onFailed(int value);
    }

    /**
     * Shared by the five conversation-list wrappers; the list is the SDK's own, passed through.
     */
    public interface ConversationListCallbackProxy {
        void onSucceed(List<Conversation> conversationList);

        void onFailed(int value);
    }

    /**
     * Used by getTextMessageDraft, which never passes null to onSucceed.
     */
    public interface StringCallbackProxy {
        void onSucceed(String value);

        void onFailed(int value);
    }

    /**
     * Receives unread counts already unboxed from the SDK's Integer.
     */
    public interface IntCallbackProxy {
        void onSucceed(int value);

        void onFailed(int value);
    }

    /**
     * Receives the offline message duration from both the setter and the getter.
     */
    public interface LongCallbackProxy {
        void onSucceed(long value);

        void onFailed(int value);
    }

    /**
     * onSucceed takes a boxed Boolean, so the SDK's value is passed as is.
     */
    public interface BoolCallbackProxy {
        void onSucceed(Boolean value);

        void onFailed(int value);
    }

    /**
     * For operations whose success carries no value or whose Boolean result is dropped.
     */
    public interface CallbackProxy {
        void onSucceed();

        void onFailed(int value);
    }

    /**
     * The json strings are the changed key-value entries serialized as one flat JSON object.
     */
    public interface KVStatusCallbackProxy{
        void onDidSync(String chatRoomId);
        void onDidUpdate(String chatRoomId,String json);
        void onDidRemove(String chatRoomId, String json);
    }

    /**
     * Values use the ConversationNotificationStatus numbering, both on input and on success.
     */
    public interface NotificationStatusCallbackProxy {
        void onSucceed(int value);
        void onFailed(int value);
    }

    public interface SearchConversationListCallbackProxy {
        void onSucceed(List<SearchConversationResult> data);
        void onFailed(int code);
    }

    /**
     * Failure carries the ErrorCode enum, not its int.
     */
    public interface MessageCallbackProxy{
        void onSucceed(Message message);
        void onFailed(RongIMClient.ErrorCode errorCode);
    }

    public interface RecallMessageCallbackProxy{
        void onSucceed(RecallNotificationMessage message);
        void onFailed(RongIMClient.ErrorCode errorCode);
    }

    public interface MessageListCallbackProxy{
        void onSucceed(List<Message> messageList);
        void onFailed(int i);
    }

    public interface BlacklistStatusCallbackProxy{
        void onSucceed(RongIMClient.BlacklistStatus status);
        void onFailed(RongIMClient.ErrorCode errorCode);
    }

    public interface BlacklistCallbackProxy{
        void onSucceed(ArrayList<String> list);
        void onFailed(RongIMClient.ErrorCode errorCode);
    }

    /**
     * timestamp is the SDK's long rendered as a decimal string.
     */
    public interface ChatRoomMessageListCallbackProxy{
        void onSucceed(List<Message> messageList,String timestamp);
        void onFailed(int i);
    }

    public interface GetChatRoomInfoCallbackProxy{
        void onSucceed(ChatRoomInfo chatRoomInfo);
        void onFailed(RongIMClient.ErrorCode errorCode);
    }

    public interface GetChatRoomEntryCallbackProxy{
        void onSucceed(Map<String, String> entryMap);
        void onFailed(RongIMClient.ErrorCode errorCode);
    }

    /**
     * Failure carries an overall CoreErrorCode plus a map of per-entry error codes keyed by
     * string.
     */
    public interface SetChatRoomEntriesCallbackProxy{
        void onSucceed();
        void onFailed(IRongCoreEnum.CoreErrorCode errorCode,Map<String, IRongCoreEnum.CoreErrorCode>  entryErrors);
    }

    public interface GetNotificationQuietHoursCallbackProxy{
        void onSucceed(String startTime, int spanMinutes);
        void onFailed(RongIMClient.ErrorCode errorCode);
    }

    public interface GetTagsCallbackProxy {
        void onSucceed(List<TagInfo> tagInfos);
        void onFailed(IRongCoreEnum.CoreErrorCode coreErrorCode);
    }

    public interface GetTagsFromConversationCallbackProxy {
        void onSucceed(List<ConversationTagInfo> conversationTagInfos);
        void onFailed(IRongCoreEnum.CoreErrorCode coreErrorCode);
    }

    /**
     * onAttached and onSucceed receive the Message at each send stage; onFailed pairs the failed
     * Message with the int error code.
     */
    public interface SendMessageCallbackProxy{
        void onAttached(Message message);
        void onSucceed(Message message);
        void onFailed(Message message,int errorCode);
    }
}
