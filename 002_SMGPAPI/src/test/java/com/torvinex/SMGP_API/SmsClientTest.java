package com.torvinex.SMGP_API;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.SmgpGateway;

/** SmsClient's jobs, each against the gateway stand-in on a free loopback port. */
class SmsClientTest {
    private SmgpGateway gateway;
    private final SmsClient client = new SmsClient();

    @BeforeEach
    void login() throws Exception {
        gateway = new SmgpGateway(0, "demouser", "PASSWORD");
        gateway.start();
        assertEquals(0, client.Login("127.0.0.1", gateway.getPort(), "demouser", "PASSWORD", 5));
    }

    @AfterEach
    void stop() throws Exception {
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
                texts.add(line.substring(at + prefix.length() + 3));
            }
        }
        return texts;
    }

    @Test
    void loginNeedsALetterAndDigitNameAnIpv4AddressAPortAndAGateway() throws Exception {
        assertTrue(client.getIsLogined());
        assertNotNull(gateway.await("-> Login_Resp to demouser status 0", 1000));
        assertEquals(-1, new SmsClient().Login("127.0.0.1", gateway.getPort(), "demo_user", "PASSWORD", 5));
        assertEquals(-1, new SmsClient().Login("localhost", gateway.getPort(), "demouser", "PASSWORD", 5));
        assertEquals(-1, new SmsClient().Login("127.0.0.1", 65536, "demouser", "PASSWORD", 5));
        int port = gateway.getPort();
        client.Disconnect();
        gateway.stop();
        assertEquals(-1, new SmsClient().Login("127.0.0.1", port, "demouser", "PASSWORD", 5));
    }

    @Test
    void sendSmsSendsAPartPerSeventyCharactersAndChecksTheNumbers() throws Exception {
        String text = "短信".repeat(35) + "0123456789";
        StringBuilder msgID = new StringBuilder();
        assertArrayEquals(new int[] {0, 0}, client.SendSms("1065", "13800138000", text, false, msgID));
        assertEquals(2, msgID.toString().split(",").length);
        assertEquals(List.of(text.substring(0, 70), "0123456789"), received("1065 -> 13800138000 "));
        for (int i = 0; i < 100; i++) {
            assertArrayEquals(new int[] {0}, client.SendSms("1065", "13900139000", "第" + i + "条", false, msgID));
        }
        assertArrayEquals(new int[] {46}, client.SendSms("10a5", "13800138000", "x", false, new StringBuilder()));
        assertArrayEquals(new int[] {47}, client.SendSms("1065", "1380013800x", "x", false, new StringBuilder()));
        assertArrayEquals(new int[] {-2}, new SmsClient().SendSms("1065", "13800138000", "x", false, new StringBuilder()));
    }

    @Test
    void sendLongSmsSendsNumberedPartsWithTheirHeader() throws Exception {
        String text = "0123456789".repeat(11) + "长短信的最后一段";
        StringBuilder msgID = new StringBuilder();
        assertArrayEquals(new int[] {0, 0, 0}, client.SendLongSms("1065", "13800138000", text, false, msgID));
        assertEquals(3, msgID.toString().split(",").length);
        assertEquals(List.of("[1/3] " + text.substring(0, 58), "[2/3] " + text.substring(58, 116),
                "[3/3] " + text.substring(116)), received("1065 -> 13800138000 "));
    }

    @Test
    void recvSmsGivesEachMessageFromAPhoneAndALongOneMerged() throws Exception {
        ArrayList<Sms> received = new ArrayList<>();
        assertEquals(-1, client.RecvSms(received));
        String longText = "一条上行长短信".repeat(21);
        gateway.command("mo 13900139000 1065 hello");
        gateway.command("mo 13900139000 1065 " + longText);
        for (long end = System.currentTimeMillis() + 10000; received.size() < 2
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            client.RecvSms(received);
        }
        assertEquals(2, received.size());
        assertEquals("13900139000", received.get(0).srcTermID.trim());
        assertEquals("1065", received.get(0).destTermID.trim());
        assertEquals("hello", received.get(0).msgContent);
        assertTrue(received.get(0).recvTime.matches("\\d{14}"));
        assertEquals(longText, received.get(1).msgContent);
    }

    @Test
    void recvSmsReportGivesTheReportOfTheMessageThatSendSmsSent() throws Exception {
        ArrayList<Report> reports = new ArrayList<>();
        assertEquals(-1, client.RecvSmsReport(reports));
        StringBuilder msgID = new StringBuilder();
        assertArrayEquals(new int[] {0}, client.SendSms("1065", "13800138000", "状态报告测试", true, msgID));
        for (long end = System.currentTimeMillis() + 10000; reports.isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            client.RecvSmsReport(reports);
        }
        assertEquals(1, reports.size());
        Report report = reports.get(0);
        assertEquals(msgID.toString(), report.msgID);
        assertEquals("DELIVRD", report.stat);
        assertTrue(report.submit_date.matches("\\d{10}") && report.done_date.matches("\\d{10}"));
        assertEquals("状态报告测试\0\0\0\0", report.txt);
        assertEquals("13800138000", report.srcTermID);
        assertEquals("1065", report.destTermID);
    }

    @Test
    void answersTheLinkTestAndLogsInAgainWhenTheGatewayComesBack() throws Exception {
        gateway.command("test");
        assertNotNull(gateway.await("<- Active_Test_Resp from demouser", 2000));
        int port = gateway.getPort();
        gateway.stop();
        gateway = new SmgpGateway(port, "demouser", "PASSWORD");
        gateway.start();
        assertNotNull(gateway.await("-> Login_Resp to demouser status 0", 40000));
        for (long end = System.currentTimeMillis() + 2000; !client.getIsLogined()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
        }
        assertTrue(client.getIsLogined());
    }

    @Test
    void twoUnansweredLinkTestsAreCountedAndAskForAReconnect() throws Exception {
        SocketClient unread = new SocketClient();
        unread.Connect("127.0.0.1", gateway.getPort());
        TestActiveThread thread = new TestActiveThread(unread);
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
        thread.setDaemon(true);
        thread.start();
        Thread.sleep(1500);
        assertEquals(0, thread.getRetryCount());
        assertEquals(0, reconnects.get());
    }

    @Test
    void disconnectSendsExit() throws Exception {
        client.Disconnect();
        assertFalse(client.getIsLogined());
        assertNotNull(gateway.await("<- Exit from demouser", 2000));
    }
}
