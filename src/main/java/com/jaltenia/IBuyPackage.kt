/*
 * Gives React Native the app's two native modules and no view managers, building new module
 * instances for each context it is handed.
 */
package com.jaltenia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.jaltenia.utils.IBuyToolsModule
import com.jaltenia.wxapi.WeChatModule

/** The app's own native modules, as JS knows them: IBuyTools and WeChat. */
class IBuyPackage : ReactPackage {

    /**
     * The order matters: BridgeTest reads index 0 as IBuyToolsModule and index 1 as WeChatModule.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
            listOf(IBuyToolsModule(reactContext), WeChatModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
