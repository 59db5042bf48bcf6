/*
 * Forwards each push-service callback that the HMS base class receives to a managed .NET peer
 * through JNI. The static initializer registers the native method table when the class loads, so
 * registration happens before construction and before any callback. The constructor then activates
 * the managed peer. After that, each override hands its arguments unchanged to the matching native
 * method. The refList pair lets the managed runtime pin Java objects to this instance.
 */
package dais.mqes.app.droid.services.hms;

public class pushmessagingservice
	extends com.huawei.hms.push.HmsMessageService
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	// Binds the native methods below to their managed handlers.
	static {
		// Each newline-ended entry gives the native name, the JNI signature and the managed
		// handler getter. The two onNewToken overloads, and likewise the two onTokenError
		// overloads, need separate entries because their signatures differ.
		__md_methods = 
			"n_onNewToken:(Ljava/lang/String;)V:GetOnNewToken_Ljava_lang_String_Handler\n" +
			"n_onNewToken:(Ljava/lang/String;Landroid/os/Bundle;)V:GetOnNewToken_Ljava_lang_String_Landroid_os_Bundle_Handler\n" +
			"n_onTokenError:(Ljava/lang/Exception;)V:GetOnTokenError_Ljava_lang_Exception_Handler\n" +
			"n_onTokenError:(Ljava/lang/Exception;Landroid/os/Bundle;)V:GetOnTokenError_Ljava_lang_Exception_Landroid_os_Bundle_Handler\n" +
			"n_doMsgReceived:(Landroid/content/Intent;)V:GetDoMsgReceived_Landroid_content_Intent_Handler\n" +
			"n_onMessageDelivered:(Ljava/lang/String;Ljava/lang/Exception;)V:GetOnMessageDelivered_Ljava_lang_String_Ljava_lang_Exception_Handler\n" +
			"n_onMessageReceived:(Lcom/huawei/hms/push/RemoteMessage;)V:GetOnMessageReceived_Lcom_huawei_hms_push_RemoteMessage_Handler\n" +
			"n_onMessageSent:(Ljava/lang/String;)V:GetOnMessageSent_Ljava_lang_String_Handler\n" +
			"n_onSendError:(Ljava/lang/String;Ljava/lang/Exception;)V:GetOnSendError_Ljava_lang_String_Ljava_lang_Exception_Handler\n" +
			"";
		// The string must name the assembly-qualified managed type that supplies these handlers.
		mono.android.Runtime.register ("DAIS.mQES.App.Droid.Services.Hms.PushMessagingService, DAIS.mQES.App.Android", pushmessagingservice.class, __md_methods);
	}


	public pushmessagingservice ()
	{
		super ();
		// Only an instance of exactly this class activates the default managed peer, with an empty
		// constructor signature and no arguments. A subclass skips this so its own constructor can
		// activate its own peer.
		if (getClass () == pushmessagingservice.class)
			mono.android.TypeManager.Activate ("DAIS.mQES.App.Droid.Services.Hms.PushMessagingService, DAIS.mQES.App.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onNewToken (java.lang.String p0)
	{
		// Like every override here, this passes its arguments straight to native code and adds no
		// Java-side handling.
		n_onNewToken (p0);
	}

	private native void n_onNewToken (java.lang.String p0);


	@Override
	public void onNewToken (java.lang.String p0, android.os.Bundle p1)
	{
		n_onNewToken (p0, p1);
	}

	private native void n_onNewToken (java.lang.String p0, android.os.Bundle p1);


	@Override
	public void onTokenError (java.lang.Exception p0)
	{
		n_onTokenError (p0);
	}

	private native void n_onTokenError (java.lang.Exception p0);


	@Override
	public void onTokenError (java.lang.Exception p0, android.os.Bundle p1)
	{
		n_onTokenError (p0, p1);
	}

	private native void n_onTokenError (java.lang.Exception p0, android.os.Bundle p1);


	@Override
	public void doMsgReceived (android.content.Intent p0)
	{
		n_doMsgReceived (p0);
	}

	private native void n_doMsgReceived (android.content.Intent p0);


	@Override
	public void onMessageDelivered (java.lang.String p0, java.lang.Exception p1)
	{
		n_onMessageDelivered (p0, p1);
	}

	private native void n_onMessageDelivered (java.lang.String p0, java.lang.Exception p1);


	@Override
	public void onMessageReceived (com.huawei.hms.push.RemoteMessage p0)
	{
		n_onMessageReceived (p0);
	}

	private native void n_onMessageReceived (com.huawei.hms.push.RemoteMessage p0);


	@Override
	public void onMessageSent (java.lang.String p0)
	{
		n_onMessageSent (p0);
	}

	private native void n_onMessageSent (java.lang.String p0);


	@Override
	public void onSendError (java.lang.String p0, java.lang.Exception p1)
	{
		n_onSendError (p0, p1);
	}

	private native void n_onSendError (java.lang.String p0, java.lang.Exception p1);

	/**
	 * Stays null until the first reference is added, and anything added stays reachable from Java
	 * for as long as this object is.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it, and does nothing if no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
