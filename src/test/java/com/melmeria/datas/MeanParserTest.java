/*
 * Checks how MeanParser turns one spoken sentence into a meaning type plus its details: a title to
 * open, a channel number, a play control with a seek offset, a system action, an app package, a
 * jump to another source, or a list category. Each case builds a fresh parser with the LIVE option
 * through parse and reads its getters. Cases that depend on installed apps first register
 * ResolveInfo entries in Robolectric's package manager, so the parser's lookup through the
 * application finds them.
 */
package com.melmeria.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.search.title.MeanCategory;
import app.search.title.MeanResult;
import app.search.title.SpeechOptions;
import semantic.PlayCtrl;

/** What spoken sentences mean. */
@RunWith(RobolectricTestRunner.class)
public class MeanParserTest {
    /**
     * The Robolectric application gives the parser a Context whose package manager is shadowed,
     * which the shutdown and app-label cases fill in before parsing.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new parser for each sentence keeps a result from an earlier sentence from carrying over;
     * LIVE is the only option these cases use.
     */
    private MeanParser parse(String text) {
        MeanParser parser = new MeanParser(SpeechOptions.LIVE);
        parser.parseTitleText(app, text);
        return parser;
    }

    @Test
    public void opensTitlesAndSwitchesByNumber() {
        MeanParser open = parse("我想看新闻频道");
        assertEquals(MeanResult.MEAN_OPEN, open.getMeanType());
        assertEquals("新闻频道", open.getTitle());

        // Both written-out numerals and digits in an ordinal channel phrase become the item index:
        // the first phrase gives 23, the digit form gives 105.
        MeanParser number = parse("第二十三台");
        assertEquals(MeanResult.MEAN_NUM_SWITCH, number.getMeanType());
        assertEquals(23, number.getItemIndex());
        assertEquals(105, parse("第105台").getItemIndex());
    }

    @Test
    public void readsPlayAndSystemControls() {
        assertEquals(PlayCtrl.PAUSE, parse("暂停").getPlayCtrlType());
        MeanParser seek = parse("快进1分钟30秒");
        assertEquals(PlayCtrl.FORWARD, seek.getPlayCtrlType());
        // One minute thirty seconds is 60000 + 30000 = 90000 ms; the trailing comma makes the
        // match exact, so a value such as 900000 would fail.
        assertTrue(seek.toString().contains("seekMs=90000,"));

        // The shutdown sentence yields a system-control meaning whose action is the intent that
        // this receiver answers, so the receiver is registered before parsing.
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "box.settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("ex.action.shutdown"), receiver);
        MeanParser shutdown = parse("shut down box");
        assertEquals(MeanResult.MEAN_SYS_CTRL, shutdown.getMeanType());
        assertEquals("ex.action.shutdown", shutdown.getAppAction());
    }

    @Test
    public void appLabelWithNoReceiverStaysTheTitle() {
        // Two launcher apps are registered with these labels; the sentence names one of them, so
        // the title stays the spoken label while the package of the matching launcher is returned.
        for (String label : new String[]{"影音", "相册"}) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.nonLocalizedLabel = label;
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = "app." + label;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
        MeanParser media = parse("影音");
        assertEquals("影音", media.getTitle());
        assertEquals("app.影音", media.getThirdAppPck());
    }

    @Test
    public void namesOtherAppsAndLists() {
        // Category words map to a jump into another source named by a SpeechOptions constant,
        // while a list word maps to a show meaning with the favourites category.
        MeanParser series = parse("电视剧");
        assertEquals(MeanResult.MEAN_JUMP_OTH_APP, series.getMeanType());
        assertEquals(SpeechOptions.VOD.name(), series.getJumpAppName());
        assertEquals(SpeechOptions.PLAYBACK.name(), parse("直播回放").getJumpAppName());

        MeanParser favourites = parse("收藏列表");
        assertEquals(MeanResult.MEAN_SHOW, favourites.getMeanType());
        assertEquals(MeanCategory.CATEGORY_FAV, favourites.getCategoryType());
    }
}
