package app.core2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import app.io.IoUtils;
import app.server.LocalHttpServer;

/**
 * Accept loop for the local HTTP server: each client socket is tracked and then served on the
 * server's async runner.
 */
public final class ConnectionAcceptor implements Runnable {
    public final HttpServer server;

    public ConnectionAcceptor(LocalHttpServer localServer) {
        this.server = localServer;
    }

    @Override
    public final void run() {
        // Accept errors are swallowed, and the loop runs until the server socket is closed.
        do {
            try {
                final Socket clientSocket = this.server.serverSocket.accept();
                HttpServer server = this.server;
                // The socket set is shared with other threads, so changes are made under the
                // server lock.
                synchronized (server) {
                    server.openSockets.add(clientSocket);
                }
                // A five-second read timeout keeps an idle client from holding its worker forever.
                clientSocket.setSoTimeout(5000);
                final InputStream inputStream = clientSocket.getInputStream();
                ((HttpServer.DefaultAsyncRunner) this.server.asyncRunner).exec(new Runnable() {
                    @Override
                    public final void run() {
                        OutputStream outputStream = null;
                        try {
                            try {
                                outputStream = clientSocket.getOutputStream();
                                HttpServer.TempFileManagerFactory tempFileManagerFactory =
                                        (HttpServer.TempFileManagerFactory) ConnectionAcceptor.this.server.tempFileManagerFactory;
                                tempFileManagerFactory.getClass();
                                HttpServer.TempFileManager tempFileManager = new HttpServer.TempFileManager();
                                HttpServer.Request request = ConnectionAcceptor.this.server.new Request(tempFileManager, inputStream, outputStream, clientSocket.getInetAddress());
                                // Keeps handling requests on the same socket until it is closed,
                                // which supports keep-alive.
                                while (!clientSocket.isClosed()) {
                                    request.handleRequest();
                                }
                            } catch (Exception e) {
                                // The shutdown socket exception is expected and is not treated as
                                // an error.
                                if (!(e instanceof SocketException) || !"NanoHttpd Shutdown".equals(e.getMessage())) {
                                    int i = HttpServer.LOG_ID;
                                    e.getMessage();
                                }
                                int i2 = HttpServer.LOG_ID;
                            }
                        } finally {
                            IoUtils.closeQuietly(outputStream);
                            IoUtils.closeQuietly(inputStream);
                            HttpServer.closeSocket(ConnectionAcceptor.this.server, clientSocket);
                            HttpServer.removeSocket(ConnectionAcceptor.this.server, clientSocket);
                        }
                    }
                });
            } catch (IOException e) {
                int i = HttpServer.LOG_ID;
                e.getMessage();
            }
        } while (!this.server.serverSocket.isClosed());
    }
}
