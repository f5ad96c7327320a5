// Start launcher that stands in for running the app on a device against its backend (which can't be
// had here): starts StubServer, points the app at it ("tonetin.host"), opens VideoHomeActivity under
// Robolectric with a location near the seed videos, prints the visible texts and writes target/screen.png.
// Named StartApp (not *Test) so the normal test run skips it: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.valvatro.tonetin.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvatro.tonetin.video.player.VideoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("tonetin.host", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location here = new Location(provider);
                here.setLongitude(116.397);
                here.setLatitude(39.908);
                here.setTime(System.currentTimeMillis());
                locations.setProviderEnabled(provider, true);
                locations.simulateLocation(here); // sets the provider's last known location
            }

            VideoHomeActivity activity = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
            View decor = activity.getWindow().getDecorView();
            // Idle the main looper until the list is filled (then a little longer for the covers), at most ~10 s.
            long end = System.currentTimeMillis() + 10_000;
            long filledAt = 0;
            while (System.currentTimeMillis() < end && (filledAt == 0 || System.currentTimeMillis() < filledAt + 1_500)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                if (filledAt == 0 && filled(decor)) {
                    filledAt = System.currentTimeMillis();
                }
            }
            System.out.println(filledAt == 0 ? "(list still empty after 10 s)" : "Screen of " + server.url() + ":");
            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            for (String text : texts) {
                System.out.println("  " + text);
            }

            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        } finally {
            server.stop();
            System.clearProperty("tonetin.host");
        }
    }

    private static boolean filled(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (filled(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
