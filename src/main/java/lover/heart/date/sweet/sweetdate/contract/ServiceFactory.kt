/*
 * Object that hands out repositories. Each getter delegates to the repository class's own accessor
 * (getInstance, obtain, sharedInstance or instance) and adds no logic. Those classes therefore
 * decide whether one instance is shared and when it is created. Callers depend on this object
 * rather than on each class's accessor name.
 */
package lover.heart.date.sweet.sweetdate.contract

import android.content.Context
import lover.heart.date.sweet.sweetdate.author.VideoRepository
import lover.heart.date.sweet.sweetdate.call.GirlRepository
import lover.heart.date.sweet.sweetdate.call.play.CallRepository
import lover.heart.date.sweet.sweetdate.chat.detail.ChatRepository
import lover.heart.date.sweet.sweetdate.extra.ExtraRepository
import lover.heart.date.sweet.sweetdate.home.HomeRepository
import lover.heart.date.sweet.sweetdate.hunt.MatchRepository
import lover.heart.date.sweet.sweetdate.play.HomeRepositoryImpl

object ServiceFactory {
    fun getAuthorRepo(): VideoRepository{
        return VideoRepository.getInstance()
    }

    fun getHomeRepo(context: Context): HomeRepository{
        return HomeRepository.getInstance()
    }

    /**
     * Returns the call package's GirlRepository through obtain(), the one accessor here named that
     * way.
     */
    fun getCallRepo(): GirlRepository{
        return GirlRepository.obtain()
    }

    fun getChatDetailRepo(): ChatRepository{
        return ChatRepository.getInstance()
    }

    fun getHuntRepo(): MatchRepository {
        return MatchRepository.getInstance()
    }

    /**
     * Returns the concrete HomeRepositoryImpl from the play package, a different declared type
     * from getHomeRepo's HomeRepository.
     */
    fun getPlayRepo(): HomeRepositoryImpl {
        return HomeRepositoryImpl.sharedInstance
    }

    fun getCallPlayRepo() : CallRepository{
        return CallRepository.getInstance()
    }

    fun getExtraRepo(): ExtraRepository {
        return ExtraRepository.getInstance()
    }

    /**
     * The spin tab's repository, girl.GirlRepository (not the call package's one getCallRepo gives).
     */
    fun getSpinRepo(): lover.heart.date.sweet.sweetdate.girl.GirlRepository =
        lover.heart.date.sweet.sweetdate.girl.GirlRepository.instance

}
