/*
 * Client side of an SMGP connection: it logs in, sends messages and collects incoming messages and
 * status reports. Login opens a SocketClient, sends the login packet and reads the 33-byte
 * response. On success it registers a listener that splits received buffers into packets for
 * DecodeRecMsg, and it starts a TestActiveThread whose event marks the session lost and loops on
 * Login. DecodeRecMsg stores submit responses by sequence ID and wakes the sender waiting in
 * waitResp. It also buffers or queues deliveries and answers deliveries and link tests. Callers
 * drain the queues with RecvSms and RecvSmsReport; Disconnect ends the session and any retry loop.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.NumberTools;
import com.torvinex.SMGP_API.Util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Sms中心类 提供了Sms接口中的所有方法
 *
 */
public class SmsClient {
    private SocketClient sc = null;
    private TestActiveThread testActiveThread = null;
    private String _ipAddress = "203.0.113.10";
    private int _port = 3058;
    private String _userName = "Test";
    private String _pwd = "123456";
    private int _timeout = 5000;
    /**
     * Monitor shared by waitResp, which waits on it up to the timeout, and DecodeRecMsg, which
     * notifies it when a Submit_Resp arrives.
     */
    private Object sendSmsResp = new Object();

    // 接收线程写入、调用者读取，以自身为锁
    private List<Sms> _smsReceivedList = Collections.synchronizedList(new ArrayList<Sms>());
    private List<Report> _smsReportList = Collections.synchronizedList(new ArrayList<Report>());
    /**
     * Submit status and message ID by sequence ID, written on the receiving side and removed by
     * GetSubmitResp once read.
     */
    private Map<Integer, Integer> _submitRespMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    private Map<Integer, String> _msgIDMap = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * At most one partial multi-part message per source number, read and written only through
     * addLongSms.
     */
    private HashMap<String, LongDeliver> longsmsbuffer = new HashMap<String, LongDeliver>();

    /**
     * Also cleared by the link-test listener, which makes the next Login call reconnect instead of
     * returning 0 at once.
     */
    private boolean isLogined = false;

    /**
     * 取登录状态
     *
     * @return true-成功；false-失败
     */
    public boolean getIsLogined() {
        return isLogined;
    }

