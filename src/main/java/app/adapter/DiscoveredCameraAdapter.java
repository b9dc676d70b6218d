package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;

import app.camera3.CameraDevice;
import app.core2.ImageLoaderHelper;

/**
 * Cameras found on the local network by the installer's discovery screen, one row each with the
 * camera's picture, name and serial/address text. The list object belongs to the screen, which
 * refills it and then notifies this adapter; taps are handled by the screen's touch listener, so
 * the rows' own switch, settings and status views stay hidden.
 */
public final class DiscoveredCameraAdapter extends RecyclerView.Adapter<DiscoveredCameraAdapter.CameraViewHolder> {
    /** The camera the screen was opened for, if any. */
    public final CameraDevice selectedCamera;
    public final ArrayList cameras;

    public DiscoveredCameraAdapter(CameraDevice selectedCamera, ArrayList cameras) {
        this.selectedCamera = selectedCamera;
        this.cameras = cameras;
    }

    public static final class CameraViewHolder extends RecyclerView.ViewHolder {
        public final TextView modelText;
        public final TextView serialText;
        public final ImageView picture;

        public CameraViewHolder(View view) {
            super(view);
            this.modelText = view.findViewById(R.id.model);
            this.serialText = view.findViewById(R.id.serialNumber);
            this.picture = view.findViewById(R.id.devicePicture);
            view.findViewById(R.id.toggle).setVisibility(View.GONE);
            view.findViewById(R.id.settingsIconHolder).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.statusText).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.infoIcon).setVisibility(View.GONE);
        }
    }

    @Override
    public final CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CameraViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ca_camera_element, parent, false));
    }

    @Override
    public final void onBindViewHolder(CameraViewHolder holder, int position) {
        CameraDevice camera = (CameraDevice) this.cameras.get(position);
        holder.modelText.setText(camera.getDisplayName());
        holder.serialText.setText(camera.buildSerialText());
        // As in DeviceViewHolder, a missing picture or the server's "null" gives an empty path.
        String imagePath = camera.imageUri == null || "null".equalsIgnoreCase(camera.imageUri) ? "" : camera.imageUri;
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.extraForDownloader(ImageLoaderHelper.authHeaders());
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        ImageLoaderHelper.getImageLoader().displayImage(imagePath, holder.picture, optionsBuilder.build());
    }

    @Override
    public final int getItemCount() {
        return this.cameras == null ? 0 : this.cameras.size();
    }
}
