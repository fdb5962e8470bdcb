/*
 * Encodes one optional field into TlvBuf when the object is built: a 2-byte tag, a 2-byte length,
 * then the value.
 */
package com.torvinex.SMGP_API;

import com.torvinex.SMGP_API.Util.NumberTools;

public class SMGP_Tlv {
	public int Tag;
	public int Length = 0;
	public String Value;
	public byte[] TlvBuf;

	public SMGP_Tlv(int tag, String value) {
		Tag = tag;
		Length = value.length();
		Value = value;

		// 字符串类型的可选项按实际长度编码，其余按1字节整数编码
		if (tag == SMGP_TlvId.Mserviceid || tag == SMGP_TlvId.MsgSrc
				|| tag == SMGP_TlvId.SrcTermPseudo
				|| tag == SMGP_TlvId.DestTermPseudo
				|| tag == SMGP_TlvId.ChargeTermPseudo || tag == SMGP_TlvId.LinkID) {

			TlvBuf = new byte[4 + Length];
			NumberTools.short2byte(Tag, TlvBuf, 0);
			NumberTools.short2byte(Length, TlvBuf, 2);
			System.arraycopy(Value.getBytes(), 0, TlvBuf, 4, Length);
		} else {
			TlvBuf = new byte[5];
			NumberTools.short2byte(Tag, TlvBuf, 0);
			NumberTools.short2byte(1, TlvBuf, 2);
			// Other tags carry one byte, so the value must parse as an integer. For example, "3"
			// gives byte 3, while text that is not a number throws NumberFormatException.
			TlvBuf[4] = (byte) Integer.parseInt(value);
		}
	}
}
