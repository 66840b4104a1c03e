/*
 * Backs MainActivity's volume level as a Kotlin observable property. Each write through
 * setVolumeLevel stores the new value and then calls afterChange, which fans the level out to the
 * activity's volumeListeners list.
 */
package com.melvato.horizonx;

import kotlin.jvm.functions.Function1;
import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class VolumeObserver extends ObservableProperty {

    public final MainActivity activity;

    public VolumeObserver(Object initialValue, MainActivity activity) {
        super(initialValue);
        this.activity = activity;
    }

    // Notifies every volume listener of the new level.
    @Override
    public void afterChange(KProperty property, Object oldValue, Object newValue) {
        double newVolume = ((Number)newValue).doubleValue();
        double oldVolume = ((Number)oldValue).doubleValue();
        // The list is read at change time, so listeners added after construction, as
        // configureFlutterEngine does, are included.
        Iterable listeners = this.activity.volumeListeners;

        for (Object element : listeners) {
            Function1 listener = (Function1)element;
            listener.invoke(newVolume);
        }
    }
}
