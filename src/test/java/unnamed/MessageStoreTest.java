/*
 * Checks how MessageStore sends, receives, pages history, withdraws and deletes messages for the
 * app user u1. A second ImClient, logged in as u2, talks to the backend at TestApp.backend and
 * plays the other party. connectBoth wires callbacks that fill the shared lists peerInbox and
 * sendResults, and it waits until both u1 and u2 are connected before any test runs. Each test
 * drives u1 through MessageStore or u2 through raw requests, then polls with TestApp.await until
 * the expected callbacks have arrived.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.valbevel.imsdk.netty.exception.TimeErrorException;
import com.valbevel.imsdk.netty.im.ImClient;
import com.valbevel.imsdk.netty.im.callback.ImClientConnectStatusCallback;
import com.valbevel.imsdk.netty.im.callback.SendMessageCallback;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.valbevel.im.TestApp;

/**
 * The messaging rules the chats rest on, between the app's user u1 and a second client for u2.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {
    /**
     * Every message that u2's client receives, in arrival order, including withdrawal and deletion
     * notices.
     */
    private final List<MsgBean> peerInbox = new ArrayList<>();
    /**
     * Send outcomes for chat u2 in callback order: the MsgBean itself on success, or the Throwable
     * on error, so tests can check both object identity and exception type.
     */
    private final List<Object> sendResults = new ArrayList<>();
    private ImClient peer;
    /**
     * Sticky: once any status equals CONNECTED, this stays true, so a later status change cannot
     * make the await miss it.
     */
    private boolean peerConnected;
    /**
     * Set by any onConnected call, whatever its success flag.
     */
    private boolean connected;

    @Before
    public void connectBoth() {
        ImConnectionManager.getInstance().addConnectListener(new ImClientConnectStatusCallback() {
            public void onConnecting() {
            }

            public void onConnected(boolean success) {
                connected = true;
            }

            public void onConnectFailed() {
            }

            public void onTokenExpired() {
            }
        });
        // The callback is keyed by chat id, so only sends to u2 are recorded in sendResults.
        ImConnectionManager.getInstance().registerSendMessageCallback("u2", new SendMessageCallback() {
            public void onAttached(MsgBean message) {
            }

            public void onSuccess(MsgBean message) {
                sendResults.add(message);
            }

            public void onError(MsgBean message, Throwable throwable) {
                sendResults.add(throwable);
            }
        });
        peer = new ImClient(TestApp.backend.url(), "u2", new ImClient.Listener() {
            public void onConnectStatus(int status) {
                peerConnected |= status == ImClient.CONNECTED;
            }

            public void onMessage(MsgBean message) {
                peerInbox.add(message);
            }

            public void onReadReceipt(String fp, String targetId, int sendStatus, long readCount, long totalCount) {
            }

            public void onOnlineStatus(String uid, boolean online, String deviceType) {
            }

            public void onUsersRemoved(String chatId, String[] uids) {
            }
        });
        // Both connections must be up before a test sends anything, so await polls until both
        // flags hold.
        peer.connect();
        TestApp.await(() -> connected && peerConnected);
    }

    @After
    public void closePeer() {
        peer.close();
    }

    /**
     * The chat type is 1 when the id begins with "g" (a group such as g1) and 0 otherwise; the
     * message goes out as u1 through MessageStore.
     */
    private MsgBean sendText(String to, String text) {
        MsgBean msg = MsgBean.obtainTextMsg(to, to.startsWith("g") ? 1 : 0, TextMsgContent.obtain(text, null));
        MessageStore.getInstance().sendMsg(msg);
        return msg;
    }

    /**
     * Posts the message as u2 straight to the backend's im/send, bypassing MessageStore, so u1
     * sees it only as an incoming message.
     */
    private MsgBean peerSends(String to, String text) throws Exception {
        MsgBean msg = MsgBean.obtainTextMsg(to, to.startsWith("g") ? 1 : 0, TextMsgContent.obtain(text, null));
        peer.request("im/send", new Gson().toJson(msg));
        return msg;
    }

    @Test
    public void sentMessageIsAcknowledgedAndReachesOnlyItsChat() throws Exception {
        MsgBean sent = sendText("u2", "hello");
        TestApp.await(() -> sendResults.size() == 1 && peerInbox.size() == 1);
        // The success callback must hand back the very object that was sent, which by then carries
        // a server id starting with "m" and send status 2.
        assertTrue(sendResults.get(0) == sent && sent.getsMsgId().startsWith("m") && sent.getSendStatus() == 2);
        assertEquals("hello", peerInbox.get(0).getTextMsgContent().getContent());
        // The peer's copy shares the server id, which links what u1 sent with what u2 received.
        assertEquals(sent.getsMsgId(), peerInbox.get(0).getsMsgId());

        // Listeners go on u2, u3 and g1; nothing is sent to u3, so hearing exactly two entries
        // shows that each message reaches only its own chat.
        List<String> heard = new ArrayList<>();
        for (String chat : new String[]{"u2", "u3", "g1"}) {
            MessageStore.getInstance().registerMessageListener(chat, (bean, toId) ->
                    heard.add(chat + ":" + bean.getFromUid() + ">" + toId + ":" + bean.getTextMsgContent().getContent() + ":" + bean.isMeSend()));
        }
        peerSends("u1", "back");
        peerSends("g1", "all");
        TestApp.await(() -> heard.size() == 2);
        // Each entry reads chat:fromUid>toId:text:isMeSend; the group message is expected with g1
        // as both sender and target.
        assertEquals(List.of("u2:u2>u1:back:false", "g1:g1>g1:all:false"), heard);
    }

    @Test
    public void sendWithoutAcknowledgementTimesOut() {
        // With the backend stopped, no acknowledgement can come back.
        TestApp.backend.stop();
        MsgBean sent = sendText("u2", "lost");
        // Advances the main looper by exactly the send timeout, so the pending send's timer fires
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ImClient.SEND_TIMEOUT_MS));
        TestApp.await(() -> sendResults.size() == 1);
        assertTrue(sendResults.get(0) instanceof TimeErrorException);
        // A timed-out send is marked -1 and keeps no server id.
        assertEquals(-1, sent.getSendStatus());
        assertEquals("", sent.getsMsgId());
    }

    @Test
    public void historyPagesGoBackwardsAndEnd() throws Exception {
        // u2 sends m1 to m25 in order, so m25 is the newest message in the u1–u2 chat.
        for (int i = 1; i <= 25; i++) {
            peerSends("u1", "m" + i);
        }
        List<List<MsgBean>> pages = new ArrayList<>();
        MessageStore.getInstance().registerLoadCallback("u2", new MessageLoadCallback() {
            public void onLoadStart() {
            }

            public void onFirstLoad(List<MsgBean> list, int count) {
                pages.add(list);
            }

            public void onHistoryLoad(List<MsgBean> list, boolean isFirstLoad) {
                assertFalse(isFirstLoad);
                pages.add(list);
            }
        });
        // The first load gives the 20 newest messages, oldest first. Each later history load
        // anchors on the oldest message of the previous page. The fifth argument is the number
        // loaded so far (20, 40, 47), and the sixth is the page size, 20.
        MessageStore.getInstance().loadMessages("u2", true, false, null, 0, 0);
        TestApp.await(() -> pages.size() == 1);
        MessageStore.getInstance().loadMessages("u2", false, false, pages.get(0).get(0), 20, 20);
        TestApp.await(() -> pages.size() == 2);
        MessageStore.getInstance().loadMessages("u2", false, false, pages.get(1).get(0), 40, 20);
        TestApp.await(() -> pages.size() == 3);
        MessageStore.getInstance().loadMessages("u2", false, false, pages.get(2).get(0), 47, 20);
        TestApp.await(() -> pages.size() == 4);
        assertEquals(20, pages.get(0).size());
        // Page one runs from m6 to m25.
        assertEquals("m6", pages.get(0).get(0).getTextMsgContent().getContent());
        assertEquals("m25", pages.get(0).get(19).getTextMsgContent().getContent());
        // Before them, the 22 seeded messages (seed.json).
        assertEquals(20, pages.get(1).size());
        // Page two ends with m1 to m5 at indexes 15 to 19, so its first 15 entries are the newest
        // seeded messages.
        assertEquals("m1", pages.get(1).get(15).getTextMsgContent().getContent());
        assertEquals(7, pages.get(2).size());
        // The remaining 7 seeded messages, oldest first. 20 + 20 + 7 = 47, which is everything, so
        // the load from 47 must come back empty.
        assertEquals("Hi Bob", pages.get(2).get(0).getTextMsgContent().getContent());
        assertTrue(pages.get(3).isEmpty());
    }

    @Test
    public void withdrawAndBothSidesDeleteReachThePeer() {
        MsgBean first = sendText("u2", "oops");
        MsgBean second = sendText("u2", "gone");
        TestApp.await(() -> sendResults.size() == 2 && peerInbox.size() == 2);
        List<String> results = new ArrayList<>();
        // Withdraw and delete both start before either result is awaited; each callback string
        // joins the fp and the boolean, for example the fp followed by "true".
        MessageStore.getInstance().withdrawMsg(first, (fp, ok) -> results.add(fp + ok));
        MessageStore.getInstance().deleteMsg(second, true, (fp, ok) -> results.add(fp + ok));
        // Four inbox entries are expected: the two messages plus one notice for each action.
        TestApp.await(() -> results.size() == 2 && peerInbox.size() == 4);
        assertTrue(results.contains(first.getFp() + true) && results.contains(second.getFp() + true));
        // The two notices may arrive in either order, so they are told apart by type: the test
        // takes 8 as the withdrawal and 9 as the deletion.
        MsgBean withdraw = peerInbox.get(2).getMessageType() == 8 ? peerInbox.get(2) : peerInbox.get(3);
        MsgBean delete = peerInbox.get(2).getMessageType() == 9 ? peerInbox.get(2) : peerInbox.get(3);
        assertEquals(first.getsMsgId(), withdraw.getBackMsgContent().getsMsgId());
        assertEquals("u1", withdraw.getFromUid());
        assertEquals(second.getsMsgId(), delete.getsMsgId());
        // Deleting for both sides also drops the message from u1's local store, so looking it up
        // by fp gives null.
        assertNull(MessageStore.getInstance().getMsgByFp("u2", second.getFp()));
    }
}
