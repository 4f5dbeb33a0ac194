/*
 * Ten fixed amounts, from 100 (1 yuan) to 64800 (648 yuan), including all six of the basic list,
 * in a mutable list.
 */
package com.ld.sdk.charge.order;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The preset amounts of the full feature set (ScreenFitUtils.isFileExists), in fen.
 */
public class FullChargeList extends ArrayList<Integer> {
    public FullChargeList() {
        super(Arrays.asList(100, 600, 1000, 3000, 6800, 9800, 12800, 19800, 32800, 64800));
    }
}
