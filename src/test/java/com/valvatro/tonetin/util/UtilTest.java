/*
 * Checks three utilities against fixed inputs. Resolution scales design sizes to a simulated 1080
 * by 1920 xxhdpi screen with a doubled font scale. SignUtils signs a string with a Base64 RSA
 * private key, and the JDK's SHA1withRSA verifier checks the result. DateUtil turns a timestamp
 * into a relative label measured against an explicit now.
 */
package com.valvatro.tonetin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup.LayoutParams;

import com.valvatro.tonetin.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;

public class UtilTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void resolutionScalesTheDesignToTheScreen() {
        RuntimeEnvironment.setFontScale(2f);
        // The screen size lives in static fields, so they are cleared before getInstance;
        // otherwise values set by another test in the same JVM would carry over into these
        // expectations.
        Resolution.screenW = 0;
        Resolution.screenH = 0;
        Resolution resolution = Resolution.getInstance();
        // 100 × 1080 / 640 is 168.75, and the expected 168 shows the result is truncated, not
        // rounded; 200 × 1920 / 1136 is about 338.03.
        assertEquals(168, Resolution.getRateWidth(100));   // 1080 / 640
        assertEquals(338, Resolution.getRateHeight(200));  // 1920 / 1136
        // The negative layout constants MATCH_PARENT and WRAP_CONTENT pass through unscaled, so
        // scaled layout params keep their special meaning.
        assertEquals(LayoutParams.MATCH_PARENT, Resolution.getRateWidth(LayoutParams.MATCH_PARENT));
        assertEquals(LayoutParams.WRAP_CONTENT, Resolution.getRateHeight(LayoutParams.WRAP_CONTENT));
        // xxhdpi means density 3, so 10 dp is 30 px; the font scale of 2 set above makes 10 sp
        // come out at 60 px.
        assertEquals(30, resolution.dp2px(10));
        assertEquals(60, resolution.sp2px(10));
        assertEquals(1080, resolution.getDaviceWidth());
        assertEquals(1920, resolution.getDaviceHeight());
    }

    @Test
    public void signVerifiesWithThePublicKeyAndABadKeyGivesEmpty() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        // The key is passed as Base64 of the encoded private key. The result is Base64 of a
        // signature over the UTF-8 bytes of the text, which is what the verifier below decodes and
        // checks.
        String signed = SignUtils.sign("out_trade_no=42&total=9.90", key);
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update("out_trade_no=42&total=9.90".getBytes("UTF-8"));
        assertTrue(verifier.verify(java.util.Base64.getDecoder().decode(signed)));
        // A string that does not decode to a usable private key yields an empty string instead of
        // an exception.
        assertEquals("", SignUtils.sign("x", "bm90IGEga2V5"));
        // Platforms whose "BC" provider no longer serves RSA keys still sign.
        Provider bc = Security.getProvider("BC");
        // Remembers BC's 1-based position, because insertProviderAt counts from 1, so the finally
        // block puts the provider back where it was for later tests.
        int at = java.util.Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        Security.removeProvider("BC");
        try {
            // RSA signatures with SHA1withRSA are deterministic, so the same key and text must
            // give exactly the same string without BC as with it.
            assertEquals(signed, SignUtils.sign("out_trade_no=42&total=9.90", key));
        } finally {
            Security.insertProviderAt(bc, at);
        }
    }

    @Test
    public void translateDateRanges() {
        long now = 1710936000000L; // 2024-03-20 12:00 UTC
        long minute = 60_000L, hour = 60 * minute, day = 24 * hour;
        // Anything under a minute old, and any time in the future, gives the just-now label. A
        // full minute starts minute counts, a full hour starts hour counts, exactly one day gives
        // yesterday, and two to six days give day counts. Exactly seven days falls back to a plain
        // yyyy-MM-dd date.
        assertEquals("刚刚", DateUtil.translateDate(now - 59_000, now));
        assertEquals("刚刚", DateUtil.translateDate(now + 5_000, now));
        assertEquals("1分钟前", DateUtil.translateDate(now - minute, now));
        assertEquals("59分钟前", DateUtil.translateDate(now - hour + 1, now));
        assertEquals("1小时前", DateUtil.translateDate(now - hour, now));
        assertEquals("23小时前", DateUtil.translateDate(now - day + 1, now));
        assertEquals("昨天", DateUtil.translateDate(now - day, now));
        assertEquals("2天前", DateUtil.translateDate(now - 2 * day, now));
        assertEquals("6天前", DateUtil.translateDate(now - 7 * day + 1, now));
        assertEquals("2024-03-13", DateUtil.translateDate(now - 7 * day, now));
    }
}
