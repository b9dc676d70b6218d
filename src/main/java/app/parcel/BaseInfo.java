/*
 * Concrete subclass of AbstractInfo with no members of its own.
 */
package app.parcel;

public class BaseInfo extends AbstractInfo {
}
