package com.torvinex.SMGP_API;

public class SMGP_Submit {
	private byte msgType = 0x06;
	// Unsigned byte :信息类型
	// 0：（短信信息）MT短消息的信息格式,其中bit0-2为MsgLevel，即短信息的优先级：
	// 1：WEB上发送的的经过内容过滤的短消息；
	// 2：WEB上发送的的未经过内容过滤的短消息；
	// 3：MAS的WAP短信息；
	// 4：MAS的MM短信息；
	// 5：WP短信息；
	// 6：短信网关发送的信息；
	// 7：特定音讯；8：WAPPush下行Push短信息，
	// 10：点对点的短消息发送；
	// 11：点对点的彩信息发送；
	// 12：侍机MAS发送的WAPPush 上行push短信息；
	// 13：WAPSER的同步短信息；
	// 其他类型取值：保留
	private byte needReport = 1;// Unsigned byte : 是否要求返回状态确认报告
	// 0：该短消息不需要回复状态报告；
	// 1：该短消息需要回复状态报告，无论该短消息是否成功都须向状态中心发送改短消息的状态报告；
	// 2：该短消息需要回复状态报告，只有该短消息不成功才向状态中心发送改短消息的状态报告。
	private byte priority = 1;// Unsigned byte : 短信发送优先级
	// 0：最低
	// 1：低
	// 2：普通
	// 3：高
	// 业务类型，是数字、字母和符号的组合
	private String serviceID = "Test";
	private String feeType = "00";
	private String feeCode = "\0";
	private String fixedFee = "\0";
	private byte msgFormat = 8;// Unsigned byte : 信息格式
	// 0：ASCII串 3：短信写卡操作 4：二进制信息 8：UCS2编码 15：含GB汉字
	private String validTime = "\0";// String(17) : 有效时间
	private String atTime = "\0";// String(17) : 定时发送时间
	// 发送方地址(必填)
	private String srcTermID;// sting(21) : 源号码，SP的服务代码或前缀为服务代码的长号码
	private String chargeTermID;
	// 接收短消息的手机号
	private byte destTermIDCount;
	private String destTermID;
	// 短消息的长度
	private byte msgLength;
	// 短消息的内容
	private byte[] msgContent;
	private String reserve = "\0";// String(8) : reserve
	// 可选项
	SMGP_Tlv[] OtherTlvArray = null;

	/**
	 * 把SMGP_Submit转换成字节数据
	 * 
	 * @return SMGP_Submit字节数组
	 */
	public byte[] ToBytes() {
		if (OtherTlvArray == null)
			OtherTlvArray = new SMGP_Tlv[0];
		int tlvlength = 0;
		for (int i = 0; i < OtherTlvArray.length; i++) {
			tlvlength += OtherTlvArray[i].TlvBuf.length;
		}
		int len = 114 + 21 * destTermIDCount + msgContent.length
				+ tlvlength;

		byte[] buf = new byte[len];

		int pos = 0;
		buf[0] = this.msgType;
		buf[1] = this.needReport;
		buf[2] = this.priority;
		pos = 3;
		System.arraycopy(this.serviceID.getBytes(), 0, buf, pos, this.serviceID
				.length());
		pos += 10;
		System.arraycopy(this.feeType.getBytes(), 0, buf, pos, this.feeType
				.length());
		pos += 2;
		System.arraycopy(this.feeCode.getBytes(), 0, buf, pos, this.feeCode
				.length());
		pos += 6;
		System.arraycopy(this.fixedFee.getBytes(), 0, buf, pos, this.fixedFee
				.length());
		pos += 6;
		buf[pos] = this.msgFormat;
		pos++;
		System.arraycopy(this.validTime.getBytes(), 0, buf, pos, this.validTime
				.length());
		pos += 17;
		System.arraycopy(this.atTime.getBytes(), 0, buf, pos, this.atTime
				.length());
		pos += 17;
		System.arraycopy(this.srcTermID.getBytes(), 0, buf, pos, this.srcTermID
				.length());
		pos += 21;
		System.arraycopy(this.chargeTermID.getBytes(), 0, buf, pos,
				this.chargeTermID.length());
		pos += 21;
		buf[pos] = 1;
		pos++;
		System.arraycopy(this.destTermID.getBytes(), 0, buf, pos,
				this.destTermID.length());
		pos += 21;
		buf[pos] = (byte) this.msgContent.length;
		pos++;
		System.arraycopy(this.msgContent, 0, buf, pos, this.msgContent.length);
		pos += this.msgContent.length;
		System.arraycopy(this.reserve.getBytes(), 0, buf, pos, this.reserve
				.length());
		pos += 8;
		for (int i = 0; i < OtherTlvArray.length; i++) {
			System.arraycopy(OtherTlvArray[i].TlvBuf, 0, buf, pos,
					OtherTlvArray[i].TlvBuf.length);
			pos += OtherTlvArray[i].TlvBuf.length;
		}

		return buf;
	}

