/*
 * Fixed integer request identifiers, one constant pair per operation: a request code numbered
 * upward from 0x00000001 and a response code that is the same number with the top bit 0x80000000
 * set. The class is package-private and holds only these constants.
 */
package com.torvinex.SMGP_API;

/**
 * 存放RequestID
 */
class SMGP_RequestID {

	public static final int Login = 0x00000001;

	/**
	 * Each response code equals its request code OR 0x80000000, so 0x00000001 gives 0x80000001. As
	 * a Java int this is negative (-2147483647), so compare codes for equality rather than by sign
	 * or size.
	 */
	public static final int Login_Resp = 0x80000001;

	/**
	 * MT消息
	 */
	public static final int Submit = 0x00000002;

	public static final int Submit_Resp = 0x80000002;

	/**
	 * MO消息及状态报告
	 */
	public static final int Deliver = 0x00000003;

	public static final int Deliver_Resp = 0x80000003;

	/**
	 * 链路测试
	 */
	public static final int Active_Test = 0x00000004;

	public static final int Active_Test_Resp = 0x80000004;

	/**
	 * 转发短信
	 **/
	public static final int Forward = 0x00000005;

	public static final int Forward_Resp = 0x80000005;

	/**
	 * 退出
	 **/
	public static final int Exit = 0x00000006;

	public static final int Exit_Resp = 0x80000006;

	/**
	 * 状态查询
	 * 
	 **/
	public static final int Query = 0x00000007;

	public static final int Query_Resp = 0x80000007;

	/**
	 * 路由信息查询
	 * 
	 * **/
	public static final int Query_TE_Route = 0x00000008;

	public static final int Query_TE_Route_Resp = 0x80000008;

	/**
	 * SP路由信息查询
	 **/
	public static final int Query_SP_Route = 0x00000009;

	public static final int Query_SP_Route_Resp = 0x80000009;

	/**
	 * 计费请求
	 * 
	 **/
	public static final int Payment_Request = 0x0000000A;

	/**
	 * Codes stay consecutive in hex, so 0x0A follows 0x09 for this pair.
	 */
	public static final int Payment_Request_Resp = 0x8000000A;

	/**
	 * 计费回调
	 * 
	 */
	public static final int Payment_Affirm = 0x0000000B;

	public static final int Payment_Affirm_Resp = 0x8000000B;

	/**
	 * 用户状态查询
	 * 
	 * **/
	public static final int Query_UserState = 0x0000000C;

	public static final int Query_UserState_Resp = 0x8000000C;

	/**
	 * 获取所有TE路由信息、获取所有SP路由信息、更新TE路由信息、更新SP路由信息
	 * 
	 * **/
	public static final int Get_All_TE_Route = 0x0000000D;

	public static final int Get_All_TE_Route_Resp = 0x8000000D;

	/**
	 * The four route operations share the one comment above and take the next codes in turn, 0x0D
	 * through 0x10.
	 */
	public static final int Get_All_SP_Route = 0x0000000E;

	public static final int Get_All_SP_Route_Resp = 0x8000000E;

	public static final int Update_TE_Route = 0x0000000F;

	public static final int Update_TE_Route_Resp = 0x8000000F;

	public static final int Update_SP_Route = 0x00000010;

	public static final int Update_SP_Route_Resp = 0x80000010;

	/**
	 * 终端路由更新、SP路由更新
	 * 
	 * **/

	public static final int Push_Update_TE_Route = 0x00000011;

	public static final int Push_Update_TE_Route_Resp = 0x80000011;

	/**
	 * The last request code is 0x12, and its response is 0x80000012.
	 */
	public static final int Push_Update_SP_Route = 0x00000012;

	public static final int Push_Update_SP_Route_Resp = 0x80000012;
}
