/*
 * Prints how each LmbBle call settles, in the order an app would make them: a start refused for
 * lack of permission, then a granted start, then a stop, reading the shadow advertiser after each
 * step.
 */
package com.pelmetra.lmb.ble

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Calls each method as an app would: mvn -q test -Dtest=LmbBleExample */
@RunWith(RobolectricTestRunner::class)
class LmbBleExample {
  @Test
  fun run() {
    val host = ReactHost()
    println("modules: ${host.modules.keys}")
    println("multiply(6, 7): ${host.call { multiply(6.0, 7.0, it) }}")
    // No BLUETOOTH_ADVERTISE grant yet, so this should print a rejection.
    println("start before the grant: ${host.call { startAdvertising(host.rand, host.sig, it) }}")
    host.grant()
    println("start after the grant: ${host.call { startAdvertising(host.rand, host.sig, it) }}")
    println("advertised: ${host.radio.lastAdvertisingData.serviceUuids}")
    println("stop: ${host.call { stopAdvertising(it) }}")
    // Zero here means stop ended the advertisement start began.
    println("advertisements left: ${host.radio.advertisementRequestCount}")
  }
}
