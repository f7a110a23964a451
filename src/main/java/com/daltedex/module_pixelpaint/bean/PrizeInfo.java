/*
 * Serializable holder of two public ints, prize_count and prize.
 */
package com.daltedex.module_pixelpaint.bean;

import java.io.Serializable;

public class PrizeInfo implements Serializable {
    public int prize_count;
    public int prize;
}
