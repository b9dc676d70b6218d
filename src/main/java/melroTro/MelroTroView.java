package melroTro;

import app.mvp.ViewContract;

public interface MelroTroView extends ViewContract {
    void onAccessDenied();

    void onLinkSucceeded();

    void showConnectionError();

    void showEmptyCloudIdError();

    void showError(int i, String str);

    void showHttpError(int i);
}
