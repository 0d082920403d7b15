/*
 * Checked exception for analytics code that carries a message string, and its getMessage never
 * returns null.
 */
package com.ralnevel.android.analytics.api;

/**
 * Exception class for Analytics.
 */
public class AnalyticsException extends Exception {

	private static final long serialVersionUID = 1L;

	protected static String INVALID_RESPONSE = "Irfs";

	protected static String CAN_NOT_CONNECT = "FtcS";

	public AnalyticsException(final String s) {
		super(s);
	}

	@Override
	public String getMessage() {
		String msg = super.getMessage();
		// A null message, such as one from a null constructor argument, becomes a fixed fallback
		// text.
		if (msg == null) {
			msg = "Unknonwn error occured";
		}
		return msg;
	}

}
