/*
 * Screen for the unlink step. It implements UnlinkView with dialogs made by openRequest and wires
 * up the prompt view. It uses UnlinkPromptFragment as its view and UnlinkPresenter as its
 * presenter, taking the host from callbacks. Once the view is ready it attaches the continue and
 * unlink listeners, fills the cloud id text with the device name and logs an "adapter_ready"
 * event.
 */
package app.unlink;

import android.view.View;
import android.widget.TextView;

import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.evvinor.fragments.ClickDispatcher;
import app.device.tasks.SwitchCallback;
import app.dialog2.MessageDialogFragment;
import app.pelvilor.util.PelvilorUtils;
import app.mvp.SettingsPresenter;
import app.mvp.Presenter;
import app.ui.handlers.BasePresenterFragment;
import app.ui.handlers.MultiActionClickListener;
import app.mvp.ViewBase;

public class UnlinkStepFragment extends BasePresenterFragment implements UnlinkView {

    public static final int INITIAL_MODE;

    /**
     * Both listeners are created once per fragment and reused each time onViewReady attaches them.
     */
    public final ClickDispatcher continueClickListener = new ClickDispatcher(5, this);
    public final MultiActionClickListener unlinkClickListener = new MultiActionClickListener(8, this);

    @Override
    public void showDifferentAccountError() {
        // All three error dialogs share this shape: no title, a translated message, the argument 1
        // and no callback.
        openRequest(
                null,
                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_could_not_unlink_different_account),
                1,
                null);
    }

    @Override
    public void showUnlinkSuccess() {
        // Only the success dialog passes a title, the argument 3 and a callback (a
        // SwitchCallback).
        openRequest(
                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_unlink_success),
                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_you_can_now_install),
                3,
                new SwitchCallback(14, this));
    }

    @Override
    public MessageDialogFragment createStep() {
        // Made with every argument empty. UnlinkResultHandler keeps the returned dialog in the
        // presenter, and finishUnlink shows it later through showStep.
        return openRequest(null, null, 0, null);
    }

    @Override
    public void showStep(MessageDialogFragment dialog) {
        showDialog(dialog);
    }

    @Override
    public void showNotFoundError() {
        openRequest(
                null,
                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_could_not_unlink_not_found),
                1,
                null);
    }

    @Override
    public void showUnlinkError() {
        openRequest(
                null,
                PelvilorUtils.getTranslatedString(PelvilorApplication.appContext, R.string.na_error_occured_when_unlink),
                1,
                null);
    }

    @Override
    public ViewBase createView() {
        return new UnlinkPromptFragment();
    }

    @Override
    public void onViewReady(View view) {
        view.findViewById(R.id.continueButtonHolder).setOnClickListener(continueClickListener);
        view.findViewById(R.id.unlinkButtonHolder).setOnClickListener(unlinkClickListener);
        // Both lookups return the same view, and its layout text serves as the format pattern; for
        // example, "Unlink %s?" with the name "Cam" becomes "Unlink Cam?".
        TextView textView = (TextView) view.findViewById(R.id.cloudidText);
        TextView cloudId = (TextView) view.findViewById(R.id.cloudidText);
        textView.setText(String.format(cloudId.getText().toString(), ((UnlinkPresenter) presenter).getDevice().name));
        ((UnlinkPresenter) presenter).getAnalytics().logEvent("adapter_ready", ((UnlinkPresenter) presenter).eventParams());
    }

    @Override
    public Presenter createPresenter() {
        // callbacks is cast to SettingsPresenter, so this fragment must be hosted where callbacks
        // is one.
        return new UnlinkPresenter(this, ((SettingsPresenter) callbacks).getPresenterHost());
    }

    static {
        int value = 0;
        INITIAL_MODE = value;
    }
}