    protected void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    private void DecodeRecMsg(byte[] recData, int offset)
            throws UnsupportedEncodingException {
        String msgID = "";
        // Every packet starts with a 12-byte header: total length at 0, request ID at 4 and
        // sequence ID at 8; the body begins at 12.
        int requestID = NumberTools.bytes2int(recData, offset + 4);
        int seqID = NumberTools.bytes2int(recData, offset + 8);

        try {
            switch (requestID) {
                case SMGP_RequestID.Submit_Resp:
                    // The message ID joins fields read at 12, 15 and 19, each turned into hex and
                    // left-padded to at least two digits, the same scheme SMGP_Deliver uses; the
                    // status follows the 10-byte ID, at 22.
                    msgID = StringTools.PadLeft(
                            Integer.toHexString(NumberTools.bytes2int2(recData,
                                    offset + 12)), 2, '0')
                            + StringTools.PadLeft(
                            Integer.toHexString(NumberTools.bytes2int(
                                    recData, offset + 15)), 2, '0')
                            + StringTools.PadLeft(
                            Integer.toHexString(NumberTools.bytes2int2(
                                    recData, offset + 19)), 2, '0');
                    int status = NumberTools.bytes2int(recData, offset + 22);
                    // Both maps are filled before notify, so the sender woken in waitResp finds
                    // the entry in GetSubmitResp; notify does not check which sequence ID arrived,
                    // GetSubmitResp does.
                    _submitRespMap.put(seqID, status);
                    _msgIDMap.put(seqID, msgID);

                    synchronized (sendSmsResp) {
                        sendSmsResp.notify();
                    }
                    break;

                case SMGP_RequestID.Deliver:

                    SMGP_Deliver deliverMsg = new SMGP_Deliver(recData, offset);

                    // TP_udhi 1 marks one part of a multi-part message whose content begins with
                    // the 6-byte header, so it is buffered instead of queued.
                    if (deliverMsg.getTP_udhi() == 1) {
                        addLongSms(deliverMsg);
                    } else {

                        // Byte 22 is the report flag: 0 is a message from a user, and any other
                        // value is parsed as a status report.
                        if (recData[offset + 22] == 0) {
                            _smsReceivedList.add(deliverMsg.ToSms());
                        } else {
                            Report report = new Report();
                            // Offsets 84, 87 and 91 lie 3, 6 and 10 bytes into the content, which
                            // starts at 81, and are formatted like the Submit_Resp message ID.
                            report.msgID = StringTools.PadLeft(Integer.toHexString(NumberTools.bytes2int2(recData, offset + 84)), 2, '0')
                                    + StringTools.PadLeft(Integer.toHexString(NumberTools.bytes2int(recData, offset + 87)), 2, '0')
                                    + StringTools.PadLeft(Integer.toHexString(NumberTools.bytes2int2(recData, offset + 91)), 2, '0');
                            // Fields are cut at fixed distances from their keys: for
                            // "stat:DELIVRD", the index of "stat" plus 5 skips "stat:" and the
                            // next 7 characters are kept; the dates skip key and colon and keep 10
                            // characters.
                            int index = deliverMsg.getMsgContent().indexOf("stat");
                            report.stat = deliverMsg.getMsgContent().substring(index + 5, index + 12);
                            index = deliverMsg.getMsgContent().indexOf("submit date");
                            report.submit_date = deliverMsg.getMsgContent().substring(index + 12, index + 22);
                            index = deliverMsg.getMsgContent().indexOf("done date");
                            report.done_date = deliverMsg.getMsgContent().substring(index + 10, index + 20);
                            report.txt = new String(recData, offset + 183, 20, "UTF-16BE");
                            report.srcTermID = deliverMsg.getSrcTermID().trim();
                            report.destTermID = deliverMsg.getDestTermID().trim();

                            _smsReportList.add(report);
                        }
                    }

                    // Every Deliver, including reports and multi-part pieces, is answered with a
                    // Deliver_Resp built from its 10 raw message ID bytes and its sequence ID.
                    byte[] msgIDBytes = new byte[10];
                    System.arraycopy(recData, offset + 12, msgIDBytes, 0, 10);
                    sc.WriteBytesToNetStream(SendData.GetInstance()
                            .GetDeliverRespBytes(msgIDBytes, 0, seqID));
                    break;

                case SMGP_RequestID.Active_Test:
                    // The gateway's link test is answered with the same sequence ID.
                    sc.WriteBytesToNetStream(SendData.GetInstance()
                            .GetActiveRespBytes(seqID));
                    break;

                default:
                    break;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    private void addLongSms(SMGP_Deliver dm) {
        String srcTermID = dm.getSrcTermID();
        LongDeliver longDeliver = longsmsbuffer.get(srcTermID);
        if (longDeliver != null) {
            // Parts are grouped only by source number. With result 1 the merged message is queued
            // and the buffer dropped. With -1 (count mismatch, bad or repeated part number), the
            // parts collected so far are queued one by one with their "(n/t)" prefix, and the
            // rejected part starts a new buffer.
            int curstat = longDeliver.addDeliver(dm);
            if (curstat == 0) {
                return;
            } else if (curstat == 1) {
                _smsReceivedList.add(longDeliver.MergeDeliver().ToSms());
                longsmsbuffer.remove(srcTermID);
            } else if (curstat == -1) {
                SMGP_Deliver[] tmpdeliver = longDeliver.popDeliver();
                for (int i = 0; i < tmpdeliver.length; i++) {
                    _smsReceivedList.add(tmpdeliver[i].ToSms());
                }
                longsmsbuffer.put(srcTermID, new LongDeliver(dm));
                return;
            }
        } else {
            longsmsbuffer.put(srcTermID, new LongDeliver(dm));
            return;
        }
    }

    /**
     * 登录
     *
     * @param ipAddress 服务器IP地址
     * @param port      服务器端口
     * @param userName  用户名
     * @param pwd       密码
     * @param timeout   接收超时，单位：秒
     * @return 0－登录成功；-1－登录失败
     */
    public int Login(String ipAddress, int port, String userName, String pwd,
                     int timeout) {
        // When already logged in this returns 0 without reconnecting; bad parameters return -1
        // before any state changes.
        if (getIsLogined() || !checkLoginParam(ipAddress, port, userName)) {
            // 已登录或参数验证不过
            return isLogined ? 0 : -1;
        }

        _ipAddress = ipAddress;
        _port = port;
        _userName = userName;
        _pwd = pwd;
        _timeout = timeout;

        try {
            if (sc != null) {
                sc.Disconnect(); // 关闭上一次的连接
            }
            sc = new SocketClient();
            sc.Connect(ipAddress, port);

            byte[] loginBytes = SendData.GetInstance().GetLoginBytes(userName, pwd);
            sc.WriteBytesToNetStream(loginBytes);

            // readNBytes blocks until 33 bytes arrive or the stream ends; the request ID at 4 must
            // be Login_Resp and the status at 12 must be 0.
            byte[] tmpBuf = new byte[33];
            sc.getIn().readNBytes(tmpBuf, 0, tmpBuf.length);

            // Login_Resp，且Status为0
            if (NumberTools.bytes2int(tmpBuf, 4) == SMGP_RequestID.Login_Resp && NumberTools.bytes2int(tmpBuf, 12) == 0) {
                sc.addMyEventListener(new MsgReceivedListener() {

                    @Override
                    public void MsgReceived(MsgReceivedEvent recMsgEvent) {
                        try {

                            byte[] recBytes = recMsgEvent.getRecBytes();

                            // 处理多包合并
                            for (int offset = 0; recBytes.length > offset; ) {
                                if (recBytes.length - offset < 12) {
                                    return; // 剩余数据不足一个包头
                                }
                                // Each packet's first four bytes give its full length, so a buffer
                                // holding a 12-byte packet and then a 33-byte one is decoded at
                                // offsets 0 and 12, and the loop ends at 45.
                                int len = NumberTools.bytes2int(recBytes, offset);
                                if (len == 0) {
                                    return; // 没有取到数据
                                }
                                if (len < 12 || len > recBytes.length - offset) {
                                    return; // 包长度与已接收数据不符
                                }
                                DecodeRecMsg(recBytes, offset);
                                offset += len;
                            }
                        } catch (UnsupportedEncodingException e) {
                        }
                    }

                });

                sc.start();
                isLogined = true;
                isExit = false;

                testActiveThread = new TestActiveThread(sc);
                testActiveThread.setName("TestActice");
                testActiveThread.start();
                testActiveThread
                        .addMyEventListener(new TestActiveRespListener() {

                            @Override
                            public void TestActiveRespReceived(
                                    TestActiveRespEvent testActiveResp) {

                                // isLogined must be false before StartRetryConnect, otherwise
                                // Login's first check would return 0 without reconnecting; the
                                // retry loop runs inside this listener call.
                                isLogined = false;
                                StartRetryConnect();
                            }
                        });
            }
        } catch (IOException e) {
        }
        // Reached when the response was not a successful Login_Resp or an IOException was thrown.
        if (!isLogined) {
            sc.Disconnect(); // 登录失败，关闭连接
        }
        return isLogined ? 0 : -1;
    }

    private boolean isExit = false;

    private void StartRetryConnect() {
        int ret = -1;
        // Retries every 5 seconds until Login returns 0 or Disconnect sets isExit.
        while (ret < 0 && !isExit) {
            ret = Login(_ipAddress, _port, _userName, _pwd, _timeout);

            try {
                if (ret != 0) {
                    Thread.sleep(5000);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 关闭短信接收、发送、状态返回
     *
     */
    public void Disconnect() {
        if (sc == null) {
            return; // 从未登录
        }
        // 结束类中与服务器直接连接的线程
        sc.interrupt();
        // The link test and logout packets are written only while a session is up; the 10 ms sleep
        // gives the logout time to leave before the socket closes.
        if (isLogined) {
            try {
                sc.WriteBytesToNetStream(SendData.GetInstance()
                        .GetActiveBytes());
                sc.WriteBytesToNetStream(SendData.GetInstance()
                        .GetLoginoutBytes());
                Thread.sleep(10);// 睡眠10毫秒确保LOGINOUT发送出去
            } catch (Exception e) {// 捕获所有异常
                e.printStackTrace();
            }

        }

        // Set before the link-test thread is stopped, so a running StartRetryConnect loop ends
        // after its current attempt.
        isExit = true;
        if (testActiveThread != null
                && testActiveThread.getState() != Thread.State.TERMINATED) {
            // 结束检测激活的线程
            testActiveThread.Stop();
            testActiveThread = null;
        }

        isLogined = false;

        sc.Disconnect();
    }

    /**
     * 发送短讯
     *
     * @param srcNo        发送号码
     * @param destNo       接受号码
     * @param content      消息内容
     * @param isNeedReport 是否需要状态报告
     * @param msgID        返回唯一标识该短消息的编号
     * @return 46-发送号码验证失败; 47-接收号码验证失败; -2-未登录或发送异常; -1-无应答; 其余为服务器返回的状态
     */
    public synchronized int[] SendSms(String srcNo, String destNo,
                                      String content, boolean isNeedReport, StringBuilder msgID) {

        // Number checks come first and return a one-element array holding 46 or 47; after that, -2
        // stands for not logged in.
        int[] result = new int[1];
        result[0] = checkSendSmsParam(srcNo, destNo);
        if (result[0] != 1) {
            return result;
        }
        result[0] = -2;

        StringBuilder seqID = new StringBuilder();

        if (getIsLogined()) {
            // Chunks hold 70 characters, with one result entry per chunk; when an answer is
            // missing the array returns at once, and entries for chunks not sent keep the int
            // default of 0.
            Vector<byte[]> splitContent = SplitContent(content, 70);

            result = new int[splitContent.size()];
            for (int i = 0; i < splitContent.size(); i++) {
                try {
                    byte[] temp = SendData.GetInstance().GetSubmitBytes(srcNo,
                            destNo, splitContent.get(i), isNeedReport, seqID, _userName);

                    if (waitResp(temp) == false) {
                        result[i] = -1;
                        return result;
                    }

                    result[i] = GetSubmitResp(seqID, msgID, i);
                    // GetSubmitResp parses the whole builder as the sequence ID, so each chunk
                    // needs a fresh one.
                    seqID = new StringBuilder();
                } catch (InterruptedException ex) {
                    result[i] = -1;
                } catch (IOException e) {
                    result[i] = -2;
                }
            }

            return result;
        }
        return result;
    }

    /**
     * 发送长短信
     *
     * @param srcNo        发送号码
     * @param destNo       接受号码
     * @param content      消息内容
     * @param isNeedReport 是否需要状态报告
     * @param msgID        返回唯一标识该短消息的编号
     * @return -2-未登录或发送异常; -1-无应答; 其余为服务器返回的状态
     */
    public synchronized int[] SendLongSms(String srcNo, String destNo,
                                          String content, boolean isNeedReport, StringBuilder msgID) {

        int[] result = new int[1];
        result[0] = -2;

        if (getIsLogined()) {
            StringBuilder seqID = new StringBuilder();
            // 58 characters make 116 bytes, so with the 6-byte header each part is 122 bytes.
            Vector<byte[]> splitContent = SplitContent(content, 58);

            result = new int[splitContent.size()];
            // One reference value from 1 to 255, written into byte 3 of every part of this
            // message.
            int randomKey = (int) (Math.random() * 255) + 1;
            for (int i = 0; i < splitContent.size(); i++) {
                try {
                    // Part numbers are 1-based, so with 3 chunks byte 4 holds 3 and byte 5 holds
                    // 1, 2 and 3 in turn.
                    byte[] temp = SendData
                            .GetInstance()
                            .GetSubmitBytes(
                                    srcNo,
                                    destNo,
                                    AddContentHeader(splitContent.get(i), splitContent.size(), i + 1, randomKey), isNeedReport, i + 1,
                                    splitContent.size(), seqID, _userName);

                    if (waitResp(temp) == false) {
                        result[i] = -1;
                        return result;
                    }

                    result[i] = GetSubmitResp(seqID, msgID, i);
                    seqID = new StringBuilder();
                } catch (InterruptedException ex) {
                    result[i] = -1;
                } catch (IOException e) {
                    result[i] = -2;
                }
            }
            return result;
        }
        return result;
    }

    // 发送Sms并等待结果所用，不可能多个SendSms同时发生；持锁发送，应答的通知不会早于wait
    private boolean waitResp(byte[] submitBytes) throws InterruptedException, IOException {
        synchronized (sendSmsResp) {
            sc.WriteBytesToNetStream(submitBytes);

            long startTime = System.currentTimeMillis();
            // _timeout is in seconds, so 5 gives a 5000 ms wait; an answer is assumed when wait
            // returns before that much time has passed.
            sendSmsResp.wait(_timeout * 1000);
            long endTime = System.currentTimeMillis();
            if ((endTime - startTime) < (_timeout * 1000)) {
                return true;
            } else {
                return false;
            }
        }
    }

    private int GetSubmitResp(StringBuilder seqID, StringBuilder msgID, int i) {
        Integer seqIDInt = Integer.valueOf(seqID.toString());
        // A missing entry gives -1. A found one is removed from both maps, and the IDs of later
        // chunks are appended after a comma, so two chunks give "id1,id2".
        if (!_submitRespMap.isEmpty() && _submitRespMap.containsKey(seqIDInt)) {
            int status = _submitRespMap.get(seqIDInt);
            _submitRespMap.remove(seqIDInt);

            if (i > 0) {
                msgID.append(",");
            }
            msgID.append(_msgIDMap.get(seqIDInt));
            _msgIDMap.remove(seqIDInt);
            return status;
        } else {
            return -1;
        }
    }

    /*
     * 将消息内容拆成每条给定字符数的多条数据,编码为UTF-16BE
     */
    private Vector<byte[]> SplitContent(String strcontent, int eachCount) {
        // An empty string gives 0 bytes and 0 chunks, so SendSms returns an empty array.
        byte[] content;
        try {
            content = strcontent.getBytes("UTF-16BE");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        ByteArrayInputStream buf = new ByteArrayInputStream(content);
        Vector<byte[]> tmpv = new Vector<byte[]>();
        int eachBytesCount = eachCount * 2;
        // Ceiling division: 150 characters are 300 bytes, and at 70 characters (140 bytes) per
        // chunk that gives 3 chunks of 140, 140 and 20 bytes.
        int msgCount = content.length % (eachCount * 2) == 0 ? content.length
                / (eachCount * 2) : (content.length / (eachCount * 2)) + 1;
        int leftLen = content.length;
        for (int i = 0; i < msgCount; i++) {

            byte[] tmp = new byte[eachBytesCount];
            if (leftLen < eachBytesCount) {
                tmp = new byte[leftLen];
            }
            try {
                buf.read(tmp);
                tmpv.add(tmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            leftLen -= tmp.length;
        }
        return tmpv;
    }

    /*
     * 设置长短信的UDHI
     */
    private byte[] AddContentHeader(byte[] content, int total, int num,
                                    int randomKey) {
        // Prepends 6 bytes: a fixed three-byte prefix, then the reference, the part count and the
        // part number, the positions LongDeliver reads on receipt; counts above 255 do not fit the
        // byte.
        byte[] newcontent = new byte[content.length + 6];

        newcontent[0] = 0x05;
        newcontent[1] = 0x00;
        newcontent[2] = 0x03;
        newcontent[3] = (byte) randomKey;
        newcontent[4] = (byte) total;
        newcontent[5] = (byte) num;
        System.arraycopy(content, 0, newcontent, 6, content.length);

        return newcontent;
    }

    /**
     * 接收短讯
     *
     * @param smsRecList 接收短讯的内容
     * @return 失败返回 -1; 成功 0
     */
    public int RecvSms(ArrayList<Sms> smsRecList) {
        // Locking the synchronized list makes the copy and the clear one step, so an add from the
        // receiving side lands in this batch or the next; the caller's list is left unchanged when
        // -1 is returned.
        synchronized (_smsReceivedList) {
            if (!_smsReceivedList.isEmpty()) {
                for (Sms de : _smsReceivedList) {
                    smsRecList.add(de);
                }
                _smsReceivedList.clear();
                return 0;
            } else {
                return -1;
            }
        }
    }

    public int RecvSmsReport(ArrayList<Report> smsReportList) {
        synchronized (_smsReportList) {
            if (!_smsReportList.isEmpty()) {
                for (Report re : _smsReportList) {
                    smsReportList.add(re);
                }
                _smsReportList.clear();
                return 0;
            } else {
                return -1;
            }
        }
    }

    /*
     * 登录时用户名、IP地址、端口的验证 返回true 和 false
     */
    private boolean checkLoginParam(String ipAddress, int port, String userName) {
        // User names may hold only letters and digits. The address must be dot-separated decimal
        // parts, each from 0 to 255, so host names are refused, and the port must be 0 to 65535.
        Pattern pattern = Pattern.compile("[0-9]*");
        Pattern patternUserName = Pattern.compile("[a-zA-Z0-9]*");
        if (!patternUserName.matcher(userName).matches()) {
            // userName 存在非法字符
            return false;
        }

        String[] strtemp = ipAddress.split("\\.");
        for (String str : strtemp) {
            if (pattern.matcher(str).matches()) {
                int num = Integer.parseInt(str);
                if (num < 0 || num > 255) {
                    // ipAddress 验证失败
                    return false;
                }
            } else {
                // ipAddress 包含非数字部分
                return false;
            }
        }

        if (port < 0 || port > 65535) {
            // port 验证失败
            return false;
        }

        return true;
    }

    /**
     * send时srcNo和destNo等的验证
     *
     * @param srcNo  发送号码
     * @param destNo 接收号码
     * @return 1-验证通过；46-发送号码非法；47-接收号码非法
     */
    private static int checkSendSmsParam(String srcNo, String destNo) {
        Pattern pattern = Pattern.compile("[0-9]*");
        // Numbers must be digits only, and an empty string also matches the pattern.
        if (!pattern.matcher(srcNo).matches()) {
            // srcNo 存在非法字符 非数字
            return 46;
        }

        if (!pattern.matcher(destNo).matches()) {
            // destNo 存在非法字符 非数字
            return 47;
        }
        return 1;
    }
}
