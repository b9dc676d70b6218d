/*
 * Reads a health check from the camera after install and either finishes setup, retries, or gives
 * up with a user-facing error. The task's reservedCounter is the shared attempt count across
 * calls. Each retry calls verifyInstall again from a new thread after a delay. Every readable
 * check is also queued as an analytics event tagged with the device id. Setup finishes only when
 * the check reports tested, configured, authorised and reachable all true.
 */
package app.devicesetup;

import com.pelvilor.manythingviewer.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera3.CameraDevice;
import app.live.MetadataQueue;
import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

public final class CameraHealthResponseHandler implements ResponseHandler
{
    public final CameraSetupTask  owner;

    public CameraHealthResponseHandler( CameraSetupTask controller )
    {
        super();

        this.owner = controller;
    }

    @Override
    public final void onResponse( final String response )
    {
        final CameraSetupTask  task = this.owner;

        final boolean  ok = CameraSetupTask.isOkResponse( task, response );

        final CameraDevice  device = task.device;

        final BaseActivity  activity = task.context;

        boolean success = false;

        // Set once the health check is read; a failed request or an unreadable answer counts as an attempt.
        boolean hasHealthCheck = false;

        if ( ok )
        {
            final HttpClient.HttpResponse  httpResponse = HttpClient.parseResponse(response);

            try
            {
                final JSONObject  data = new JSONObject(httpResponse.body);

                final JSONObject  json = data.getJSONObject("health_check");

                success = json.getBoolean("tested");
                hasHealthCheck = true;

                final boolean  configured = json.getBoolean( "configured" );
                final boolean  authorised = json.getBoolean( "authorised" );
                final boolean  reachable  = json.getBoolean( "reachable"  );

                // The device id is added to the same object that was read, so the analytics event
                // carries the check's fields plus the device.
                json.put( "device", device.deviceId );

                MetadataQueue  queue = activity.getAnalytics(  );

                queue.addEvent(
                        activity.getAnalytics(  ).eventBuilder.makeValueEvent( "camera_health_check", json ),
                        true
                );

                if ( success )
                {
                    // Counted only for a tested check; a readable but untested check is not
                    // counted here or below and is retried after three seconds.
                    task.reservedCounter++;

                    if ( configured && authorised )
                    {
                        if ( reachable )
                        {
                            CameraSetupTask.finishSetup( task );
                        }
                        else if ( task.reservedCounter > 5 )
                        {
                            task.handleError( String.format(
                                    PelvilorUtils.getTranslatedString( activity, R.string.finished_installing_cannot_connect ),
                                    PelvilorUtils.getAppLabel(), device.modelName
                            ), true );
                        }
                        else
                        {
                            // A new thread keeps the sleep off the thread that delivered this
                            // response.
                            new Thread( ) {
                                @Override
                                public final void run(  )
                                {
                                    try
                                    {
                                        Thread.sleep( 6000L );
                                    }
                                    catch ( InterruptedException ignored )
                                    {
                                    }

                                    CameraSetupTask.verifyInstall( CameraHealthResponseHandler.this.owner );
                                }
                            }.start(  );
                        }
                    }
                    else if ( task.reservedCounter > 5 )
                    {
                        task.handleError( String.format(
                                PelvilorUtils.getTranslatedString( activity, R.string.not_configured_properly ),
                                device.modelName
                        ), true );
                    }
                    else
                    {
                        new Thread( ) {
                            @Override
                            public final void run(  )
                            {
                                try
                                {
                                    Thread.sleep( 6000L );
                                }
                                catch ( InterruptedException ignored )
                                {
                                }

                                CameraSetupTask.verifyInstall( CameraHealthResponseHandler.this.owner );
                            }
                        }.start(  );
                    }
                }
            }
            catch ( JSONException ex )
            {
                // A body that is not JSON, or that lacks health_check or tested, leaves
                // hasHealthCheck false, so it counts as a failed attempt below.
                ex.toString(  );
            }
        }

        // The counter is advanced here only for failed or unreadable checks, because tested checks
        // were already counted above. Example: with the counter at 5, a sixth failed request
        // raises it to 6 and ends setup with the cannot-connect error.
        if ( !hasHealthCheck && ++task.reservedCounter > 5 )
        {
            task.handleError( String.format(
                    PelvilorUtils.getTranslatedString( activity, R.string.finished_installing_cannot_connect ),
                    PelvilorUtils.getAppLabel(), device.modelName
            ), true );
        }
        else if ( !success )
        {
            // Failed requests and untested checks retry sooner, after three seconds instead of
            // six.
            new Thread( ) {
                @Override
                public final void run(  )
                {
                    try
                    {
                        Thread.sleep( 3000L );
                    }
                    catch ( InterruptedException ignored )
                    {
                    }

                    CameraSetupTask.verifyInstall( CameraHealthResponseHandler.this.owner );
                }
            }.start(  );
        }
    }
}
