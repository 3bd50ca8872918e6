package com.miui.home.launcher.assistant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.ui.view.DiDiCardView;
import com.miui.home.launcher.assistant.util.CardStatusUtil;
import com.miui.home.launcher.assistant.util.CryptUtil;
import com.miui.home.launcher.assistant.util.Preference;
import com.miui.personalassistant.AssistantApp;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C19: a ride home from here: the yellow page app is asked for prices, shows the estimate, a tap books it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DiDiCardTest {
    private static Uri sAsked;

    /** The yellow page app's provider as far as the card uses it: it takes the trip to estimate. */
    public static class YellowPage extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { sAsked = uri; return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void homeTripShowsItsPriceAndOpensTheRide() {
        Context context = RuntimeEnvironment.getApplication();
        CardStatusUtil.setCardStatus(context, "key_cta", false);
        Robolectric.buildContentProvider(YellowPage.class).create("miui.yellowpage");
        ComponentName ride = new ComponentName("com.miui.yellowpage", "com.miui.yellowpage.DidiActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(ride);
        IntentFilter filter = new IntentFilter("com.miui.yellowpage.DIDI");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(ride, filter);
        // The home place as the assistant app stores it: encrypted in the shared settings.
        Preference.setString(context, "pick_word_home", CryptUtil.encrypt("Home", "key_encrypt_assi"));
        Preference.setString(context, "latitude_home", CryptUtil.encrypt("39.91", "key_encrypt_assi"));
        Preference.setString(context, "longitude_home", CryptUtil.encrypt("116.31", "key_encrypt_assi"));
        Preference.setString(context, "address_home", CryptUtil.encrypt("1 Garden Rd", "key_encrypt_assi"));
        AssistantApp.setLocation(39.95, 116.35, "Desk St 5", "Beijing");

        Launcher launcher = Launcher.start();
        // The location answer reaches only a card that is already bound: the next visit has it.
        Launcher.enterScreen(launcher);
        ListView list = launcher.findViewById(R.id.assist_content_view);
        View card = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            card = list.getChildAt(i) instanceof DiDiCardView ? list.getChildAt(i) : card;
        }
        assertNotNull(card);
        assertEquals("Home", ((TextView) card.findViewById(R.id.target_home)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.card_end_company).getVisibility());
        assertEquals("39.95", sAsked.getQueryParameter("fromlat"));
        assertEquals("Desk St 5", sAsked.getQueryParameter("fromaddress"));
        assertEquals("39.91", sAsked.getQueryParameter("tolat"));
        assertEquals("", sAsked.getQueryParameter("tolatCompany"));

        // The yellow page app answers with the estimate, in cents.
        context.sendBroadcast(new Intent("miui.home.launcher.assistant.didi.CALLAPI")
                .putExtra("destination_type", "destination_home").putExtra("estimate_price", 2350));
        Launcher.settle();
        assertEquals("23.50 yuan", ((TextView) card.findViewById(R.id.price_home)).getText().toString());

        card.findViewById(R.id.card_end_home).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.miui.yellowpage.DIDI", open.getAction());
        Map<?, ?> trip = (Map<?, ?>) open.getSerializableExtra("intent_didi_key");
        assertEquals("39.95", trip.get("fromlat"));
        assertEquals("Desk St 5", trip.get("fromaddr"));
        assertEquals("116.31", trip.get("tolng"));
        assertEquals("Home", trip.get("toname"));
    }
}
