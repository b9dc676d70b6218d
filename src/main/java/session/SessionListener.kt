/*
 * Receives session callbacks: camera events added or removed, connection changes, closing.
 */
package session

import app.core2.CameraDevice

interface SessionListener {
	fun onEventAdded(cameraDevice: CameraDevice)
	fun onClosed()
	fun setConnected(b: Boolean)
	fun onEventRemoved(cameraDevice: CameraDevice)
}
