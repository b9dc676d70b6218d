package app.core;

import app.core.b_2;

/**
 * Kind 0 calls three listener methods in order; any other kind calls S only.
 */
public final class ActionDispatcher implements com.google.android.exoplayer2.util.ListenerSet.Event {
  public final int kind;
  public final Object first;
  public final Object second;

  /**
   * The event time is not stored.
   */
  public ActionDispatcher(b_2.a_2 eventTime, Object first, Object second, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void invoke(Object o) {
    switch (this.kind) {
      case 0:
        b_2 listener = (b_2) o;
        listener.z();
        listener.q0();
        listener.Y();
        return;
      default:
        ((b_2) o).S();
        return;
    }
  }
}
