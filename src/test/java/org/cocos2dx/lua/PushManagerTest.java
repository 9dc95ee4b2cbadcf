/*
 * Schedules pushes through PushManager, lets simulated time pass, and checks the resulting alarms,
 * notifications and the activity that a tap opens. Each test begins from the activity started by
 * start() with every push removed, and Robolectric's AlarmManager shadow exposes trigger times and
 * the scheduled count.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest extends Host {

    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        start();
        // Clears any scheduled pushes first, so the alarm counts and notification lists below
        // compare against nothing left over.
        PushManager.removePushAll();
        alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    @Test
    public void dueAlarmShowsTheTextAndTappingOpensTheGame() throws Exception {
        long now = System.currentTimeMillis();
        PushManager.addPush("k", "Come back", 60);
        // The trigger time is measured from a clock reading taken before addPush, so a 60 second
        // delay gives 60000 ms plus however long the call took; the one second window allows for
        // that.
        long due = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
        assertTrue(String.valueOf(due), due >= 60_000 && due < 61_000);
        pass(Duration.ofSeconds(59));
        assertEquals(List.of(), notifications());
        pass(Duration.ofSeconds(2));
        // At 59 seconds the alarm has not fired; two more seconds take it past its 60 second
        // trigger, and the notification shows the app name, a bar, then the push text.
        assertEquals(List.of("Game | Come back"), notifications());

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Sending the notification's content intent stands for the user's tap; settle lets the
        // launch finish before the started activity is read.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        settle();
        assertEquals(AppActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachAlarmShowsItsOwnTextThenTheDefaultUnderTheSetName() {
        PushManager.addPush("a", "first", 20);
        PushManager.addPush("b", "second", 10);
        // "b" is due at 10 s and "a" at 20 s, so after 11 s only "b" has fired.
        pass(Duration.ofSeconds(11));
        assertEquals(List.of("Game | second"), notifications());
        pass(Duration.ofSeconds(10));
        // With the name set, a push with null text shows the default message under that name; the
        // name is then set back to empty, and the earlier notifications still show "Game".
        PushManager.setAppName("Heroes");
        PushManager.addPushNotify(null);
        PushManager.setAppName("");
        // Compared as sets, so only which notifications exist is checked, not their order.
        assertEquals(Set.of("Game | second", "Game | first", "Heroes | 游戏有新内容了,快来查看吧!"), Set.copyOf(notifications()));
    }

    @Test
    public void removeCancelsAlarmsAndClearsNotifications() {
        PushManager.addPush("a", "first", 10);
        PushManager.addPushNotify("first");
        PushManager.removePushAll();
        assertEquals(0, alarms.getScheduledAlarms().size());
        PushManager.removeNotifyPushAll();
        assertEquals(List.of(), notifications());
    }
}
