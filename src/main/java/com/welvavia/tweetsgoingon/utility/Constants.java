/*
 * Static screen dimensions, zero until code elsewhere assigns them.
 */
package com.welvavia.tweetsgoingon.utility;

public class Constants {
	public static int DEVICE_WIDTH;
	public static int DEVICE_HEIGHT;
}
