/*
 * Six fixed amounts, from 600 (6 yuan) to 64800 (648 yuan), in a mutable list that callers can
 * change.
 */
package com.ld.sdk.charge.order;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The preset amounts, in fen like OrderInfo.amount.
 */
public class BasicChargeList extends ArrayList<Integer> {
    public BasicChargeList() {
        super(Arrays.asList(600, 3000, 6800, 12800, 32800, 64800));
    }
}
