package pl.welvilor.smieciarka;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application: starts ACRA, which posts crash reports and the reports sent from ShowLogs to the www server.
 */
@ReportsCrashes(formUri = "http://server.example/acraReport.php")
public class SmieciarkaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}
}
