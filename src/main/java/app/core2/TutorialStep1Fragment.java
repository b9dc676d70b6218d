/*
 * First tutorial page: it styles two text views, then loads the supported camera list in an
 * AsyncTask. The background step downloads ipcams.json from the asset host and appends every model
 * string, walking manufacturer, then model key, then array entries; the post-execute step binds
 * the collected strings to the list view through an adapter whose ids come from each string's
 * index.
 */
package app.core2;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvilor.manythingviewer.R;

import app.pelvilor.util.PelvilorUtils;
import config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorialStep1Fragment extends Fragment {
    public final ApiClient modelLoader = new ApiClient();
    public final ArrayList<String> cameraModels = new ArrayList();
    public ListView cameraList;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_step_1, container, false);
        // Same index pair as the second tutorial page: 2 for the first text view, 1 for the
        // second.
        Typeface medium = PelvilorUtils.getTypefaceByIndex(2);
        Typeface light = PelvilorUtils.getTypefaceByIndex(1);
        TextView tutorialStep1TextView1TextView = viewGroup.findViewById(R.id.tutorialStep1TextView1);
        tutorialStep1TextView1TextView.setTypeface(medium);
        TextView tutorialStep1TextView2TextView = viewGroup.findViewById(R.id.tutorialStep1TextView2);
        tutorialStep1TextView2TextView.setTypeface(light);
        cameraList = viewGroup.findViewById(R.id.listView1);
        // Clearing before the task runs keeps a recreated view from listing models twice.
        cameraModels.clear();
        new LoadCameraListTask().execute(new String[0]);
        return viewGroup;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    public static final int DEFAULT_VALUE = 0;

    public final class LoadCameraListTask extends AsyncTask<String, Void, String> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final String doInBackground(String... params) {
            ArrayList pairs = new ArrayList();

            try {
                // Expected shape: supportedCameras maps each manufacturer to an object of model
                // keys, each holding an array of model name strings.
                JSONObject response = modelLoader.get(AppConfig.assetHost + "/ipcams/ipcams.json", pairs);
                JSONObject supportedCameras = response.getJSONObject("supportedCameras");
                Iterator<String> manufacturers = supportedCameras.keys();

                while (manufacturers.hasNext()) {
                    String manufacturer = manufacturers.next();
                    JSONObject models = supportedCameras.getJSONObject(manufacturer);

                    Iterator<String> modelKeys = models.keys();
                    while (modelKeys.hasNext()) {
                        String modelKey = modelKeys.next();

                        JSONArray modelArray = models.getJSONArray(modelKey);
                        for (int i = 0; i < modelArray.length(); i++) {
                            String.format("Adding: %s %s %s", manufacturer, modelKey, modelArray.getString(i));
                            cameraModels.add(modelArray.getString(i));
                        }
                    }
                }
            } catch (Exception ex) {
                int logId = DEFAULT_VALUE;
                ex.getMessage();
            }

            // The result is always null; onPostExecute reads the shared list instead.
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            FragmentActivity activity = TutorialStep1Fragment.this.getActivity();
            // Without an attached activity the list is left unbound.
            if (activity == null) {
                return;
            }
            final ArrayAdapter<String> adapter = new CameraModelAdapter(activity, cameraModels);
            cameraList.setAdapter(adapter);
        }
    }

    /**
     * Adapter with stable ids, where each model string maps to its index at construction.
     */
    public final class CameraModelAdapter extends ArrayAdapter<String> {
        public final HashMap<String, Integer> positions = new HashMap<>();

        public CameraModelAdapter(FragmentActivity context, ArrayList<String> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);

            // Later occurrences overwrite earlier ones, so duplicate strings share the last index.
            for (int i = 0; i < objects.size(); i++) {
                positions.put(objects.get(i), i);
            }
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final long getItemId(int position) {
            String item = getItem(position);
            // Example: the list [A, B, A] gives ids 2, 1, 2.
            return positions.get(item);
        }
    }
}
