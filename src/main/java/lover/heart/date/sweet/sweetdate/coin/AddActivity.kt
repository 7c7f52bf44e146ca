/*
 * Screen that inflates add_activity and places an AddCoinFragment in its container view.
 */
package lover.heart.date.sweet.sweetdate.coin

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.coin.addcoin.AddCoinFragment

class AddActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_activity)
        // With a saved state the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, AddCoinFragment.newInstance())
                .commit()
        }
    }
}
