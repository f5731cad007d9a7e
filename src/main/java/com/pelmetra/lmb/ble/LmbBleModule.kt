/*
 * Exposes BLE advertising to JavaScript as the native module LmbBle. The first start creates one
 * BleAdvertiser, and later calls reuse it, so stop calls reach the advertiser that started.
 * multiply resolves the product of two numbers.
 */
package com.pelmetra.lmb.ble

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class LmbBleModule(private var reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Stays null until the first startAdvertising call, so a stop before then only resolves its
   * promise.
   */
  private var bleAdvertiser: BleAdvertiser? = null

    companion object {
        const val NAME = "LmbBle"
    }



    @ReactMethod
    fun multiply(a: Double, b: Double, promise: Promise) {
        promise.resolve(a * b)
    }

    @ReactMethod
    fun startAdvertising(randUuid: String, sigUuid: String, promise: Promise) {
      Log.d("LmbBle", "startAdvertising")

      if (bleAdvertiser == null) {
        bleAdvertiser = BleAdvertiser(reactContext) // Pass context to BleAdvertiser
      }
      // The promise is passed through; BleAdvertiser settles it, either at once or from its
      // callback.
      bleAdvertiser?.startAdvertising(randUuid, sigUuid, promise)
    }
    @ReactMethod
    fun stopAdvertising(promise: Promise) {
      Log.d("LmbBle", "stopAdvertising")
      bleAdvertiser?.apply {
        stopAdvertising()
      }
      promise.resolve(null) // Resolving immediately after initiating stop
    }
    /**
     * JavaScript looks up the module under this name.
     */
    override fun getName(): String {
        return NAME
    }
}
