package app.core2;

import fi.iki.elonen.NanoHTTPD;

/**
 * Accept loop for the local HTTP server: NanoHTTPD's server runnable, which binds the server
 * socket, tracks each client socket and serves it on the server's async runner with a
 * five-second read timeout. NanoHTTPD.start() runs the same loop on its listener thread.
 */
public final class ConnectionAcceptor extends NanoHTTPD.ServerRunnable {
    public ConnectionAcceptor(NanoHTTPD localServer) {
        localServer.super(5000);
    }
}
