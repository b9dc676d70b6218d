/*
 * Sends HTTP requests to a camera over a raw socket, each on its own thread, and hands the
 * complete raw response text to a ResponseHandler. The request line, headers and optional body or
 * file are written by hand with Connection: close, and the reply is read until the device closes
 * the socket. A 401, or a forced first pass, triggers a resend carrying a Digest or Basic
 * Authorization header built from the challenge in the parsed response. The closed, forceAuth,
 * timeout and httpVersion fields are shared by every request thread this client starts. Connection
 * failures reach the handler as CONNECTION_ERROR.
 */
package app.devicesetup;

import android.util.Base64;

import app.camera3.CameraDevice;
import app.device.tasks.DownloadSuccessCallback;
import util.IoUtils;
import digest.DigestAuthException;
import digest.DigestChallenge;
import digest.DigestCredentials;
import digest.DigestHeaderParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

public final class HttpClient
{
    public final String  logTag = HttpClient.class.getSimpleName(  );

    /**
     * Once set, execute answers every new request with an error message instead of connecting.
     */
    public boolean closed;

    public CameraDevice target = null;

    /**
     * Makes the next request send only its headers and then resend with credentials; putFile sets
     * it, and it is cleared when that resend starts.
     */
    public boolean forceAuth = false;
    /**
     * Passed to Socket.connect, where 0 means wait without a limit.
     */
    public int     timeout   = 0;

    public String httpVersion = "HTTP/1.1";

    public HttpClient( CameraDevice target )
    {
        super();

        this.target = target;
    }

    @SuppressWarnings({
        "NumericCastThatLosesPrecision",
        "NestedAssignment",
        "AssignmentToForLoopParameter"
    })
    private static String readAll( BufferedReader reader )
            throws IOException
    {
            final StringBuilder  builder = new StringBuilder(  );

            final char[]  temp = new char[ 1024 ];

            // Stops when read returns -1 at end of stream, which comes because each request asks
            // the device to close the connection.
            for ( int n = 0; ( n = reader.read( temp, 0, temp.length ) ) > 0; )
                builder.append( temp, 0, n );

            return builder.toString(  );
    }

    /**
     * True only for a 401 whose digest challenge, stored under the key renamed by parseResponse,
     * carries stale="true" in any letter case.
     */
    private static boolean isStaleDigest( final HttpResponse response )
    {
        final boolean  result;

        if ( response.statusCode == 401 )
        {
            final HashMap<String, String>  headers = response.headers;

            result = headers.containsKey( "WWW-Authenticate-Digest" ) &&
                    headers.get( "WWW-Authenticate-Digest" ).toLowerCase(  ).contains( "stale=\"true\"" );
        }
        else
        {
            result = false;
        }

        return result;
    }

    private void addAuthHeader(
            final HashMap<String, String>  map,
            final HttpResponse             httpResponse,
            final String                   method,
            final String                   url
    )
            throws DigestAuthException
    {
        final CameraDevice  device = this.target;

        if ( httpResponse.headers.containsKey( "WWW-Authenticate-Digest" ) )
        {
            final ArrayList<String>  parts = new ArrayList<>(  );

            // parseResponse stripped the scheme word, so it is added back before the challenge
            // parameters are parsed.
            DigestHeaderParser.parse(
                "Digest " + httpResponse.headers.get( "WWW-Authenticate-Digest" ),
                parts
            );

            final DigestChallenge  digestChallenge = DigestChallenge.fromParts( parts );

            synchronized ( digestChallenge )
            {
                final DigestCredentials  credentials = digestChallenge.credentials;

                if ( credentials != null )
                    credentials.setUsername( device.username );
                else
                    digestChallenge.username = device.username;
            }

            // For digest, a null password is sent as an empty string.
            digestChallenge.setPassword( device.password == null ? "" : device.password );

            // If the challenge is not valid, no Authorization header is added and the resend goes
            // out without it.
            if ( digestChallenge.isValid() )
                map.put( "Authorization", digestChallenge.authorization( method, url ) );
            else
                digestChallenge.isValid();
        }
        else
        {
            // Without a digest challenge Basic is used; flag 2 is Base64.NO_WRAP, which keeps the
            // encoded value on one header line.
            map.put(
                "Authorization",
                "Basic " + new String( Base64.encode( ( device.username + ":" + device.password ).getBytes(  ), 2 ) )
            );
        }
    }

