/*
 * Stand-in for Huawei's push SDK service, which is not part of this project: an Android Service
 * whose token and message methods the push SDK calls and an app's subclass overrides.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onNewToken(String token) {
	}

	public void onNewToken(String token, Bundle bundle) {
	}

	public void onTokenError(Exception exception) {
	}

	public void onTokenError(Exception exception, Bundle bundle) {
	}

	public void doMsgReceived(Intent intent) {
	}

	public void onMessageDelivered(String messageId, Exception exception) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onMessageSent(String messageId) {
	}

	public void onSendError(String messageId, Exception exception) {
	}
}
