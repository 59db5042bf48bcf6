/*
 * Event object that carries one capture preview to listeners. A fresh placeholder object is used
 * as the event source.
 */
package com.pelnenor.face.verification.client;

import java.util.EventObject;

public final class NCapturePreviewEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public NCapturePreviewEvent(NCapturePreview eventInfo)
	{
		super(new Object());

		capturePreview = eventInfo;
	}

	private NCapturePreview capturePreview;

	public final NCapturePreview getCapturePreview()
	{
		return capturePreview;
	}
}
