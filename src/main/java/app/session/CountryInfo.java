package app.session;

/**
 * The Amazon store user of the current purchase session: user id ({@link #a}) and marketplace
 * ({@link #b}, the country store).
 */
public final class CountryInfo {
    public final int kind;
    public final String a;
    public final String b;

    public CountryInfo(int kind, String userId, String marketplace) {
        this.kind = kind;
        this.a = userId;
        this.b = marketplace;
    }
}
