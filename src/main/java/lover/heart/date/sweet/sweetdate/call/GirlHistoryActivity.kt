/*
 * Activity that inflates a container layout and hosts a GirlHistoryFragment built from the
 * intent's extras.
 */
package lover.heart.date.sweet.sweetdate.call

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.videochat.dateu.R

class GirlHistoryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_detail_activity)
        val extras = intent.extras
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.add(R.id.container, GirlHistoryFragment.newInstance(extras))
            beginTransaction.commit()
        }

    }

}
