package app.offline2;

import android.content.Intent;

/**
 * showDialog receives a zero-argument function rather than a built dialog.
 */
public interface TitleCardView extends ht.a_2 {
    void close();

    void finishScreen();

    void handleIntent(Intent intent);

    void refresh();

    void showContent();

    void showDialog(pu.a_2<cu.q_2> supplier);

    void showProgress();
}
