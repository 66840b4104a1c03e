// Stand-in for the org.koin.core.component names of later Koin versions (not Koin's code; written for
// this project). The build uses Koin 2.0.1, whose API the project's Java DI code matches; these names
// forward to the same running container that di.AppModules.startDi starts.
package org.koin.core.component

import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

interface KoinComponent : org.koin.core.KoinComponent {
    override fun getKoin(): Koin = GlobalContext.get().koin
}

inline fun <reified T : Any> org.koin.core.KoinComponent.inject(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = lazy { getKoin().get<T>(qualifier, parameters) }

inline fun <reified T : Any> org.koin.core.KoinComponent.get(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
): T = getKoin().get(qualifier, parameters)
