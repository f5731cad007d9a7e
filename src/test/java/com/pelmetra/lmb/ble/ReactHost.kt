/*
 * Stands in for React Native in Robolectric tests. It registers the package's modules by name and
 * exposes the shadow advertiser. call() runs one LmbBle method with a promise that records how it
 * settled. It then drains the main looper, so callbacks the module posts there also settle before
 * the result is read.
 */
package com.pelmetra.lmb.ble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays React Native's part: registers LmbBlePackage's modules by name. */
class ReactHost {
  private val application = RuntimeEnvironment.getApplication()
  /**
   * Keyed by getName(), the same key React Native uses to register each module.
   */
  val modules = LmbBlePackage().createNativeModules(ReactApplicationContext(application))
    .associateBy { it.name }
  val rand = "8d1a2f4e-53b7-4c0a-9e61-2b7f0c3d5a19"
  /**
   * Unlike rand, sig has the Bluetooth base UUID form.
   */
  val sig = "0000feaa-0000-1000-8000-00805f9b34fb"
  /**
   * Shadow of the adapter's LE advertiser; the tests read lastAdvertisingData and
   * advertisementRequestCount from it.
   */
  val radio =
    shadowOf(application.getSystemService(BluetoothManager::class.java)!!.adapter.bluetoothLeAdvertiser)

  fun grant() = shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE)

  /** Calls LmbBle, runs the looper's callbacks, tells how the promise settled. */
  fun call(method: LmbBleModule.(Promise) -> Unit): String? {
    // Stays null if the promise never settles.
    var outcome: String? = null
    (modules.getValue("LmbBle") as LmbBleModule).method(object : PromiseImpl(null, null) {
      override fun resolve(value: Any?) {
        outcome = "resolved $value"
      }

      // Every reject overload ends here, not in PromiseImpl's native map.
      override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) {
        outcome = "rejected $message"
      }
    })
    // Runs callbacks queued on the main looper; without this, results delivered there would arrive
    // after outcome is returned.
    shadowOf(Looper.getMainLooper()).idle()
    return outcome
  }
}
