/*
 * Drives the app's route and point screens under Robolectric, as a user would, and checks what the
 * lists and dialogs show. Each edit flow taps a button, gets the started screen from
 * AppHarness.openStarted, fills and saves it through save, then hands its result back with
 * AppHarness.returnResult. A refused entry raises an alert that alert() reads and closes, and the
 * same edit screen is saved again. Each test ends by finishing the main screen and launching
 * again, so the last checks see only what was stored in the database.
 */
package cn.ixbenix.instrument.vibration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ixbenix.instrument.bluetoothcommon.IdResources;
import cn.ixbenix.instrument.vibration.router.AppHarness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7-9: choosing a route, and adding, copying, renaming and deleting routes and points. */
@RunWith(RobolectricTestRunner.class)
public class RouteSetupTest {

    /** Types text into the edit screen's field(s) and taps its save button. */
    static void save(Activity edit, String... texts) {
        ((EditText) edit.findViewById(ViewIds.content_edit_result)).setText(texts[0]);
        // A second text goes to the second field; point screens take a name and a code, while
        // route screens are given only a name.
        if (texts.length > 1) {
            ((EditText) edit.findViewById(ViewIds.content_edit_result2)).setText(texts[1]);
        }
        edit.findViewById(IdResources.saveTextView).performClick();
    }

    /** The message of the alert on screen, which the user then closes. */
    static String alert() {
        // The newest alert is the one just raised by the preceding save or delete.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", so the assertion fails instead of
        // throwing.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        // Dismissing it lets the test carry on with the screen underneath and makes the next alert
        // the newest one.
        dialog.dismiss();
        return message;
    }

