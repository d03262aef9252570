package com.lordedor.office.service.common;

/**
 * Told the hyperlinks that a converter finds on a page it converts. (Written by the shell with the
 * member that OfficeBaseService implements; the document service part grows it.)
 */
public interface HyperLinkCallback {
	void callback_proc(HyperLinkInfo[] hyperlinks);
}
