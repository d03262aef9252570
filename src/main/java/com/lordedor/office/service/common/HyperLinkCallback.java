/*
 * Callback that receives, in one array, the hyperlinks a converter found on a converted page.
 */
package com.lordedor.office.service.common;

/**
 * Told the hyperlinks that a converter finds on a page it converts.
 */
public interface HyperLinkCallback {
	void callback_proc(HyperLinkInfo[] hyperlinks);
}
