package com.telrovan.zndwypt.data.model;

/**
 * An address picked in PopwinAddress: the names of its levels, the deepest level picked (mleve)
 * with its code (output_value), and the text shown for the whole selection.
 */
public class AddressEntity {
    public String mpro;
    public String mcity;
    public String mtown;
    public String mviage;
    public int mleve;
    public int output_value;
    public String output_txt;
}
