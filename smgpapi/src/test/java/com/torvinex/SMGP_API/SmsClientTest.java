/*
 * Runs SmsClient, SocketClient and TestActiveThread against real loopback sockets. Most tests use
 * an SmgpGateway started on a free port before each test, with the shared client already logged
 * in, and check the lines the gateway printed. Other tests open a bare ServerSocket and write the
 * gateway's side byte by byte, to force refused logins, unanswered link tests, split packets and
 * floods of Delivers. Results that arrive asynchronously are polled in loops bounded by a
 * deadline, so a failure shows up as a wrong count rather than a hang.
 */
package com.torvinex.SMGP_API;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.SmgpGateway;

/** SmsClient's jobs, each against the gateway stand-in on a free loopback port. */
class SmsClientTest {
    private SmgpGateway gateway;
    /**
     * JUnit 5 creates a new instance of the class for each test method, so each test gets its own
     * SmsClient.
     */
    private final SmsClient client = new SmsClient();

    @BeforeEach
    void login() throws Exception {
        // Port 0 lets the gateway bind any free port, which getPort then reports.
        gateway = new SmgpGateway(0, "demouser", "PASSWORD");
        gateway.start();
        // Every test starts from a successful Login, which returns 0; the failing cases below
        // return -1.
        assertEquals(0, client.Login("127.0.0.1", gateway.getPort(), "demouser", "PASSWORD", 5));
    }

    @AfterEach
    void stop() throws Exception {
        // Some tests disconnect the client themselves, so Disconnect is only called while the
        // client is still logged in.
        if (client.getIsLogined()) {
            client.Disconnect();
        }
        gateway.stop();
    }

    /** The texts of the messages that the gateway received, each after "MT src -> dest ". */
    private List<String> received(String prefix) {
        List<String> texts = new ArrayList<>();
        for (String line : gateway.lines()) {
            int at = line.indexOf("MT " + prefix);
            if (at >= 0) {
                // The slice skips "MT " and the prefix. For example, a line ending in "MT 1065 ->
                // 13800138000 [1/3] abc" gives "[1/3] abc".
                texts.add(line.substring(at + prefix.length() + 3));
            }
        }
        return texts;
    }

    @Test
    void loginNeedsALetterAndDigitNameAnIpv4AddressAPortAndAGateway() throws Exception {
        assertTrue(client.getIsLogined());
        assertNotNull(gateway.await("-> Login_Resp to demouser status 0", 1000));
        // Three logins are refused: a name with an underscore, a host name instead of an IPv4
        // address, and port 65536, which is one past the largest TCP port.
        assertEquals(-1, new SmsClient().Login("127.0.0.1", gateway.getPort(), "demo_user", "PASSWORD", 5));
        assertEquals(-1, new SmsClient().Login("localhost", gateway.getPort(), "demouser", "PASSWORD", 5));
        assertEquals(-1, new SmsClient().Login("127.0.0.1", 65536, "demouser", "PASSWORD", 5));
        int port = gateway.getPort();
        client.Disconnect();
        gateway.stop();
        // With the gateway stopped, nothing listens on the port, so the connection fails and Login
        // gives -1.
        assertEquals(-1, new SmsClient().Login("127.0.0.1", port, "demouser", "PASSWORD", 5));
    }

