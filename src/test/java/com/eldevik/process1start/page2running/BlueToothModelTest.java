package com.eldevik.process1start.page2running;

import static org.junit.Assert.assertEquals;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.runkansoon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A run's spoken feedback rests on the average of the device's readings of the last 10 s. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothModelTest {

    @Test
    public void newReadingsEnterAFullWindowAtOnce() {
        BlueToothModel model = new BlueToothModel();
        ActionTarget freeRun = ActionTarget.getActionTargetList(Plan.FREE_TRAINING, 2).get(0);
        model.updateBlueToothData(170, 100);  // the first reading fills the window
        for (int i = 0; i < 10; i++) {
            model.updateBlueToothData(170, 250);
        }
        // Over the maximum for more than 20 checks in a row: the warning names the new average.
        String instruction = "";
        for (int i = 0; i <= 20; i++) {
            instruction = model.getMonitoringInstruction(freeRun);
        }
        assertEquals(String.format(AppHolder.getInstance().getString(R.string.heartrate_exceed_maximum),
                NumberUtils.intToString(250)), instruction);
    }
}
