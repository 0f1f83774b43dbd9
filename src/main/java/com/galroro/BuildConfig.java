package com.galroro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dream.hqtv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DreamLive";
  public static final int VERSION_CODE = 20240912;
  public static final String VERSION_NAME = "DreamLive 20240912";
  public static final String PROVIDER = "com.dream.hqtv.fileprovider";
  public static final String APK_NAME = "dreamtv.apk";
  public static final String HOST = "https://media-service.example/api/client";
  public static final String FOR_SPEECH_ROOT_DIR = "dream_speech";
  public static final String TEXT_IMG_TAG = "live";
  public static final boolean OPEN_GOOGLE_TRANSLATE = false;
}
