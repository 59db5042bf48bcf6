/*
 * Stand-in for Huawei's push SDK message: carries the message's data.
 */
package com.huawei.hms.push;

public class RemoteMessage {
	private final String data;

	public RemoteMessage(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
