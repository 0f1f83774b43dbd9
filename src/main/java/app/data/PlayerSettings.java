/*
 * Gives typed singleton access to the app's default SharedPreferences for player options.
 * getInstance must run before any other method, because it fills the static preferences and editor
 * that all of them use. Keys come from string resources except AutoStart. Booleans default to
 * false except MediaCodec use, while the player type and pixel format are kept as strings.
 */
package app.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galroro.R;
import com.utils.AppMain;

public class PlayerSettings {
    private static SharedPreferences preferences;
    private static PlayerSettings instance;
    /**
     * One editor shared by all writes; each setter commits right away.
     */
    private static SharedPreferences.Editor editor;
    // 定义 TAG
    private final String tag = getClass().getSimpleName();

    private PlayerSettings() {
    }

    public static PlayerSettings getInstance() {
        if (instance == null) {
            // Preferences and editor are loaded only on this first call; later calls return the
            // same object.
            instance = new PlayerSettings();
            preferences = PreferenceManager.getDefaultSharedPreferences(AppMain.getAppCtx());
            editor = preferences.edit();
        }
        return instance;
    }

    // 后台播放支持
    public boolean isBackgroundPlayEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_background_play);
        return preferences.getBoolean(key, false);
    }

    // 分离的 SurfaceTexture
    public boolean isDetachedSurfaceTextureEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_detached_surface_texture);
        return preferences.getBoolean(key, false);
    }

    // 无渲染视图支持
    public boolean isNoViewEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_no_view);
        return preferences.getBoolean(key, false);
    }

    public boolean isSurfaceViewEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_surface_view);
        return preferences.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_enable_texture_view);
        return preferences.getBoolean(key, false);
    }

    // 编解码器：处理分辨率变化
    public boolean isMediaCodecHandleResolutionChangeEnabled() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_media_codec_handle_resolution_change);
        return preferences.getBoolean(key, false);
    }

    // 像素格式
    public String getPixelFormat() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_pixel_format);
        // Empty string when no pixel format is stored.
        return preferences.getString(key, "");
    }

    /**
     * 播放器类型，无法解析时为 0
     */
    public int getPlayer() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_player);
        String str = preferences.getString(key, "");
        int result;
        try {
            // Stored as a string: "2" gives 2, while an unset key reads as "" and falls to 0 in
            // the catch.
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }

    // 使用 MediaCodec 硬件解码
    public boolean isUsingMediaCodec() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_media_codec);
        // The only option in this class that defaults to true.
        return preferences.getBoolean(key, true);
    }

    // 自动旋转屏幕
    public boolean isUsingMediaCodecAutoRotate() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_media_codec_auto_rotate);
        return preferences.getBoolean(key, false);
    }

    // 使用 MediaDataSource
    public boolean isUsingMediaDataSource() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_mediadatasource);
        return preferences.getBoolean(key, false);
    }

    // 开启OpenSL ES
    public boolean isUsingOpenSlEs() {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_opensl_es);
        return preferences.getBoolean(key, false);
    }

    public void setUsingMediaCodec(boolean enabled) {
        String key = AppMain.getAppRes().getString(R.string.pref_key_using_media_codec);
        // commit writes synchronously; its success result is not passed back to the caller.
        editor.putBoolean(key, enabled).commit();
    }


    public boolean isAutoStart() {
        // A literal key rather than a string resource, shared with setAutoStart below.
        return preferences.getBoolean("AutoStart", false);
    }

    public void setAutoStart(boolean enabled) {
        editor.putBoolean("AutoStart", enabled).commit();
    }

}
