/*
 * Downloads an APK from the URL given as the first execute argument, saves it as loader.apk in the
 * Download/Smieciarka folder on external storage, and opens the package installer on it. Any
 * exception makes doInBackground return false, and onPostExecute then hands a login/password error
 * text to delegate. setContext and delegate must both be set before execute, since both are used
 * without null checks.
 */
package pl.welvilor.smieciarka;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, Void, Boolean> 
{
    private Context context;
    private String loginNameString;
    private String passwordString;
    /**
     * Shared for the task's lifetime, so only the first authentication challenge receives
     * credentials.
     */
    private boolean alreadyTriedAuthenticating = false;
    
    public AsyncResponse delegate = null;

    public void setContext(Context contextf)
    {
        context = contextf;
    }         

    @Override
    protected Boolean doInBackground(String... arg0) 
    {
 
        try 
        {
        	 URL url = new URL(arg0[0]);
        	 HttpURLConnection c = (HttpURLConnection) url.openConnection ();
        	 
			 loginNameString = "LOGIN_PLACEHOLDER";
			 passwordString = "PASSWORD_PLACEHOLDER";
 			 
			 // credentials are offered only once, so a rejected login ends the request
			 Authenticator.setDefault(new Authenticator() {
				    // setDefault replaces the handler for the whole process; HttpURLConnection
				    // calls it when the server sends an authentication challenge.
				    protected PasswordAuthentication getPasswordAuthentication() {
				    	if(alreadyTriedAuthenticating == false)
				    	{
				    		alreadyTriedAuthenticating = true;
				    		return new PasswordAuthentication(loginNameString, passwordString.toCharArray());
				    	}
				        return null;
				    }
				});
        	 
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();
			/*************** AUTOMATYCZNE POBRANIE PLIKU APK ************/ 
            String PATH = Environment.getExternalStorageDirectory().getPath() + "/Download/Smieciarka/";
            File file = new File(PATH);
            file.isDirectory();
            // Creates any missing folders; its result is ignored when they already exist.
            file.mkdirs();
            File outputFile = new File(file,"loader.apk");
            if(outputFile.exists())
            {
                // Removes the previous download so the new file fully replaces it.
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
          
            InputStream is = c.getInputStream();
          
            byte[] buffer = new byte[1024];
            int len1 = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len1 = is.read(buffer)) != -1) 
            {
                fos.write(buffer, 0, len1);
            }
            fos.close();
            is.close();
          
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(new File(PATH + "loader.apk")), "application/vnd.android.package-archive");
	        // NEW_TASK lets the installer start even when context is not an Activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        
	        context.startActivity(intent);
            
			return true;
    } catch (Exception e)
    {
    	return false;
    }
}
    
 // onPostExecute reports a failed download.
 @Override
 protected void onPostExecute(Boolean result) {
	 // Any exception yields false, so this message also appears for network or file errors.
	 if (result == false)
     {
		String errorMessageString = "Zły login lub hasło";
     	delegate.errorMessage(errorMessageString);
     }
 }
}
