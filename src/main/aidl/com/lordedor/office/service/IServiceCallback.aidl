package com.lordedor.office.service;

/** What the document service tells its client: the hyperlinks of a page it converted. */
interface IServiceCallback {
    void onHyperLink(in Map hyperlinks);
}
