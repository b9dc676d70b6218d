/*
 * Abstract layer over BaseService that adds no members; BaseInfo extends it.
 */
package app.parcel;

import app.service.BaseService;

public abstract class AbstractInfo extends BaseService {}
