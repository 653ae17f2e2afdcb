/*
 * Activity that, when started with a non-empty "class" string extra, asks for storage access on
 * creation.
 */
package ru.obvador.foreman.tools.utils;

import android.os.Bundle;

import ru.obvador.foreman.app.BaseFragActivity;

class PermissionAct extends BaseFragActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getIntent().getStringExtra("class").isEmpty()) {
            new Permission().Storage(this);
        }
    }
}
