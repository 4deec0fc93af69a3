/*
 * Robolectric tests for ContentMemosManager's asynchronous save, load, page navigation and delete,
 * and for the record bytes PenStrokeItem writes. Every manager call reports back through the
 * listener registered in setUp, which appends a [type, success, result] triple to results. next()
 * polls that list while draining the main looper, so a test must call next() once for each call it
 * expects to finish. Stroke data is checked by serialising items through RecordWriter and
 * comparing bytes, or by reading chunks back with RecordReader.
 */
package com.teltario.quickmemo.memosmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Looper;

import com.teltario.quickmemo.QuickMemoUtils;
import com.teltario.quickmemo.editable.io.DataChunk;
import com.teltario.quickmemo.editable.io.RecordReader;
import com.teltario.quickmemo.editable.io.RecordWriteCallback;
import com.teltario.quickmemo.editable.io.RecordWriter;
import com.teltario.quickmemo.editable.model.NoteData;
import com.teltario.quickmemo.editable.model.NoteForegroundColorItem;
import com.teltario.quickmemo.editable.model.NoteTextStyleItem;
import com.teltario.quickmemo.editable.model.PenStrokeItem;
import com.teltario.quickmemo.editable.model.StrokePath;
import com.teltario.quickmemo.editable.model.TextItem;
import com.teltario.quickmemo.editable.model.TextRange;
import com.teltario.quickmemo.editable.model.TextSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentMemosManagerTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own manager and
     * results list and listeners never pile up.
     */
    private final ContentMemosManager manager = new ContentMemosManager();
    private final List<Object[]> results = new ArrayList<Object[]>();

    @Before
    public void setUp() {
        File dir = new File(QuickMemoUtils.memosDir);
        // listFiles returns null when the directory does not exist yet, so a first run skips the
        // cleanup. Emptying it keeps files from earlier tests out of the page listings.
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
        manager.addListener((type, success, result) -> results.add(new Object[]{type, success, result}));
    }

    /** Waits for the next finished task, as the editor's listener would hear it. */
    private Object[] next() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // results posted to it reach the listener.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no task finished", results.isEmpty());
        // Takes the oldest entry, so successive calls see results in the order they arrived.
        return results.remove(0);
    }

    /**
     * The whole text is one TextItem; callers add style and stroke items to getItems afterwards.
     */
    private static NoteData page(String name, String text) {
        NoteData note = new NoteData();
        note.setFileName(name);
        ArrayList<TextRange> ranges = new ArrayList<TextRange>();
        ranges.add(new TextItem(text));
        note.setContent(new TextSegment(ranges, (short) 0));
        return note;
    }

    /**
     * Serialises one item into memory so that two items can be compared byte for byte.
     */
    private static byte[] record(RecordWriteCallback item) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        item.writeTo(new RecordWriter(out));
        return out.toByteArray();
    }

    /** One straight stroke, as the handwriting panel hands it over. */
    private static LinkedList<StrokePath> line(float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        LinkedList<StrokePath> strokes = new LinkedList<StrokePath>();
        // The point list holds only the two end points, matching the path's single segment.
        strokes.add(new StrokePath(path, new LinkedList<PointF>(Arrays.asList(new PointF(x0, y0), new PointF(x1, y1)))));
        return strokes;
    }

    private static void range(TextRange r, int start, int end) {
        r.setStart(start);
        r.setEnd(end);
    }

    @Test
    public void savedPageLoadsBackEqual() throws Exception {
        // The text has 16 characters: "bold" is 6–9 with a space at 10, "red" is 11–13 with a
        // space at 14, and U+FFFC is at 15. So bold covers 6–10, red 11–14 and the stroke 15–16,
        // over the replacement character.
        NoteData note = page("100.memo", "Hello bold red \ufffc");
        TextSegment content = note.getContent();
        NoteTextStyleItem bold = new NoteTextStyleItem(Typeface.BOLD);
        range(bold, 6, 10);
        NoteForegroundColorItem red = new NoteForegroundColorItem(Color.RED);
        range(red, 11, 14);
        Path path = new Path();
        path.moveTo(10, 20);
        path.lineTo(60, 80);
        LinkedList<PointF> points = new LinkedList<PointF>(Arrays.asList(new PointF(10, 20), new PointF(35, 50), new PointF(60, 80)));
        LinkedList<StrokePath> strokes = new LinkedList<StrokePath>();
        strokes.add(new StrokePath(path, points));
        Paint pen = new Paint();
        pen.setColor(Color.BLUE);
        pen.setStrokeWidth(1.5f);
        PenStrokeItem stroke = new PenStrokeItem(strokes, pen, 200, 40);
        range(stroke, 15, 16);
        content.getItems().addAll(Arrays.asList(bold, red, stroke));
        note.setBackgroundColor(Color.BLUE);

        manager.save(note);
        Object[] saved = next();
        assertEquals(IMemosManager.AsyncMethodType.SAVE, saved[0]);
        assertTrue((Boolean) saved[1]);
        // The file is written under the note's own name in memosDir.
        assertTrue(new File(QuickMemoUtils.memosDir, "100.memo").exists());

        manager.loadPage("100.memo");
        Object[] loaded = next();
        assertEquals(IMemosManager.AsyncMethodType.LOAD_PAGE, loaded[0]);
        // A LOAD_PAGE result is a list of notes; the requested page is its first entry.
        NoteData back = ((List<NoteData>) loaded[2]).get(0);
        assertEquals(Color.BLUE, (int) back.getBackgroundColor());
        TextRange[] items = back.getContent().toArray();
        // The four items come back in the order they were added: the text item, then bold, red and
        // the stroke.
        assertEquals(4, items.length);
        assertEquals("Hello bold red \ufffc", items[0].getText());
        NoteTextStyleItem boldBack = (NoteTextStyleItem) items[1];
        assertEquals(Typeface.BOLD, boldBack.getStyle());
        assertEquals(6, boldBack.getStart());
        assertEquals(10, boldBack.getEnd());
        NoteForegroundColorItem redBack = (NoteForegroundColorItem) items[2];
        assertEquals(Color.RED, redBack.getForegroundColor());
        assertEquals(11, redBack.getStart());
        assertEquals(14, redBack.getEnd());
        // start, end, colour, width, size and points all come back as written
        assertArrayEquals(record(stroke), record((PenStrokeItem) items[3]));

        // Delete takes a list and reports success through the listener like the other calls.
        manager.delete(Arrays.asList(back));
        assertTrue((Boolean) next()[1]);
        assertFalse(new File(QuickMemoUtils.memosDir, "100.memo").exists());
    }

    @Test
    public void nextAndPreviousFollowNameOrder() throws Exception {
        // Saved in the order 300, 100, 200, and next() waits for each save, so all three exist
        // first. Navigation must follow name order, not save order.
        for (String name : new String[]{"300.memo", "100.memo", "200.memo"}) {
            manager.save(page(name, name));
            next();
        }
        manager.loadNextPages("200.memo", 1);
        Object[] nextPage = next();
        assertEquals(IMemosManager.AsyncMethodType.LOAD_NEXT_PAGES, nextPage[0]);
        assertEquals("300.memo", ((List<NoteData>) nextPage[2]).get(0).getFileName());
        manager.loadPrevPages("200.memo", 1);
        Object[] prevPage = next();
        // loadPrevPages reports under the LOAD_LAST_PAGES type.
        assertEquals(IMemosManager.AsyncMethodType.LOAD_LAST_PAGES, prevPage[0]);
        assertEquals("100.memo", ((List<NoteData>) prevPage[2]).get(0).getFileName());
        // nothing lies past the ends
        manager.loadNextPages("300.memo", 1);
        manager.loadPrevPages("100.memo", 1);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void strokeTallerThanTheLineIsFittedIntoIt() throws Exception {
        // written on a 100 pixel panel and running past its lower edge, for a 40 pixel line
        PenStrokeItem stroke = new PenStrokeItem(line(20, 20, 77, 134), new Paint(), 100, 40);
        RecordReader reader = new RecordReader(new ByteArrayInputStream(record(stroke)), Integer.MAX_VALUE);
        int arrays = 0;
        for (DataChunk chunk = reader.read(); chunk != null; chunk = reader.read()) {
            // Skips every chunk except those with this id, whose short arrays the test reads as
            // alternating x, y values.
            if (chunk.getId() != 50528262) continue;
            short[] points = chunk.getShortArray();
            // Odd indices are the y values. Each must lie within 0..40, even though the line was
            // drawn down to y = 134.
            for (int i = 1; i < points.length; i += 2) {
                assertTrue("y " + points[i], points[i] >= 0 && points[i] <= 40);
            }
            arrays++;
        }
        // One stroke must produce exactly one chunk with this id.
        assertEquals(1, arrays);
    }

    @Test
    public void copyOfAWrittenStrokeHasItsOwnStrokes() throws Exception {
        PenStrokeItem stroke = new PenStrokeItem(line(10, 20, 60, 80), new Paint(), 200, 40);
        byte[] written = record(stroke);
        // The copy serialises to the same bytes as the original.
        PenStrokeItem copy = new PenStrokeItem(stroke, true);
        assertArrayEquals(written, record(copy));
        // resizing the copy leaves the original's points alone
        copy.setItemHeight(80);
        // The original still writes the same bytes after the copy is resized, so the two do not
        // share point data.
        assertArrayEquals(written, record(stroke));
    }

    @Test
    public void shortArrayIsWrittenFromItsOffset() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An offset of 2 and a count of 3 select elements 2 to 4 of the array, so only 3, 4 and 5
        // are written and read back.
        new RecordWriter(out).writeShortArray(50528262, new short[]{1, 2, 3, 4, 5}, 2, 3);
        DataChunk chunk = new RecordReader(new ByteArrayInputStream(out.toByteArray()), Integer.MAX_VALUE).read();
        assertArrayEquals(new short[]{3, 4, 5}, chunk.getShortArray());
    }
}
