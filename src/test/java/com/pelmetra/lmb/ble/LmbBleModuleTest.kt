/*
 * Checks LmbBle through ReactHost, which registers it the way React Native would and reports each
 * promise as a string. Tests that advertise call grant() first, and then read the shadow
 * advertiser to see what reached the radio.
 */
package com.pelmetra.lmb.ble

import android.os.ParcelUuid
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LmbBleModuleTest {
  /**
   * JUnit builds a new instance for each test, so each test gets its own host and permissions.
   */
  private val host = ReactHost()

  /**
   * Starts with the host's usual pair of UUIDs.
   */
  private fun start() = host.call { startAdvertising(host.rand, host.sig, it) }

  @Test
  fun packageGivesTheModuleNamedLmbBle() {
    assertEquals(setOf("LmbBle"), host.modules.keys)
  }

  @Test
  fun multiplyResolvesTheProduct() {
    assertEquals("resolved 7.5", host.call { multiply(2.5, 3.0, it) })
  }

  @Test
  fun startAdvertisesTheMarkerAndBothUuids() {
    host.grant()
    assertEquals("resolved null", start())
    // The expected list fixes the order: the marker, then rand, then sig.
    assertEquals(
      listOf("0000fdff-0000-1000-8000-00805f9b34fb", host.rand, host.sig).map(ParcelUuid::fromString),
      host.radio.lastAdvertisingData.serviceUuids
    )
  }

  @Test
  fun startRejectsWhenTheAdvertisementIsTooLarge() {
    host.grant()
    // Only sig differs from start(): it is swapped for a UUID outside the
    // 0000xxxx-0000-1000-8000-00805f9b34fb form, and that alone makes start reject.
    assertEquals(
      "rejected Advertiser failed to start: 1",
      host.call { startAdvertising(host.rand, "3f6c2b9a-1e47-4d8b-a0c5-7e92d14b6f08", it) }
    )
  }

  @Test
  fun startWithoutPermissionRejectsAndStartsNothing() {
    assertEquals("rejected Missing permission", start())
    // A count of zero shows that the permission check comes before any request to the advertiser.
    assertEquals(0, host.radio.advertisementRequestCount)
  }

  @Test
  fun stopEndsTheAdvertisementThatStartBegan() {
    host.grant()
    start()
    assertEquals(1, host.radio.advertisementRequestCount)
    assertEquals("resolved null", host.call { stopAdvertising(it) })
    assertEquals(0, host.radio.advertisementRequestCount)
  }

  @Test
  fun stopBeforeAnyStartOnlyResolves() {
    // With nothing started, stop still resolves with null instead of rejecting.
    assertEquals("resolved null", host.call { stopAdvertising(it) })
  }
}
