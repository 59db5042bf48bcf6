/*
 * Stand-in for Huawei's AppGallery Connect config stream: keeps its Context and opens the stream
 * that get(Context) gives when it is first asked for.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
	private final Context context;
	private InputStream stream;

	public LazyInputStream(Context context) {
		this.context = context;
	}

	public abstract InputStream get(Context context);

	public final InputStream loadInputStream() {
		if (stream == null) {
			stream = get(context);
		}
		return stream;
	}
}
