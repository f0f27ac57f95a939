/*
 * Holds the message IDs: 0x0xxx values are terminal-to-platform, 0x8xxx are platform-to-terminal.
 * The fields are static but not final, so any code can reassign them.
 */
package com.garnovik.client.config;

public class MessageID {

	// 终端通用应答
	public static int UP_CommonResp = 0x0001;
	// 终端心跳
	public static int UP_KeepAlive = 0x0002;
	// 终端鉴权请求
	public static int UP_DeviceAuthenticationReq = 0x0102;
	// 位置信息汇报
	public static int UP_LocationReport = 0x0200;
	// 位置信息查询应答
	public static int UP_QueryPositionResp = 0x0201;

	// 平台通用应答
	public static int Down_CommonResp = 0x8001;
	// 位置信息查询
	public static int Down_QueryPosition = 0x8201;
	// 临时跟踪控制
	public static int Down_TempLocTrace = 0x8202;
}