	/**
	 * 增加可选项
	 * 
	 * @param tag
	 * @param value
	 */
	public void AddTlv(int tag, String value) {
		SMGP_Tlv[] tmp;
		if (OtherTlvArray != null) {
			int find = 0;
			for (int i = 0; i < OtherTlvArray.length; i++) {
				if (OtherTlvArray[i].Tag == tag) {
					find = 1;
					OtherTlvArray[i] = new SMGP_Tlv(tag, value);
				}
			}

			if (find == 0) {
				tmp = new SMGP_Tlv[OtherTlvArray.length + 1];
				System.arraycopy(OtherTlvArray, 0, tmp, 0, OtherTlvArray.length);
				tmp[OtherTlvArray.length] = new SMGP_Tlv(tag, value);
				OtherTlvArray = tmp;
			}
		} else {
			tmp = new SMGP_Tlv[1];
			tmp[0] = new SMGP_Tlv(tag, value);
			OtherTlvArray = tmp;
		}
	}

	/**
	 * 删除可选项
	 * 
	 * @param tag
	 */
	public void RemoveTlv(int tag) {
		int newlen = 0;
		SMGP_Tlv[] tmp;
		if (OtherTlvArray != null) {
			tmp = new SMGP_Tlv[OtherTlvArray.length];

			for (int i = 0; i < OtherTlvArray.length; i++) {
				if (OtherTlvArray[i].Tag != tag) {
					tmp[newlen] = OtherTlvArray[i];
					newlen++;
				}
			}

			if (newlen < OtherTlvArray.length) {
				SMGP_Tlv[] tmp2 = new SMGP_Tlv[newlen];
				System.arraycopy(tmp, 0, tmp2, 0, newlen);
				OtherTlvArray = tmp2;
			}
		}
	}

	/**
	 * 设置信息类型 0：（短信信息）MT短消息的信息格式,其中bit0-2为MsgLevel，即短信息的优先级：
	 * 1：WEB上发送的的经过内容过滤的短消息； 2：WEB上发送的的未经过内容过滤的短消息；
	 * 3：MAS的WAP短信息； 4：MAS的MM短信息； 5：WP短信息；
	 * 6：短信网关发送的信息；7：特定音讯；8：WAPPush下行Push短信息，
	 * 10：点对点的短消息发送； 11：点对点的彩信息发送； 12：侍机MAS发送的WAPPush
	 * 上行push短信息；13：WAPSER的同步短信息；
	 * 其他类型取值：保留
	 * 
	 * @param msgType
	 *            消息类型
	 */
	public void setMsgType(byte msgType) {
		this.msgType = msgType;
	}

	/**
	 * 获取信息类型
	 * 
	 * @return 信息类型
	 */
	public byte getMsgType() {
		return msgType;
	}

	/**
	 * 0：该短消息不需要回复状态报告； 1：该短消息需要回复状态报告，无论该短消息是否成功都须向状态中心发送改短消息的状态报告；
	 * 2：该短消息需要回复状态报告，只有该短消息不成功才向状态中心发送改短消息的状态报告。
	 * 
	 * @param needReport
	 */
	public void setNeedReport(byte needReport) {
		this.needReport = needReport;
	}

	/**
	 * 获取是否要求返回状态报告
	 * 
	 * @return 是否要求返回状态报告
	 */
	public byte getNeedReport() {
		return needReport;
	}

	/**
	 * 设置短信发送优先级 0：最低 1：低 2：普通 3：高
	 * 
	 * @param priority
	 */
	public void setPriority(byte priority) {
		this.priority = priority;
	}

	/**
	 * 获取短信发送优先级
	 * 
	 * @return 短信发送优先级
	 */
	public byte getPriority() {
		return priority;
	}

	/**
	 * 设置业务标识，是数字、字母和符号的组合。
	 * 
	 * @param serviceID
	 */
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	/**
	 * 返回业务标识，是数字、字母和符号的组合。
	 * 
	 * @return 业务标识
	 */
	public String getServiceID() {
		return serviceID;
	}

	/**
	 * 设置资费类别
	 * 
	 * @param feeType
	 */
	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	/**
	 * 获取资费类别
	 * 
	 * @return 资费类别
	 */
	public String getFeeType() {
		return feeType;
	}