    /**
     * Splits a raw response into status code, headers and body. Null or empty input returns an
     * object with status 0 and null headers and body. Example: a status line of HTTP/1.1 401
     * Unauthorized followed by the header WWW-Authenticate: Digest realm="x" gives status 401 and
     * the key WWW-Authenticate-Digest mapped to realm="x".
     */
    public static HttpResponse parseResponse( final String rawResponse )
    {
        final HttpResponse  httpResponse = new HttpResponse(  );

        if ( ( !( rawResponse == null ) ) && ( !rawResponse.isEmpty(  ) ) )
        {
            // Only the text between the first and second blank line is kept as the body; a
            // response with no blank line uses its header text as the body.
            final String[]  parts = rawResponse.split( "\\r\\n\\r\\n" );

            final String[]  headerLines = parts[ 0 ].split( "\\r\\n" );

            final HashMap<String, String>  headers = new HashMap<>(  );

            for ( int i = 0, n = headerLines.length; i < n; i++ )
            {
                final String  line = headerLines[ i ];

                if( i == 0 )
                {
                    final String[]  segments = line.split( " " );

                    // The second space-separated word of the status line is the code; a
                    // non-numeric word throws NumberFormatException.
                    httpResponse.statusCode = Integer.parseInt( segments[ 1 ] );
                }
                else
                {
                    if ( !line.contains( ":" ) )
                        continue;

                    // Keys are case-sensitive, and a repeated header keeps only its last value.
                    String  key   = line.split( ": " )[ 0 ];
                    String  value = line.split( ": " )[ 1 ];

                    // The scheme moves from the value into the key, so Digest and Basic challenges
                    // sit under separate keys and are looked up by that suffix.
                    if ( key.equals( "WWW-Authenticate" ) )
                    {
                        if ( value.contains( "Digest" ) )
                        {
                            value = value.replace( "Digest ", "" );
                            key   = key.concat( "-Digest" );
                        }
                        else if ( value.contains( "Basic" ) )
                        {
                            value = value.replace( "Basic ", "" );
                            key   = key.concat( "-Basic"  );
                        }
                    }

                    headers.put( key, value );
                }
            }

            httpResponse.headers = headers;
            httpResponse.body    = parts.length > 1 ? parts[ 1 ] : parts[ 0 ];
        }

        return httpResponse;
    }

    /**
     * Uploads a file with forced authentication: the first pass sends headers only to get a
     * challenge, and the authorised resend carries the file.
     */
    public final void putFile(
            final String                   url,
            final HashMap<String, String>  headers,
            final File                     file,
            final ResponseHandler          handler
    )
    {
        this.forceAuth = true;

        // With one retry, a second 401 that is not stale is passed on rather than resent.
        execute( 1, "PUT", url, headers, null, file, handler );
    }

    public final void execute(
            final int                      retries,
            final String                   method,
            final String                   url,
            final HashMap<String, String>  headers,
            final String                   body,
            final File                     file,
            final ResponseHandler          handler
    )
    {
        // When closed, the handler runs at once on the caller's thread rather than on a request
        // thread.
        if ( this.closed )
        {
            handler.onResponse( "Connection manager no longer available." );

            return;
        }

        new RequestThread(
            retries,
            handler,
            this,
            file,
            method,
            url,
            body,
            headers
        ).start(  );
    }

    public final void sendRequest(
            final String                   method,
            final String                   url,
            final HashMap<String, String>  headers,
            final String                   body,
            final ResponseHandler          handler
    )
    {
        // One retry allows a single authenticated resend after a 401.
        execute( 1, method, url, headers, body, null, handler );
    }

    public static final class HttpResponse
    {
        public  int                      statusCode;
        public  HashMap<String, String>  headers;
        public  String                   body;
    }

    private static final class RequestThread extends Thread
    {
        private final int            retries;
        private final ResponseHandler handler;

        private final  HttpClient                     client;
        private final  String                         method ;
        private final  String                         path   ;
        private final   HashMap                       headers;
        private final  String                         body   ;
        private final  File                           file   ;

        public static final int DEFAULT_CODE = 0;

        RequestThread(
            final int            retries,
            final ResponseHandler handler,
            final HttpClient                     client ,
            final File                           file   ,
            final String                         method ,
            final String                         path   ,
            final String                         body   ,
            final  HashMap                       headers

        )
        {
            super();

            this.client   = client ;
            this.method   = method ;
            this.path     = path   ;
            this.headers  = headers;
            this.body     = body   ;
            this.file     = file   ;
            this.retries  = retries;
            this.handler  = handler;
        }

