/*
 * Hosts PlayFragment outside any navigation graph and passes the launching intent's extras to it
 * as its arguments.
 */
package lover.heart.date.sweet.sweetdate.play

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.videochat.dateu.R

class PlayActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_detail_activity)

        val bundle = intent.extras
        // Only on first creation, so a fragment restored after recreation is kept; extras must be
        // present or the !! throws.
        if (savedInstanceState == null) {
            val fragment = PlayFragment.newInstance(bundle!!)
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.container, fragment)
            ft.commit()
        }
    }
}