	/**
	 * 设置资费代码（以分为单位）
	 * 
	 * @param feeCode
	 */
	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	/**
	 * 获取资费代码（以分为单位）
	 * 
	 * @return 资费代码
	 */
	public String getFeeCode() {
		return feeCode;
	}

	/**
	 * 设置包月费/封顶费（以分为单位）
	 * 
	 * @param fixedFee
	 */
	public void setFixedFee(String fixedFee) {
		this.fixedFee = fixedFee;
	}

	/**
	 * 获取包月费/封顶费（以分为单位）。
	 * 
	 * @return 包月费/封顶费
	 */
	public String getFixedFee() {
		return fixedFee;
	}

	/**
	 * 0：ASCII串 3：短信写卡操作 4：二进制信息 8：UCS2编码 15：含GB汉字
	 * 
	 * @param msgFormat
	 */
	public void setMsgFormat(byte msgFormat) {
		this.msgFormat = msgFormat;
	}

	/**
	 * 获取信息格式
	 * 
	 * @return 信息格式
	 */
	public byte getMsgFormat() {
		return msgFormat;
	}

	/**
	 * 设置有效时间 GSMSC 以日为单位的保存时间,即SP 告诉GSMSC,短信在该时候内
	 * 如果未发出去就应该删除,起始时间可在以后时间,也可是现对时间加上xxxxST
	 * 格式,如"Sa96052310ST",则开始时间为sa,有效时间为96052310ST。
	 * 
	 * @param validTime
	 */
	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	/**
	 * 短消息有效时间,GSMSC 以日为单位的保存时间，如果未发出去就应该删除。
	 * 
	 * @return 有效时间
	 */
	public String getValidTime() {
		return validTime;
	}

	/**
	 * 设置定时发送时间 GSMSC根据SP的要求，按照把
	 * 短消息设置定时发送，直到该时间到之后才开始发送。
	 * 
	 * @param atTime
	 */
	public void setAtTime(String atTime) {
		this.atTime = atTime;
	}

	/**
	 * 定时发送时间,GSMSC 根据SP 的要求,按照把短消息设置定时发送,直到该时间 到之后才开始发送
	 * 
	 * @return 定时发送时间
	 */
	public String getAtTime() {
		return atTime;
	}

	/**
	 * 设置源号码，SP的服务代码或前缀为服务代码的长号码
	 * 
	 * @param srcTermID
	 */
	public void setSrcTermID(String srcTermID) {
		this.srcTermID = srcTermID;
	}

	/**
	 * 获取源号码
	 * 
	 * @return 源号码
	 */
	public String getSrcTermID() {
		return srcTermID;
	}

	/**
	 * 资费计费号码，即计算费用的用户号码
	 * 
	 * @param chargeTermID
	 */
	public void setChargeTermID(String chargeTermID) {
		this.chargeTermID = chargeTermID;
	}

	/**
	 * 获取资费计费号码
	 * 
	 * @return 资费计费号码
	 */
	public String getChargeTermID() {
		return chargeTermID;
	}

	/**
	 * 设置接收该短消息的手机数量
	 * 
	 * @param destTermIDCount
	 */
	public void setDestTermIDCount(byte destTermIDCount) {
		this.destTermIDCount = destTermIDCount;
	}

	/**
	 * 获取接收该短消息的手机数量
	 * 
	 * @return 接收该短消息的手机数量
	 */
	public byte getDestTermIDCount() {
		return destTermIDCount;
	}

	/**
	 * 设置接收短消息的手机号码
	 * 
	 * @param destTermID
	 */
	public void setDestTermID(String destTermID) {
		this.destTermID = destTermID;
	}

	/**
	 * 获取接收短消息的手机号码
	 * 
	 * @return 接收短消息的手机号码
	 */
	public String getDestTermID() {
		return destTermID;
	}

	/**
	 * 短消息的长度
	 * 
	 * @param msgLength
	 */
	public void setMsgLength(byte msgLength) {
		this.msgLength = msgLength;
	}

	/**
	 * 获取短消息的长度
	 * 
	 * @return 短消息的长度
	 */
	public byte getMsgLength() {
		return msgLength;
	}

	/**
	 * 信息内容
	 * 
	 * @param msgContent
	 */
	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * 获取信息内容
	 * 
	 * @return SP 下行短消息内容。
	 */
	public byte[] getMsgContent() {
		return msgContent;
	}

	/**
	 * 设置reserve
	 * 
	 * @param reserve
	 */
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	/**
	 * 获取reserve
	 * 
	 * @return reserve
	 */
	public String getReserve() {
		return reserve;
	}

}
