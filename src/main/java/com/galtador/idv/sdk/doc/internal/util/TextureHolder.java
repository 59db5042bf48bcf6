/*
 * Wraps a TextureView together with the Context it reported at construction, and routes permission
 * checks, the files directory and system-service lookups through that Context, so callers need
 * only the holder. checkPermission returns the ContextCompat result, PERMISSION_GRANTED or
 * PERMISSION_DENIED.
 */
package com.galtador.idv.sdk.doc.internal.util;

import android.content.Context;
import android.view.TextureView;

import androidx.core.content.ContextCompat;

import java.io.File;

public final class TextureHolder<T extends TextureView> {

    private final T texture;
    private final Context context;

    public TextureHolder(T texture) {
        this.texture = texture;
        this.context = texture.getContext();
    }

    public T getTexture() {
        return texture;
    }

    public Context getContext() {
        return context;
    }

    public int checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }

    public Object getSystemService(String name) {
        return context.getSystemService(name);
    }
}
