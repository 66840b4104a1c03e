/*
 * Declares what a Flutter plugin must provide: showing progress, content or dialogs, refreshing,
 * closing and handling intents.
 */
package app.offline2;

import android.content.Intent;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public interface TitleCardView extends FlutterPlugin {
    void close();

    void finishScreen();

    void handleIntent(Intent intent);

    void refresh();

    void showContent();

    void showDialog(Function0<Unit> supplier);

    void showProgress();
}
