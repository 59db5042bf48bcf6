/*
 * Unchecked exception that carries a native error code next to its message, with no cause
 * attached.
 */
package com.pelnenor.face.verification.client;

public class NException extends RuntimeException
{
	private static final long serialVersionUID = 870523072249694847L;

	private int errorCode = 0;
	
	public NException(String message, int errorCode)
	{
		super(message, null);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

}
