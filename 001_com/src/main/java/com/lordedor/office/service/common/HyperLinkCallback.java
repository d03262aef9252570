package com.lordedor.office.service.common;

/** Receives the hyperlinks that a converter finds on a page it renders. */
public interface HyperLinkCallback {
	void callback_proc(HyperLinkInfo[] hyperlinks);
}
