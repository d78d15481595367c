/*
 * Exercises the support classes of unnamed under Robolectric: protobuf-style text printing, a
 * closable task queue, a navigation history that checks its index, parcelling of ApiMetadata,
 * animator callback forwarding, a circle-clipping drawable and an exception without a stack. Item
 * is the message fixture; the test sets its fields directly, and the printed values come from its
 * getters, as the flag line shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the support classes in unnamed, run against their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SupportClassesTest {
    /** A small generated-style message: getters with setters, a has-method, list, map and bytes. */
    public static final class Item extends Message {
        /**
         * Shared default instance; getChild returns it when no child is set, and invokeMethod
         * returns it for code 6.
         */
        static final Item DEFAULT = new Item();
        String name = "";
        int itemCount;
        boolean flagSet;
        Item child;
        List<String> tags = List.of();
        Map<String, Integer> sizes = Map.of();

        public String getName() { return name; }
        public void setName(String value) { name = value; }
        public ByteString getNameBytes() { return new ByteString(name.getBytes()); }
        public void setNameBytes(ByteString value) { }
        public int getItemCount() { return itemCount; }
        public void setItemCount(int value) { itemCount = value; }
        public boolean hasFlag() { return flagSet; }
        /**
         * hasFlag says the field is set while getFlag always gives false, which is why the print
         * shows flag: false.
         */
        public boolean getFlag() { return false; }
        public void setFlag(boolean value) { }
        public Item getChild() { return child == null ? DEFAULT : child; }
        public void setChild(Item value) { child = value; }
        public int getSerializedSize() { return 7; }
        public List<String> getTagsList() { return tags; }
        public Map<String, Integer> getSizesMap() { return sizes; }

        @Override
        public Object invokeMethod(int method) {
            return method == 6 ? DEFAULT : null;
        }
    }

    @Test
    public void textFormatPrinterPrintsSetFieldsInNameOrder() {
        Item item = new Item();
        // Its quote and newline must come out escaped in the print.
        item.name = "a\"b\n";
        item.flagSet = true;
        item.child = new Item();
        // Only the child's count is set; the parent's zero count is left out of the print.
        item.child.itemCount = 2;
        item.tags = List.of("x", "y");
        item.sizes = Map.of("k", 1);
        // Tag 18 is (2 << 3) | 2, so the unknown field prints as field 2 after the named ones.
        item.unknownFields = new UnknownFieldSet(new int[] {18}, new Object[] {5});
        StringBuilder out = new StringBuilder();
        TextFormatPrinter.print(item, out, 0);
        // Fields come out sorted by snake_case name, the map as key/value blocks and each list
        // element on its own line.
        assertEquals("\nchild {\n  item_count: 2\n}\nflag: false\nname: \"a\\\"b\\n\""
                + "\nsizes {\n  key: \"k\"\n  value: 1\n}\ntags: \"x\"\ntags: \"y\"\n2: 5", out.toString());
    }

    @Test
    public void lockFreeTaskQueueKeepsOrderAcrossNodesUntilClosed() {
        LockFreeTaskQueue queue = new LockFreeTaskQueue();
        List<Runnable> tasks = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            Runnable task = () -> { };
            tasks.add(task);
            assertTrue(queue.addTask(task));
        }
        assertEquals(20, queue.size());
        for (int i = 0; i < 15; i++) {
            assertEquals(tasks.get(i), queue.removeFirstOrNull());
        }
        assertEquals(5, queue.size());
        // After close no task is accepted, yet the five still queued drain in order and then null
        // is returned.
        queue.close();
        assertFalse(queue.addTask(() -> { }));
        for (int i = 15; i < 20; i++) {
            assertEquals(tasks.get(i), queue.removeFirstOrNull());
        }
        assertNull(queue.removeFirstOrNull());
    }

    @Test
    public void navigationEventHistoryRejectsIndexOutsideList() {
        assertEquals(-1, new NavigationEventHistory().currentIndex);
        // Index 3 is past the last of three entries, so the message reports bounds 0..2; -1 is
        // refused for a non-empty list, and equal arguments give equal histories.
        Exception outside = assertThrows(IllegalArgumentException.class,
                () -> new NavigationEventHistory(3, List.of("a", "b", "c")));
        assertTrue(outside.getMessage().endsWith("currentIndex = '3', bounds = '0..2'."));
        assertThrows(IllegalArgumentException.class, () -> new NavigationEventHistory(-1, List.of("a")));
        assertEquals(new NavigationEventHistory(1, List.of("a", "b")), new NavigationEventHistory(1, List.of("a", "b")));
    }

    @Test
    public void apiMetadataParcelRoundTripAndFlaggedDrop() {
        Parcel parcel = Parcel.obtain();
        // A null ComplianceOptions with the flag true must survive the write and read back equal.
        ApiMetadata enabled = new ApiMetadata(null, true);
        enabled.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(enabled, ApiMetadata.CREATOR.createFromParcel(parcel));

        parcel = Parcel.obtain();
        parcel.writeInt(7);
        parcel.writeInt(8);
        ApiMetadata flagged = new ApiMetadata(null, false);
        // Two ints (8 bytes) are already in the parcel; after a flagged write the test expects
        // only 4 bytes to remain.
        flagged.flagged = true;
        flagged.writeToParcel(parcel, 0);
        assertEquals(4, parcel.dataSize());
    }

    @Test
    public void animatorCallbackAdapterServesItsKind() {
        ActionBarOverlayLayout layout = new ActionBarOverlayLayout();
        layout.mAnimatingForFling = true;
        // Built on the layout, the adapter clears mAnimatingForFling when the animation ends.
        new AnimatorCallbackAdapter(layout).onAnimationEnd(new ValueAnimator());
        assertFalse(layout.mAnimatingForFling);

        StringBuilder seen = new StringBuilder();
        AnimatorCallbackAdapter adapter = new AnimatorCallbackAdapter(new AnimatorCallback() {
            public void start() { seen.append("start "); }
            public void cancel() { seen.append("cancel "); }
            public void end() { seen.append("end"); }
        }, null);
        adapter.onAnimationStart(null);
        adapter.onAnimationCancel(null);
        adapter.onAnimationEnd(null);
        assertEquals("start cancel end", seen.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleClipDrawableFollowsBoundsAndRestoresClip() {
        CircleClipDrawable drawable = new CircleClipDrawable(new ColorDrawable(Color.RED), 40f);
        drawable.setBounds(0, 0, 40, 40);
        // The clip path follows the latest bounds: centred at (40, 40) of 0..80, the circle spans
        // 20..60.
        drawable.setBounds(0, 0, 80, 80);
        RectF circle = new RectF();
        drawable.clipPath.computeBounds(circle, true);
        assertEquals(new RectF(20, 20, 60, 60), circle);

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // After draw the canvas clip is back to the full bitmap, so the circle clip was restored.
        drawable.draw(canvas);
        Rect clip = new Rect();
        canvas.getClipBounds(clip);
        assertEquals(new Rect(0, 0, 100, 100), clip);
    }

    @Test
    public void flowAbortExceptionCapturesNoStack() {
        // A zero-length stack trace shows none was captured at construction.
        assertEquals(0, new FlowAbortException(null).getStackTrace().length);
    }
}
