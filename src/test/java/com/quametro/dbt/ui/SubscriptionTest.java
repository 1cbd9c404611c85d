/*
 * Tests UserEmailFetcher's subscription checks, which read a stored subscriber record or a
 * downloaded list and publish the result through MainActivity's static fields ravePaymentStatus,
 * remainingDays, subscriberName and subscribPeriod. The lookups finish asynchronously, so each
 * test runs idle() or waitUntil before asserting on those fields.
 */
package com.quametro.dbt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;

public class SubscriptionTest extends AppTestBase {

    UserEmailFetcher fetcher = new UserEmailFetcher(RuntimeEnvironment.getApplication());

    String daysAgo(int days) {
        return new MainActivity().getPreviousDate(days);
    }

    @Test
    public void storedRecordWithDaysLeftMakesTheUserPaid() throws Exception {
        storeUser("bo@mail.com", "Bo", daysAgo(5), 30);
        fetcher.hasActiveSubscription("bo@mail.com");
        idle();

        assertTrue(MainActivity.ravePaymentStatus);
        // Subscribed 5 days ago for 30 days leaves 30 - 5 = 25 days.
        assertEquals(25, MainActivity.remainingDays);
        assertEquals("Bo", MainActivity.subscriberName);
    }

    @Test
    public void noRecordWritesABlankOneAndStaysUnpaid() throws Exception {
        // Set to true first, so the assertion proves the lookup cleared it.
        MainActivity.ravePaymentStatus = true;
        fetcher.hasActiveSubscription("new@mail.com");
        idle();

        assertFalse(MainActivity.ravePaymentStatus);
        Subscribers blank = storedUser("new@mail.com");
        assertEquals("new@mail.com", blank.getEmail());
        assertEquals("", blank.getUser());
        // A missing record is replaced by one with an empty name, the date 19800101 and period 0,
        // and the user stays unpaid.
        assertEquals("19800101", blank.getDateSubscribed());
        assertEquals(0, blank.getSubscriptionPeriod());
    }

    @Test
    public void subscribersListIsMatchedToTheUsersEmail() throws Exception {
        answers.put("/subscribers.json", new MockResponse().setBody("[{\"user\":\"Al\",\"email\":\"al@mail.com\",\"startDate\":\"20200101\",\"subPeriod\":30},"
                + "{\"user\":\"Cy\",\"email\":\"CY@mail.com\",\"startDate\":\"" + daysAgo(2) + "\",\"subPeriod\":10}]"));
        MainActivity.userPrimaryEmail = "cy@mail.com";
        // emailUrl is private, so reflection points the fetcher at the mock server's list.
        Field emailUrl = UserEmailFetcher.class.getDeclaredField("emailUrl");
        emailUrl.setAccessible(true);
        emailUrl.set(fetcher, server.url("/subscribers.json").toString());
        fetcher.requestEmailDetails();
        waitUntil(() -> MainActivity.subscriberName != null);

        assertEquals("Cy", MainActivity.subscriberName);
        assertEquals(10, MainActivity.subscribPeriod);
        // Started 2 days ago with a 10-day period gives 10 - 2 = 8.
        assertEquals(8, MainActivity.remainingDays);
        assertTrue(MainActivity.ravePaymentStatus);
    }

    @Test
    public void remainingDaysRules() {
        // A start exactly as many days back as the period still counts as active; one day more
        // does not, and that call leaves remainingDays at -1.
        assertTrue(fetcher.isSubscriberActive(daysAgo(30), 30));
        assertFalse(fetcher.isSubscriberActive(daysAgo(31), 30));
        assertEquals(-1, MainActivity.remainingDays);
        // A null start date gives -4 for a 30-day period.
        assertEquals(-4, fetcher.remainingDays(null, 30));
    }
}
