package com.lordedor.office.service;

import android.os.Bundle;

/** What the document service tells its client: the hyperlinks of a page it converted. */
interface IServiceCallback {
    void onHyperLink(in Bundle hyperlinks);
}
