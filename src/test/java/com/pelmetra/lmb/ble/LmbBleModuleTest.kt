package com.pelmetra.lmb.ble

import android.os.ParcelUuid
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LmbBleModuleTest {
  private val host = ReactHost()
  private val rand = "8d1a2f4e-53b7-4c0a-9e61-2b7f0c3d5a19"
  private val sig = "0000feaa-0000-1000-8000-00805f9b34fb"

  private fun start() = host.call { startAdvertising(rand, sig, it) }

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
    assertEquals(
      listOf("0000fdff-0000-1000-8000-00805f9b34fb", rand, sig).map(ParcelUuid::fromString),
      host.radio.lastAdvertisingData.serviceUuids
    )
  }

  @Test
  fun startWithoutPermissionRejectsAndStartsNothing() {
    assertEquals("rejected Missing permission", start())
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
    assertEquals("resolved null", host.call { stopAdvertising(it) })
  }
}
