package com.valvatro.tonetin.video.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valvatro.tonetin.AppTestBase;
import com.valvatro.tonetin.R;
import com.valvatro.tonetin.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShopDialogTest extends AppTestBase {

    private FragmentActivity host;
    private ActivityController<FragmentActivity> controller;

    /** Job 12: the goods of the video, their count, and a tap opens the goods page in LoginActivity. */
    @Test
    public void goodsOfAVideoOpenTheirPage() {
        RecyclerView list = show("4", "1个商品").findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.name) != null);
        View item = list.getChildAt(0);
        assertEquals("运动水壶", text(item.findViewById(R.id.name)));
        assertEquals("￥59.00", text(item.findViewById(R.id.price)));
        item.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, intent.getIntExtra("loadIndex", 0));
        assertTrue(intent.getStringExtra("goodPath").endsWith("/Shop/Goods/detail/id/3"));
    }

    /** Job 12: a video without goods shows the empty view. */
    @Test
    public void videoWithoutGoodsShowsTheEmptyView() {
        RecyclerView list = show("2", "0个商品").findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        assertEquals("暂无商品", text(((ViewGroup) list.getChildAt(0)).getChildAt(0)));
    }

    /** The dialog is rebuilt with its video's goods when its activity is recreated. */
    @Test
    public void dialogComesBackAfterRecreation() {
        show("4", "1个商品");
        host = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        ShopDialog dialog = (ShopDialog) host.getSupportFragmentManager().findFragmentByTag("shop");
        waitFor(() -> "1个商品".equals(text(dialog.getView().findViewById(R.id.total))));
    }

    /** Shows the dialog for the video and waits for the count; its view. */
    private View show(String videoId, String count) {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        ShopDialog dialog = ShopDialog.getInstance(videoId);
        dialog.show(host.getSupportFragmentManager(), "shop");
        waitFor(() -> dialog.getView() != null && count.equals(text(dialog.getView().findViewById(R.id.total))));
        return dialog.getView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
