package com.dream.paylogin.interfaces;

import com.dream.paylogin.acts.BaseActivity;

/** A screen that sets up its client (its "acter") when it is created. */
public abstract class ActerActivity extends BaseActivity {
    protected abstract void createActer();
}
