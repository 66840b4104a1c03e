/*
 * Builds Koin definition parameters holding one null value. MainActivity hands the shared INSTANCE
 * to SettingsFactory, so the Player lookup receives that parameter set.
 */
package com.melvato.horizonx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.parameter.DefinitionParametersKt;

public final class ParametersFactory extends Lambda<DefinitionParameters> implements Function0<DefinitionParameters> {
    public static final ParametersFactory INSTANCE = new ParametersFactory();

    public ParametersFactory() {
        super(0);
    }

    @Override
    public final DefinitionParameters invoke() {
        Object value = null ;
        return DefinitionParametersKt.parametersOf(value);
    }
}
