/*
 * Abstract camera that stores an id and a capturing flag, which subclasses set themselves.
 * Subclasses supply video formats, a display name, start and stop, and single-frame retrieval.
 */
package com.pelnenor.face.verification.client;

abstract class NFaceVerificationCamera
{
	private String mId = null;
	private boolean isCapturing = false;

	protected NFaceVerificationCamera(String id)
	{
		mId = id;
	}

	protected String getId()
	{
		return mId;
	}

	protected boolean isCapturing()
	{
		return isCapturing;
	}

	/**
	 * The flag is only stored here; nothing in this class changes it, so subclasses must keep it
	 * in step with their own start and stop.
	 */
	protected void setCapturing(boolean isCapturing)
	{
		this.isCapturing = isCapturing;
	}

	abstract NVideoFormat[] getVideoFormats();

	abstract NVideoFormat getCurrentVideoFormat();

	abstract void setCurrentVideoFormat(NVideoFormat videoFormat);

	abstract String getDisplayName();

	abstract void startCapturing();

	abstract void stopCapturing();

	abstract NFaceVerificationImageData getFrame();
}
