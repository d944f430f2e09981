/*
 * Checks that IBuyPackage yields IBuyTools and then WeChat, under exactly those JS-visible names.
 */
package com.jaltenia

import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : BridgeTest() {
    @Test
    fun launchesWithTheAppsModules() {
        val names = listOf(tools, weChat).map { it.name }
        println("modules: $names")
        assertEquals(listOf("IBuyTools", "WeChat"), names)
    }
}
