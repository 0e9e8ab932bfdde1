package com.weldatra.sdk.sdk.response;

/**
 * A WAP payment order: extra is the page (HTML form or URL) to open, or JSON with a message;
 * refresh is the address the pay page is loaded against.
 */
public class AlipayResponse extends BaseResponse {
    public String extra;
    public String refresh;
}
