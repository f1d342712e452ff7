/*
 * Checks that the generated appTheme styleable keeps each of the fifteen checked attributes at a
 * fixed position and holds exactly 46 entries, so that any change to the theme's attribute list
 * that moves one of these indexes fails this test.
 */
package com.lordetro.captune;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** AppThemeUtils.updateThemeAttributes reads R.styleable.appTheme by fixed index. */
public class AppThemeIndexTest {

    @Test
    public void appThemeKeepsTheIndexesAppThemeUtilsReads() {
        assertEquals(1, R.styleable.appTheme_antracite_70);
        assertEquals(3, R.styleable.appTheme_bright_color);
        assertEquals(4, R.styleable.appTheme_bright_color_actionbar);
        assertEquals(5, R.styleable.appTheme_bright_color_alert);
        assertEquals(9, R.styleable.appTheme_contract_color);
        assertEquals(10, R.styleable.appTheme_dark_color);
        assertEquals(13, R.styleable.appTheme_dark_trans_80_color);
        assertEquals(21, R.styleable.appTheme_hightlight_antracite_25);
        assertEquals(22, R.styleable.appTheme_hightlight_color);
        assertEquals(24, R.styleable.appTheme_img_color);
        assertEquals(25, R.styleable.appTheme_img_inactive_color);
        assertEquals(26, R.styleable.appTheme_img_source_lib_color);
        assertEquals(27, R.styleable.appTheme_img_source_lib_color_disabled);
        assertEquals(30, R.styleable.appTheme_progressdialog);
        assertEquals(45, R.styleable.appTheme_visualizer_color);
        // The length check also catches an attribute that is added or removed where none of the
        // checked indexes moves.
        assertEquals(46, R.styleable.appTheme.length);
    }
}
