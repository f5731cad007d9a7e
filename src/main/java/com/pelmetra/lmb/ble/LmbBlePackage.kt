/*
 * Gives React Native exactly one native module, LmbBle, and no view managers; ReactHost in the
 * tests calls this the same way to find the module by name.
 */
package com.pelmetra.lmb.ble

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Listed in the app's packages; React Native registers each module it gives by getName().
 */
class LmbBlePackage : ReactPackage {
  /**
   * A new LmbBleModule is built on every call, bound to the given context.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(LmbBleModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
