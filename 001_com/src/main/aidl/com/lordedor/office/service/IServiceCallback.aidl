package com.lordedor.office.service;

/**
 * What the document service tells its client: the hyperlinks of a page it converted (the key
 * com.lordedor.office.hyperlink.info holds the list of HyperLinkInfo).
 */
interface IServiceCallback {
    void onHyperLink(in Map hyperlinks);
}
