package ru.obvador.foreman.calc.roomII;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.obvador.foreman.R;

@RunWith(RobolectricTestRunner.class)
public class RoomSIITest {

    /** Opened to edit a roof row (as RoomListRoofII does): the row's values show, 3 x 2.7 comes back. */
    @Test
    public void editedRowReturnsItsArea() {
        RoomSII a = Robolectric.buildActivity(RoomSII.class, new Intent()
                .putExtra("title", "Крыша").putExtra("name", "Скат").putExtra("a", "2")
                .putExtra("b", "2.7").putExtra("kol", "3")).setup().get();
        assertEquals("3", ((TextView) a.findViewById(R.id.tv_rt_s)).getText().toString());
        ((EditText) a.findViewById(R.id.tv_rt_l_num)).setText("3");
        a.minus(null);
        a.ok(null);
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(8.1f, r.getFloatExtra("s", 0), 1e-5);
        assertEquals("2", r.getStringExtra("kol"));
        assertEquals("Скат", r.getStringExtra("name"));
    }
}
