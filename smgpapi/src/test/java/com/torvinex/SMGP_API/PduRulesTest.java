/*
 * Builds PDUs by hand and checks the encoding rules the message jobs depend on, without opening a
 * socket. One group of tests checks the lengths and offsets that SendData and SMGP_Submit write.
 * Another checks that SMGP_Deliver decodes the content and TLVs. A third checks how LongDeliver
 * accepts, rejects, merges or pops the parts of a long message. deliverBytes is also used by
 * SmsClientTest to write raw Deliver PDUs from its own gateway-side socket.
 */
package com.torvinex.SMGP_API;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.torvinex.SMGP_API.Util.NumberTools;

/** The rules of the PDUs that the jobs rest on, where no job's test reaches a fault. */
class PduRulesTest {

    /** A Deliver PDU from 13900139000 to 1065, a report (1) or not (0), with the MsgFormat, content and TLVs. */
    static byte[] deliverBytes(int isReport, int format, byte[] content, byte[] tlvs) {
        // The fixed size 89 is the 12-byte header plus 77 body bytes: MsgID 10, IsReport 1,
        // MsgFormat 1, RecvTime 14, SrcTermID 21, DestTermID 21, MsgLength 1 and 8 reserved bytes.
        // MsgLength is a single byte, so content must stay under 256 bytes.
        ByteBuffer pdu = ByteBuffer.allocate(89 + content.length + tlvs.length);
        // The header holds the total length, RequestID 3 and sequence 1. The MsgID is left as ten
        // zero bytes, and the numbers are zero-padded to 21 bytes.
        pdu.putInt(pdu.capacity()).putInt(3).putInt(1).put(new byte[10]).put((byte) isReport).put((byte) format)
                .put("20261218093000".getBytes()).put(Arrays.copyOf("13900139000".getBytes(), 21))
                .put(Arrays.copyOf("1065".getBytes(), 21)).put((byte) content.length).put(content)
                .put(new byte[8]).put(tlvs);
        return pdu.array();
    }

    /** A Deliver from 13900139000, in the MsgFormat, with the content and TLVs given. */
    static SMGP_Deliver deliver(int format, byte[] content, byte[] tlvs) {
        return new SMGP_Deliver(deliverBytes(0, format, content, tlvs), 0);
    }

