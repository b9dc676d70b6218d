/*
 * Runs on its own thread and walks the shared HttpUtil.connections map, dropping each entry and
 * then disconnecting its connection.
 */
package app.core2;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Disconnects and forgets every tracked HttpURLConnection.
 */
public final class ConnectionReaper extends Thread
{
    @Override
    public void run()
    {
        for (Iterator<Integer> index = HttpUtil.connections.keySet().iterator(); index.hasNext(); )
        {
            int id = index.next();
            HashMap<Integer, HttpURLConnection> connectionMap = HttpUtil.connections;
            if (connectionMap.containsKey(id))
            {
                HttpURLConnection connection = connectionMap.get(id);
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the walk. The entry is dropped before disconnect runs.
                index.remove();
                HttpUtil.disconnect(connection);
            }
        }
    }
}
