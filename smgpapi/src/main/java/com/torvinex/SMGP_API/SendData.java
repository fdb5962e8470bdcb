/*
 * Builds the byte packets a client sends over SMGP: login, link test and its reply, logout,
 * deliver reply and the two kinds of submit. One shared instance holds a single reusable header
 * object and a sequence counter. Each builder sets the header's length, request ID and sequence,
 * serializes it, and appends a body where there is one. Request builders draw a fresh number from
 * getSendSeqID, while reply builders echo the caller's number. Every builder is synchronized on
 * the instance because each one mutates the shared header between setting and serializing it.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.ByteArrayTools;
import com.torvinex.SMGP_API.Util.StringTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 包含SMGP协议所需的所有发送封包函数
 *
 */
public class SendData {

    // 单体模式
    private static SendData instance = null;
    // 单体模式同步锁
    private static final Object uniqueLock = new Object();

    /**
     * 取得单实例
     */
    public static SendData GetInstance() {

        // The lock makes the null check and the creation one step, so concurrent first callers all
        // receive the same instance.
        synchronized (uniqueLock) {
            if (instance == null)
                instance = new SendData();
        }
        return instance;
    }

    /**
     * Reused by every builder, which is why each builder is synchronized: an overlapping call
     * could otherwise serialize another call's length or sequence.
     */
    private SMGP_Header msgHeader = new SMGP_Header();
    private int sendSeqID = 0;

    /**
     * 取得流水号
     */
    public synchronized int getSendSeqID() {
        // The first call returns 1. Past Integer.MAX_VALUE the increment wraps to MIN_VALUE and
        // counts up through negative values. At -1 this reset makes the next value 1 rather than
        // 0, so 0 is never handed out.
        if (sendSeqID == -1) {
            sendSeqID = 0;
        }
        sendSeqID++;
        return sendSeqID;
    }

    /**
     * SMGP_Login发送封包
     *
     * @param userName 用户名
     * @param pwd      密码
     * @return 返回数据包
     */
    public synchronized byte[] GetLoginBytes(String userName, String pwd) {

        // 设置包头信息
        msgHeader.setSeqID(getSendSeqID());
        msgHeader.setRequestID(SMGP_RequestID.Login);
        // This is the total packet length: the 12-byte header that the header-only builders use,
        // plus 30 body bytes.
        msgHeader.setLength(42);

        // 设置包体
        SMGP_Login loginBody = new SMGP_Login();
        loginBody.setClientID(userName);
        loginBody.setLoginMode((byte) 2);
        Date dt = new Date();
        // Ten digits, e.g. "0315143005", which parses to the int 315143005. The largest value,
        // 1231235959, still fits in an int, and the string with its leading zero is what goes into
        // the hash.
        DateFormat df = new SimpleDateFormat("MMddHHmmss");
        String timeStamp = df.format(dt);
        loginBody.setTimeStamp(Integer.parseInt(timeStamp));

        String tmpUsername = userName;
        // Only the first 8 characters of the user name enter the authenticator. The full name is
        // still sent as ClientID.
        if (userName.length() > 8) {
            tmpUsername = userName.substring(0, 8);
        }

        // The MD5 input is the name, seven NUL characters, the password and the same timestamp
        // string whose numeric value is sent in the body.
        loginBody.setAuthenticatorClient(StringTools
                .GetMd5Bytes(tmpUsername + "\0\0\0\0\0\0\0"
                        + pwd + timeStamp));
        loginBody.clientVersion = 0x13;

        return ByteArrayTools.MergeByteArray(msgHeader.ToBytes(), loginBody.ToBytes());
    }

    /**
     * SMGP_Active_Resp请求应答 发送封包
     *
     * @param seqID 要应答的流水号
     * @return 数据包
     */
    public synchronized byte[] GetActiveRespBytes(int seqID) {

        // A header-only reply of 12 bytes. It reuses the sequence of the request being answered
        // instead of drawing a new one.
        msgHeader.setLength(12);
        msgHeader.setRequestID(SMGP_RequestID.Active_Test_Resp);
        msgHeader.setSeqID(seqID);

        return msgHeader.ToBytes();
    }

    /**
     * SMGP_ACTIVE链路侦测 发送封包
     *
     * @return 数据包
     */
    public synchronized byte[] GetActiveBytes() {

        msgHeader.setLength(12);
        msgHeader.setRequestID(SMGP_RequestID.Active_Test);
        msgHeader.setSeqID(getSendSeqID());

        return msgHeader.ToBytes();
    }

    /**
     * SMGP_LOGOUT请求获取 发送封包
     *
     * @return 数据包
     */
    public synchronized byte[] GetLoginoutBytes() {

        msgHeader.setLength(12);
        msgHeader.setRequestID(SMGP_RequestID.Exit);
        msgHeader.setSeqID(getSendSeqID());

        return msgHeader.ToBytes();
    }

