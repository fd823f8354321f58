/*
 * Checks where SplashActivity sends the user, by reading the first activity started after launch:
 * a fresh install goes to RegistrationActivity, and a user made ready with Drive.readyUser goes to
 * MainActivity.
 */
package by.zenvelia.uaround

import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.RegistrationActivity
import by.zenvelia.uaround.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun newInstallGoesFromSplashToRegistration() {
        Drive.server
        Drive.launch(SplashActivity::class.java)
        assertEquals(RegistrationActivity::class.java.name, Drive.nextStarted().component!!.className)
    }

    @Test
    fun registeredUserGoesFromSplashToMainScreen() {
        Drive.readyUser("+375291000001", "Anna")
        Drive.drainStarted()
        Drive.launch(SplashActivity::class.java)
        assertEquals(MainActivity::class.java.name, Drive.nextStarted().component!!.className)
    }
}
