/*
 * Handles the device's answer to a request tied to a local file, and moves setup on to checking
 * which apps run. The file is deleted first in every case. A failure reporting no memory after at
 * least two reboots switches to downloading the rescue app; any other failure goes to the task's
 * error handler. On success it pauses, updates progress and requests the app list, which
 * AppListResponseHandler reads.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import files.FileUtils;

import java.io.File;
import java.io.IOException;

import app.pelvilor.util.PelvilorUtils;

public final class AppStatusResponseHandler implements ResponseHandler
{
    public final CameraSetupTask  controller;

    // Removed once the response arrives.
    public final File  file;

    public AppStatusResponseHandler( CameraSetupTask controller, File file )
    {
        super(  );

        this.controller = controller;
        this.file       = file;
    }

    @Override
    public final void onResponse( String response )
    {
        try
        {
            // A failed delete is ignored so the response is still handled.
            FileUtils.delete( this.file );
        }
        catch( IOException ex )
        {
            ex.toString(  );
        }

        final CameraSetupTask  task = this.controller;

        // On success, query the app status after a short delay
        if ( !CameraSetupTask.isOkResponse( task, response ) )
        {
            // Example: with rebootCount 2 and a noMemory sub-status the rescue path is taken; with
            // rebootCount 1 the same answer is reported as an error.
            if ( response.contains( "<subStatusCode>noMemory</subStatusCode>" ) &&
                    task.device.rebootCount >= 2 )
                CameraSetupTask.downloadRescueApp(task  );
            else
                task.handleError( response, false );

            return;
        }

        try
        {
            // The wait runs on the request thread that delivered this response, so that thread
            // does nothing else for five seconds; an interrupt just shortens it.
            Thread.sleep( 5000L );
        }
        catch ( InterruptedException ignored )
        {
        }

        task.setProgress( 75, PelvilorUtils.getTranslatedString( task.context, R.string.getting_app_status ) );

        final String  location = "/ISAPI/OpenPlatform/App";

        task.httpClient.sendRequest( "GET", location,   null, null, new AppListResponseHandler( task ) );
    }
}