    /** Part number of total of a long message with the key 7, with its UDH and TP_udhi. */
    static SMGP_Deliver part(int number, int total, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_16BE);
        // The six-byte UDH is 05 00 03, the reference key 7, the total and the part number; the
        // UCS2 text is copied after it.
        byte[] content = Arrays.copyOf(new byte[] {5, 0, 3, 7, (byte) total, (byte) number}, 6 + bytes.length);
        System.arraycopy(bytes, 0, content, 6, bytes.length);
        // TLV bytes 0,2,0,1,1 are tag 0x0002 with length 1 and value 1, which marks the content as
        // starting with a UDH.
        return deliver(8, content, new byte[] {0, 2, 0, 1, 1});
    }

    @Test
    void submitIsAsLongAsItsFieldsForOneNumber() {
        byte[] shortOne = SendData.GetInstance().GetSubmitBytes("1065", "13800138000", new byte[10], false,
                new StringBuilder(), "demouser");
        // The expected length is the 12-byte header, 114 fixed body bytes, one 21-byte DestTermID
        // and the 10 content bytes, with no TLVs; the first int must repeat that total.
        assertEquals(12 + 114 + 21 + 10, shortOne.length);
        assertEquals(shortOne.length, NumberTools.bytes2int(shortOne, 0));
        byte[] twelfthPart = SendData.GetInstance().GetSubmitBytes("1065", "13800138000", new byte[10], false,
                12, 12, new StringBuilder(), "demouser");
        // The part-numbered overload adds three TLVs of 5 bytes each (2-byte tag, 2-byte length,
        // 1-byte value), and the last one is tag 0x0009 carrying 12.
        assertEquals(12 + 114 + 21 + 10 + 3 * 5, twelfthPart.length);
        assertArrayEquals(new byte[] {0, 9, 0, 1, 12}, Arrays.copyOfRange(twelfthPart, twelfthPart.length - 5,
                twelfthPart.length));
    }

    @Test
    void submitWritesTheChargedNumberBeforeTheCountAndTheRecipient() {
        SMGP_Submit submit = new SMGP_Submit();
        submit.setSrcTermID("1065");
        submit.setChargeTermID("13700137000");
        submit.setDestTermIDCount((byte) 1);
        submit.setDestTermID("13800138000");
        submit.setMsgContent(new byte[2]);
        byte[] body = submit.ToBytes();
        // ToBytes returns the body without the header. The 21-byte ChargeTermID sits at body
        // offset 83, ahead of the one-byte DestTermIDCount at 104 and the first DestTermID at 105.
        assertEquals("13700137000", new String(body, 83, 11, StandardCharsets.US_ASCII));
        assertEquals(1, body[104]);
        assertEquals("13800138000", new String(body, 105, 11, StandardCharsets.US_ASCII));
    }

    @Test
    void packetsBuiltOnTwoThreadsAtOnceEachKeepTheirOwnHeader() throws Exception {
        // Both threads add to this one set, so any sequence ID that is handed out twice makes add
        // return false and fails the test.
        Set<Integer> seqIDs = ConcurrentHashMap.newKeySet();
        Thread linkTests = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                byte[] active = SendData.GetInstance().GetActiveBytes();
                assertEquals(12, NumberTools.bytes2int(active, 0));
                assertEquals(SMGP_RequestID.Active_Test, NumberTools.bytes2int(active, 4));
                assertTrue(seqIDs.add(NumberTools.bytes2int(active, 8)));
            }
        });
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // An assertion failing on the second thread would otherwise only kill that thread; the
        // handler keeps the failure so that the check after join sees it.
        linkTests.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
        linkTests.start();
        for (int i = 0; i < 20000; i++) {
            StringBuilder seqID = new StringBuilder();
            byte[] submit = SendData.GetInstance().GetSubmitBytes("1065", "13800138000", new byte[10], false, seqID,
                    "demouser");
            assertEquals(submit.length, NumberTools.bytes2int(submit, 0));
            assertEquals(SMGP_RequestID.Submit, NumberTools.bytes2int(submit, 4));
            assertEquals(seqID.toString(), String.valueOf(NumberTools.bytes2int(submit, 8)));
            assertTrue(seqIDs.add(NumberTools.bytes2int(submit, 8)));
        }
        linkTests.join();
        assertNull(failure.get());
    }

    @Test
    void deliverReadsGbTextInFormat15() {
        // MsgFormat 15 must be decoded as GB text, so the GBK-encoded bytes must come back as the
        // same four characters.
        assertEquals("国标短信", deliver(15, "国标短信".getBytes(Charset.forName("GBK")), new byte[0]).getMsgContent());
    }

    @Test
    void deliverReadsTpUdhiAndLinkIdAndKeepsTheOtherTlvs() {
        SMGP_Deliver deliver = deliver(8, "hi".getBytes(StandardCharsets.UTF_16BE),
                new byte[] {0, 2, 0, 1, 1, 0, 3, 0, 6, 'L', 'I', 'N', 'K', '4', '2', 0, 9, 0, 1, 3});
        assertEquals("hi", deliver.getMsgContent());
        assertEquals(1, deliver.getTP_udhi());
        assertEquals("LINK42", deliver.getLinkID());
        assertEquals(1, deliver.getOtherTlv().length);
        assertEquals(SMGP_TlvId.PkTotal, deliver.getOtherTlv()[0].Tag);
        assertEquals("3", deliver.getOtherTlv()[0].Value);
    }

    @Test
    void longDeliverMergesPartsThatCameOutOfOrder() {
        LongDeliver longDeliver = new LongDeliver(part(2, 3, "第二部分"));
        // The first two results show that a new part of an incomplete message gives 0, and the
        // same part number offered again gives -1.
        assertEquals(0, longDeliver.addDeliver(part(3, 3, "第三部分")));
        assertEquals(-1, longDeliver.addDeliver(part(3, 3, "第三部分")));
        // The last missing part gives 1, and the merge follows the part numbers, not the order of
        // arrival.
        assertEquals(1, longDeliver.addDeliver(part(1, 3, "第一部分")));
        assertEquals("第一部分第二部分第三部分", longDeliver.MergeDeliver().getMsgContent());
    }

    @Test
    void aBrokenLongMessageComesOutAsItsReadableParts() {
        String third = "第三部分".repeat(16);
        LongDeliver longDeliver = new LongDeliver(part(1, 3, "第一部分"));
        assertEquals(0, longDeliver.addDeliver(part(3, 3, third)));
        // A part whose total (2) differs from the message's total (3) is refused with -1.
        assertEquals(-1, longDeliver.addDeliver(part(1, 2, "另一条")));
        SMGP_Deliver[] parts = longDeliver.popDeliver();
        // popDeliver gives the parts held so far, each prefixed with "(number/total)", and skips
        // the missing part 2.
        assertEquals("(1/3)第一部分", parts[0].getMsgContent());
        assertEquals("(3/3)" + third, parts[1].getMsgContent());
        // The prefix "(3/3)" is 5 characters and the text is 64, and each takes two bytes in UCS2,
        // so MsgLength is 138.
        assertEquals(2 * (5 + 64), parts[1].getMsgLength());
    }
}
