/*
 * Hosts the chat detail screen by inflating its layout and, on a fresh start only, adding a
 * ChatFragment built from the intent extras into the container. When the activity is recreated,
 * savedInstanceState is non-null, so the fragment manager restores the existing fragment instead
 * of stacking a second one.
 */
package lover.heart.date.sweet.sweetdate.chat.detail

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.videochat.dateu.R

class ChatDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_detail_activity)
        val extraBundle = intent.extras
        if (null == savedInstanceState) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, ChatFragment.newInstance(extraBundle))
                    .commit()
        }
    }
}
