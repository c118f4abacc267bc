/*
 * Background task for the update download: it runs MainActivity.saveUrl off the UI thread and, on
 * an IOException, shows the error message in a dialog on the UI thread.
 */
package ru.norvilio.norvilio.order;

import java.io.IOException;

class UrlDownloader implements Runnable {
    final MainActivity act;
    final  String filename;
    final  String urlString;

    UrlDownloader(MainActivity act, String filename, String urlString) {
        this.act = act;
        this.filename = filename;
        this.urlString = urlString;
    }

    @Override
    public void run() {
        try {
            act.saveUrl(filename,urlString);
        } catch (IOException e) {
            e.printStackTrace();
            act.runOnUiThread(() -> act.showMessage("Обновление не загружено", e.getMessage()));
        }
    }
}
