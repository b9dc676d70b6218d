/*
 * Reads the device's installed-app list, converted from XML to JSON, and decides the next setup
 * step from it. The response comes from the GET request sent by AppStatusResponseHandler. A
 * rejected answer or an unreadable list goes to the task's error handler. When the app named
 * Pelvilor is present, it is configured if already running and started otherwise, and a stopped
 * Manyhelper app is also started. If Pelvilor is absent, the task reports an error.
 */
package app.devicesetup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public final class AppListResponseHandler implements ResponseHandler
{
    public final CameraSetupTask  owner;

    public AppListResponseHandler( CameraSetupTask owner )
    {
        super(  );

        this.owner = owner;
    }

    @Override
    public final void onResponse( String response )
    {
        // Stays false unless an entry named Pelvilor is seen, so a rejected response or a list
        // without it also ends in the missing-app error below.
        boolean found = false;

        final CameraSetupTask  task = this.owner;

        if ( !CameraSetupTask.isOkResponse( task, response ) )
        {
            task.handleError( response, false );
        }
        else
        {
            final HttpClient.HttpResponse  httpResponse = HttpClient.parseResponse( response );

            try
            {
                JSONArray appList = new JSONArray();
                final JSONObject               jsonObject = XML.toJSONObject(httpResponse.body);

                try
                {
                    // With one App element the converter yields an object, so getJSONObject
                    // succeeds; with several it yields an array and throws, which moves to the
                    // fallback below.
                    appList.put( jsonObject.getJSONObject("AppList").getJSONObject("App") );
                }
                catch ( Exception e )
                {
                    // Several apps come as an array instead of a single object
                    try
                    {
                        appList = jsonObject.getJSONObject("AppList").getJSONArray( "App" );
                    }
                    catch ( Exception ex )
                    {
                        // If neither shape reads, appList stays empty, the loop does nothing and
                        // found stays false.
                        ex.toString(  );
                    }
                }

                for ( int i = 0, n = appList.length(  ) ; i < n ; i++ )
                {
                    final JSONObject  app = appList.getJSONObject( i );

                    app.toString(  );

                    // A missing or mistyped field throws JSONException, which ends the loop and
                    // reports the error.
                    final int      appId   = app.getInt(   "id"        );
                    final String   appName = app.getString("packageName");
                    final boolean  running = app.getBoolean("runStatus" );

                    String.format( "getApplicationStatus. appId: %s, appName: %s, running: %s",
                            appId, appName, running );

                    if ( "Pelvilor".equals( appName ) )
                    {
                        found = true;

                        if ( running )
                            task.configureApp(  );
                        else
                            CameraSetupTask.startApp( task, appId );
                    }

                    // Manyhelper is only started here; its state never sets found, and a running
                    // Manyhelper is left alone.
                    if ( "Manyhelper".equals( appName ) && !running )
                        CameraSetupTask.startApp( task, appId );
                }
            }
            catch ( JSONException ex )
            {
                task.handleError( ex.toString(  ), false );
            }
        }

        if ( !found )
            task.handleError( "Couldn't find Viewcam app: " + response, false );
    }
}
