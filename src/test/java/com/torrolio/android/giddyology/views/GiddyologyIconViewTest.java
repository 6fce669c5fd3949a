/*
 * Checks at xhdpi density that an icon view's size code sets the image width, triangle height and
 * label text size, that an unknown code gets the medium values, and that empty text hides the
 * label and spacer.
 */
package com.torrolio.android.giddyology.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.torrolio.android.giddyology.R;
import com.torrolio.android.giddyology.models.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The expected pixel sizes below depend on this density qualifier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GiddyologyIconViewTest {

    @Test
    public void sizeCodePicksDimensionsAndUnknownCodeFallsBackToMedium() {
        GiddyologyIconView view = new GiddyologyIconView(RuntimeEnvironment.getApplication());
        view.updateViewFromIconSettings(new SettingsManager(view.getContext()).getIconForResourceId(R.array.icon_heart));
        View image = view.findViewById(R.id.iconImageView);
        TextView label = (TextView) view.findViewById(R.id.labelTextView);
        assertEquals(View.VISIBLE, view.findViewById(R.id.spaceView).getVisibility());

        view.setSize("XL");
        assertEquals(128, image.getLayoutParams().width);
        assertEquals(64, view.findViewById(R.id.triangle).getLayoutParams().height);
        assertEquals(100, label.getTextSize(), 0.01);

        // "huge" is not a known code, so the width and text size drop back to the medium values,
        // 64 and 36.
        view.setSize("huge");
        assertEquals(64, image.getLayoutParams().width);
        assertEquals(36, label.getTextSize(), 0.01);

        // The spacer, visible once the icon settings were applied, is hidden along with the label.
        view.setText("");
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.spaceView).getVisibility());
    }
}
