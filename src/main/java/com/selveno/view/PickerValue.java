/*
 * Holds a picked string value and its position, defaulting to empty and 0.
 */
package com.selveno.view;

public class PickerValue {
    public String value = "";
    public int position = 0;
}
