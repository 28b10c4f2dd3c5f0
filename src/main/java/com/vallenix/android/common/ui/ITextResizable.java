package com.vallenix.android.common.ui;

/**
 * Marks a screen part whose text follows the chosen font size.
 */
public interface ITextResizable {
}
