/*
 * Holds the 32-bit command IDs of SMGP packets, against which the ID read from received bytes is
 * compared. Each request ID is paired with a response ID that has the top bit set, that is request
 * | 0x80000000. For example, Active_Test 0x00000004 pairs with Active_Test_Resp 0x80000004.
 */
package com.torvinex.SMGP_API.Util;

/**
 * SMGP定义的RequestID
 *
 */
public class SMGP_RequestID {

	public static final int Login = 0x00000001;
	/**
	 * As a Java int, 0x80000001 is negative (-2147483647), so every response ID only matches a
	 * decoded value kept as a signed 32-bit int, not one widened without sign to a long.
	 */
	public static final int Login_Resp = 0x80000001;
	
	public static final int Submit = 0x00000002;
	public static final int Submit_Resp = 0x80000002;
	
	public static final int Deliver = 0x00000003;
	public static final int Deliver_Resp = 0x80000003;
	
	public static final int Active_Test = 0x00000004;
	public static final int Active_Test_Resp = 0x80000004;
	
	public static final int Forward = 0x00000005;
	public static final int Forward_Resp = 0x80000005;
	
	public static final int Exit = 0x00000006;
	public static final int Exit_Resp = 0x80000006;
	
	public static final int Query = 0x00000007;
	public static final int Query_Resp = 0x80000007;
	
	public static final int Query_TE_Route = 0x00000008;
	public static final int Query_TE_Route_Resp = 0x80000008;
	
	public static final int Query_SP_Route = 0x00000009;
	public static final int Query_SP_Route_Resp = 0x80000009;
	
	/**
	 * The numbering continues in hexadecimal, so 0x0A is request 10.
	 */
	public static final int Payment_Request = 0x0000000A;
	public static final int Payment_Request_Resp = 0x8000000A;
	
	public static final int Payment_Affirm = 0x0000000B;
	public static final int Payment_Affirm_Resp = 0x8000000B;
	
	public static final int Query_UserState = 0x0000000C;
	public static final int Query_UserState_Resp = 0x8000000C;
	
	public static final int Get_All_TE_Route = 0x0000000D;
	public static final int Get_All_TE_Route_Resp = 0x8000000D;

	public static final int Get_All_SP_Route = 0x0000000E;
	public static final int Get_All_SP_Route_Resp = 0x8000000E;
	
	public static final int Update_TE_Route = 0x0000000F;
	public static final int Update_TE_Route_Resp = 0x8000000F;
	
	/**
	 * 0x10 is 16 and directly follows 0x0F (15).
	 */
	public static final int Update_SP_Route = 0x00000010;
	public static final int Update_SP_Route_Resp = 0x80000010;
	
	public static final int Push_Update_TE_Route = 0x00000011;
	public static final int Push_Update_TE_Route_Resp = 0x80000011;
	
	public static final int Push_Update_SP_Route = 0x00000012;
	public static final int Push_Update_SP_Route_Resp = 0x80000012;
}
