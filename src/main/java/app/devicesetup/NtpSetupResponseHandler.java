/*
 * Handles the device's answer to a set-time request, then asks it to use an NTP server and passes
 * that answer to VideoInputResponseHandler. A failed set-time is logged as a recorder_setup_error
 * analytics event that holds the message, the original request and the response. Setup continues
 * to the NTP step either way. The time, zone and request text are kept only to build that event.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.pelvilor.util.PelvilorUtils;
import app.live.MetadataQueue;

public final class NtpSetupResponseHandler implements ResponseHandler
{
    public final HikvisionInstaller owner;
    public final String                 currentTime;
    public final String                 timeZone;
    public final String                 request;

    public NtpSetupResponseHandler(
            final HikvisionInstaller  owner,
            final String                  currentTime,
            final String                  timeZone,
            final String                  request
    )
    {
        super(  );

        this.owner       = owner       ;
        this.currentTime = currentTime ;
        this.timeZone    = timeZone    ;
        this.request     = request     ;
    }

    @Override
    public final void onResponse( String response )
    {
        final HikvisionInstaller  controller = this.owner;

        if ( !HikvisionInstaller.isOkResponse( response ) )
        {
            // failCount is read from the installer only for the message; it is not changed here.
            final String  message = String.format(
                    "[IPC][%s] setTime /ISAPI/System/time failed. currentTime: %s, timeZoneString: %s",
                    controller.failCount, this.currentTime, this.timeZone
            );

            final JSONObject  event = new JSONObject(  );

            // A failed put leaves the event partly filled, and it is still queued.
            try
            {
                event.put( "error"   ,     message       );
                event.put( "request" ,     this.request  );
                event.put( "response",     response      );
            }
            catch ( JSONException ignored )
            {
            }

            // Uses the shared MetadataQueue instance, since this handler has no activity to ask
            // for analytics.
            final MetadataQueue  queue = MetadataQueue.instance;

            queue.addEvent(
                    queue.eventBuilder.makeValueEvent( "recorder_setup_error", event ),	true
            );
        }

        controller.setStatus(
                PelvilorUtils.getTranslatedString( PelvilorApplication.appContext, R.string.enabling_ntp ) );

        // Progress is given here as a fraction of the whole.
        controller.setProgress( 0.26F );

        final String url = "/ISAPI/System/time/ntpServers";


        final HashMap<String, String> headers = new HashMap<>(  );

        // Sets one NTP server, by host name, on port 123 with a synchronizeInterval of 1440.
        final String  body =
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<NTPServerList>" +
                        "<NTPServer>" +
                        "<id>1</id>" +
                        "<addressingFormatType>hostname</addressingFormatType>" +
                        "<hostName>pool.ntp.org</hostName>" +
                        "<portNo>123</portNo>" +
                        "<synchronizeInterval>1440</synchronizeInterval>" +
                        "</NTPServer>" +
                        "</NTPServerList>";

        // The body is plain ASCII, so its character count equals its byte count once encoded as
        // UTF-8.
        headers.put( "Content-Length", Integer.toString( body.length(  ) ) );
        headers.put( "Content-Type", "application/xml" );

        controller.client.sendRequest( "PUT", url, headers, body, new VideoInputResponseHandler( controller ) );
    }
}
