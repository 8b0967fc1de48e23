package pl.welvilor.smieciarka.nowe.screenshot;

/**
 * Base of the tabbed screens that host support fragments (DodajAdres); the same as ExtendedActivity.
 */
public class ExtendedFragmentActivity extends ExtendedActivity {
}
