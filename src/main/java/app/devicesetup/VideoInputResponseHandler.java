/*
 * Checks the answer to the NTP server request and, if it was accepted, moves installation on to
 * loading the device's video input channels.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;

public final class VideoInputResponseHandler implements ResponseHandler
{
    public final HikvisionInstaller  owner;

    public VideoInputResponseHandler( HikvisionInstaller controller )
    {
        super(  );

        this.owner = controller;
    }

    @Override
    public final void onResponse( String response )
    {
        final HikvisionInstaller  controller = this.owner;

        // A rejected answer goes to requestSetup with the response and stops this chain, so no
        // channel request is sent.
        if ( !HikvisionInstaller.isOkResponse( response ) )
        {
            controller.requestSetup( response );

            return;
        }

        controller.setStatus(
                PelvilorUtils.getTranslatedString(
                        PelvilorApplication.appContext, R.string.loading_channel_information ) );

        // Progress moves from the 0.26 set in the NTP step to 0.45 before the channel list is
        // requested.
        controller.setProgress( 0.45F );
        controller.client.sendRequest(
                "GET", "/ISAPI/System/Video/inputs/channels", null, null, new ChannelListHandler( controller ) );
    }
}
