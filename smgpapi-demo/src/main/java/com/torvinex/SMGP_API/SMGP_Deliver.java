/*
 * Parses one incoming deliver packet from a byte buffer at a given offset and exposes its fields
 * through getters and setters. The fixed part after the 12-byte header is read at set offsets, and
 * the content is decoded according to the format byte. Trailing tag-length-value entries are split
 * into the udhi flag, the link ID and a list of other entries. ToSms copies the address, content,
 * time and ID fields into the public Sms model handed to callers.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.NumberTools;
import com.torvinex.SMGP_API.Util.StringTools;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

// 定义Deliver类model 用来担当存储报文的作用
class SMGP_Deliver {
	
	/**
	 * Hex string built from three numeric fields inside the 10-byte ID that starts 12 bytes into
	 * the packet.
	 */
	private String msgID = "";
	private byte isReport;
	private byte msgFormat ;
	private String recvTime = "";
	private String srcTermID = "";
	private String destTermID = "";
	private int msgLength;
	private String msgContent = "";
	private String LinkID;
	/**
	 * SmsClient treats 1 as marking a part of a long message; stays 0 when its TLV entry is
	 * absent.
	 */
	private int TP_udhi;
	
	public SMGP_Tlv[] OtherTlv;//其他TLV字段

	/**
	 * 接收短信构造函数，把短信报文数据放到模型里
	 * @param recData 需要分析的报文
	 * @param offset 需要分析开始的点
	 */
	public SMGP_Deliver(byte[] recData , int offset){
		try {
			// Total packet length, header included, read from the first 4 bytes; used below to
			// find where the TLV entries end.
			int recMsgLength = NumberTools.bytes2int(recData, offset + 0);// 报文长度
		
			String msgID = "";
			// Each field is written in hex and left-padded with '0' to two digits, so 5 becomes
			// "05"; the three pieces are joined with no separator.
			msgID = new StringBuilder(StringTools.PadLeft(Integer
					.toHexString(NumberTools.bytes2int2(recData, offset + 12)), 2, '0')).append(
					StringTools.PadLeft(Integer
							.toHexString(NumberTools.bytes2int(recData, offset + 15)), 2,
							'0')).append(
					StringTools.PadLeft(Integer
							.toHexString(NumberTools.bytes2int2(recData, offset + 19)), 2,
								'0')).toString();
			
			this.setMsgID(msgID);
			// Fixed layout after the 12-byte header: 10-byte ID, report flag, format, 14-byte
			// time, two 21-byte numbers and a one-byte length, 69 bytes in all, so content starts
			// at offset 81.
			this.setIsReport(recData[offset + 22]);
			this.setMsgFormat(recData[offset + 23]);
			this.setRecvTime(new String(recData, offset + 24, 14,"UTF-8")); 
			this.setSrcTermID(new String(recData, offset + 38, 21,"UTF-8"));
			// Number strings keep their fixed width including padding; callers trim them.
			this.setDestTermID(new String(recData, offset + 59, 21,"UTF-8"));
			// Masking gives 0 to 255 instead of a negative length for bytes above 127.
			this.setMsgLength(recData[offset + 80] & 0xff); // 把byte转换为unsigned
			// Format 8 is decoded as UTF-16BE, 15 as GBK and anything else as UTF-8; LongDeliver
			// re-encodes content as UTF-16BE to read its header bytes.
			if(recData[offset + 23] == 8){
				this.setMsgContent(new String(recData,offset + 81,getMsgLength(),"UTF-16BE"));
			}else if(recData[offset + 23] == 15){
				this.setMsgContent(new String(recData, offset + 81, getMsgLength(),"GBK"));
			}else{
				this.setMsgContent(new String(recData, offset + 81, getMsgLength(),"UTF-8"));
			}
			// 对附加的TLV段进行解析
			byte[] tlv = new byte[recMsgLength - 12 - 69 - getMsgLength() - 8];
			// The TLV block is what remains after the header, the fixed part, the content and 8
			// further bytes. For example, a 120-byte packet with 20 content bytes leaves 11 bytes,
			// copied from offset 109.
			System.arraycopy(recData, offset + getMsgLength() + 69 + 12 + 8, tlv, 0, tlv.length);
			Vector<SMGP_Tlv> tmptlv = new Vector<SMGP_Tlv>();
			int loc = 0;
			while(loc< tlv.length){
				// Each entry is a 2-byte tag, a 2-byte length and the value; loc advances by 4
				// plus that length.
				int tlv_Tag = NumberTools.byte2short(tlv, loc + 0);
				int tlv_Length = NumberTools.byte2short(tlv, loc + 2) ;
				String tlv_Value = "";
				// The listed tags hold text; every other tag is read as its first value byte only,
				// though loc still skips the whole declared length.
				if(tlv_Tag == SMGP_TlvId.Mserviceid || tlv_Tag == SMGP_TlvId.SrcTermPseudo 
					|| tlv_Tag == SMGP_TlvId.DestTermPseudo || tlv_Tag == SMGP_TlvId.ChargeTermPseudo
					|| tlv_Tag == SMGP_TlvId.LinkID){
					tlv_Value = NumberTools.getString(tlv,loc + 4,0, tlv_Length);
					loc = loc + 4 + tlv_Length;
				}else{
					tlv_Value = String.valueOf(NumberTools.byte2tinyint(tlv, loc + 4));
					loc = loc + 4 + tlv_Length;
				}
				
				// TP_udhi and LinkID go to their own fields; every other entry collects in
				// OtherTlv.
				if(tlv_Tag == SMGP_TlvId.TP_udhi) setTP_udhi(Integer.parseInt(tlv_Value));
				else if(tlv_Tag == SMGP_TlvId.LinkID)setLinkID(tlv_Value);
				else tmptlv.add(new SMGP_Tlv(tlv_Tag,tlv_Value)); 
				
				// OtherTlv is rebuilt from the vector on each pass, so after the loop it holds
				// every collected entry in order, and it stays null when none were collected.
				if(tmptlv.size()>0){
					SMGP_Tlv[] OtherTlv = new SMGP_Tlv[tmptlv.size()];
					for(int i =0;i<tmptlv.size();i++){
						OtherTlv[i] = tmptlv.get(i);
					}
					this.setOtherTlv(OtherTlv);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset only prints a trace; fields already set keep their values.
			e.printStackTrace();
		}
	}

	// 转换到Sms对象
	/**将短信模型类转换为Sms模型类
	 * @return Sms
	 */
	public Sms ToSms() {
		// Only the two numbers, content, receive time and ID are copied; the report flag, format,
		// LinkID and TLVs are not.
		Sms de = new Sms(); // 初始化
		de.srcTermID = srcTermID;
		de.destTermID = destTermID;
		de.msgContent = msgContent;
		de.recvTime = recvTime;
		de.msgID = msgID;
		return de;
	}
	
	
	/**设置msgID,短信的唯一标识。
	 * @param msgID
	 */
	public void setMsgID( String msgID ) {    
	      this.msgID = msgID;    
	}    
	 
	/**获得msgID
	 * @return msgID
	 */
	public String getMsgID( ) {    
	      return msgID;
	}  

	
	/**设置RecvTime,短信的接收时间。
	 * @param recvTime
	 */
	public void setRecvTime( String recvTime ) {    
	      this.recvTime = recvTime;    
	}    
	
	/**获取recvTime
	 * @return recvTime
	 */
	public String getRecvTime( ) {    
	      return recvTime;
	}  

	
	/**设置SrcTermID,发送方号码。
	 * @param srcTermID
	 */
	public void setSrcTermID( String srcTermID ) {    
	      this.srcTermID = srcTermID;    
	}    
	
	/**获取srcTermID
	 * @return srcTermID
	 */
	public String getSrcTermID( ) {    
	      return srcTermID;
	}  

	
	/**设置destTermID,接收方号码。
	 * @param destTermID
	 */
	public void setDestTermID( String destTermID ) {    
	      this.destTermID = destTermID;    
	} 
	   
	 
	/**获取destTermID
	 * @return destTermID
	 */
	public String getDestTermID( ) {    
	      return destTermID;
	} 
	   
	 
	/**设置MsgContent,短信内容。
	 * @param msgContent
	 */
	public void setMsgContent( String msgContent ) {    
	      this.msgContent = msgContent;    
	}  
	   
	 
	/**获取msgContent
	 * @return msgContent
	 */
	public String getMsgContent( ) {    
	      return msgContent;
	}

	/**获取IsReport
	 * @return isReport
	 */
	public byte getIsReport() {
		return isReport;
	}

	/**设置IsReport
	 * @param isReport
	 */
	public void setIsReport(byte isReport) {
		this.isReport = isReport;
	}

	/**获取MsgFormat
	 * @return msgFormat
	 */
	public byte getMsgFormat() {
		return msgFormat;
	}

	/**设置MsgFormat
	 * @param msgFormat
	 */
	public void setMsgFormat(byte msgFormat) {
		this.msgFormat = msgFormat;
	}

	/**获取MsgLength
	 * @return msgLength
	 */
	public int getMsgLength() {
		return msgLength;
	}

	/**设置MsgLength
	 * @param msgLength
	 */
	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}

	/**获取OtherTlv
	 * @return OtherTlv
	 */
	public SMGP_Tlv[] getOtherTlv() {
		return OtherTlv;
	}

	/**设置OtherTlv
	 * @param otherTlv
	 */
	public void setOtherTlv(SMGP_Tlv[] otherTlv) {
		OtherTlv = otherTlv;
	}

	/**获取LinkID
	 * @return LinkID
	 */
	public String getLinkID() {
		return LinkID;
	}

	/**设置LinkID
	 * @param linkID
	 */
	public void setLinkID(String linkID) {
		LinkID = linkID;
	}

	/**获取TP_udhi
	 * @return udhi
	 */
	public int getTP_udhi() {
		return TP_udhi;
	}

	/**设置TP_udhi
	 * @param tPUdhi
	 */
	public void setTP_udhi(int tPUdhi) {
		TP_udhi = tPUdhi;
	}
	
}
