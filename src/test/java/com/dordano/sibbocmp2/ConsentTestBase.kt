package com.dordano.sibbocmp2

import android.content.SharedPreferences
import android.os.Looper
import androidx.preference.PreferenceManager
import com.dordano.sibbocmp2.server.ConsentProviderServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the consent provider's stand-in serving list version 2 for this app. */
abstract class ConsentTestBase {
    lateinit var server: ConsentProviderServer
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(app)
    val now get() = System.currentTimeMillis() / 1000

    @Before fun startServer() {
        server = ConsentProviderServer.start()
        server.setApps(app.packageName)
        server.setVendorListVersion(2)
        server.setBackgroundColor("#123456")
    }

    @After fun stopServer() = server.stop()

    /** Stores a consent to vendor list [version] made [age] seconds ago. */
    fun stored(version: Int, age: Long) =
        prefs.edit().putInt("Sibbo_vendorListVersion", version).putLong("Sibbo_timestamp", now - age).commit()

    /** Lets the requests' threads and the main looper run until [done]. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done())
    }
}
