/*
 * Hosts an AuthorFragment built from the launching intent's extras, which may be null. The
 * fragment is added only on a fresh start, because after recreation the fragment manager restores
 * the existing one.
 */
package lover.heart.date.sweet.sweetdate.author

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.videochat.dateu.R

class AuthorDetailActivity :AppCompatActivity()  {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_detail_activity)
        val intent: Intent = getIntent()
        val extra = intent.extras

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().run {
                add(R.id.container, AuthorFragment.newInstance(extra))
                commit()
            }
        }
    }




}
