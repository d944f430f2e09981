package com.jaltenia

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.SoLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        SoLoader.setInTestMode()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val names = IBuyPackage().createNativeModules(ReactApplicationContext(activity.application)).map { it.name }
        println("modules: $names")
        assertEquals(listOf("IBuyTools", "WeChat"), names)
    }
}
