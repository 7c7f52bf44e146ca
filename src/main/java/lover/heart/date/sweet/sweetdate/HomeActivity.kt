/*
 * Starts HomePageActivity with a copy of any incoming extras and then finishes itself, so
 * HomePageActivity takes its place on the back stack.
 */
package lover.heart.date.sweet.sweetdate

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.home.HomePageActivity

class HomeActivity:AppCompatActivity() {


    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home1)
        val intent = Intent(this, HomePageActivity::class.java)
        if (getIntent().extras != null) {
            intent.putExtras(getIntent().extras!!)
        }
        startActivity(intent)
        finish()
    }
}
