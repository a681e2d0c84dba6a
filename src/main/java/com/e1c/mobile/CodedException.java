/*
 * Checked exception that carries a numeric code beside its message.
 */
package com.e1c.mobile;

public final class CodedException extends Exception
{	
	public final int code;
	
	public CodedException(String message, int ex_code)
	{
		super(message);
		code = ex_code;
	}
}
