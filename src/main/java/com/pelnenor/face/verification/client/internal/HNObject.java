package com.pelnenor.face.verification.client.internal;

import com.sun.jna.PointerType;

/**
 * Handle of a native object (capture preview, operation result).
 */
public class HNObject extends PointerType {
}
