/*
 * Runs BLE advertising for a React Native caller. startAdvertising checks the advertise
 * permission, gets the adapter's LE advertiser and builds fixed low-power settings. It also builds
 * a payload of three service UUIDs and stores the caller's promise, which a shared callback
 * settles when the Bluetooth stack reports the outcome of the start. The advertiser and callback
 * stay in fields so that stopAdvertising can later stop the same advertisement.
 */
package com.pelmetra.lmb.ble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.ParcelUuid
import android.util.Log
import androidx.core.app.ActivityCompat
import com.facebook.react.bridge.Promise
import java.util.UUID

@SuppressLint("MissingPermission")
class BleAdvertiser(private val context: Context) {

  companion object {
    private const val TAG = "ble-advertiser"

    // Fixed marker service UUID included in every advertisement
    private val MARKER_UUID: UUID = UUID.fromString("0000FDFF-0000-1000-8000-00805F9B34FB")
  }

  private var bluetoothLeAdvertiser: BluetoothLeAdvertiser? = null

  // Settled by advertiseCallback.
  private var startPromise: Promise? = null

  /**
   * From Android 12 (API S) on, advertising is allowed only when the app holds the
   * BLUETOOTH_ADVERTISE runtime grant.
   */
  private fun hasAdvertisingPermission(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) ==
        PackageManager.PERMISSION_GRANTED
    } else {
      // Below Android 12 no runtime check is made.
      true
    }
  }

  /**
   * One callback object serves every start, and stopAdvertising passes this same object, because
   * the platform identifies the advertisement to stop by its callback.
   */
  private val advertiseCallback = object : AdvertiseCallback() {
    override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
      Log.d(TAG, "Advertiser started successfully: $settingsInEffect")
      // Resolves, with no value, the promise stored by the most recent startAdvertising call.
      startPromise?.resolve(null)
    }

    override fun onStartFailure(errorCode: Int) {
      Log.e(TAG, "Advertiser failed to start: $errorCode")
      startPromise?.reject("Advertiser failed to start: $errorCode")
    }
  }

  /**
   * Malformed UUID strings throw from UUID.fromString. The promise settles when the start succeeds
   * or fails.
   */
  fun startAdvertising(randUuid: String, sigUuid: String, promise: Promise) {
    // Without the grant the promise is rejected at once, and neither the advertiser field nor the
    // stored promise changes.
    if (!hasAdvertisingPermission()) {
      promise.reject("Missing permission")
      return
    }

    val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    val adapter = manager.adapter
    // Null when Bluetooth is off or LE advertising is unsupported; the start is then rejected.
    bluetoothLeAdvertiser = adapter.bluetoothLeAdvertiser

    val settings = settings()
    val uuidRand = UUID.fromString(randUuid)
    val uuidSig = UUID.fromString(sigUuid)

    val data = advertiseData(uuidRand, uuidSig)
    // Stored before the start call so the callback can find it when the result arrives; each new
    // call replaces the previous promise.
    startPromise = promise
    bluetoothLeAdvertiser?.startAdvertising(settings, data, advertiseCallback)
      ?: promise.reject("Bluetooth LE advertising unavailable")
  }

  fun stopAdvertising() {
    // Returns silently without the grant; it also does nothing if no advertiser was ever obtained.
    if (!hasAdvertisingPermission()) {
      return
    }
    bluetoothLeAdvertiser?.apply {
      stopAdvertising(advertiseCallback)
    }
  }

  /**
   * Low-power interval, ultra-low transmit power and connectable; a timeout of 0 keeps advertising
   * until it is stopped.
   */
  private fun settings() = AdvertiseSettings.Builder()
    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW)
    .setConnectable(true)
    .setTimeout(0)
    .build()

  /**
   * Leaves out the device name and TX power, so the payload holds only the marker UUID followed by
   * the two caller UUIDs, in that order.
   */
  private fun advertiseData(uuidRand: UUID, uuidSig: UUID) = AdvertiseData.Builder()
    .setIncludeDeviceName(false)
    .setIncludeTxPowerLevel(false)
    .addServiceUuid(ParcelUuid(MARKER_UUID))
    .addServiceUuid(ParcelUuid(uuidRand))
    .addServiceUuid(ParcelUuid(uuidSig))
    .build()
}
