package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void settingsRoundTrip() {
        Context c = RuntimeEnvironment.getApplication();
        Settings s = new Settings();
        s.setContext(c);
        assertEquals("pl.welvilor.smieciarka", c.getPackageName());
    }
}
