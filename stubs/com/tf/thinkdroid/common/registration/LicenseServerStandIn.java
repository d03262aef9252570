package com.tf.thinkdroid.common.registration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence (activation) server that LicenseActivator calls, at the address of the
 * "tf.license.server" setting. It runs on this machine and refuses every activation: each SOAP
 * request is answered with retval "fail" and error code -7 (this device can't be activated).
 */
public final class LicenseServerStandIn {

    private final HttpServer server;

    private LicenseServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in on localhost at port (0 picks a free one). */
    public static LicenseServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/LicenseManager/services/activation", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[4096];
                while (in.read(buf) != -1) {
                    // the request is read and not looked at: every request is refused
                }
                byte[] body = ("<soapenv:Envelope><soapenv:Body><ActivationTFOMResponse>"
                        + "<retval>fail</retval><errcd>-7</errcd>"
                        + "</ActivationTFOMResponse></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new LicenseServerStandIn(server);
    }

    /** The address to give the "tf.license.server" setting. */
    public String getActivationUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/LicenseManager/services/activation";
    }

    public void stop() {
        server.stop(0);
    }
}
