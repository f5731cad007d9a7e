package com.pelmetra.lmb.ble

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Calls each method as an app would, printing the log too: mvn -q test -Dtest=LmbBleExample */
@RunWith(RobolectricTestRunner::class)
class LmbBleExample {
  @Test
  fun run() {
    ShadowLog.stream = System.out
    val host = ReactHost()
    val rand = "8d1a2f4e-53b7-4c0a-9e61-2b7f0c3d5a19"
    val sig = "0000feaa-0000-1000-8000-00805f9b34fb"
    println("modules: ${host.modules.keys}")
    println("multiply(6, 7): ${host.call { multiply(6.0, 7.0, it) }}")
    println("start before the grant: ${host.call { startAdvertising(rand, sig, it) }}")
    host.grant()
    println("start after the grant: ${host.call { startAdvertising(rand, sig, it) }}")
    println("advertised: ${host.radio.lastAdvertisingData.serviceUuids}")
    println("stop: ${host.call { stopAdvertising(it) }}")
    println("advertisements left: ${host.radio.advertisementRequestCount}")
  }
}
