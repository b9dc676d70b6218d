/*
 * Shows one of many dialog views inside a single DialogFragment, picking the view class from the
 * integer "type" in its arguments and using that object's rootView as the content. Callers build
 * it through one of two factories and then show it; show first removes any fragment already held
 * under the same tag. The public fields are shared with the view classes and with callers:
 * listener hears onShown when the fragment starts and onClosed when it is dismissed, resultSent,
 * allowSuppress and doNotShowAgain decide what onDismiss does, and fullScreen changes the window
 * in onResume. Dismissal also removes whatever fragment is tagged "dialog".
 */
package app.core2;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import app.dialog.CameraPermissionDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DeleteEventDialog;
import app.dialog.DialogViewEighteen;
import app.dialog.DialogViewEleven;
import app.dialog.DialogViewFour;
import app.dialog.DialogViewOne;
import app.dialog.DialogViewSeventeen;
import app.dialog.DialogViewTwentyThree;
import app.dialog.EditClipDialog;
import app.dialog.EnterCameraTagDialog;
import app.dialog.ErrorDialog;
import app.dialog.ExistingSubDialog;
import app.dialog.IncorrectSubnetDialog;
import app.dialog.LoadingDialog;
import app.dialog.OkDialog;
import app.dialog.OnvifLoginDialog;
import app.dialog.OnvifStaticIpDialog;
import app.dialog.StoreRedirectDialog;
import app.dialog.RegisterThirdPartyCamDialog;
import app.dialog.RestartDialog;
import app.dialog.ThirdPartyLoginDialog;
import app.dialog.TimedLoadingDialog;
import app.dialog.ToastDialog;
import app.dialog.UnshareClipDialog;
import app.dialog.YesNoDialog;
import app.dialog.YesNoDialog2;

public final class InfoDialogFragment extends DialogFragment {

  /**
   * Null until something outside this class sets it; onDismiss only reads it when allowSuppress is
   * also true, and then a ticked box turns the event pop-up off for the account.
   */
  public CheckBox doNotShowAgain;
  public interface DialogListener {

    /**
     * onDismiss sends -255 here when the dialog closes without resultSent having been set.
     */
    void onClosed(int result);

    /**
     * Called from onStart, so it can run again each time the dialog is restarted, not only on
     * first display.
     */
    void onShown();
  }
  public LayoutInflater inflater;
  public View contentView;
  public ViewGroup container;
  public DialogListener listener;
  /**
   * Whoever delivers a result to the listener must set this, or closing the dialog also delivers
   * -255.
   */
  public boolean resultSent = false;
  public boolean allowSuppress = false;
  /**
   * onCreateView resets this to false before building the view, so only code run during or after
   * view creation can turn it on; onResume reads it.
   */
  public boolean fullScreen = false;

  public static InfoDialogFragment newInstance(final int type, final String title,
          final String content) {
    InfoDialogFragment frag = new InfoDialogFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("content", content);
    args.putInt("type", type);
    frag.setArguments(args);
    return frag;
  }

  /**
   * Takes the type third, unlike newInstance, which takes it first, and attaches the listener that
   * receives onShown and onClosed.
   */
  public static InfoDialogFragment newInstanceWithListener(final String title,
          final String content, final int type, final DialogListener listener) {
    InfoDialogFragment frag = new InfoDialogFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("content", content);
    args.putInt("type", type);
    frag.setArguments(args);
    frag.listener = listener;
    return frag;
  }