    /** A gateway that answers the logins on the server with the statuses given, in turn, and nothing else. */
    private static BlockingQueue<Socket> answerLogins(ServerSocket server, int... statuses) {
        BlockingQueue<Socket> accepted = new LinkedBlockingQueue<>();
        Thread answers = new Thread(() -> {
            try {
                for (int status : statuses) {
                    Socket socket = server.accept();
                    // Consumes exactly one 42-byte Login PDU, a 12-byte header plus a 30-byte
                    // body, without checking it.
                    new DataInputStream(socket.getInputStream()).readFully(new byte[42]);
                    // The 33-byte answer is the header with sequence 1, the given status, and 17
                    // zero bytes where the server authenticator and version go.
                    socket.getOutputStream().write(ByteBuffer.allocate(33).putInt(33)
                            .putInt(SMGP_RequestID.Login_Resp).putInt(1).putInt(status).array());
                    // Each connection is handed to the test in accept order, so the test can
                    // decide which sockets to wait on.
                    accepted.add(socket);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // As a daemon thread, it cannot keep the JVM alive if fewer logins come than statuses were
        // given.
        answers.setDaemon(true);
        answers.start();
        return accepted;
    }

    /** Reads what the client sends until the client closes the connection. */
    private static void assertClosedByTheClient(Socket socket) throws IOException {
        // If the client never closes the socket, the read times out after 30 s and the test fails
        // instead of hanging.
        socket.setSoTimeout(30000);
        while (socket.getInputStream().read() >= 0) {
        }
        socket.close();
    }

    @Test
    void aRefusedLoginFailsAndALoginAfterADisconnectStillReconnectsClosingTheConnectionsLeft() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The statuses are one refusal (21) followed by three accepted logins: two explicit
            // ones and the reconnection that the client makes by itself.
            BlockingQueue<Socket> accepted = answerLogins(server, 21, 0, 0, 0);
            SmsClient other = new SmsClient();
            assertEquals(-1, other.Login("127.0.0.1", server.getLocalPort(), "demouser", "WRONG", 5));
            assertFalse(other.getIsLogined());
            // The refused connection must be closed by the client itself.
            assertClosedByTheClient(accepted.take());
            assertEquals(0, other.Login("127.0.0.1", server.getLocalPort(), "demouser", "PASSWORD", 5));
            other.Disconnect();
            assertEquals(0, other.Login("127.0.0.1", server.getLocalPort(), "demouser", "PASSWORD", 5));
            // This is the connection of the login that Disconnect already ended; it is not
            // checked.
            accepted.take();
            // two link tests go unanswered: the client logs in again and closes the connection it leaves
            assertClosedByTheClient(accepted.take());
            // The fourth accepted login is the client's own reconnection, and it has to come
            // within 5 s.
            assertNotNull(accepted.poll(5, TimeUnit.SECONDS));
            other.Disconnect();
        }
    }

    @Test
    void sendSmsSendsAPartPerSeventyCharactersAndChecksTheNumbers() throws Exception {
        // 70 characters of "短信" plus 10 digits make 80 characters, so two parts are sent; SendSms
        // gives one status per part and comma-joined message IDs.
        String text = "短信".repeat(35) + "0123456789";
        StringBuilder msgID = new StringBuilder();
        assertArrayEquals(new int[] {0, 0}, client.SendSms("1065", "13800138000", text, false, msgID));
        assertEquals(2, msgID.toString().split(",").length);
        assertEquals(List.of(text.substring(0, 70), "0123456789"), received("1065 -> 13800138000 "));
        for (int i = 0; i < 100; i++) {
            // A hundred sends in a row must each get status 0.
            assertArrayEquals(new int[] {0}, client.SendSms("1065", "13900139000", "第" + i + "条", false, msgID));
        }
        // The status codes tell the cases apart: 46 for a letter in the source number, 47 for a
        // non-digit in the destination, and -2 for a client that never logged in.
        assertArrayEquals(new int[] {46}, client.SendSms("10a5", "13800138000", "x", false, new StringBuilder()));
        assertArrayEquals(new int[] {47}, client.SendSms("1065", "1380013800x", "x", false, new StringBuilder()));
        assertArrayEquals(new int[] {-2}, new SmsClient().SendSms("1065", "13800138000", "x", false, new StringBuilder()));
    }

    @Test
    void sendLongSmsSendsNumberedPartsWithTheirHeader() throws Exception {
        // The text is 110 digits plus 8 Chinese characters, 118 in all, cut into parts of 58
        // characters: 58, 58 and the last 2.
        String text = "0123456789".repeat(11) + "长短信的最后一段";
        StringBuilder msgID = new StringBuilder();
        assertArrayEquals(new int[] {0, 0, 0}, client.SendLongSms("1065", "13800138000", text, false, msgID));
        assertEquals(3, msgID.toString().split(",").length);
        // The gateway prints "[n/3]" only when it finds a matching UDH, so these lines also prove
        // the header of each part.
        assertEquals(List.of("[1/3] " + text.substring(0, 58), "[2/3] " + text.substring(58, 116),
                "[3/3] " + text.substring(116)), received("1065 -> 13800138000 "));
    }

    @Test
    void recvSmsGivesEachMessageFromAPhoneAndALongOneMerged() throws Exception {
        ArrayList<Sms> received = new ArrayList<>();
        // With nothing received yet, RecvSms gives -1.
        assertEquals(-1, client.RecvSms(received));
        // The text is 147 characters, over 70, so the gateway sends three parts of 67, 67 and 13
        // characters, and they must come back as one Sms.
        String longText = "一条上行长短信".repeat(21);
        gateway.command("mo 13900139000 1065 hello");
        gateway.command("mo 13900139000 1065 " + longText);
        for (long end = System.currentTimeMillis() + 10000; received.size() < 2
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            client.RecvSms(received);
        }
        assertEquals(2, received.size());
        // The numbers are trimmed before comparing, since they may carry trailing padding.
        assertEquals("13900139000", received.get(0).srcTermID.trim());
        assertEquals("1065", received.get(0).destTermID.trim());
        assertEquals("hello", received.get(0).msgContent);
        assertTrue(received.get(0).recvTime.matches("\\d{14}"));
        assertEquals(longText, received.get(1).msgContent);
    }

    @Test
    void messagesAndReportsThatComeInWhileTheyAreReadAreNotLost() throws Exception {
        // The test uses its own socket, with a single login answered by status 0, so that it can
        // write raw Delivers at full speed.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BlockingQueue<Socket> accepted = answerLogins(server, 0);
            SmsClient other = new SmsClient();
            assertEquals(0, other.Login("127.0.0.1", server.getLocalPort(), "demouser", "PASSWORD", 5));
            Socket gatewaySide = accepted.take();
            Thread answers = new Thread(() -> {
                try {
                    // Drains everything the client writes back, such as Deliver_Resps, so the
                    // client's writes never block on a full socket buffer.
                    gatewaySide.getInputStream().transferTo(OutputStream.nullOutputStream());
                } catch (IOException e) {
                }
            });
            answers.start();
            byte[] message = PduRulesTest.deliverBytes(0, 8, "mo".getBytes(StandardCharsets.UTF_16BE), new byte[0]);
            // The report content is ASCII text whose id field holds 10 NUL bytes and whose text
            // field holds 20.
            byte[] report = PduRulesTest.deliverBytes(1, 0, ("id:" + "\0".repeat(10) + " sub:001 dlvrd:001 submit date:"
                    + "2612180930 done date:2612180930 stat:DELIVRD err:000 text:" + "\0".repeat(20))
                    .getBytes(StandardCharsets.US_ASCII), new byte[0]);
            Thread sends = new Thread(() -> {
                try {
                    // The writes alternate, 10000 messages and 10000 reports, with no pause
                    // between them.
                    for (int i = 0; i < 20000; i++) {
                        gatewaySide.getOutputStream().write(i % 2 == 0 ? message : report);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            sends.start();
            ArrayList<Sms> received = new ArrayList<>();
            ArrayList<Report> reports = new ArrayList<>();
            // The loop polls without sleeping for up to 20 s; exactly 10000 of each means nothing
            // was lost or counted twice while reading went on.
            for (long end = System.currentTimeMillis() + 20000; (received.size() < 10000 || reports.size() < 10000)
                    && System.currentTimeMillis() < end; ) {
                other.RecvSms(received);
                other.RecvSmsReport(reports);
            }
            assertEquals(10000, received.size());
            assertEquals(10000, reports.size());
            other.Disconnect();
            gatewaySide.close();
        }
    }

    @Test
    void aPacketSplitOverTwoReadsAndTwoPacketsInOneReadEachReachTheListenersWhole() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A bare SocketClient is used so that the test sees the raw packets its listener
            // fires.
            SocketClient socketClient = new SocketClient();
            socketClient.Connect("127.0.0.1", server.getLocalPort());
            BlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
            socketClient.addMyEventListener(event -> packets.add(event.getRecBytes()));
            socketClient.start();
            try (Socket gatewaySide = server.accept()) {
                byte[] deliver = ByteBuffer.allocate(20).putInt(20).putInt(SMGP_RequestID.Deliver).putInt(1)
                        .putLong(7).array();
                byte[] linkTest = ByteBuffer.allocate(12).putInt(12).putInt(SMGP_RequestID.Active_Test).putInt(2)
                        .array();
                OutputStream out = gatewaySide.getOutputStream();
                // The first 5 bytes carry the length field and one byte of the RequestID, so the
                // packet is split inside its header.
                out.write(deliver, 0, 5);
                out.flush();
                // The pause makes the first piece arrive in a read of its own.
                Thread.sleep(200);
                // The 27 bytes are the Deliver's remaining 15 bytes followed by the whole 12-byte
                // link test, so one read holds the end of one packet and all of the next.
                out.write(ByteBuffer.allocate(27).put(deliver, 5, 15).put(linkTest).array());
                out.flush();
                // Only the first 20 bytes are compared, so a longer event buffer still passes.
                assertArrayEquals(deliver, Arrays.copyOf(packets.poll(2, TimeUnit.SECONDS), 20));
                assertArrayEquals(linkTest, Arrays.copyOf(packets.poll(2, TimeUnit.SECONDS), 12));
            }
            socketClient.Disconnect();
        }
    }

    @Test
    void recvSmsReportGivesTheReportOfTheMessageThatSendSmsSent() throws Exception {
        ArrayList<Report> reports = new ArrayList<>();
        // With no report waiting, RecvSmsReport gives -1.
        assertEquals(-1, client.RecvSmsReport(reports));
        StringBuilder msgID = new StringBuilder();
        assertArrayEquals(new int[] {0}, client.SendSms("1065", "13800138000", "状态报告测试", true, msgID));
        for (long end = System.currentTimeMillis() + 10000; reports.isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            client.RecvSmsReport(reports);
        }
        assertEquals(1, reports.size());
        Report report = reports.get(0);
        // The report's ID must equal the one that SendSms returned for the sent message.
        assertEquals(msgID.toString(), report.msgID);
        assertEquals("DELIVRD", report.stat);
        // Both dates use ten digits, in the form yyMMddHHmm.
        assertTrue(report.submit_date.matches("\\d{10}") && report.done_date.matches("\\d{10}"));
        // The gateway puts the first 20 bytes of the UCS2 text into the report: 12 bytes for the
        // six characters and 8 zero bytes, which read back as four NUL characters.
        assertEquals("状态报告测试\0\0\0\0", report.txt);
        // The report runs from the recipient back to the sender, so its source and destination
        // numbers are the message's swapped.
        assertEquals("13800138000", report.srcTermID);
        assertEquals("1065", report.destTermID);
    }

    @Test
    void answersTheLinkTestAndLogsInAgainWhenTheGatewayComesBack() throws Exception {
        // The "test" command makes the gateway send an Active_Test, which the client must answer.
        gateway.command("test");
        assertNotNull(gateway.await("<- Active_Test_Resp from demouser", 2000));
        int port = gateway.getPort();
        gateway.stop();
        // A new gateway is started on the same port, so the client can find it again when it
        // reconnects.
        gateway = new SmgpGateway(port, "demouser", "PASSWORD");
        gateway.start();
        // Up to 40 s are allowed for the client's own reconnection and login.
        assertNotNull(gateway.await("-> Login_Resp to demouser status 0", 40000));
        for (long end = System.currentTimeMillis() + 2000; !client.getIsLogined()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }
        assertTrue(client.getIsLogined());
    }

    @Test
    void twoUnansweredLinkTestsAreCountedAndAskForAReconnect() throws Exception {
        // This SocketClient is never started, so no response is ever read and every link test goes
        // unanswered.
        SocketClient unread = new SocketClient();
        unread.Connect("127.0.0.1", gateway.getPort());
        TestActiveThread thread = new TestActiveThread(unread);
        // With a 200 ms timeout, two misses happen quickly; the thread must then count 2 retries,
        // fire one reconnect event and end within the join's 10 s.
        thread.set_timeout(200);
        AtomicInteger reconnects = new AtomicInteger();
        thread.addMyEventListener(event -> reconnects.incrementAndGet());
        thread.start();
        thread.join(10000);
        assertEquals(2, thread.getRetryCount());
        assertEquals(1, reconnects.get());
        unread.Disconnect();
    }

    @Test
    void aLinkTestAnsweredAtOnceIsNotMissed() throws Exception {
        byte[] resp = ByteBuffer.allocate(12).putInt(12).putInt(SMGP_RequestID.Active_Test_Resp).putInt(1).array();
        // Each write fires the Active_Test_Resp on another thread and waits for it, so the
        // response arrives before WriteBytesToNetStream has even returned.
        SocketClient answersAtOnce = new SocketClient() {
            @Override
            public void WriteBytesToNetStream(byte[] msgBytes) {
                Thread answer = new Thread(() -> fireRecMsgEvent(new MsgReceivedEvent(resp)));
                answer.start();
                try {
                    answer.join(200);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        TestActiveThread thread = new TestActiveThread(answersAtOnce);
        thread.set_timeout(500);
        AtomicInteger reconnects = new AtomicInteger();
        thread.addMyEventListener(event -> reconnects.incrementAndGet());
        // The thread keeps testing the link as long as it is answered, so it runs as a daemon and
        // cannot hold the JVM open.
        thread.setDaemon(true);
        thread.start();
        // 1.5 s covers three 500 ms timeouts, and none of them may count as a miss.
        Thread.sleep(1500);
        assertEquals(0, thread.getRetryCount());
        assertEquals(0, reconnects.get());
    }

    @Test
    void disconnectSendsExit() throws Exception {
        // Disconnecting a client that never logged in must not throw.
        new SmsClient().Disconnect();
        client.Disconnect();
        assertFalse(client.getIsLogined());
        // A logged-in client's Disconnect must send an Exit to the gateway.
        assertNotNull(gateway.await("<- Exit from demouser", 2000));
    }
}
