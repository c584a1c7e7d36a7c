package com.gardeza.engine.util;

/** The outcome of an in-app billing operation: the service's response code (or a helper error code) and a message. */
public class IabResult {
	int m_response;
	String m_message;

	public IabResult(int response, String message) {
		m_response = response;
		m_message = message;
	}

	public int getResponse() {
		return m_response;
	}

	public boolean isSuccess() {
		// Any code other than the OK code counts as failure, including the helper's own error
		// codes.
		return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + m_message + " (response " + m_response + ")";
	}
}
