/*
 * Checks that SettingsManager's lookups agree with its resource arrays. Each icon, colour and size
 * maps from its position to its key and back to the same position. Picture icons have background
 * #ff7000 and a drawable, while text icons have #000000 and non-empty text. The default colours
 * must be in the colour list. It also pins alpha values and the exceptions thrown for entries that
 * are not there.
 */
package com.torrolio.android.giddyology.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;

import com.torrolio.android.giddyology.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    private final SettingsManager settings = new SettingsManager(RuntimeEnvironment.getApplication());

    @Test
    public void everyIconAndColourIsFoundAgainByItsResourceId() {
        // Position to model to resource id and back to the same position; a duplicated id in an
        // array would break this round trip.
        for (int i = 0; i < settings.getIconsCount(); i++) {
            IconSettingsModel icon = settings.getIconAtPosition(i);
            assertEquals(i, settings.getPositionForIconResourceId(icon.getResourceId()));
            assertEquals(icon.hasImage() ? "#ff7000" : "#000000", icon.getBgColor());
            // Only icons that have an image get a drawable at their position.
            assertEquals(icon.hasImage(), settings.getDrawable(i) != null);
            assertTrue(icon.hasImage() || !icon.getText().isEmpty());
        }
        for (int i = 0; i < settings.getColorsCount(); i++) {
            assertEquals(i, settings.getPositionForColorResourceId(settings.getColorAtPosition(i).getResourceId()));
        }
        for (int i = 0; i < settings.getSizesCount(); i++) {
            assertEquals(i, settings.getPositionForSize(settings.getSizeAtPosition(i)));
        }
        // The edit screen looks the default colours up in the colour strip; a missing one throws.
        settings.getPositionForColorResourceId(settings.getDefaultColorForIcon().getResourceId());
        settings.getPositionForColorResourceId(settings.getDefaultColorForText().getResourceId());
    }

    @Test
    public void alphaDefaultsToOpaqueAndUnknownEntriesThrow() {
        // The default icon colour has alpha 255, while black_translucent has 128.
        assertEquals(255, settings.getDefaultColorForIcon().getAlpha());
        assertEquals(128, settings.getColorForResourceId(R.array.black_translucent).getAlpha());
        assertFalse(settings.getIconForResourceId(R.array.icon_lol).hasImage());
        try {
            // Looking up an icon's id among the colours throws Resources.NotFoundException rather
            // than returning a position.
            settings.getPositionForColorResourceId(R.array.icon_sun);
            fail("an icon is not a colour");
        } catch (Resources.NotFoundException expected) {
        }
        try {
            // An unknown size name throws StringIndexOutOfBoundsException, so callers must pass
            // one of the listed sizes.
            settings.getPositionForSize("huge");
            fail("no such size");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }
}
