package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.tellenex.cricketunlimited.MainActivity;
import com.tellenex.cricketunlimited.SplashScreen;

/** The start: launches the app as Android would, then plays Unity's part and prints what happens. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

	@Test
	public void start() {
		Show.step("launch: SplashScreen");
		Robolectric.buildActivity(SplashScreen.class).setup();
		Show.run(1500);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Show.step("MainActivity is up; Unity's calls follow");
		Show.run(0);
	}
}
