/*
 * Reassembles a long incoming message from its parts. Each part's UTF-16BE content starts with a
 * 6-byte header whose byte 4 is the part count and byte 5 the part's 1-based number. The
 * constructor takes the first part seen and sizes a slot array from its count, and AddDeliver
 * fills further slots and reports when all are present. MergeDeliver then joins the bodies into
 * the first part. popDeliver instead returns whatever parts arrived, each with a readable
 * "(n/total)" prefix, and CheckIfOverTime calls it once no part has come in for the given number
 * of seconds.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.ByteArrayTools;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class LongDeliver {
    /**
     * One slot per part, indexed by part number minus one; a null slot means that part has not
     * arrived.
     */
    private SMGP_Deliver[] gDeliver;
    private long lastactivetime;//当前长短信存储时间

    private int total = 0;// 总包数
    private int count = 0; // 收到包数
    /**
     * Sum of body lengths in bytes with headers excluded, used by MergeDeliver to size the joined
     * buffer.
     */
    private int totalMsgLength = 0;

    /**
     * 唯一构造函数
     * @param delivermsg 接收到的第一条短信
     */
    public LongDeliver(SMGP_Deliver delivermsg) {
        // 获取第一条短信接收的时间
        lastactivetime = System.currentTimeMillis();

        byte[] deliverBytes = null;
        try {
            deliverBytes = delivermsg.getMsgContent().getBytes("UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int curnum = 0;
        // Content shorter than the 6-byte header leaves total at 0 and the part unstored. The
        // count byte is signed, so a value above 127 is clamped to 0.
        if (deliverBytes != null && deliverBytes.length >= 6) {
            // 初始化消息数组
            total = Math.max(deliverBytes[4], 0);
            curnum = deliverBytes[5];
        }
        // 总的消息包数
        gDeliver = new SMGP_Deliver[total];

        // 放入消息
        if (curnum >= 1 && curnum <= total) {
            // A first part whose number is outside 1..total is dropped and count stays 0; with
            // count 3 and number 2 the part lands in slot 1.
            gDeliver[curnum - 1] = delivermsg;
            // 总长度中包括了6个byte的长短信头
            totalMsgLength = deliverBytes.length - 6;
            count = 1;
        }
    }

    /**
     * 增加中间的包数
     * @param delivermsg 增加的包数量
     * @return -1错误 0 未完成  1 完成
     */
    public int AddDeliver(SMGP_Deliver delivermsg) {
        // 记录最后一次收到短信的时间
        lastactivetime = System.currentTimeMillis();

        // A part is accepted only if its count matches the first part's, its number is in range
        // and its slot is still empty, so a duplicate or a part of another long message returns
        // -1.
        byte[] deliverBytes = null;
        try {
            deliverBytes = delivermsg.getMsgContent().getBytes("UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 设置数组
        if (deliverBytes != null && deliverBytes.length >= 6
                && deliverBytes[4] == total
                && deliverBytes[5] >= 1 && deliverBytes[5] <= total
                && gDeliver[deliverBytes[5] - 1] == null) {
            gDeliver[deliverBytes[5] - 1] = delivermsg;
            totalMsgLength = totalMsgLength + (deliverBytes.length - 6);
            count++;
            // Complete once the received count reaches total; for example, the third of three
            // parts returns 1.
            if (count == total) {
                return 1; // 收到所有包
            } else {
                return 0;
            }
        } else {
            return -1; // 错误的
        }
    }

    /**
     * 合并所有收到的短信
     * @return 返回合并后短信
     */
    public SMGP_Deliver MergeDeliver() {
        // Every slot is read, so this is meant for after AddDeliver has returned 1.
        byte[] mergeMsgContent = new byte[totalMsgLength];
        int nav = 0;
        try {
            for (int i = 0; i < total; i++) {
                byte[] tempBytes = gDeliver[i].getMsgContent().getBytes(
                        "UTF-16BE");
                // Each body is copied without its 6 header bytes, in part-number order.
                System.arraycopy(tempBytes, 6, mergeMsgContent, nav, tempBytes.length - 6);
                nav = nav + (tempBytes.length - 6);
            }
            // The joined text replaces the first part's content, so the returned object keeps the
            // first part's numbers, ID and time.
            gDeliver[0].setMsgContent(new String(mergeMsgContent,"UTF-16BE"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return gDeliver[0];
    }

    /**
     * 断包,返回现有包
     * @return 返回已收到的各条短信
     */
    public SMGP_Deliver[] popDeliver() {
        // Sized by count, which equals the number of filled slots; filled in part-number order.
        SMGP_Deliver[] returnDeliver = new SMGP_Deliver[count];
        int j = 0;
        try {
            for (int i = 0; i < total; i++) {
                if (gDeliver[i] != null) {
                    returnDeliver[j] = gDeliver[i];
                    byte[] content = returnDeliver[j].getMsgContent().getBytes("UTF-16BE");
                    // The binary header is replaced by its text form, so part 2 of 3 starts with
                    // "(2/3)", and the message length is recomputed from the new UTF-16BE bytes.
                    byte[] tmpB = ByteArrayTools.MergeByteArray(ChangeLongHeader(content),
                            Arrays.copyOfRange(content, 6, content.length));
                    returnDeliver[j].setMsgContent(new String(tmpB,"UTF-16BE"));
                    returnDeliver[j].setMsgLength(returnDeliver[j].getMsgContent().getBytes("UTF-16BE").length);
                    j++;
                }
            }
            return returnDeliver;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnDeliver;
    }

    /**
     * 生成"(序号/总数)"形式的长短信头,以方便阅览
     * @param header 头字节
     * @return byte[] 新的头bytes
     */
    private static byte[] ChangeLongHeader(byte[] header) {
        String str = new StringBuilder("(").append(header[5]).append("/").append(
                header[4]).append(")").toString();
        return str.getBytes(StandardCharsets.UTF_16BE);
    }

    /**
     * 断包,返回现有包
     * @param second 未合并的间隔时长，超过此时长就强制返回现有包
     * @return SMGP_Deliver[] 如果是超时则返回已收到的包，否则返回null
     */
    public SMGP_Deliver[] CheckIfOverTime(int second) {
        // 如果当前时间和最后一次时间差大于second秒,则返回现有的包
        if (System.currentTimeMillis() - lastactivetime > second * 1000) {
            // The clock is reset by the constructor and by every AddDeliver call, including
            // rejected ones.
            return popDeliver();
        } else {
            return null;
        }
    }
}
