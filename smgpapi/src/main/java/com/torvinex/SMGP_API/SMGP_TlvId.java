/*
 * Tag numbers of SMGP optional TLV parameters; SMGP_Deliver compares tags with these to choose
 * string values, TP_udhi and LinkID.
 */
package com.torvinex.SMGP_API;

/**
 * SMGP 3.0 可选参数（TLV）的Tag
 *
 */
public class SMGP_TlvId {
	public static final int TP_udhi = 0x0002;
	public static final int LinkID = 0x0003;
	public static final int ChargeTermPseudo = 0x0006;
	public static final int DestTermPseudo = 0x0008;
	public static final int PkTotal = 0x0009;
	public static final int PkNumber = 0x000A;
	public static final int SrcTermPseudo = 0x000E;
	public static final int MsgSrc = 0x0010;
	public static final int Mserviceid = 0x0012;
}
