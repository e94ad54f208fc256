package com.tornerex.u00817.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tornerex.u00817.R;
import com.tornerex.u00817.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch as a user makes it: the launcher intent opens IntroActivity, which loads the app
 * settings from the server and hands over to MainActivity. Needs the stub server (mvn test starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchReachesMainWithTheServersAppName() throws Exception {
        MainActivity main = TestApp.launch();
        TextView title = main.findViewById(R.id.tvTopTitle);
        assertEquals("우리마트", title.getText().toString()); // seed.json app.app_name
    }
}
