/*
 * Base activity that passes each new intent to the shared lifecycle controller after the platform
 * has handled it.
 */
package pl.quamerio.push.lifecycle

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import pl.quamerio.push.QuamerioApp

open class QuamerioActivity : AppCompatActivity() {

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        QuamerioApp.lifecycleController.processOnNewIntent(this, intent)
    }

}
