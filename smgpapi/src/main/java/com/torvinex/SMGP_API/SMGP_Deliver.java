package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.NumberTools;
import com.torvinex.SMGP_API.Util.StringTools;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class SMGP_Deliver {

	private String msgID = ""; // String(10) :信息标识，生成算法如下： 采用64位(8字节)的整数：
								// （1）时间（格式为MMDDHHMMSS，即月日时分秒）：bit64~bit39，其中bit64~bit61：月份的二进制表示；bit60~bit56：日的二进制表示；bit55~bit51：小时的二进制表示；bit50~bit45：分的二进制表示；bit44~bit39：秒的二进制表示；
								// （2）短信网关代码：bit38~bit17，把短信网关的代码转换为整数填写到该字段中。 （3）序列号：bit16~bit1，顺序增加，步长为1，循环使用。各部分如不能填满，左补零，右对齐。
	private byte isReport; // Unsigned byte :是否为状态报告
							// 0：非状态报告（收到用户发过来的短信）
							// 1：状态报告
							// 其他：保留
	private byte msgFormat; // Unsigned byte :信息格式
							// 0 :ASCII串
							// 3 :短信写卡操作
							// 4 :二进制信息
							// 8 :UCS2 编码
							// 15 :含GB汉字
	private String recvTime = ""; // String(14) :接收时间
									// YYYYMMDDHHMMSS String 含义 YYYY 年 MM 月
									// DD 日 HH 时 MM 分 SS 秒
	private String srcTermID = ""; // String(21) :短消息发起方号码，为11位手机号码
	private String destTermID = ""; // String(21) :短消息接收方号码
	private int msgLength;// Unsigned byte :短消息的长度
	private String msgContent = ""; // Octet String :短消息的内容
	private String LinkID;
	private int TP_udhi;
	public SMGP_Tlv[] OtherTlv;

	/**
	 * 接受的SMGP_Deliver消息
	 * 
	 * @param recData
	 *            接收数据
	 * @param offset
	 */
	public SMGP_Deliver(byte[] recData, int offset) {
		try {

			int recMsgLength = NumberTools.bytes2int(recData, offset + 0);

			String msgID = "";
			msgID += StringTools.PadLeft(Integer.toHexString(NumberTools
					.bytes2int2(recData, offset + 12)), 2, '0');
			msgID += StringTools.PadLeft(Integer.toHexString(NumberTools
					.bytes2int(recData, offset + 15)), 2, '0');
			msgID += StringTools.PadLeft(Integer.toHexString(NumberTools
					.bytes2int2(recData, offset + 19)), 2, '0');

			this.setMsgID(msgID);
			this.setIsReport(recData[offset + 22]);
			this.setMsgFormat(recData[offset + 23]);
			this.setRecvTime(new String(recData, offset + 24, 14, "UTF-8"));
			this.setSrcTermID(new String(recData, offset + 38, 21, "UTF-8"));
			this.setDestTermID(new String(recData, offset + 59, 21, "UTF-8"));
			this.setMsgLength(recData[offset + 80] & 0xFF);
			if (recData[offset + 23] == 8) {
				this.setMsgContent(new String(recData, offset + 81, this
						.getMsgLength(), "UTF-16BE"));
			} else if (recData[offset + 23] == 15) {
				this.setMsgContent(new String(recData, offset + 81, this
						.getMsgLength(), "GBK"));
			} else {
				this.setMsgContent(new String(recData, offset + 81, this
						.getMsgLength(), "UTF-8"));
			}

			int tlvStart = offset + this.getMsgLength() + 69 + 12 + 8;
			int tlvSize = recMsgLength - 12 - 69 - this.getMsgLength() - 8;
			if (tlvSize < 0)
				tlvSize = 0;
			if (tlvSize > recData.length - tlvStart)
				tlvSize = Math.max(0, recData.length - tlvStart);
			byte[] tlv = new byte[tlvSize];
			if (tlvSize > 0)
				System.arraycopy(recData, tlvStart, tlv, 0, tlv.length);

			Vector<SMGP_Tlv> tmptlv = new Vector<SMGP_Tlv>();
			int loc = 0;
			while (loc + 4 <= tlv.length) {
				int tlv_Tag;
				int tlv_Length;
				String tlv_Value = "";
				tlv_Tag = NumberTools.byte2short(tlv, loc + 0);
				tlv_Length = NumberTools.byte2short(tlv, loc + 2);
				if (tlv_Length < 0 || tlv_Length > tlv.length - loc - 4)
					break;
				if (tlv_Tag == SMGP_TlvId.Mserviceid
						|| tlv_Tag == SMGP_TlvId.SrcTermPseudo
						|| tlv_Tag == SMGP_TlvId.DestTermPseudo
						|| tlv_Tag == SMGP_TlvId.ChargeTermPseudo
						|| tlv_Tag == SMGP_TlvId.LinkID) {
					tlv_Value = NumberTools.getString(tlv, loc + 4, 0,
							tlv_Length);
					loc = loc + 4 + tlv_Length;
				} else {
					if (loc + 4 >= tlv.length)
						break;
					tlv_Value = String.valueOf(NumberTools.byte2tinyint(tlv,
							loc + 4));
					loc = loc + 4 + tlv_Length;
				}

				if (tlv_Tag == SMGP_TlvId.TP_udhi)
					this.setTP_udhi(Integer.parseInt(tlv_Value));
				else if (tlv_Tag == SMGP_TlvId.LinkID)
					this.setLinkID(tlv_Value);
				else {
					tmptlv.add(new SMGP_Tlv(tlv_Tag, tlv_Value));

				}

				if (tmptlv.size() > 0) {
					SMGP_Tlv[] OtherTlv = new SMGP_Tlv[tmptlv.size()];
					for (int i = 0; i < tmptlv.size(); i++)
						OtherTlv[i] = tmptlv.get(i);
					this.setOtherTlv(OtherTlv);
				}

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 产生接收的消息
	 * @return 接收的短信
	 */
	public Sms ToSms() {
		Sms de = new Sms();
		de.srcTermID = srcTermID;
		de.destTermID = this.getDestTermID(); // String(21) :短消息接收方号码
		de.msgContent = this.getMsgContent();
		de.recvTime = this.getRecvTime();
		de.msgID = this.msgID;
		return de;
	}

	/**
	 * 设置信息标识，生成算法如下： 采用64位(8字节)的整数： （1）时间（格式为MMDDHHMMSS，即月日时分秒）：bit64~bit39，
	 * 其中bit64~bit61：月份的二进制表示；bit60~bit56：日的二进制表示；bit55~bit51：小时的二进制表示；
	 * bit50~bit45：分的二进制表示；bit44~bit39：秒的二进制表示；
	 * （2）短信网关代码：bit38~bit17，把短信网关的代码转换为整数填写到该字段中。
	 * （3）序列号：bit16~bit1，顺序增加，步长为1，循环使用。各部分如不能填满，左补零，右对齐。
	 * 
	 * @param msgID
	 *            信息标识
	 */
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	/**
	 * 获取信息标识，生成算法如下： 采用64位(8字节)的整数： （1）时间（格式为MMDDHHMMSS，即月日时分秒）：bit64~bit39，
	 * 其中bit64~bit61：月份的二进制表示；bit60~bit56：日的二进制表示；bit55~bit51：小时的二进制表示；
	 * bit50~bit45：分的二进制表示；bit44~bit39：秒的二进制表示；
	 * （2）短信网关代码：bit38~bit17，把短信网关的代码转换为整数填写到该字段中。
	 * （3）序列号：bit16~bit1，顺序增加，步长为1，循环使用。各部分如不能填满，左补零，右对齐。
	 * 
	 * @return 信息标识
	 */
	public String getMsgID() {
		return msgID;
	}

	/**
	 * 设置接收信息日期
	 * 
	 * @param recvTime
	 *            信息接收时间
	 */
	public void setRecvTime(String recvTime) {
		this.recvTime = recvTime;
	}

	/**
	 * 返回接收信息日期
	 * 
	 * @return 信息接收时间
	 */
	public String getRecvTime() {
		return recvTime;
	}

	/**
	 * 设置短消息发起方号码
	 * 
	 * @param srcTermID
	 *            短消息发起方号码
	 */
	public void setSrcTermID(String srcTermID) {
		this.srcTermID = srcTermID;
	}

	/**
	 * 获取短消息发起方号码
	 * 
	 * @return srcTermID 短消息发起方号码
	 */
	public String getSrcTermID() {
		return srcTermID;
	}

	/**
	 * 设置短消息接收方号码
	 * 
	 * @param destTermID
	 *            短消息接收方号码
	 */
	public void setDestTermID(String destTermID) {
		this.destTermID = destTermID;
	}

	/**
	 * 获取通短消息接收方号码
	 * 
	 * @return destTermID 短消息接收方号码
	 */
	public String getDestTermID() {
		return destTermID;
	}

	/**
	 * 设定信息内容
	 * 
	 * @param msgContent
	 *            短信内容
	 */
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * 获取信息内容
	 * 
	 * @return msgContent 短信内容
	 */
	public String getMsgContent() {
		return msgContent;
	}

	/**
	 * 获取是否为状态报告 0:非状态报告（收到用户发过来的短信） 1:状态报告 其他:保留
	 * 
	 * @return 状态报告
	 */
	public byte getIsReport() {
		return isReport;
	}

	/**
	 * 设置是否为状态报告 0:非状态报告（收到用户发过来的短信） 1:状态报告 其他:保留
	 * 
	 * @param isReport
	 *            状态报告
	 */
	public void setIsReport(byte isReport) {
		this.isReport = isReport;
	}

	/**
	 * 获取信息格式 0:ASCII串 3:短信写卡操作 4:二进制信息 8:UCS2编码 15:含GB汉字
	 * 
	 * @return MsgFormat 信息格式
	 */
	public byte getMsgFormat() {
		return msgFormat;
	}

	/**
	 * 设置信息格式 0:ASCII串 3:短信写卡操作 4:二进制信息 8:UCS2编码 15:含GB汉字
	 * 
	 * @param msgFormat
	 *            信息格式
	 */
	public void setMsgFormat(byte msgFormat) {
		this.msgFormat = msgFormat;
	}

	/**
	 * 获取短消息的长度
	 * 
	 * @return MsgLength 短消息的长度
	 */
	public int getMsgLength() {
		return msgLength;
	}

	/**
	 * 设置短消息的长度
	 * 
	 * @param msgLength
	 *            短消息的长度
	 */
	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}

	/**
	 * 获取扩展消息
	 * 
	 * @return SMGP_Tlv 扩展消息
	 */
	public SMGP_Tlv[] getOtherTlv() {
		return OtherTlv;
	}

	/**
	 * 设置扩展消息
	 * 
	 * @param otherTlv
	 *            扩展消息
	 */
	public void setOtherTlv(SMGP_Tlv[] otherTlv) {
		OtherTlv = otherTlv;
	}

	/**
	 * 获取点播业务使用的LinkID
	 * 
	 * @return LinkID LinkID
	 */
	public String getLinkID() {
		return LinkID;
	}

	/**
	 * 设置点播业务使用的LinkID
	 * 
	 * @param linkID
	 *            点播业务使用的LinkID
	 */
	public void setLinkID(String linkID) {
		LinkID = linkID;
	}

	/**
	 * 获取TP_udhi
	 * 
	 * @return TP_udhi TP_udhi
	 */
	public int getTP_udhi() {
		return TP_udhi;
	}

	/**
	 * 设置TP_udhi
	 * 
	 * @param tPUdhi
	 */
	public void setTP_udhi(int tPUdhi) {
		TP_udhi = tPUdhi;
	}

}
