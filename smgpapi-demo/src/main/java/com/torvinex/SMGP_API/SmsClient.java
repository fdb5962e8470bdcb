/*
 * Client for an SMGP gateway. Login connects, authenticates, registers a receive listener and
 * starts a link-test thread. SendSms and SendLongSms split text into parts and, for each part,
 * write a submit packet and wait on a shared lock for its response. The listener cuts incoming
 * buffers into packets for DecodeRecMsg, which stores submit responses by sequence number and
 * wakes the sender, queues messages and reports for RecvSms and RecvSmsReport, and assembles
 * long-message parts per sender. When the link-test thread signals, the client logs in again every
 * 5 seconds until it succeeds or Disconnect sets isExit.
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

/**
 * 用于发送短信的类,提供发送短信的基本API
 */
public class SmsClient {

    /**
     * Null until the first Login; each Login replaces it after closing the old one, and Disconnect
     * closes it.
     */
    private SocketClient sc = null;

    /**
     * Created on each successful login; its event marks the client logged out and starts
     * reconnecting.
     */
    private TestActiveThread testActiveThread = null; // 用来测试连接的活动情况的线程

    // 服务器名称
    private String _ipAddress = "203.0.113.10";

    // 服务端口
    private int _port = 3058;

    // 帐号
    private String _userName = "Test";

    // 密码
    private String _pwd = "YOUR_PASSWORD";

    // 超时时间
    private int _timeout = 5000;

    // 用于发送等待的检查的对象
    private Object sendSmsResp = new Object();

    // 接收到的短信暂存list（接收线程写入、调用者读取，以自身为锁）
    private List<Sms> _smsReceivedList = Collections.synchronizedList(new ArrayList<Sms>());

    // 接收到的Report的暂存list
    private List<Report> _smsReportList = Collections.synchronizedList(new ArrayList<Report>());

