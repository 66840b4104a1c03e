/*
 * Keeps one CacheManager, built through the companion's SingletonHolder, which holds only the
 * application context of the Context it receives.
 */
package app.download3

import android.content.Context
import com.briridor.common.utility.SingletonHolder

class CacheManager private constructor(context: Context) {

    /**
     * Keeping applicationContext rather than the given context stops the singleton from holding an
     * Activity alive.
     */
    private val appContext = context.applicationContext

    val context: Context
        get() = appContext

    companion object : SingletonHolder<CacheManager, Context>(::CacheManager) {

        fun getInstance() = super.get()

        @JvmStatic
        fun getInstance(arg: Context) = super.getOrCreate(arg)
    }

}
