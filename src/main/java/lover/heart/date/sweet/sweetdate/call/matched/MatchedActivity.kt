/*
 * Hosts MatchedFragment in R.id.container and passes the launching intent's extras to it unchanged
 * as its arguments.
 */
package lover.heart.date.sweet.sweetdate.call.matched

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.call.matched.ui.main.MatchedFragment

class MatchedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_activity)
        val bundle = intent.extras
        // Adding the fragment only when there is no saved state keeps a recreated activity from
        // stacking a second fragment over the one the fragment manager restores.
        if (savedInstanceState == null) {
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.add(R.id.container, MatchedFragment.newInstance(bundle))
            beginTransaction.commit()
        }
    }
}
