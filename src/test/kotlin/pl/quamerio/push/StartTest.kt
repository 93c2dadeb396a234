package pl.quamerio.push

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

class StartTest : SdkTest() {

    @Test
    fun providerStartsTheSdkWithItsLifecycleCallbacks() {
        Robolectric.buildActivity(TestActivity::class.java).setup()

        assertEquals(listOf("RegisterDeviceService", "EventsService"), enqueuedServices())
    }

    @Test
    @Config(qualifiers = "night")
    fun anEmptyValueStartsNothing() {
        assertTrue(app.getString(R.string.quamerio_secret).isEmpty())
        assertFalse(QuamerioApp.initQuamerioApp(app))

        Robolectric.buildActivity(TestActivity::class.java).setup()

        assertEquals(emptyList<String>(), enqueuedServices())
    }
}
