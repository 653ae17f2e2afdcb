/*
 * Plugs the objects' copy dialog and insert screen into ListTextMat through its two hooks. All
 * other list behaviour comes unchanged from ListTextMat.
 */
package ru.obvador.foreman.objects.est;

import androidx.fragment.app.DialogFragment;

import ru.obvador.foreman.objects.dialogs.DialogCopyMat;
import ru.obvador.foreman.smeta.est.ListTextMat;

/**
 * Lists the materials of one base price section for an object's estimate: the estimates' list,
 * whose tap inserts through ObjSmetaMatInsert and whose copy goes through the objects' dialog.
 */
public class ObjListTextMat extends ListTextMat {

	@Override
	protected DialogFragment copyDialog() {
		return new DialogCopyMat();
	}

	@Override
	protected Class<?> insertScreen() {
		return ObjSmetaMatInsert.class;
	}
}
