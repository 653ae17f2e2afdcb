/*
 * Overrides two intent hooks of SmetaInsert so the object flow keeps its context. Both intents
 * carry object_id and main_id from the inherited fields.
 */
package ru.obvador.foreman.objects.est;

import android.content.Intent;

import ru.obvador.foreman.smeta.est.SmetaInsert;

/**
 * Adds one job row, prefilled from the price-list entry "id", to the local estimate "name_id" of
 * an object's estimate: the estimates' screen, whose "Finish" returns to the object's estimate
 * screen and whose journal keeps the object's ids.
 */
public class ObjSmetaInsert extends SmetaInsert {

    /**
     * Besides name_id, object_id and main_id go along so ObjListEst receives the same ids this
     * screen was opened with.
     */
    @Override
    protected Intent estimateScreen() {
        return new Intent(this, ObjListEst.class).putExtra("object_id", object_id)
                .putExtra("main_id", main_id).putExtra("name_id", name_id);
    }

    /**
     * Adds the ids to the given intent and returns that same intent, since putExtra returns its
     * receiver.
     */
    @Override
    protected Intent journal(Intent intent) {
        return intent.putExtra("main_id", main_id).putExtra("object_id", object_id);
    }
}