        @Override
        public final void run(  )
        {
            final ResponseHandler handler = this.handler;
            final String          path    = this.path   ;
            final String          method  = this.method ;

            final HttpClient controller = this.client;

            BufferedReader  reader            = null;
            OutputStream    os                = null;
            Socket          socket            = null;
            FileInputStream fis               = null;

            try
            {
                // Check that we have a router address
                InetAddress  inetAddress = controller.target.routerAddress;

                // A missing address becomes UnknownHostException, which the catch below turns into
                // CONNECTION_ERROR.
                if ( inetAddress == null )
                    throw new UnknownHostException(  );

                // Compensate for IPV6.
                if ( !( inetAddress instanceof Inet4Address ) )
                {
                    final CameraDevice  device = controller.target;

                    // Appending %wlan0 gives a non-IPv4 address the Wi-Fi interface as its scope,
                    // which link-local IPv6 addresses need in order to be reached.
                    inetAddress = InetAddress.getByName( device.routerAddress.getHostAddress(  ) + "%wlan0" );
                }

                socket = new Socket(  );

                socket.connect(
                    new InetSocketAddress( inetAddress, controller.target.port ),
                    controller.timeout
                );

                reader = new BufferedReader( new InputStreamReader( socket.getInputStream(  ) ) );
                os     = socket.getOutputStream(  );

                final StringBuilder  builder = new StringBuilder( method ).append( " " )
                                                                          .append( path   ).append( " " )
                                                                          .append( controller.httpVersion ).append( "\r\n" );

                // The caller's map is used directly, so the Authorization header added on a resend
                // is written into it and replaces any earlier one.
                HashMap  headers = this.headers;

                if ( headers != null )
                {
                    // Headers go out in HashMap iteration order. No Content-Length is added here,
                    // so callers sending a body set it themselves.
                    for ( Object keyObj : headers.keySet(  ) )
                    {
                        final String  key = keyObj.toString(  );

                        builder.append( key ).append( ": " ).append( headers.get( key ) ).append( "\r\n" );
                    }
                }

                // Closing after one response is what lets readAll stop at end of stream.
                builder.append( "Connection: close\r\n" );

                builder.append( "\r\n" );

                if ( this.body != null )
                    builder.append( this.body ).append( "\r\n" );

                os.write( builder.toString(  ).getBytes( "UTF-8" ) );

                final File file = this.file;

                // A forced-auth request only fetches the challenge, so the file goes with the retry
                if ( ( file != null ) && ( !controller.forceAuth ) )
                {
                    final byte[] fileContent = new byte[ (int) file.length(  ) ];

                    fis = new FileInputStream( file );

                    fis.read( fileContent );

                    os.write( fileContent );
                    os.write( "\r\n".getBytes( "UTF-8" ) );
                }

                String  rawResponse = readAll( reader );

                HttpResponse  httpResponse = parseResponse( rawResponse );

                boolean  isStaleDigest = isStaleDigest( httpResponse );

                // retries drops by one on each resend, so a sendRequest call resends at most once,
                // while a stale digest resends even at zero. Example: retries 1 and a 401 reply
                // lead to a resend with retries 0, and a second plain 401 is passed to the
                // handler.
                if ( ( this.retries >= 1 ) || ( isStaleDigest ) )
                {
                    // Retry with credentials when forced or challenged.
                    if( ( controller.forceAuth )||( httpResponse.statusCode == 401 ) )
                    {
                        // Cleared before resending, so the resend sends the file and is not forced
                        // again.
                        controller.forceAuth = false;

                        if ( headers == null  )
                            headers = new HashMap<String, String>( );

                        controller.addAuthHeader( headers, httpResponse, method, path );

                        controller.execute(
                            this.retries - 1,
                            method,
                            path,
                            headers,
                            this.body,
                            this.file,
                            new DownloadSuccessCallback( 10, handler )
                        );

                        // The handler is not called for this attempt; only the resend's outcome
                        // reaches it.
                        return;
                    }
                }

                // The raw text, not the parsed form, is passed on, so handlers parse it again with
                // parseResponse.
                handler.onResponse( rawResponse );
            }
            catch ( Throwable ex )
            {
                // An unknown host, an I/O error or any other failure reaches the handler as one answer.
                handler.onResponse( "CONNECTION_ERROR" );
            }
            finally
            {
                // Each close is attempted even if the request failed part-way, and the socket is
                // closed last.
                IoUtils.closeQuietly( os     );
                IoUtils.closeQuietly( reader );
                IoUtils.closeQuietly( fis    );

                IoUtils.closeQuietly( socket );
            }
        }
    }
}