    /**
     * SMGP_Deliver_Resp短信上行响应
     *
     * @param msgID  唯一标识该条短信
     * @param status 状态，0－接收成功
     * @param seqID  要应答的流水号
     * @return 数据包
     */
    public synchronized byte[] GetDeliverRespBytes(byte[] msgID, int status, int seqID) {

        SMGP_Deliver_Resp deliver_resp = new SMGP_Deliver_Resp();
        deliver_resp.setMsgID(msgID);
        deliver_resp.setStatus(status);

        msgHeader.setRequestID(SMGP_RequestID.Deliver_Resp);
        msgHeader.setSeqID(seqID);
        // 26 counts the 12 header bytes plus a 14-byte body carrying msgID and status.
        msgHeader.setLength(26);

        return ByteArrayTools.MergeByteArray(msgHeader.ToBytes(), deliver_resp.ToBytes());
    }

    /**
     * SMGP_Submit短信发送
     *
     * @param srcNo       发送号码
     * @param destNo      接受号码
     * @param contentBytes 消息内容
     * @param isNeedReport 是否需要状态报告
     * @param seqID        要发送的流水号
     * @param serviceID    信息标识
     * @return 数据包
     */
    public synchronized byte[] GetSubmitBytes(String srcNo, String destNo,
                                 byte[] contentBytes, boolean isNeedReport, StringBuilder seqID, String serviceID) {

        // 根据参数构造短信提交封包
        SMGP_Submit bodySubmit = new SMGP_Submit();
        bodySubmit.setSrcTermID(srcNo);
        // The destination number is also used as the charged number.
        bodySubmit.setChargeTermID(destNo);
        bodySubmit.setDestTermIDCount((byte) 1);
        bodySubmit.setDestTermID(destNo);
        bodySubmit.setMsgContent(contentBytes);
        // The cast keeps only the low 8 bits, so the length byte matches only for content of at
        // most 255 bytes. For example, 300 bytes would be recorded as 44.
        bodySubmit.setMsgLength((byte) contentBytes.length);
        bodySubmit.setNeedReport((byte) (isNeedReport ? 1 : 0));
        bodySubmit.setServiceID(serviceID);

        byte[] submitBodyBytes = bodySubmit.ToBytes();
        // The length comes from the serialized body, because the body size varies with the content
        // and service ID.
        msgHeader.setLength(submitBodyBytes.length + 12);
        msgHeader.setRequestID(SMGP_RequestID.Submit);
        msgHeader.setSeqID(getSendSeqID());
        // The number is returned through the builder by appending. The caller must pass an empty
        // builder to read back just this number.
        seqID.append(msgHeader.getSeqID());

        return ByteArrayTools.MergeByteArray(msgHeader.ToBytes(), submitBodyBytes);
    }

    /**
     * SMGP_Submit短信发送
     *
     * @param srcNo        发送号码
     * @param destNo       接受号码
     * @param content      消息内容
     * @param isNeedReport 是否需要状态报告
     * @param pkNumber     当前拆分包序号
     * @param pkTotal      短消息拆分后的总条数
     * @param seqID        要发送的流水号
     * @param serviceID    信息标识
     * @return 数据包
     */
    public synchronized byte[] GetSubmitBytes(String srcNo, String destNo, byte[] content,
                                 boolean isNeedReport, int pkNumber, int pkTotal, StringBuilder seqID, String serviceID) {

        // 根据参数构造短信提交封包
        SMGP_Submit bodySubmit = new SMGP_Submit();
        bodySubmit.setSrcTermID(srcNo);
        bodySubmit.setChargeTermID(destNo);
        bodySubmit.setDestTermIDCount((byte) 1);
        bodySubmit.setDestTermID(destNo);
        bodySubmit.setMsgContent(content);
        bodySubmit.setMsgLength((byte) content.length);
        bodySubmit.setNeedReport((byte) (isNeedReport ? 1 : 0));
        bodySubmit.setServiceID(serviceID);

        // In this multi-part variant, three TLVs are added on top of the plain submit: TP_udhi set
        // to "1", this part's number and the part count, e.g. 2 and 3 for the second of three
        // parts.
        bodySubmit.AddTlv(SMGP_TlvId.TP_udhi, "1");
        bodySubmit.AddTlv(SMGP_TlvId.PkNumber, String.valueOf(pkNumber));
        bodySubmit.AddTlv(SMGP_TlvId.PkTotal, String.valueOf(pkTotal));

        byte[] submitBodyBytes = bodySubmit.ToBytes();
        msgHeader.setLength(submitBodyBytes.length + 12);
        msgHeader.setRequestID(SMGP_RequestID.Submit);
        msgHeader.setSeqID(getSendSeqID());
        seqID.append(msgHeader.getSeqID());

        return ByteArrayTools.MergeByteArray(msgHeader.ToBytes(), submitBodyBytes);
    }
}
