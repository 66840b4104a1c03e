/*
 * A Koin module body with one singleton: OfflinePluginImpl, bound as OfflinePlugin and also
 * reachable as TitleCardView. invoke passes the module to configure and returns Unit.
 */
package app.di2;

import app.offline2.OfflinePlugin;

import org.koin.core.definition.DefinitionFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import org.koin.core.module.Module;

public final class ChromeCastModuleDefinition extends Lambda implements Function1 {
    public static final ChromeCastModuleDefinition INSTANCE = new ChromeCastModuleDefinition();

    public ChromeCastModuleDefinition() {
        super(1);
    }

    @Override // Function1
    public Object invoke(Object module) {
        configure((Module) module);
        return Unit.INSTANCE;
    }

    public final void configure(Module module) {
        // Throws if the module is null, before any definition is declared.
        Intrinsics.checkNotNullParameter(module, "$this$module");
        ChromeCastServiceFactory chromeCastServiceFactory = ChromeCastServiceFactory.INSTANCE;
        DefinitionFactory sharedHolder = DefinitionFactory.INSTANCE;
        Kind scopeType = Kind.Single;
        BeanDefinition beanDefinition = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(OfflinePlugin.class));
        beanDefinition.setDefinition(chromeCastServiceFactory);
        beanDefinition.setKind(scopeType);
        // Adding a secondary type means a lookup of TitleCardView returns the same singleton as
        // OfflinePlugin, rather than building a second instance. The cast only succeeds if the
        // built object really has that type.
        beanDefinition.getSecondaryTypes().add(Reflection.getOrCreateKotlinClass(app.offline2.TitleCardView.class));
        module.declareDefinition(beanDefinition, new Options(false, false));
    }
}
