/*
 * Downloads a game's asset files in the background into a per-game folder under the external cache
 * directory, and shows a cancellable progress dialog while it runs. onPreExecute swaps the owner's
 * loading dialog for one with a Cancel button. downloadAssets walks the URLs and hands each file
 * to downloadFile, and each progress update rewrites the count in the dialog. Whether the task
 * finishes or is cancelled, finishLoading runs once, because AsyncTask calls onPostExecute only
 * for an uncancelled task and onCancelled otherwise. It resolves the URIs of every Media object,
 * puts up a plain spinner dialog and calls owner.checkForUpdates.
 */
package com.pellefen.vstemystery.controllers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.model.content.Media;
import com.pellefen.vstemystery.support.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

class AssetLoader extends AsyncTask<String, Integer, Void> {
    /**
     * Supplies the shared loading dialog, which this task replaces twice. It also supplies the
     * reality whose id names the cache folder and whose modDate decides when a cached file is
     * refreshed.
     */
    final GameController owner;

    @Override
    protected Void doInBackground(String... urls) {
        return downloadAssets(urls);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishLoading(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgressMessage(values);
    }
    /**
     * Downloads a file from a given URL and saves it to the output file.
     *
     * @param file URL of file to download.
     * @param outputFile Absolute file path of the output file to save to.
     */
    private void downloadFile(URL file, File outputFile)
        {
        // Any IOException from connecting, reading or writing is only logged, so one failed file
        // does not stop the remaining assets.
        try {
            // Downloads only if the file is missing or was modified before the game's modDate.
            // Otherwise the cached copy is kept.
            if(((outputFile.exists() && owner.reality.reality.modDate != null && new Date(outputFile.lastModified()).before(owner.reality.reality.modDate)) || !outputFile.exists())) {
                // A failure while connecting leaves any stale cached copy in place, since the
                // output file has not been opened yet.
                URLConnection ucon = file.openConnection();
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                FileOutputStream fos = null;
                boolean complete = false;
                try {
                    fos = new FileOutputStream(outputFile);
                    // Bytes are gathered 5000 at a time and written as one block whenever the
                    // buffer fills; any remainder is written after the loop.
                    ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);

                        if (baf.isFull()) {
                            fos.write(baf.toByteArray());
                            fos.flush();
                            baf.clear();
                        }

                        // Cancellation is checked after every byte, so a cancel stops within one byte.
                        // The bytes read so far are still written below, and the file is then deleted.
                        if (isCancelled()) {
                            break;
                        }
                    }
                    if (!baf.isEmpty()) {
                        fos.write(baf.toByteArray());
                        fos.flush();
                    }
                    // current is -1 only when the whole file was read.
                    complete = current == -1;
                } finally {
                    if (fos != null) {
                        fos.close();
                        // A download cut short by a cancel or an error is not kept, so a later
                        // load fetches it again.
                        if (!complete)
                            outputFile.delete();
                    }
                    bis.close();
                }
            }
        } catch (IOException e) {
            Logger.info("GameView.java - downloadFile(): ERROR: " + e.getMessage());
        }
    }

    /**
     * Inserts the suffix before the text after the last dot in the string, e.g. "a/cat.png" with
     * "_m" gives "a/cat_m.png". The lookahead matches only the final dot, so the split yields at
     * most two parts; with no dot, the string comes back unchanged.
     */
    private String withSuffix(String url, String suffix) {
        String[] urlParts = url.split("\\.(?=[^\\.]+$)");
        if (urlParts.length > 1) {
            return urlParts[0] + suffix + "." + urlParts[1];
        } else {
            return url;
        }
    }


    /**
     * assetCount sets how many URLs downloadAssets reads, so the array passed to execute must hold
     * at least that many.
     */
    public AssetLoader(GameController owner, int assetCount) {
        super();
        this.owner = owner;
        this.assetCount = assetCount;
    }
    private int assetCount;

    @Override
    protected void onPreExecute() {
        // The owner's current dialog must already exist here, since it is dismissed before being
        // replaced.
        owner.loadingDialog.dismiss();
        // Create a new progress dialog
        owner.loadingDialog = new ProgressDialog(FreshAiR.getCurrent());
        owner.loadingDialog.setCancelable(false);
        owner.loadingDialog.setIndeterminate(true);
        owner.loadingDialog.setMessage("Loading assets... 1 of " + assetCount);
        // cancel(true) marks the task cancelled and interrupts the worker thread; the loops in
        // downloadAssets and downloadFile see this through isCancelled and stop.
        owner.loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AssetLoader.this.cancel(true);
            }
        });
        owner.loadingDialog.show();
    }

    /**
     * values[0] is the number of assets handled so far, published once per asset; no update is
     * shown after a cancel.
     */
    protected void updateProgressMessage(Integer[] values) {
        if (!isCancelled()) {
            owner.loadingDialog.setMessage("Loading assets... " + values[0] + " of " + assetCount);
        }
    }

    protected Void downloadAssets(String... assetUrls) {

        for (int a = 0; a < assetCount; a++) {
            File assetFile = new File(assetUrls[a]);
            URL url;

            String downloadPath = assetUrls[a];
            String fileName = assetFile.getName();
            File cacheDir = FreshAiR.getCurrent().getExternalCacheDir();

            // Each game's files go in a folder named by its reality id, e.g. id 42 gives a folder
            // "42" inside the external cache directory.
            File gameCache = new File(cacheDir, Integer.toString(owner.reality.reality.id));
            if (!gameCache.exists()) {
                gameCache.mkdirs();
            }

            Pattern IMAGE_PATTERN = Pattern.compile("([^\\s]+(\\.(?i)(jpg|jpeg|png|gif|bmp))$)");
            if (IMAGE_PATTERN.matcher(fileName).matches()) {
                try {
                    URL downloadURL1 = new URL(withSuffix(downloadPath, "_m"));
                    File outputFile1 = new File(gameCache, withSuffix(fileName,"_m"));

                    URL downloadURL2 = new URL(withSuffix(downloadPath, "_t"));
                    File outputFile2 = new File(gameCache, withSuffix(fileName, "_t"));

                    downloadFile(downloadURL1, outputFile1);
                    downloadFile(downloadURL2, outputFile2);
                } catch (MalformedURLException e){
                    e.printStackTrace();
                }
            } else {
                try {
                    // A path of exactly "empty" marks an asset with nothing to download.
                    if(!downloadPath.equals("empty")) {
                        url = new URL(downloadPath);
                        File outputFile = new File(gameCache, fileName);
                        downloadFile(url, outputFile);
                    }
                } catch (MalformedURLException e){
                    e.printStackTrace();
                }
            }

            // Published after every asset, whether downloaded, skipped or failed, so the count
            // equals the asset's 1-based position.
            publishProgress(a + 1);

            // Checked once the asset is finished, so a cancel during downloadFile ends that file
            // first and then the loop.
            if (isCancelled()) {
                break;
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        finishLoading(null);
    }

    /**
     * Shared end step for both finished and cancelled runs; result is always null.
     */
    protected void finishLoading(Void result) {

        // Also runs for cancelled loads, so media resolve against whatever files reached the
        // cache.
        for (Media media : owner.reality.media) {
            media.resolveUris();
        }

        // The replacement dialog has no message and no Cancel button, and it is still showing when
        // checkForUpdates is called.
        owner.loadingDialog.dismiss();
        // Create a new progress dialog
        owner.loadingDialog = new ProgressDialog(FreshAiR.getCurrent());
        owner.loadingDialog.setCancelable(false);
        owner.loadingDialog.setIndeterminate(true);
        owner.loadingDialog.show();

        owner.checkForUpdates(null);
    }}
