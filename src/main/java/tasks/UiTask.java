package tasks;

import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import app.evvinor.fragments.InstallationProgressFragment;

/**
 * Posted to the UI thread with an install progress value for InstallationProgressFragment: 100
 * means done (progress widgets hidden, continue button shown), -1 an install error (continue
 * button goes back); any other value moves the progress bar.
 */
public final class UiTask implements Runnable {
    public final InstallationProgressFragment fragment;
    public final int progress;
    public final int kind;

    public UiTask(InstallationProgressFragment fragment, int progress, int kind) {
        this.fragment = fragment;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public final void run() {
        InstallationProgressFragment fragment = this.fragment;
        fragment.progressBar.setProgress(progress);
        if (progress == 100) {
            fragment.statusText.setText(fragment.getString(R.string.install_complete));
            fragment.progressText.setVisibility(8);
            fragment.progressBar.setVisibility(8);
            fragment.progressBarSmall.setVisibility(8);
            fragment.continueButtonHolder.setVisibility(0);
            fragment.continueButtonHolder.setOnClickListener(fragment.stopClickListener);
        } else if (progress == -1) {
            ((TextView) fragment.continueButtonHolder.findViewById(R.id.continueButtonText)).setText(fragment.getString(R.string.back));
            fragment.statusText.setText(fragment.getString(R.string.install_error));
            fragment.progressBarSmall.setVisibility(4);
            fragment.continueButtonHolder.setVisibility(0);
            fragment.continueButtonHolder.setOnClickListener(fragment.retryClickListener);
        }
    }
}
