package welvazo.com.maskaniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.welvazo.R;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startShowsLoginTabs() {
        launch();
        assertEquals(R.id.fragmentView, ((android.view.View) fragment("InitHome").getView().getParent()).getId());
    }

    @Test
    public void reachesMap() {
        assertNotNull(openMap(NO_PARCEL));
    }
}
