package com.welvivik.patient

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.HospitalServer

/**
 * The start: Robolectric stands in for the phone, MainActivity is launched as the launcher does,
 * with the app's server setting pointed at the hospital-system stand-in, and the texts of the
 * opening screen are printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val server = HospitalServer().start()
        println("Hospital-system stand-in on ${server.url}")
        val model = launchApp(server)
        compose.waitForIdle()
        println("Opening screen (${model.state.value.currentRoute}):")
        compose.onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  text: $it") }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  image: $it") }
        }
        server.stop()
    }
}
