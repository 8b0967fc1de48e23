/*
 * Runs an in-app update: when started with a "version" extra, it stops the background update
 * service, downloads that version's APK and hands it to the package installer. The download runs
 * in UpdateApp, which calls back through UpdateInterface. showDialogProgress builds the dialog
 * first, setProgressPercent updates it for each chunk, and dowloadFinished either launches
 * installation or writes the error into the same dialog. Without storage permission the first
 * attempt only asks for it, and onRequestPermissionsResult starts the attempt again once it is
 * granted.
 */
package pl.welvilor.smieciarka.services.get;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.entities.FileUriWithErrors;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.start.UpdateApp;
import pl.welvilor.smieciarka.start.UpdateInterface;

public class RunUpdate extends ExtendedActivity implements UpdateInterface {
    final int MY_PERMISSIONS_REQUEST_STORAGE = 2;
    int version = 0;
    String appDownloadFolder = "Smieciarka";
    String appDowloadName = "smieciarka.apk";
    String appCheckLegalityLink = "http://updates.example/checkLegality2.php";
    String appCheckVersionLink = "http://updates.example/getActualVersion2.php";
    /**
     * Running total of downloaded bytes. UpdateApp reports each chunk's size rather than a total,
     * so setProgressPercent adds the chunks up here.
     */
    int downloadProgress = 0;
    /**
     * Created in showDialogProgress, so it is null until UpdateApp's onPreExecute has run. The
     * other callbacks check for that.
     */
    AlertDialog plainAlertDialog;
    UpdateApp updateApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle b = getIntent().getExtras();
        // With no extras nothing starts. With extras that lack "version", getInt yields 0.
        if (b != null) {
            version = b.getInt("version");
            stopUpdateService();

            Toast.makeText(this, "Aktualizacja rozpoczęta. Poczekaj.", Toast.LENGTH_SHORT).show();
            actualizeApp();
        }
    }

    private void actualizeApp() {
        String userLogin = "q";
        String userPassword = "q";
        aktualizujSmieciarke(version, userLogin, userPassword);
    }

    private void aktualizujSmieciarke(Integer version, String userLogin, String userPassword) {
        if (isOnline()) {
            // UpdateApp writes into the public Downloads folder, so without this permission only
            // the request is made and the download starts later from onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
            } else {
                updateApp = new UpdateApp(this, this);
                String version2 = Integer.toString(version);
                version2 = "http://updates.example/download/" + appDownloadFolder + "/" + version2 + "/" + appDowloadName;
                updateApp.execute(version2, userLogin, userPassword, appDowloadName);
            }
        } else {
            Toast.makeText(this, "Brak połączenia z Internetem", Toast.LENGTH_SHORT).show();
        }
    }

    // wynik prośby o dostęp do dysku
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // An empty grantResults counts as a denial: the user is told and the activity
                // closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actualizeApp();
                } else {
                    UIUtils.toast(this, "Bez dostępu do dysku nie można pobrać aktualizacji!");
                    finish();
                }
            }
        }
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null, which the first check catches
        // before isAvailable is called.
        return ((cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && cm.getActiveNetworkInfo().isConnected());
    }

    private void stopUpdateService() {
        // Any exception from stopping the service is swallowed, so the update still goes ahead.
        try {
            Intent intent = new Intent(this, GetUpdateBackgroundService.class);
            stopService(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void dowloadFinished(FileUriWithErrors fileUriWithErrors) {
        // A non-null URI means the APK was saved. Otherwise the error text, or "Nieznany" when the
        // exception had no message, replaces the dialog message and the progress bar is hidden.
        if (fileUriWithErrors.getFileUri() != null) {
            Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            i.setDataAndType(fileUriWithErrors.getFileUri(), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
            finish();
        } else {
            if (plainAlertDialog != null) {
                TextView tvTitle = (TextView) plainAlertDialog.findViewById(R.id.tvTitle);
                TextView tvMessage = (TextView) plainAlertDialog.findViewById(R.id.tvMessage);
                ProgressBar pbProgress = (ProgressBar) plainAlertDialog.findViewById(R.id.pbProgress);
                if (tvTitle != null) {
                    if (fileUriWithErrors.getErrorMessage() != null) {
                        tvMessage.setText("Błąd pobierania pliku aktualizacji: " + fileUriWithErrors.getErrorMessage());
                    } else {
                        tvMessage.setText("Błąd pobierania pliku aktualizacji: Nieznany");
                    }
                }
                if (pbProgress != null) {
                    pbProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showDialogProgress(String title, String message) {
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.dialog_progress, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvTitle.setText(title);
        tvMessage.setText(message);
        // The dialog is not cancelable, so the button is the only way out. It cancels the task, so
        // AsyncTask skips onPostExecute and dowloadFinished is not called, and then closes the
        // activity.
        plainAlertDialog = new AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(false)
            .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (updateApp != null) {
                        updateApp.cancel(true);
                    }
                    finish();
                }
            })
            .show();
    }

    @Override
    public void setProgressPercent(int progress, int lengthOfFile) {
        downloadProgress += progress;
        if (plainAlertDialog != null) {
            TextView tvTitle = (TextView) plainAlertDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) plainAlertDialog.findViewById(R.id.tvMessage);
            ProgressBar pbProgress = (ProgressBar) plainAlertDialog.findViewById(R.id.pbProgress);
            // After two 16384-byte chunks of a 65536-byte file, downloadProgress is 32768, so "32
            // KB" and 50% are shown. The percent is truncated, not rounded.
            int downloadProgressKb = downloadProgress / 1024;
            float percent = ((float) downloadProgress / (float) lengthOfFile) * 100;
            int fullPercent = (int) percent;
            if (tvTitle != null) {
                tvMessage.setText("Pobrano: " + Integer.toString(fullPercent) + "% (" + Integer.toString(downloadProgressKb) + " KB)");
            }
            if (pbProgress != null) {
                pbProgress.setProgress(fullPercent);
            }
        }
    }
}
