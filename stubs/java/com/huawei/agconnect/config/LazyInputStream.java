/*
 * Stand-in for Huawei's AppGallery Connect config stream: keeps the Context it is made with; the
 * push SDK reads the config through get(Context).
 */
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
	protected final Context context;

	public LazyInputStream(Context context) {
		this.context = context;
	}

	public abstract InputStream get(Context context);
}
