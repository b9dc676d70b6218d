package listeners;

import app.header.HeaderBar;

/**
 * A host activity whose header bar its fragments set up (title, forward button).
 */
public interface HeaderProvider {
    HeaderBar getHeader();
}
