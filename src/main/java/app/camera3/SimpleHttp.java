/*
 * Sends a single HTTP/1.1 POST over a raw socket to port 80 and parses the reply into a status
 * code and body. postRequest builds the request text with appendHeaders. It reads until the peer
 * closes or the read times out, then hands the text to parseResponse. Connection and I/O errors
 * are caught and give an empty Response.
 */
package app.camera3;

import app.core.MiscHelpers;
import app.core2.HttpUtil.Response;
import util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

public final class SimpleHttp {
    public static void appendHeaders(StringBuilder builder,
                                     HashMap<String, String> headers) {
        // Writes each header as "key: value" plus CRLF, in HashMap order. No header is added on
        // the caller's behalf, so Host or Content-Length must be in the map if the server needs
        // them.
        for (String key : headers.keySet()) {
            builder.append(MiscHelpers.concatBuilder(key, ": ").append(headers.get(key)).toString());
            builder.append("\r\n");
        }
    }

    public static Response parseResponse(String response) {
        Response result = new Response();
        try {
            // For "HTTP/1.1 200 OK\r\nA: b\r\n\r\n{}" the code becomes 200 and the body "{}". With
            // no blank line the whole text becomes the body, and any text after a second blank
            // line is dropped. A malformed status line throws before body is set, so both fields
            // keep their defaults.
            String[] temp = response.split("\\r\\n\\r\\n");
            String[] first = temp[0].split("\\r\\n");
            String[] second = first[0].split(" ");
            result.code = Integer.parseInt(second[1]);
            result.body = temp.length > 1 ? temp[1] : temp[0];
        } catch (Exception e) {
            e.toString();
        }
        return result;
    }

    public static String readStream(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        byte data[] = new byte[262144];
        // Reads until end of stream, so it waits for the server to close the connection. With the
        // 5000 ms socket timeout, a server that stays silent ends in an IOException.
        for (; ; ) {
            int size = is.read(data);
            if (size == -1)
                break;
            builder.append(new String(data, 0, size));
        }
        return builder.toString();
    }

    public static Response postRequest(String host,
                                       String url,
                                       HashMap<String, String> headers,
                                       String body) {
        Socket socket = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            socket = new Socket();
            socket.setReceiveBufferSize(1024*256);
            socket.setSoTimeout(5000);

            // The %wlan0 suffix scopes the host to the wlan0 interface, which IPv6 link-local
            // addresses need. Both the connect and each read give up after 5000 ms.
            socket.connect(new InetSocketAddress(host + "%wlan0", 80), 5000);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            StringBuilder builder = new StringBuilder();
            builder.append("POST").append(" ").append(url).append(" ").append("HTTP/1.1").append("\r\n");
            appendHeaders(builder, headers);
            builder.append("\r\n");
            builder.append(body);
            // This trailing CRLF follows the body and is sent as part of it.
            builder.append("\r\n");
            String temp = builder.toString();
            os.write(temp.getBytes("UTF-8"));
            return parseResponse(readStream(is));
        } catch (UnknownHostException ignored) {
            ignored.toString();
        } catch (IOException ignored) {
            ignored.toString();
        }
        finally {
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(socket);
        }
        // Reached only after a caught exception. The caller gets a fresh Response with no code or
        // body set.
        return new Response();
    }
}