  @Override
  public void dismiss() {
    // Exceptions from the framework dismissal, such as the IllegalStateException a transaction
    // commit raises once state is saved, are caught and dropped, so callers can dismiss without
    // checking state.
    try {
      super.dismiss();
    } catch (Exception ex) {
      ex.toString();
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
          final ViewGroup container, Bundle savedInstanceState) {

    this.inflater = inflater;
    this.container = container;

    // Arguments must be set, as both factories do; a bundle without a type reads as 0 and builds
    // ErrorDialog. Types with no branch, such as 5 to 8 or anything above 30, leave contentView
    // null on a new fragment, so the dialog is created without content.
    final int type = getArguments().getInt("type");
    fullScreen = false;
    // Requested before any content exists, because a window feature cannot be requested once the
    // dialog's content is set; this hides the title bar.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (type == 1) {
      // Each branch hands this fragment to the view class, which can reach the arguments and
      // public fields through it, and takes that object's rootView as the dialog body.
      contentView = new DialogViewOne(this).rootView;
    } else if (type == 0) {
      contentView = new ErrorDialog(this).rootView;
    } else if (type == 2) {
      contentView = new DeleteEventDialog(this).rootView;
    } else if (type == 3) {
      contentView = new LoadingDialog(this).rootView;
    } else if (type == 4) {
      contentView = new DialogViewFour(this).rootView;
    } else if (type == 9) {
      contentView = new ExistingSubDialog(this).rootView;
    } else if (type == 10) {
      contentView = new OkDialog(this).rootView;
    } else if (type == 11) {
      contentView = new DialogViewEleven(this).rootView;
    } else if (type == 12) {
      contentView = new RestartDialog(this).rootView;
    } else if (type == 13) {
      contentView = new TimedLoadingDialog(this).rootView;
    } else if (type == 14) {
      contentView = new EditClipDialog(this).rootView;
    } else if (type == 19) {
      contentView = new UnshareClipDialog(this).rootView;
    } else if (type == 15) {
      contentView = new CameraPermissionDialog(this).rootView;
    } else if (type == 16) {
      contentView = new ToastDialog(this).rootView;
    } else if (type == 17) {
      contentView = new DialogViewSeventeen(this).rootView;
    } else if (type == 20) {
      contentView = new RegisterThirdPartyCamDialog(this).rootView;
    } else if (type == 21) {
      contentView = new ThirdPartyLoginDialog(this).rootView;
    } else if (type == 18) {
      contentView = new DialogViewEighteen(this).rootView;
    } else if (type == 22) {
      contentView = new YesNoDialog(this).rootView;
    } else if (type == 29) {
      contentView = new YesNoDialog2(this).rootView;
    } else if (type == 24) {
      contentView = new ConfirmDialog(this).rootView;
    } else if (type == 25) {
      contentView = new IncorrectSubnetDialog(this).rootView;
    } else if (type == 23) {
      contentView = new DialogViewTwentyThree(this).rootView;
    } else if (type == 26) {
      contentView = new StoreRedirectDialog(this).rootView;
    } else if (type == 27) {
      contentView = new OnvifLoginDialog(this).rootView;
    } else if (type == 28) {
      contentView = new OnvifStaticIpDialog(this).rootView;
    } else if (type == 30) {
      contentView = new EnterCameraTagDialog(this).rootView;
    }

    return contentView;

  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    try {
      // The default code only goes out when no result was sent, so the listener hears one outcome
      // per close.
      if (listener != null && !resultSent) {
        listener.onClosed(-255);
      }
      // Suppression needs all three: a checkbox set by the view, the box ticked, and
      // allowSuppress; the preference is committed at once.
      if (doNotShowAgain != null && doNotShowAgain.isChecked()
              && allowSuppress) {
        AccountManager account = AccountManager.instance;
        account.prefsEditor.putBoolean("canShowEventPopUp", false);
        account.prefsEditor.commit();
      }
      // Once detached, getFragmentManager() returns null and this cleanup is skipped. The lookup
      // uses the fixed tag "dialog", the tag SettingsSync shows with, so a dialog shown under
      // another tag is not removed here.
      FragmentTransaction ft = (getFragmentManager() != null)
              ? getFragmentManager().beginTransaction()
              : null;
      Fragment fragment = (ft != null)
              ? getFragmentManager().findFragmentByTag("dialog")
              : null;
      if (fragment != null) {
        ft.remove(fragment);
        ft.commit();
      }
    } catch (IllegalStateException ex) {
      ex.toString();
    }
    super.onDismiss(dialogInterface);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A zero dim amount with FLAG_DIM_BEHIND set keeps the flag on while making the dimming
    // invisible; the window is also centred. This runs on every resume, not only the first.
    if (fullScreen) {
      try {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
      } catch (Exception ex) {
        ex.toString();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (listener != null) {
      listener.onShown();
    }
  }

  @Override
  public void show(FragmentManager fragmentManager, String tag) {
    try {
      // The earlier fragment under the same tag is removed in its own committed transaction before
      // super.show adds this one, so two dialogs with one tag do not stack. If either step throws
      // IllegalStateException, the dialog is not shown and the caller is not told.
      FragmentTransaction ft = fragmentManager.beginTransaction();
      Fragment prev = fragmentManager.findFragmentByTag(tag);
      if (prev != null) {
        ft.remove(prev);
      }
      ft.commit();
      super.show(fragmentManager, tag);
    } catch (IllegalStateException ex) {
      ex.toString();
    }
  }

}
