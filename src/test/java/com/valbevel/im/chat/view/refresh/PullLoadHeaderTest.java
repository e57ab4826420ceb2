/*
 * Hosts PullLoadHeader in a SmartRefreshLayout over a plain TextView. It checks that the header's
 * loading drawable runs while a refresh is active and stops once the refresh finishes.
 */
package com.valbevel.im.chat.view.refresh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullLoadHeaderTest {
    @Test
    public void loadingRunsWhileRefreshingAndStopsOnFinish() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        PullLoadHeader header = new PullLoadHeader(activity);
        layout.setRefreshHeader(header);
        layout.setRefreshContent(new TextView(activity));
        activity.setContentView(layout);
        // Idles once so the layout is attached before the refresh starts.
        shadowOf(Looper.getMainLooper()).idle();

        layout.autoRefresh(0);
        // The refresh animates in, so a second of looper time lets the header reach the refreshing
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(header.loadingDrawable.isRunning());

        layout.finishRefresh(0);
        // Even with no delay, the layout still animates back, so two seconds of looper time let
        // the finish complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(header.loadingDrawable.isRunning());
    }
}
