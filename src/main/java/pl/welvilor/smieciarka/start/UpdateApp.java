/*
 * Downloads an update APK in the background, saves it in the public Downloads folder and returns
 * either its URI or an error message in a FileUriWithErrors. The URL comes from parameter 0 and
 * the file name from parameter 3, and HTTP authentication is answered by a process-wide
 * Authenticator. The launching activity must implement UpdateInterface. It receives
 * showDialogProgress before the download, setProgressPercent for each chunk and dowloadFinished at
 * the end.
 */
package pl.welvilor.smieciarka.start;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.List;

import pl.welvilor.smieciarka.entities.FileUriWithErrors;

public class UpdateApp extends AsyncTask<String, Integer, FileUriWithErrors> {
    private Context mContext = null;
    UpdateInterface uInterface;
    private String loginNameString;
    private String passwordString;
    /**
     * The credentials are offered only once. Later challenges get null, so a rejected login ends
     * the attempt with an error instead of retrying.
     */
    private boolean alreadyTriedAuthenticating = false;

    public UpdateApp(Activity activity, Context context) {
        this.mContext = context;
        uInterface = (UpdateInterface) activity;
    }

    @Override
    protected void onPreExecute() {
        uInterface.showDialogProgress("Aktualizacja", "Trwa przygotowanie do pobrania aktualizacji...\n\nPo zakończeniu pobierania kliknij 'Instaluj'.");
    }

    @Override
    protected FileUriWithErrors doInBackground(String... sUrl) {
        FileUriWithErrors fileUriWithErrors = new FileUriWithErrors();
        try {
            URL url = new URL(sUrl[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            loginNameString = "q";
            passwordString = "q";
            String downloadNameString = sUrl[3];

            // setDefault replaces the authenticator for the whole process, not just for this
            // connection.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (!alreadyTriedAuthenticating) {
                        alreadyTriedAuthenticating = true;
                        return new PasswordAuthentication(loginNameString, passwordString.toCharArray());
                    } else {
                        return null;
                    }
                }
            });

            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            List<String> values = connection.getHeaderFields().get("content-Length");
            // Stays 0 when the header is missing. A non-numeric value makes parseInt throw, and
            // that message becomes the error.
            int fileLength = 0;

            if (values != null && !values.isEmpty()) {
                String sLength = values.get(0);
                if (sLength != null) {
                    fileLength = Integer.parseInt(sLength);
                }
            }

            File apkStorage;
            File outputFile;
            String apkStoragePath;

            apkStoragePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getPath();

            apkStorage = new File(
                    apkStoragePath);

            outputFile = new File(apkStorage, downloadNameString);

            // Any earlier file with the same name is removed before the new one is written.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = connection.getInputStream();
            byte[] buffer = new byte[16384];
            int len1 = 0;
            while ((len1 = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
                // Sends this chunk's byte count, which can be below 16384, together with the total
                // length. RunUpdate adds the chunks up itself.
                publishProgress(len1, fileLength);
            }
            fos.close();
            is.close();

            Uri outputFileUri;
            if (Build.VERSION.SDK_INT >= 24) {
                outputFileUri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider.GenericFileProvider",
                        outputFile);
            } else {
                outputFileUri = Uri.fromFile(outputFile);
            }

            fileUriWithErrors.setFileUri(outputFileUri);

        } catch (IOException e) {
            // A null message is possible here, and RunUpdate shows it as an unknown error.
            fileUriWithErrors.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            fileUriWithErrors.setErrorMessage(e.getMessage());
        }
        return fileUriWithErrors;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        uInterface.setProgressPercent(progress[0], progress[1]);
    }

    @Override
    protected void onPostExecute(FileUriWithErrors result) {
        uInterface.dowloadFinished(result);
    }
}
