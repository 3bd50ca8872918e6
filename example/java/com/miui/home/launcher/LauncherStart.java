/*
 * Runs under Robolectric with native graphics and lays the decor view out at exactly 1080 by 2340
 * pixels. It then asks the list's adapter for each item and builds a fresh row view to print, and
 * draws the whole view into a bitmap of the same size. texts() flattens a row's visible text views
 * into one string.
 */
package com.miui.home.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import com.miui.home.launcher.assistant.R;
import com.miui.home.launcher.assistant.modules.SuggestionCursor;

/**
 * Starts the launcher's part, prints each row of the assistant list (the card's source name and
 * its text) and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        Launcher launcher = Launcher.start();
        View root = launcher.getWindow().getDecorView();
        ListView list = root.findViewById(R.id.assist_content_view);
        // EXACTLY specs force the decor view to the bitmap's size; without measure and layout the
        // views would have no size to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not a SuggestionCursor get a fixed label in place of a source name.
            String source = item instanceof SuggestionCursor
                    ? ((SuggestionCursor) item).getSuggestionSource().getName() : "(header or footer)";
            // Each row is built fresh with no convertView, so it does not depend on what the list
            // has on screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("row " + i + ": " + source + " " + texts(row));
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect. The target directory must
            // already exist, or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Works depth first. A TextView gives its text in brackets followed by a space, or nothing
     * when the text is empty. A group joins only its VISIBLE children, so INVISIBLE and GONE
     * subtrees drop out. For example, a row with visible texts A and B gives "[A] [B] ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? "[" + text + "] " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    sb.append(texts(group.getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }
}
