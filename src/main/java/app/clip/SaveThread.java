package app.clip;

import app.core2.AccountManager;
import app.pelvilor.util.PelvilorUtils;

/**
 * Sends a changed device name and then logs in again, off the UI thread.
 */
public final class SaveThread extends Thread {
   public final EditorActionListener editorListener;
   public final String uid;
   public final String name;

   public SaveThread(EditorActionListener editorListener, String uid, String name) {
      this.editorListener = editorListener;
      this.uid = uid;
      this.name = name;
   }

   public final void run() {
      // Dialog 13 is shown before the work. It is dismissed only when the branch outside a demo
      // session runs.
      this.editorListener.adapter.context.showErrorDialog(13, "", "");
      if (!PelvilorUtils.isDemoSession()) {
         PelvilorUtils.updatePhoneName(this.uid, this.name);
         AccountManager.instance.login();
         this.editorListener.adapter.context.dismissDialog();
      }
   }
}