    // Submit信息响应Resp
    private Map<Integer, Integer> _submitRespMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());

    // SubmitResp的msgID
    private Map<Integer, String> _msgIDMap = Collections.synchronizedMap(new HashMap<Integer, String>());

    // 用于记录长短信的大包的缓冲区
    private HashMap<String, LongDeliver> longsmsbuffer = new HashMap<String, LongDeliver>();

    /**
     * Set true after a login response with status 0, and cleared by the link-test event and by
     * Disconnect; the send methods return -2 while it is false.
     */
    private boolean isLogined = false;

    /** 获取是否已经成功登陆sp
     * @return the isLogined
     */
    public boolean getIsLogined() {
        return isLogined;
    }

    /**
     * 为链路检查线程提供的设置登录状态改变的函数
     * @param isLogined
     *            the isLogined to set
     */
    protected void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    // 解析返回的信息
    /**
     * 分析相应报文,将分析结果记录到 _smsReportList, _smsReceivedList 两个列表中 
     * @param recData recData:收到的报文
     * @param offset 需要读取的位移
     * @throws UnsupportedEncodingException
     */
    private void DecodeRecMsg(byte[] recData, int offset)
            throws UnsupportedEncodingException {
        String msgID = "";
        // Every packet starts with a 12-byte header: length at 0, command ID at 4 and sequence
        // number at 8.
        int requestID = NumberTools.bytes2int(recData, offset + 4);
        int seqID = NumberTools.bytes2int(recData, offset + 8);
        try {
            switch (requestID) {
            case SMGP_RequestID.Submit_Resp: {
                // Same ID form as for a delivered message: three fields inside the 10 ID bytes at
                // offset 12, each in hex and padded.
                msgID = new StringBuilder(StringTools.PadLeft(Integer
                        .toHexString(NumberTools.bytes2int2(recData, offset + 12)), 2, '0'))
                        .append(StringTools.PadLeft(Integer
                        .toHexString(NumberTools.bytes2int(recData, offset + 15)), 2,
                                        '0')).append(StringTools.PadLeft(Integer
                        .toHexString(NumberTools.bytes2int2(recData, offset + 19)), 2,
                                                '0')).toString();
                // The status is read right after the 10-byte ID.
                int status = NumberTools.bytes2int(recData, offset + 22);
                // Both maps are filled before notify, so the woken sender finds its entry under
                // the sequence number it sent.
                _submitRespMap.put(seqID, status);
                _msgIDMap.put(seqID, msgID); // 记录对应的msgID
                synchronized (sendSmsResp) {
                    // Taking sendSmsResp here blocks while a sender holds it between writing and
                    // entering wait. notify wakes at most one waiting send, and the send methods
                    // are synchronized, so only one is waiting.
                    sendSmsResp.notify(); // 触发等待
                }
            }
                break;
            case SMGP_RequestID.Deliver: {
                SMGP_Deliver deliverMsg = new SMGP_Deliver(recData, offset);
                // 判断是否为长短信
                if (deliverMsg.getTP_udhi() == 1) {
                    AddLongSms(deliverMsg);
                } else {
                    // 判断是否为status的上行报告
                    if (recData[offset + 22] == 0) {
                        // Byte 22 is the same report flag SMGP_Deliver reads; 0 means an ordinary
                        // incoming message.
                        _smsReceivedList.add(deliverMsg.ToSms()); // 将消息加入消息列表
                    } else { // 是一个Report报告
                        Report report = new Report();
                        // The report's own ID is read from inside the content area, which starts
                        // at 81, in the same three-field hex form as submit IDs. This lets it be
                        // compared with a msgID returned by a send method.
                        report.msgID = new StringBuilder(StringTools.PadLeft(Integer
                                .toHexString(NumberTools.bytes2int2(recData, offset + 84)), 2, '0'))
                                .append(StringTools
                                        .PadLeft(Integer
                                                .toHexString(NumberTools.bytes2int(recData,
                                                        offset + 87)), 2, '0'))
                                .append(StringTools
                                        .PadLeft(Integer
                                                .toHexString(NumberTools.bytes2int2(recData,
                                                        offset + 91)), 2, '0')).toString();
                        // 获取state
                        int index = deliverMsg.getMsgContent()
                                .indexOf("stat");
                        // Fixed-width slices follow each key. After "stat" one separator character
                        // is skipped and 7 characters are taken, so "stat:DELIVRD" yields
                        // "DELIVRD". After "submit date" and after "done date" one character is
                        // skipped and 10 are taken.
                        report.stat = deliverMsg.getMsgContent().substring(
                                index + 5, index + 12);
                        index = deliverMsg.getMsgContent().indexOf(
                                "submit date");
                        report.submit_date = deliverMsg.getMsgContent()
                                .substring(index + 12, index + 22);
                        index = deliverMsg.getMsgContent()
                                .indexOf("done date");
                        report.done_date = deliverMsg.getMsgContent()
                                .substring(index + 10, index + 20);
                        // 20 bytes at offset 183 decoded as UTF-16BE give 10 characters of text.
                        report.txt = new String(recData, offset + 183, 20,
                                "UTF-16BE");
                        // 判定手机判断手机发送状态
                        // 发送方号码
                        report.srcTermID = deliverMsg.getSrcTermID().trim();
                        // 接收方号码
                        report.destTermID = deliverMsg.getDestTermID().trim();
                        // 将发送状态加入到短信状态报告列表中
                        _smsReportList.add(report);
                    }
                }
                // 返回Deliver响应
                byte[] msgIDBytes = new byte[10];
                // The 10 raw ID bytes are echoed back with status 0 and the same sequence number,
                // for ordinary messages, reports and long-message parts alike.
                System.arraycopy(recData, offset + 12, msgIDBytes, 0, 10);
                sc.WriteBytesToNetStream(SendData.GetInstance()
                        .GetDeliverRespBytes(msgIDBytes, 0, seqID));
            }
                break;
            case SMGP_RequestID.Active_Test: // 对端发来链路检测
                // The server's link test is answered with its own sequence number; other command
                // IDs match no case and are ignored.
                sc.WriteBytesToNetStream(SendData.GetInstance().GetActiveRespBytes(seqID));
                break;
            }
        } catch (IOException e1) {
            // A write failure is printed and this packet's handling ends; the caller's loop goes
            // on with the next packet.
            e1.printStackTrace();
        }
    }

    // 加长短信到缓冲区
    /**
     * 该方法用于将短信加入到可行的短信缓冲区中
     * @param dm 接收到的短信
     */
    private void AddLongSms(SMGP_Deliver dm) {
        // 判断长短信中内容
        if (longsmsbuffer.get(dm.getSrcTermID()) != null) {
            // Parts are grouped by the raw, untrimmed source number, so each sender has at most
            // one long message being assembled at a time.
            int curstat = longsmsbuffer.get(dm.getSrcTermID()).AddDeliver(dm); // 从根据发送方的号码获取LongDeliver对象，并将短信传入
            if (curstat == 0) { // 是否全部接收完毕
                return; // 0：未接全
            } else if (curstat == 1) { // 接全则将这个包加入到短信列表中
                // On completion the joined message becomes one Sms, and the buffer entry is
                // removed so a later long message from the same sender starts fresh.
                _smsReceivedList
                        .add(longsmsbuffer.get(dm.getSrcTermID()).MergeDeliver().ToSms());
                longsmsbuffer.remove(dm.getSrcTermID());
            } else if (curstat == -1) { // 出错则将已有的包全部弹出,并以当前短信重新缓存
                // On rejection (a part of another message, a duplicate or an out-of-range number),
                // the parts collected so far are delivered one by one with "(n/total)" prefixes,
                // and the current part starts a new buffer.
                SMGP_Deliver[] tmpdeliver = longsmsbuffer.get(
                        dm.getSrcTermID()).popDeliver();
                for (int i = 0; i < tmpdeliver.length; i++) {
                    _smsReceivedList.add(tmpdeliver[i].ToSms());
                }
                longsmsbuffer.put(dm.getSrcTermID(), new LongDeliver(dm));
                return;
            }
        } else // 此时缓存中没有对它的缓存
        {
            longsmsbuffer.put(dm.getSrcTermID(), new LongDeliver(dm));
        }
    }

    /**
     * 登陆SP服务器的函数
     * @param ipAddress
     *            参数ipAddress:服务器的地址
     * @param port
     *            参数port:服务器的端口
     * @param userName
     *            参数userName:用户的账号
     * @param pwd
     *            参数pwd:用户的密码
     * @param timeout
     *            参数timeout:等待响应的超时时间(秒)
     * @return 返回值：返回0表示成功，返回-1表示失败
     */
    public int Login(String ipAddress, int port, String userName, String pwd,
            int timeout) {
        // When already logged in nothing changes and 0 is returned; otherwise the parameters are
        // saved first so StartRetryConnect can reuse them.
        if (getIsLogined() == false) // 未登录
        {
            this._ipAddress = ipAddress; // Socket服务器地址
            this._port = port; // 服务端口
            this._userName = userName; // 服务帐号
            this._pwd = pwd; // 密码
            this._timeout = timeout;
            try {
                // Closes a socket left from a previous session before a new one is opened.
                if (sc != null) {
                    sc.Disconnect(); // 关闭上一次的连接
                }
                // 初始化客户端对象
                sc = new SocketClient();

                sc.Connect(ipAddress, port); // 连接SMServer
                // 发送登录信息
                byte[] loginBytes = SendData.GetInstance().GetLoginBytes(
                        userName, pwd);
                sc.WriteBytesToNetStream(loginBytes);
                // The login response is read as 33 bytes before the listener exists; success needs
                // command ID Login_Resp at byte 4 and status 0 at byte 12.
                byte[] tmpBuf = new byte[33];
                sc.getIn().readNBytes(tmpBuf, 0, 33);
                // 判断是否登陆成功(Login_Resp，且Status为0)
                if (NumberTools.bytes2int(tmpBuf, 4) == SMGP_RequestID.Login_Resp && NumberTools.bytes2int(tmpBuf, 12) == 0) {
                    // 添加SMSC数据到达侦听, SMSC向SMGP发送数据时触发
                    sc.addMyEventListener(new MsgReceivedListener() {
                        public void MsgReceived(MsgReceivedEvent recMsgEvent) {
                            try {
                                int offset = 0;
                                // Cuts the buffer into packets using each packet's 4-byte length.
                                // A 153-byte buffer holding packets of 33 and 120 bytes is decoded
                                // at offsets 0 and 33. A zero length ends the loop, since offset
                                // would otherwise never advance.
                                while (recMsgEvent.getRecBytes().length > offset) {
                                    int len = NumberTools.bytes2int(recMsgEvent
                                            .getRecBytes(), offset);
                                    if (len == 0) {
                                        return;
                                    } else {
                                        DecodeRecMsg(recMsgEvent.getRecBytes(),
                                                offset);
                                    }
                                    offset = offset + len;
                                }
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    });
                    sc.start();
                    this.isLogined = true;
                    // Clearing isExit lets reconnection run again after an earlier Disconnect.
                    isExit = false;

                    // 启动链路检测
                    testActiveThread = new TestActiveThread(sc);
                    testActiveThread.setName("TestActice");
                    testActiveThread.start();
                    testActiveThread
                            .addMyEventListener(new TestActiveRespListener() {
                                // 事件触发
                                public void TestActiveRespReceived(
                                        TestActiveRespEvent testActiveResp) {
                                    // The callback runs the reconnect loop itself and stays in it
                                    // until a login succeeds or Disconnect sets isExit.
                                    isLogined = false;
                                    StartRetryConnect(); // 重连
                                }
                            });
                }
            } catch (IOException ex) {
            }
            // A rejected response and an IOException both end here, with the new socket closed and
            // -1 returned.
            if (!isLogined) {
                sc.Disconnect(); // 登录失败，关闭连接
            }
        } else {
            return isLogined ? 0 : -1; // 如已登陆则直接返回任务完成成功
        }

        return isLogined ? 0 : -1;
    }

    private boolean isExit = false;

    /**
     * 重新连接
     */
    private void StartRetryConnect() {
        int ret = -1;
        // Each failed attempt is followed by a 5-second pause; Disconnect ends the loop by setting
        // isExit.
        while (ret < 0 && !isExit) {
            ret = Login(this._ipAddress, this._port, this._userName, this._pwd,
                    this._timeout);
            try {
                if (ret != 0) {
                    Thread.sleep(5 * 1000);
                }
            } catch (InterruptedException e) {
            }

        }
    }

    // 关闭
    /**
     * 关闭与服务器连接 
     * 
     * 该函数用 能手动断开sp与服务器连接，清空线程的函数
     */
    public void Disconnect() {
        if (sc == null) {
            return; // 从未登录
        }
        // A logout packet is sent only while logged in; any error in sending it is ignored so the
        // socket still gets closed.
        if (isLogined) {
            try {
                sc.WriteBytesToNetStream(SendData.GetInstance()
                        .GetLoginoutBytes());
            } catch (Exception e) {
            }
        }

        // isExit is set before the test thread stops, so a reconnect loop in progress ends after
        // its current attempt.
        isExit = true;
        if (testActiveThread != null
                && testActiveThread.getState() != Thread.State.TERMINATED) {
            testActiveThread.Stop();
            testActiveThread = null;
        }

        isLogined = false;
        sc.Disconnect();
    }

    /**
     *用于发送短信，内容超过70个字时按70个字拆分为多条分别发送。<br/>
     * @param srcNo 源号码
     * @param destNo 目标号码
     * @param content 短信内容
     * @param isNeedReport 是否需要返回状态报告
     * @param  msgID  短信消息的唯一标识
     * @return int[] 发送后返回的状态数组，按包数返回状态，如果发送过程中超时则立即返回。返回状态值为服务器返回的状态, -1 则发送失败 -2则服务器连接中断，需要重新登陆
     */
    public synchronized int[] SendSms(String srcNo, String destNo,
            String content, boolean isNeedReport, StringBuilder msgID) {
        // Before login the result is the single status -2.
        int[] result = new int[1];
        result[0] = -2;
        StringBuilder seqID = new StringBuilder();
        if (getIsLogined()) {            
            byte[] temp;
            Vector<byte[]> splitContent = new Vector<byte[]>();
            try {
                // Text is split into parts of 70 characters, or 140 UTF-16BE bytes. For example,
                // 150 characters give parts of 140, 140 and 20 bytes, and empty text gives an
                // empty result.
                splitContent = SplitContent(content.getBytes("UTF-16BE"), 70);
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            result = new int[splitContent.size()];
            for (int i = 0; i < splitContent.size(); i++) {
                try {
                    // The code relies on GetSubmitBytes writing this packet's sequence number into
                    // seqID, which is read back below to find the response.
                    temp = SendData.GetInstance().GetSubmitBytes(srcNo, destNo,
                            splitContent.get(i), isNeedReport, seqID, _userName);
                    // 持锁发送并等待接收数据包的通知, 最多等待_timeout秒；应答的通知不会早于wait
                    synchronized (sendSmsResp) {
                        sc.WriteBytesToNetStream(temp);
                        long startTime = System.currentTimeMillis();
                        // The timeout is in seconds. A wait lasting the full timeout counts as no
                        // response: the part is marked -1 and the method returns at once, leaving
                        // later parts at 0.
                        sendSmsResp.wait(this._timeout * 1000);
                        long endTime = System.currentTimeMillis();
                        if ((endTime - startTime) >= (this._timeout * 1000)) { // 已经超过设定时长
                            result[i] = -1; // 认为发送失败
                            return result;
                        }
                    }

                    // 判断是否有返回
                    Integer seqIDInt = Integer.valueOf(seqID.toString());
                    seqID = new StringBuilder(); // 重置
                    // A wake-up alone does not show that this part was answered, so the map is
                    // checked by its sequence number; entries are removed once read so neither map
                    // grows.
                    if (!_submitRespMap.isEmpty()
                            && _submitRespMap.containsKey(seqIDInt)) {
                        // 判断返回是成功还是失败
                        int status = _submitRespMap.get(seqIDInt);
                        _submitRespMap.remove(seqIDInt);
                        // IDs are joined with commas in the caller's builder, as in "id1,id2"; a
                        // part with no response adds no ID.
                        if (i > 0){
                            msgID.append(",");
                        }
                        msgID.append(_msgIDMap.get(seqIDInt));
                        _msgIDMap.remove(seqIDInt);
                        result[i] = status;
                    } else {
                        result[i] = -1; // 认为发送失败
                    }
                } catch (InterruptedException ex) {
                    result[i] = -1;
                } catch (IOException e) { // 网络中断了应该
                    // A write failure marks this part -2, and the loop still goes on to the next
                    // part.
                    result[i] = -2;
                }
            }
            return result;
        }
        return result;
    }

    // 长短信发送
    /**
     *用于发送长短信，每一包内容前加上长短信的UDH头
     * @param  srcNo 源号码
     * @param  destNo 目标号码
     * @param  content 短信内容
     * @param  isNeedReport 是否需要返回状态报告
     * @param  msgID  短信消息的唯一标识
     * @return int[] 长短信发送后返回的状态数组，按包数返回状态，如果发送过程中超时则立即返回。返回状态值为服务器返回的状态, -1 则发送失败 -2则服务器连接中断，需要重新登陆
     */
    public synchronized int[] SendLongSms(String srcNo, String destNo,
            String content, boolean isNeedReport, StringBuilder msgID) {
        int[] result = new int[1];
        result[0] = -2;
        // Same send-and-wait steps as SendSms, applied to each part.
        if (getIsLogined()) {
            StringBuilder seqID = new StringBuilder();

            Vector<byte[]> splitContent = new Vector<byte[]>();
            try {
                // Parts of 67 characters (134 bytes) leave room for the 6-byte header added below,
                // so each part is at most 140 bytes.
                splitContent = SplitContent(content.getBytes("UTF-16BE"), 67);
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            result = new int[splitContent.size()];

            // 生成随机数关键字
            int randomKey = (int) (Math.random() * 255) + 1;

            // randomKey lies between 1 and 255 and goes into the header of every part of this
            // message.
            for (int i = 0; i < splitContent.size(); i++) {
                try {
                    // Each part gets its header with the part count and its 1-based number, and
                    // GetSubmitBytes also receives that number and count.
                    byte[] temp = SendData.GetInstance()
                                    .GetSubmitBytes(
                                            srcNo,
                                            destNo,
                                            AddContentHeader(splitContent.get(i),
                                                    splitContent.size(),
                                                    i + 1, randomKey),
                                            isNeedReport, i + 1, splitContent
                                                    .size(), seqID, _userName);

                    // 持锁将消息发送出去并等待接收数据包的通知, 最多等待_timeout秒；应答的通知不会早于wait
                    synchronized (sendSmsResp) {
                        sc.WriteBytesToNetStream(temp);
                        long startTime = System.currentTimeMillis();
                        sendSmsResp.wait(this._timeout * 1000);
                        long endTime = System.currentTimeMillis();
                        if ((endTime - startTime) >= (this._timeout * 1000)) { // 已经超过设定时长
                            result[i] = -1; // 认为发送失败
                            return result;
                        }
                    }

                    // 判断是否有返回
                    Integer seqIDInt = Integer.valueOf(seqID.toString());
                    seqID = new StringBuilder(); // 重置
                    if (!_submitRespMap.isEmpty()
                            && _submitRespMap.containsKey(seqIDInt)) {
                        // 判断返回是成功还是失败
                        int status = _submitRespMap.get(seqIDInt);
                        _submitRespMap.remove(seqIDInt);

                        if (i > 0){
                            msgID.append(",");
                        }
                        msgID.append(_msgIDMap.get(seqIDInt));
                        _msgIDMap.remove(seqIDInt);
                        result[i] = status;
                    } else {
                        result[i] = -1; // 认为发送失败
                    }
                } catch (InterruptedException ex) {
                    result[i] = -1;
                } catch (IOException e) { // 网络中断了应该
                    result[i] = -2;
                }
            }
            return result;
        }
        return result;
    }

    // 把长短信按一定数量拆分成为字符串数组
    private Vector<byte[]> SplitContent(byte[] content, int eachCount) {
        // Cuts the bytes into pieces of eachCount*2 bytes; msgCount rounds up, so 300 bytes at 70
        // characters give 3 pieces.
        ByteArrayInputStream buf = new ByteArrayInputStream(content);
        Vector<byte[]> tmpv = new Vector<byte[]>();
        int eachBytesCount = eachCount * 2;
        int msgCount = (content.length % (eachCount * 2)) == 0 ? (content.length / (eachCount * 2))
                : (content.length / (eachCount * 2)) + 1;
        int leftLen = content.length;
        for (int i = 0; i < msgCount; i++) {
            byte[] tmp = new byte[eachBytesCount];
            // The last piece is sized to the bytes left, so it is shorter instead of padded.
            if (leftLen < eachBytesCount)
                tmp = new byte[leftLen];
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

    // 给长短信增加UDHL头和信息
    private byte[] AddContentHeader(byte[] content, int total, int num,
            int randomKey) {
        // LongDeliver reads byte 4 as the part count and byte 5 as the part number, so part 2 of 3
        // gets the header 5, 0, 3, key, 3, 2.
        byte[] newcontent = new byte[content.length + 6];
        // UDHL:信息描述字段长度(长短信专用)
        newcontent[0] = 5;
        // IEI:长短信标示(长短信专用)
        newcontent[1] = 0;
        // IEIDL:短信标识的字节数(长短信专用)
        newcontent[2] = 3;
        // 短信内容的唯一标识
        newcontent[3] = (byte) randomKey;
        // 此长短信需要的总包数(长短信专用)
        newcontent[4] = (byte) total;
        // 此短信的包序号(长短信专用)
        newcontent[5] = (byte) num;

        System.arraycopy(content, 0, newcontent, 6, content.length);
        return newcontent;
    }

    /**
     * 该方法用于返回没有检索过的短信。<br/>
     * @param smsRecList List<Sms> 接收到的短信
     * @return int  有新短信返回0，否则返回-1
     */
    public int RecvSms(ArrayList<Sms> smsRecList) {
        // The list stays locked for the whole copy and clear, as iterating a synchronized list
        // requires, so a message added by the receiver meanwhile is neither lost nor returned
        // twice.
        synchronized (_smsReceivedList) {
            if (!_smsReceivedList.isEmpty()) {
                for (Sms de : _smsReceivedList) {
                    smsRecList.add(de);
                }
                _smsReceivedList.clear();
                // Each message is returned once: the internal list is emptied, and the caller's
                // list is appended to, not replaced.
                return 0;
            }
            return -1;
        }
    }

    /**
     * 该方法用于返回没有检索过的短信状态报告。
     * @param smsReportList List<Report> 短信报告列表
     * @return int  有新状态报告返回0，否则返回-1
     */
    public int RecvSmsReport(ArrayList<Report> smsReportList) {
        // Same drain-once steps as RecvSms, applied to status reports.
        synchronized (_smsReportList) {
            if (!_smsReportList.isEmpty()) {
                for (Report re : _smsReportList) {
                    smsReportList.add(re);
                }
                _smsReportList.clear();
                return 0;
            }
            return -1;
        }
    }
}
