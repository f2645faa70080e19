/*
 * Checks that each EventTracker call reaches Facebook and AppsFlyer with the right event names,
 * after AppActivity has started as it does in the app. Facebook names are compared in exact order
 * from the "AppEvents" log. AppsFlyer names are compared only as a set, polled from its debug log
 * because it sends on other threads.
 */
package com.zalbezo.gp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.zalbezo.cslm.AppActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * EventTracker as the started app holds it: Facebook's events are read from the app-events
 * stand-in's log, AppsFlyer's from its debug log.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private AppActivity activity;
    private EventTracker tracker;

    @Before
    public void start() {
        AppsFlyerLib.getInstance().setHostName("localhost");
        // The debug log is what writes the sendTrackingWithEvent lines read below.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // setup runs the activity through create, start and resume, so SDKHelper.onCreate has
        // already run.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        tracker = EventTracker.getInstance(activity);
    }

    private static List<String> facebookEvents() {
        // The first word of each message is the event name; the rest holds values or parameters.
        return ShadowLog.getLogsForTag("AppEvents").stream().map(item -> item.msg.split(" ")[0])
                .collect(Collectors.toList());
    }

    /** AppsFlyer sends on its own threads and logs each event's name as it does. */
    private static void assertAppsFlyerGot(List<String> names) throws InterruptedException {
        Set<String> got = new HashSet<>();
        // Polls every 100 ms for up to 10 s, rescanning the whole log each time, and stops once
        // every name has been seen.
        for (long end = System.currentTimeMillis() + 10000; !got.containsAll(names)
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_4.8.13")) {
                if (item.msg.startsWith("******* sendTrackingWithEvent: ")) {
                    // 31 is the length of the prefix, so what remains is the event name.
                    got.add(item.msg.substring(31));
                }
            }
        }
        assertTrue(got.toString(), got.containsAll(names));
    }

    @Test
    public void eachCallSendsItsEventsToBoth() throws Exception {
        tracker.trackPurchase(activity, "o1", "4.99", "TWD");
        tracker.trackCheckout(activity, "4.99", "gems");
        tracker.trackLogin(activity, "u1", "GooglePlay");
        tracker.trackRegistration(activity, "u2", "GooglePlay");
        tracker.trackPushClick(activity);
        tracker.trackTourLoginClick(activity);
        tracker.trackFastClick(activity);
        tracker.trackLevelAchieved(activity, "s1", "r1", "u1", "hero", "10");
        tracker.trackGameTime(activity, "s1", "r1", "u1", "hero", "10");
        // Here the first trackLogin logs a registration and "name" before the login event, and
        // trackPushClick logs nothing to Facebook; level "10" becomes "level10".
        assertEquals(List.of("fb_mobile_purchase", "fb_mobile_initiated_checkout", "fb_mobile_complete_registration",
                "name", "fb_mobile_complete_login", "fb_mobile_complete_registration", "tourLoginClick", "fastClick",
                "level10", "20MinGameTime"), facebookEvents());
        assertAppsFlyerGot(List.of("af_purchase", "af_initiated_checkout", "Registration", "af_login", "eyouPushClick",
                "tourLoginClick", "fastClick", "af_level_achieved", "20MinGameTime"));
    }

    @Test
    public void registrationClearsFirstLoginFlag() {
        tracker.trackRegistration(activity, "u3", "GooglePlay");
        tracker.trackLogin(activity, "u3", "GooglePlay");
        // After trackRegistration, login adds no second registration event.
        assertEquals(List.of("fb_mobile_complete_registration", "name", "fb_mobile_complete_login"), facebookEvents());
    }

    @Test
    public void nonNumericRevenueThrows() {
        // The amount must parse as a number, so "free" throws.
        assertThrows(NumberFormatException.class, () -> tracker.trackPurchase(activity, "o1", "free", "TWD"));
    }
}
