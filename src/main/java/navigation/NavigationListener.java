package navigation;

/**
 * Implemented by a screen host that leaves to another screen when the user navigates away from it.
 */
public interface NavigationListener {
    void onNavigate();
}
