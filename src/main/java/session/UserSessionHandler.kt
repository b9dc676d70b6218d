/*
 * Adds nothing to BaseRequest; its AccountManager goes straight to the base constructor.
 */
package session

import app.core2.AccountManager
import app.api.BaseRequest

class UserSessionHandler(userSession: AccountManager) : BaseRequest(userSession) {

}
