/*
 * Gives each test a MainActivity started by Robolectric, plus a ReactApplicationContext backed by
 * a mocked CatalystInstance, with the modules built lazily from IBuyPackage on that context.
 * Events sent to JS land on the emitter mock, where tests can verify them. Arguments.createMap
 * yields JavaOnlyMap, so maps can be built and compared on the JVM. call() invokes @ReactMethods
 * by reflection, Answers records callback arguments, and idle and until drive the main Looper.
 */
package com.jaltenia

import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.soloader.SoLoader
import com.jaltenia.utils.IBuyToolsModule
import com.jaltenia.wxapi.WeChatModule
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.mockito.MockedStatic
import org.mockito.Mockito.RETURNS_DEEP_STUBS
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

/** Launches MainActivity and plays React Native's bridge: its context, the JS event emitter and Arguments. */
@RunWith(RobolectricTestRunner::class)
abstract class BridgeTest {
    lateinit var controller: ActivityController<MainActivity>
    lateinit var activity: MainActivity
    lateinit var context: ReactApplicationContext
    val emitter: RCTDeviceEventEmitter = mock(RCTDeviceEventEmitter::class.java)
    private lateinit var arguments: MockedStatic<Arguments>
    /**
     * Lazy, so the modules receive the context that launch has set up rather than an uninitialised
     * one.
     */
    private val modules by lazy { IBuyPackage().createNativeModules(context) }
    val tools by lazy { modules[0] as IBuyToolsModule }
    val weChat by lazy { modules[1] as WeChatModule }

    @Before
    fun launch() {
        // Lets React Native classes load on the JVM without their native libraries.
        SoLoader.setInTestMode()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        context = ReactApplicationContext(activity.application)
        // Deep stubs make any other call on the instance return a mock rather than null.
        val catalyst = mock(CatalystInstance::class.java, RETURNS_DEEP_STUBS)
        `when`(catalyst.getJSModule(RCTDeviceEventEmitter::class.java)).thenReturn(emitter)
        context.initializeWithInstance(catalyst)
        // Sets activity as the context's current activity; CustomerServiceTest swaps in another
        // one the same way.
        context.onHostResume(activity)
        arguments = mockStatic(Arguments::class.java)
        arguments.`when`<Any> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
    }

    @After
    fun close() = arguments.close()

    /** Calls a module's @ReactMethod as the bridge does, by reflection. */
    fun call(module: NativeModule, method: String, vararg args: Any?) {
        // single() throws unless exactly one annotated method has this name, so overloads are not
        // supported; args must match its parameters in order.
        module.javaClass.declaredMethods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }.invoke(module, *args)
    }

    class Answers : Callback {
        /**
         * A thread-safe list, because callbacks may arrive from download threads while the test is
         * polling.
         */
        val calls = CopyOnWriteArrayList<List<Any?>>()
        override fun invoke(vararg args: Any?) {
            calls += args.toList()
        }
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main Looper until condition holds, while other threads (downloads) go on. */
fun until(condition: () -> Boolean) {
    // At most 200 rounds with a 25 ms sleep, about 5 seconds plus Looper work, before the test
    // fails.
    repeat(200) {
        idle()
        if (condition()) return
        Thread.sleep(25)
    }
    fail("timed out")
}