    /** Taps OK in the confirmation on screen. */
    static void confirm() {
        // The delete flows only go through once this positive button is tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The adapter's count includes footer views, so the loop stops before them; for example, 3
        // routes and 1 footer give rows 0 to 2.
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(AppHarness.text(adapter.getView(i, null, list), ViewIds.item_text));
        }
        return rows;
    }

    static Activity openPathList(Activity main) throws Exception {
        // The image view's id is qualified with the router package's R, unlike the other ids,
        // which come from ViewIds.
        main.findViewById(cn.ixbenix.instrument.vibration.router.R.id.choose_imageView).performClick();
        return AppHarness.openStarted(main);
    }

    /** Taps footer button id of screen, which opens an edit screen for a result. */
    static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return AppHarness.openStarted(screen);
    }

    @Test
    public void routesAreCopiedAddedRenamedDeletedAndChosen() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        Activity paths = openPathList(main);
        ListView list = paths.findViewById(ViewIds.list_content);
        paths.findViewById(IdResources.saveTextView).performClick(); // edit mode

        Activity edit = tap(paths, ViewIds.item_text_copy);
        save(edit, "pump STATION");
        // "pump STATION" differs from "Pump station" only in case and is still refused, so the
        // name check ignores case.
        assertEquals("Enter another name", alert());
        save(edit, "Pump station B");
        AppHarness.returnResult(paths, edit);
        // Edit, with no row tapped, opens the copy that is now highlighted.
        edit = tap(paths, ViewIds.item_text_edit);
        assertEquals("Pump station B", AppHarness.text(edit.getWindow().getDecorView(), ViewIds.content_edit_result));
        edit.findViewById(IdResources.backImageView).performClick();
        AppHarness.returnResult(paths, edit);

        edit = tap(paths, ViewIds.item_text_add);
        save(edit, "");
        assertEquals("Path must not be empty", alert());
        save(edit, "Fan house");
        AppHarness.returnResult(paths, edit);
        // The copy follows its source, and the new route is added at the end.
        assertEquals(Arrays.asList("Pump station", "Pump station B", "Fan house"), rows(list));

        // Row 1 is now "Pump station B", which is renamed to "Boiler room" after a refused empty
        // name.
        list.performItemClick(null, 1, 0);
        edit = tap(paths, ViewIds.item_text_edit);
        save(edit, "");
        assertEquals("Path must not be empty", alert());
        save(edit, "Boiler room");
        AppHarness.returnResult(paths, edit);

        // Row 2 is "Fan house"; it is deleted only once the confirmation is accepted.
        list.performItemClick(null, 2, 0);
        edit = tap(paths, ViewIds.item_text_edit);
        edit.findViewById(ViewIds.deleteBtn).performClick();
        confirm();
        AppHarness.returnResult(paths, edit);
        assertEquals(Arrays.asList("Pump station", "Boiler room"), rows(list));

        paths.findViewById(IdResources.saveTextView).performClick(); // leave edit mode
        // Outside edit mode, tapping a row chooses that route, and returning the list's result
        // makes the main screen show it.
        list.performItemClick(null, 1, 0);
        AppHarness.returnResult(main, paths);
        assertEquals("Boiler room", AppHarness.text(main.findViewById(ViewIds.list_point), ViewIds.headerText));
        // The route that was copied and renamed keeps the source route's four points with their
        // codes.
        List<String> copied = Arrays.asList("Motor drive end  Code: 1_1", "Motor non-drive end  Code: 2_1",
                "Pump drive end  Code: 3_1", "Pump non-drive end  Code: 4_1");
        assertEquals(copied, AppHarness.pointRows(main));

        // The app reopened: the routes are read back from the database.
        main.finish();
        main = AppHarness.launch().get();
        paths = openPathList(main);
        list = paths.findViewById(ViewIds.list_content);
        assertEquals(Arrays.asList("Pump station", "Boiler room"), rows(list));
        list.performItemClick(null, 1, 0);
        AppHarness.returnResult(main, paths);
        assertEquals("Boiler room", AppHarness.text(main.findViewById(ViewIds.list_point), ViewIds.headerText));
        assertEquals(copied, AppHarness.pointRows(main));

        // With no point selected, the chosen route is still the current one.
        SessionManager app = SessionManager.getInstance();
        // Index -1 means that no point is selected.
        app.setPointIndex(-1);
        assertSame(app.getPathList().get(1), app.getCurrentPath());
    }

    @Test
    public void pointsAreAddedCopiedEditedAndDeleted() throws Exception {
        AppHarness.prepareDevice();
        Activity main = AppHarness.launch().get();
        ListView points = main.findViewById(ViewIds.list_point);

        // The point editor's second field holds the code; an empty name with a code is still
        // refused.
        Activity edit = tap(main, ViewIds.item_text_add);
        save(edit, "", "GB1");
        assertEquals("Point must not be empty", alert());
        save(edit, "Gearbox", "GB1");
        AppHarness.returnResult(main, edit);

        // The first point is at index 1, and a copy is added after "Gearbox", so "Gearbox" stays
        // at index 5 below.
        points.performItemClick(null, 1, 0); // Motor drive end
        edit = tap(main, ViewIds.item_text_copy);
        save(edit, "MOTOR DRIVE END", "M1");
        assertEquals("Enter another name", alert());
        save(edit, "Motor drive end B", "M1");
        AppHarness.returnResult(main, edit);

        points.performItemClick(null, 5, 0); // Gearbox
        edit = tap(main, ViewIds.item_text_edit);
        save(edit, "Gearbox input", "GB2");
        AppHarness.returnResult(main, edit);

        points.performItemClick(null, 4, 0); // Pump non-drive end
        edit = tap(main, ViewIds.item_text_edit);
        edit.findViewById(ViewIds.deleteBtn).performClick();
        confirm();
        AppHarness.returnResult(main, edit);
        // Only the points entered here show a "Code:" suffix, and the deleted "Pump non-drive end"
        // is gone.
        List<String> expected = Arrays.asList("Motor drive end", "Motor non-drive end", "Pump drive end",
                "Gearbox input  Code: GB2", "Motor drive end B  Code: M1");
        assertEquals(expected, AppHarness.pointRows(main));

        // Relaunching checks that the adds, the copy, the rename and the delete were all stored.
        main.finish();
        main = AppHarness.launch().get();
        assertEquals(expected, AppHarness.pointRows(main));
    }
}
