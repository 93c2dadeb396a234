/*
 * Checks what starting the SDK enqueues. StartTest opens the launch activity after SdkTest's setup
 * and expects registration work, then events work. EmptyValueStartTest uses the night qualifier,
 * where the secret resource is empty; there, initQuamerioApp returns false and opening the
 * activity enqueues nothing.
 */
package pl.quamerio.push

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pl.quamerio.push.provider.QuamerioProvider

class StartTest : SdkTest() {

    @Test
    fun providerStartsTheSdkWithItsLifecycleCallbacks() {
        Robolectric.buildActivity(TestActivity::class.java).setup()

        // A list comparison, so the test fails if the two services come reversed or repeated.
        assertEquals(listOf("RegisterDeviceService", "EventsService"), enqueuedServices())
    }
}

/**
 * Apart from SdkTest, whose resets would touch the SDK's objects that an unfulfilled start leaves alone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class], qualifiers = "night")
class EmptyValueStartTest {

    @Test
    fun anEmptyValueStartsNothing() {
        val app: Application = RuntimeEnvironment.getApplication()
        // Cleared by hand, since SdkTest's setup does not run here and the static list may still
        // hold earlier tests' work.
        WorkKeepingJobScheduler.work.clear()
        Robolectric.setupContentProvider(QuamerioProvider::class.java, "pl.quamerio.push.quamerioprovider")
        // Checks the premise first, so the test cannot pass when the secret is not actually empty.
        assertTrue(app.getString(R.string.quamerio_secret).isEmpty())
        assertFalse(QuamerioApp.initQuamerioApp(app))

        Robolectric.buildActivity(TestActivity::class.java).setup()

        assertTrue(WorkKeepingJobScheduler.work.isEmpty())
    }
}
