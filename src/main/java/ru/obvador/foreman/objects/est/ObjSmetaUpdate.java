package ru.obvador.foreman.objects.est;

import ru.obvador.foreman.smeta.est.SmetaUpdate;

/**
 * Edits one job row of an object's estimate; the editing is the estimates' own (SmetaUpdate), which
 * only saves the row and closes.
 */
public class ObjSmetaUpdate extends SmetaUpdate {
}
